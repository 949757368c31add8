/*
 * Stand-in for ExoPlayer r1's decoding renderer, which no registry here serves. It decodes
 * nothing; it holds the sample source it was built on.
 */
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

  public static class DecoderInitializationException extends Exception {
  }

  final FrameworkSampleSource source;

  MediaCodecTrackRenderer(FrameworkSampleSource source) {
    this.source = source;
  }

  void handleMessage(int messageType, Object message) {
  }
}
