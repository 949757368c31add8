/*
 * Stand-in for the DRM runtime's media file probe, which no registry here serves. It knows no
 * protection scheme, so every file is clear text.
 */
package com.intertrust.wasabi.media;

public class MediaFile {

  public enum ProtectionType {
    CLEAR_TEXT
  }

  public MediaFile(String url) {
  }

  public ProtectionType getProtectionType() {
    return ProtectionType.CLEAR_TEXT;
  }
}
