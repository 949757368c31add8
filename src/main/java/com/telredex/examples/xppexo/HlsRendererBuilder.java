/*
 * Turns a URL into a video renderer and an audio renderer that share one FrameworkSampleSource,
 * which requests the content with the given User-Agent header. The constructor only stores its
 * arguments. buildRenderers does the work later, on the handler's thread. Each posted build
 * reports exactly one outcome to the callback: either the pair of renderers, or the
 * RuntimeException that stopped their construction.
 */
package com.telredex.examples.xppexo;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

import java.util.Collections;

/**
 * Builds a video and an audio renderer on the content at url and hands them to the callback on
 * the handler's thread; the activity hears the video renderer's events on that handler.
 * DashRendererBuilder builds the same way.
 */
public class HlsRendererBuilder implements PlaybackActivity.RendererBuilder {

  private final PlaybackActivity playerActivity;
  private final String userAgent;
  private final String url;
  private final Handler handler;

  /**
   * contentId is null for the content this app plays; it is not used.
   */
  public HlsRendererBuilder(PlaybackActivity playerActivity, String userAgent, String url,
      String contentId, Handler handler) {
    this.playerActivity = playerActivity;
    this.userAgent = userAgent;
    this.url = url;
    this.handler = handler;
  }

  @Override
  public void buildRenderers(final PlaybackActivity.RendererBuilderCallback callback) {
    // Posted, as the build ends after this call returns: one started before onResume made the
    // player is then superseded by the build that onResume starts.
    handler.post(new Runnable() {
      @Override
      public void run() {
        MediaCodecVideoTrackRenderer videoRenderer;
        MediaCodecAudioTrackRenderer audioRenderer;
        try {
          // The header map holds only User-Agent; no other request header is set here.
          FrameworkSampleSource sampleSource = new FrameworkSampleSource(Uri.parse(url),
              Collections.singletonMap("User-Agent", userAgent));
          videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, handler, playerActivity);
          audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
        } catch (RuntimeException e) {
          callback.onRenderersError(e);
          return;
        }
        callback.onRenderersBuilt(videoRenderer, audioRenderer);
      }
    });
  }
}
