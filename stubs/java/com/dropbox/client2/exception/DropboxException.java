/*
 * Stand-in for the Dropbox Core API SDK's error, which no registry here serves.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

  public DropboxException(String message) {
    super(message);
  }
}
