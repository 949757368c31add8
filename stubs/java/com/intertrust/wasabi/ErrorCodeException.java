/*
 * Stand-in for the DRM runtime's error, which no registry here serves.
 */
package com.intertrust.wasabi;

public class ErrorCodeException extends Exception {

  private final int errorCode;

  public ErrorCodeException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
