/*
 * Stand-in for ExoPlayer r1's audio renderer, which no registry here serves. It plays nothing.
 */
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  public MediaCodecAudioTrackRenderer(FrameworkSampleSource source) {
    super(source);
  }
}
