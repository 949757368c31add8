/*
 * Adds nothing to HlsRendererBuilder: the constructor forwards all five arguments, so DASH and HLS
 * content get identical renderers and callback timing.
 */
package com.telredex.examples.xppexo;

import android.os.Handler;

/**
 * Builds the renderers for clear DASH content, the same way HlsRendererBuilder does.
 */
public class DashRendererBuilder extends HlsRendererBuilder {

  public DashRendererBuilder(PlaybackActivity playerActivity, String userAgent, String url,
      String contentId, Handler handler) {
    super(playerActivity, userAgent, url, contentId, handler);
  }
}
