/*
 * Stand-in for ExoPlayer r1's MediaController bridge, which no registry here serves: the media
 * controller's buttons act on the player.
 */
package com.google.android.exoplayer.util;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl implements MediaController.MediaPlayerControl {

  private final ExoPlayer exoPlayer;

  public PlayerControl(ExoPlayer exoPlayer) {
    this.exoPlayer = exoPlayer;
  }

  @Override
  public void start() {
    exoPlayer.setPlayWhenReady(true);
  }

  @Override
  public void pause() {
    exoPlayer.setPlayWhenReady(false);
  }

  /** The stand-in reads no media, so the duration stays unknown. */
  @Override
  public int getDuration() {
    return -1;
  }

  @Override
  public int getCurrentPosition() {
    return (int) exoPlayer.getCurrentPosition();
  }

  @Override
  public void seekTo(int timeMillis) {
    exoPlayer.seekTo(timeMillis);
  }

  @Override
  public boolean isPlaying() {
    return exoPlayer.getPlayWhenReady();
  }

  @Override
  public int getBufferPercentage() {
    // Always 0 here; ExoPlayer's bridge reports the player's buffered percentage.
    return 0;
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  @Override
  public int getAudioSessionId() {
    return 0;
  }
}
