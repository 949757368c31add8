/*
 * Stand-in for ExoPlayer r1's player, which no registry here serves. It decodes and draws nothing:
 * it keeps the renderers it was prepared with, its play-when-ready flag and its position, opens
 * the content its renderers were built on, and tells its listeners when that fails.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

  public static final class Factory {
    public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
      // All three arguments are ignored in this stub; ExoPlayer sizes its renderer array and
      // buffering from them.
      return new ExoPlayer();
    }
  }

  public interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayWhenReadyCommitted();

    void onPlayerError(ExoPlaybackException error);
  }

  private final Handler eventHandler = new Handler(Looper.getMainLooper());
  private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
  private MediaCodecTrackRenderer[] renderers;
  private boolean playWhenReady;
  private long position;

  private ExoPlayer() {
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  /** Opens the renderers' content off the main thread; a failure reaches the listeners on it. */
  public void prepare(final MediaCodecTrackRenderer... renderers) {
    this.renderers = renderers;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          for (MediaCodecTrackRenderer renderer : renderers) {
            renderer.source.prepare();
          }
        } catch (final IOException e) {
          eventHandler.post(new Runnable() {
            @Override
            public void run() {
              for (Listener listener : listeners) {
                listener.onPlayerError(new ExoPlaybackException(e));
              }
            }
          });
        }
      }
    }).start();
  }

  public void seekTo(long positionMs) {
    position = positionMs;
  }

  public long getCurrentPosition() {
    return position;
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public void sendMessage(MediaCodecTrackRenderer target, int messageType, Object message) {
    // Handled at once on the caller's thread in this stub; ExoPlayer queues the message for its
    // playback thread.
    target.handleMessage(messageType, message);
  }

  public void blockingSendMessage(MediaCodecTrackRenderer target, int messageType,
      Object message) {
    target.handleMessage(messageType, message);
  }

  /** A released player tells no listener of a failure found after it. */
  public void release() {
    listeners.clear();
    renderers = null;
  }
}
