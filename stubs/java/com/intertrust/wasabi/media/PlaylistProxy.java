/*
 * Stand-in for the DRM runtime's playlist proxy, which no registry here serves. It serves nothing
 * of its own: a URL comes back as it was given, and there are no errors to report.
 */
package com.intertrust.wasabi.media;

import com.intertrust.wasabi.ErrorCodeException;

public class PlaylistProxy {

  public enum MediaSourceType {
    DASH,
    HLS,
    SINGLE_FILE
  }

  public static class MediaSourceParams {
    public String sourceContentType;
  }

  public PlaylistProxy() throws ErrorCodeException {
  }

  public void start() throws ErrorCodeException {
  }

  public void stop() throws ErrorCodeException {
  }

  public String makeUrl(String url, MediaSourceType type, MediaSourceParams params)
      throws ErrorCodeException {
    return url;
  }

  public void getAndClearLastError() throws ErrorCodeException {
  }
}
