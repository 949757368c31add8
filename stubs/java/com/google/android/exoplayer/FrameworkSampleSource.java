/*
 * Stand-in for ExoPlayer r1's sample source over the platform's extractor, which no registry here
 * serves. It reads no samples: preparing only opens the content, an http(s) URL or a local file.
 */
package com.google.android.exoplayer;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class FrameworkSampleSource {

  private final Uri uri;
  private final Map<String, String> headers;
  private boolean prepared;

  public FrameworkSampleSource(Uri uri, Map<String, String> headers) {
    this.uri = uri;
    this.headers = headers;
  }

  /** Each renderer prepares its source; the content is opened once. */
  synchronized void prepare() throws IOException {
    if (prepared) {
      return;
    }
    // Only opens the content; ExoPlayer's source reads its tracks through the platform's
    // MediaExtractor instead.
    if ("file".equals(uri.getScheme())) {
      new FileInputStream(uri.getPath()).close();
    } else {
      HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      int status = connection.getResponseCode();
      connection.disconnect();
      if (status >= 400) {
        throw new IOException("HTTP " + status + " for " + uri);
      }
    }
    prepared = true;
  }
}
