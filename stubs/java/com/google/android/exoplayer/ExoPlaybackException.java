/*
 * Stand-in for ExoPlayer r1's playback error, which no registry here serves.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
