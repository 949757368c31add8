/*
 * Stand-in for ExoPlayer r1's video renderer, which no registry here serves. It keeps the surface
 * it is given and draws nothing on it, so it raises none of its listener's events.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  public interface EventListener {
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    void onDrawnToSurface(Surface surface);

    void onDroppedFrames(int count, long elapsed);

    void onDecoderInitializationError(
        MediaCodecTrackRenderer.DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);
  }

  public static final int MSG_SET_SURFACE = 1;

  private Surface surface;

  public MediaCodecVideoTrackRenderer(FrameworkSampleSource source, Handler eventHandler,
      EventListener eventListener) {
    // The handler is dropped as well; ExoPlayer's renderer posts its listener's events through it.
    super(source);
  }

  @Override
  void handleMessage(int messageType, Object message) {
    if (messageType == MSG_SET_SURFACE) {
      surface = (Surface) message;
    }
  }
}
