/*
 * Robolectric tests of PlaybackActivity for each kind of content. Streams are built straight into
 * renderers, while downloads are written to the app's files directory before they play. The tests
 * also cover DRM token handling and the errors that close the activity with a toast. Before each
 * test, the Fixtures server is loaded with a DASH manifest, an HLS playlist and one
 * 20000-character body under two file names. play builds the activity from the same intent extras
 * the viewer sends and drives it to visible. The helpers read private fields by reflection to see
 * when renderers exist or the activity is finishing.
 */
package com.telredex.examples.xppexo;

import static com.telredex.examples.xppexo.Fixtures.BASE;
import static com.telredex.examples.xppexo.Fixtures.bodies;
import static com.telredex.examples.xppexo.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

  /**
   * A body of 20000 'v' characters; a stored file whose length equals it shows the download
   * completed.
   */
  private static final String MOVIE = new String(new char[20000]).replace('\0', 'v');

  private MockWebServer server;

  @Before
  public void serve() throws Exception {
    server = Fixtures.serve();
    bodies.put("/clip.mpd", "<MPD/>");
    bodies.put("/clip.m3u8", "#EXTM3U");
    bodies.put("/movie.mp4", MOVIE);
    bodies.put("/doc.dcf", MOVIE);
  }

  @After
  public void stop() throws IOException {
    server.shutdown();
  }

  private static ActivityController<PlaybackActivity> play(String path, String type,
      String token, boolean fromFile) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class)
        .putExtra("mediaUrl", BASE + path).putExtra("mediaType", type)
        .putExtra("tokenUrl", token).putExtra("playFromFile", fromFile);
    ActivityController<PlaybackActivity> controller =
        Robolectric.buildActivity(PlaybackActivity.class, intent).create();
    // As on a device, an activity that finishes in onCreate is not started.
    return controller.get().isFinishing() ? controller
        : controller.start().postCreate(null).resume().visible();
  }

  /**
   * Reads a private field by name, which ties these tests to PlaybackActivity's field names;
   * renaming a field there breaks the matching check here.
   */
  private static Object field(Object target, String name) {
    return ReflectionHelpers.getField(target, name);
  }

  /** Waits until the player is prepared with a video and an audio renderer. */
  private static void waitForRenderers(PlaybackActivity activity) throws InterruptedException {
    waitFor(() -> field(activity, "videoRenderer") != null);
    // Expects the video renderer at index 0 and the audio renderer at index 1 of the player's
    // renderers array.
    Object[] renderers = (Object[]) field(field(activity, "player"), "renderers");
    assertTrue(renderers[0] instanceof MediaCodecVideoTrackRenderer);
    assertTrue(renderers[1] instanceof MediaCodecAudioTrackRenderer);
  }

  /**
   * Waits for the activity to finish, then checks that the latest toast is the expected exit
   * message.
   */
  private static void waitForExit(PlaybackActivity activity, String message)
      throws InterruptedException {
    waitFor(activity::isFinishing);
    assertEquals(message, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void streamsPlayThroughTheirRendererBuilders() throws Exception {
    PlaybackActivity dash = play("/clip.mpd", "DASH", null, false).get();
    waitForRenderers(dash);
    assertEquals(DashRendererBuilder.class, field(dash, "builder").getClass());

    PlaybackActivity hls = play("/clip.m3u8", "HLS", null, false).get();
    waitForRenderers(hls);
    assertEquals(HlsRendererBuilder.class, field(hls, "builder").getClass());
    // The sleep and idle give a late error time to arrive; the HLS activity must still be running
    // afterwards.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(hls.isFinishing());

    // /missing.m3u8 is not served, so the server answers 404 and playback is expected to fail.
    PlaybackActivity missing = play("/missing.m3u8", "HLS", null, false).get();
    waitForExit(missing, "Playback failed");
  }

  @Test
  public void touchTogglesTheControlsAndPauseKeepsThePosition() throws Exception {
    ActivityController<PlaybackActivity> controller = play("/clip.m3u8", "HLS", null, false);
    View root = controller.get().findViewById(R.id.root);
    MediaController controls = (MediaController) field(controller.get(), "mediaController");
    // The first touch shows the controls and the second hides them.
    root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertTrue(controls.isShowing());
    root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertFalse(controls.isShowing());

    ExoPlayer player = (ExoPlayer) field(controller.get(), "player");
    // Pausing and resuming is expected to replace the player, with the new one starting at the
    // saved 4200 ms.
    player.seekTo(4200);
    controller.pause().resume();
    ExoPlayer resumed = (ExoPlayer) field(controller.get(), "player");
    assertNotSame(player, resumed);
    assertEquals(4200, resumed.getCurrentPosition());

    // The error trap thread is expected to end within one second of destroy.
    Thread errorTrap = (Thread) field(controller.get(), "errorTrapThread");
    controller.pause().stop().destroy();
    errorTrap.join(1000);
    assertFalse(errorTrap.isAlive());
  }

  @Test
  public void theDrmRuntimeIsPersonalisedOnceAndRefusesTokens() throws Exception {
    File home = RuntimeEnvironment.getApplication().getDir("wasabi", Context.MODE_PRIVATE);
    // BBTS is refused as unsupported and leaves the wasabi directory empty.
    waitForExit(play("/b.ts", "BBTS", null, false).get(), "unsupported content type");
    assertEquals(0, home.list().length);

    // Passing a token sends the run through the DRM runtime, which writes one entry to the wasabi
    // directory while personalising and then refuses this token.
    waitForExit(play("/clip.m3u8", "HLS", "TOKEN", false).get(),
        "runtime initialization, personalization or token processing error: "
            + "the licence server refused the token");
    assertEquals(1, home.list().length);

    // Logs are cleared so that the check below sees only the third run, which should find the
    // engine already personalised.
    ShadowLog.clear();
    waitForRenderers(play("/clip.m3u8", "HLS", null, false).get());
    assertTrue(ShadowLog.getLogsForTag("PlaybackActivity").stream()
        .anyMatch(log -> log.msg.startsWith("Engine already personalized")));
  }

  @Test
  public void downloadsAreStoredThenPlayed() throws Exception {
    // PDCF is downloaded progressively: the file reaches full size while no renderer exists yet,
    // and renderers come only once PROGRESSIVE_DL_PLAYBACK_DELAY has passed on the main looper.
    PlaybackActivity progressive = play("/movie.mp4", "PDCF", null, false).get();
    File movie = new File(progressive.getFilesDir(), "movie.mp4");
    waitFor(() -> movie.length() == MOVIE.length());
    assertEquals(MOVIE, new String(Files.readAllBytes(movie.toPath()), "UTF-8"));
    assertNull(field(progressive, "videoRenderer"));
    shadowOf(Looper.getMainLooper()).idleFor(
        Duration.ofMillis(PlaybackActivity.PROGRESSIVE_DL_PLAYBACK_DELAY));
    waitForRenderers(progressive);

    // DCF is stored whole and then played without advancing the looper's clock.
    PlaybackActivity whole = play("/doc.dcf", "DCF", null, false).get();
    waitForRenderers(whole);
    assertEquals(MOVIE.length(), new File(whole.getFilesDir(), "doc.dcf").length());

    // With playFromFile true, the movie.mp4 written above is played from the files directory.
    waitForRenderers(play("/movie.mp4", "PDCF", null, true).get());
  }

  @Test
  public void downloadsDoneWhilePausedPlayOnResume() throws Exception {
    // Both activities are paused right after starting, so their downloads complete while they are
    // paused.
    ActivityController<PlaybackActivity> whole = play("/doc.dcf", "DCF", null, false).pause();
    // A builder appears while the activity is paused; renderers are awaited only after resume.
    waitFor(() -> field(whole.get(), "builder") != null);
    ActivityController<PlaybackActivity> progressive =
        play("/movie.mp4", "PDCF", null, false).pause();
    File movie = new File(progressive.get().getFilesDir(), "movie.mp4");
    waitFor(() -> movie.length() == MOVIE.length());
    shadowOf(Looper.getMainLooper()).idleFor(
        Duration.ofMillis(PlaybackActivity.PROGRESSIVE_DL_PLAYBACK_DELAY));
    waitFor(() -> field(progressive.get(), "builder") != null);

    waitForRenderers(whole.resume().get());
    waitForRenderers(progressive.resume().get());
  }

  @Test
  public void missingMediaIsReported() throws Exception {
    // The connection drops partway through the body, leaving a partial download.
    Fixtures.responses.put("/cut.dcf", new MockResponse().setBody(MOVIE)
        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
    // A 404, a broken transfer and BASE followed by :bad.dcf, which gives a malformed port, are
    // each expected to give the same toast and leave builder null.
    for (String path : new String[] {"/gone.dcf", "/cut.dcf", ":bad.dcf"}) {
      // Resetting the toasts keeps the previous iteration's message from satisfying the wait.
      ShadowToast.reset();
      PlaybackActivity activity = play(path, "DCF", null, false).get();
      waitFor(() -> "error - unable to acquire media".equals(ShadowToast.getTextOfLatestToast()));
      assertNull(path, field(activity, "builder"));
    }

    // With playFromFile set and no none.mp4 in the files directory, the activity is expected to
    // close with its own toast.
    waitForExit(play("/none.mp4", "PDCF", null, true).get(), "cannot find file");
  }
}
