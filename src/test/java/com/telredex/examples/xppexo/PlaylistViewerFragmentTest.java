/*
 * Drives the playlist screen under Robolectric against a local MockWebServer whose response bodies
 * come from the shared bodies map, which launch fills before every test with two playlists, a
 * 1000-byte movie, an indirect link and a token. Each test starts on the default playlist, whose
 * request is the server's first, and then acts through row views and buttons the way a user would.
 * Loading, reloading and playback start finish on other threads, so checks wait through waitFor
 * until a condition holds instead of checking once. The server is shut down after every test.
 */
package com.telredex.examples.xppexo;

import static com.telredex.examples.xppexo.Fixtures.BASE;
import static com.telredex.examples.xppexo.Fixtures.bodies;
import static com.telredex.examples.xppexo.Fixtures.item;
import static com.telredex.examples.xppexo.Fixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaylistViewerFragmentTest {

  /**
   * Six items, one per status the rows are checked for: DASH and HLS show as stream, PDCF as
   * progressive, DCF as download, BBTS as not supported and AVI as unidentified; the HLS item is
   * indirect with a token URL, so its playback goes through /indirect and /token.
   */
  private static final String PLAYLIST = "[" + item("Dash clip", "DASH", "/clip.mpd", "") + ","
      + item("Indirect", "HLS", "/indirect", ",\"indirect\":\"yes\",\"token\":\"" + BASE + "/token\"")
      + "," + item("Movie", "PDCF", "/movie.mp4", "") + "," + item("Doc", "DCF", "/doc.dcf", "")
      + "," + item("Broadcast", "BBTS", "/b.ts", "") + "," + item("Odd", "AVI", "/odd.avi", "")
      + "]";
  /**
   * A one-item list, so a reload is told apart from the six-row default by the row count alone.
   */
  private static final String OTHER = "[" + item("Other", "HLS", "/other.m3u8", "") + "]";

  private MockWebServer server;
  private PlayListViewer viewer;
  private PlaylistViewerFragment playlist;
  private TextView input;

  @Before
  public void launch() throws Exception {
    server = Fixtures.serve();
    bodies.put("/playlist.json", PLAYLIST);
    bodies.put("/other.json", OTHER);
    // 1000 bytes, so a 250-byte local movie.mp4 reads as 250 / 1000 = 25% downloaded.
    bodies.put("/movie.mp4", new String(new char[1000]).replace('\0', 'm'));
    // The indirect item's URL answers with the real media URL, which must reach playback in place
    // of /indirect.
    bodies.put("/indirect", BASE + "/real.m3u8");
    bodies.put("/token", "TOKEN");
    playlist = Fixtures.openPlaylist(6);
    viewer = (PlayListViewer) playlist.getActivity();
    input = (TextView) playlist.getView().findViewById(R.id.sourceurlinput);
  }

  @After
  public void stop() throws IOException {
    server.shutdown();
  }

  private View row(int position) {
    // No view is passed for reuse, so every call builds a fresh row that reflects the files on
    // disk at that moment.
    return playlist.getListAdapter().getView(position, null, playlist.getListView());
  }

  private String[] rows() {
    ListAdapter adapter = playlist.getListAdapter();
    String[] rows = new String[adapter.getCount()];
    for (int i = 0; i < rows.length; i++) {
      View row = row(i);
      // Each row becomes "title | status", the form the assertions compare.
      rows[i] = ((TextView) row.findViewById(R.id.text1)).getText() + " | "
          + ((TextView) row.findViewById(R.id.text2)).getText();
    }
    return rows;
  }

  private void load(String text) throws InterruptedException {
    input.setText(text);
    // Counted before the click, so the wait ends only on a request made by this load and not on an
    // earlier one.
    final int requests = server.getRequestCount();
    playlist.getView().findViewById(R.id.load_json_url_button).performClick();
    waitFor(() -> server.getRequestCount() > requests);
  }

  /**
   * Zero-filled, since only the size matters, both to the download percentage and to whether a
   * file exists at all.
   */
  private static void writeFile(File file, int size) throws IOException {
    FileOutputStream out = new FileOutputStream(file);
    out.write(new byte[size]);
    out.close();
  }

  private Intent startedActivity() throws InterruptedException {
    // Peeks until an intent exists, then takes it, so a later call sees only a later start.
    waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
    return shadowOf(viewer).getNextStartedActivity();
  }

  @Test
  public void loadsThePlaylistAndShowsEachRowsStatus() throws Exception {
    assertEquals("/playlist.json", server.takeRequest().getPath());
    assertArrayEquals(new String[] {"Dash clip | stream", "Indirect | stream",
        "Movie | progressive", "Doc | download", "Broadcast | not supported",
        "Odd | could not identify media type..."}, rows());

    // Written after the first read; the next rows() call rebuilds row 2 and sees 250 bytes against
    // 1000.
    writeFile(new File(viewer.getFilesDir(), "movie.mp4"), 250);
    assertEquals("Movie | downloaded (25%)", rows()[2]);

    load(BASE + "/other.json");
    // A finished request does not mean the rows are shown, so this waits for the count to change.
    waitFor(() -> playlist.getListAdapter().getCount() == 1);
    assertEquals("Other | stream", rows()[0]);

    // Even an invalid URL makes a request, after which the six default rows are back.
    load("not a url");
    waitFor(() -> playlist.getListAdapter().getCount() == 6);

    // A load shows its rows only when it is done, on the main thread.
    bodies.put("/playlist.json", OTHER);
    PlaylistViewerFragment.UpdatePlaylistTask update = playlist.new UpdatePlaylistTask();
    // Runs the steps by hand: the fetch, now returning OTHER, succeeds, yet the adapter still
    // holds six rows until onPostExecute.
    assertTrue(update.doInBackground());
    assertEquals(6, playlist.getListAdapter().getCount());
    update.onPostExecute(true);
    assertEquals(1, playlist.getListView().getCount());

    // A path with no body in bodies ends in the error toast, which arrives from the background
    // load.
    load(BASE + "/missing.json");
    waitFor(() -> "error acquiring playlist".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void rowActionsShowTheItemOrStartPlayback() throws Exception {
    // Tapping the row body toasts the item as JSON.
    row(0).findViewById(R.id.primary_target).performClick();
    String json = ShadowToast.getTextOfLatestToast();
    assertTrue(json, json.contains("\"title\":\"Dash clip\""));
    assertFalse(json, json.contains("token"));

    // The intent must carry the body of /indirect as mediaUrl and the body of /token as tokenUrl;
    // playFromFile is read with a default of true, so an absent extra fails the check.
    row(1).findViewById(R.id.secondary_action).performClick();
    Intent play = startedActivity();
    assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
    assertEquals(BASE + "/real.m3u8", play.getStringExtra("mediaUrl"));
    assertEquals("HLS", play.getStringExtra("mediaType"));
    assertEquals("TOKEN", play.getStringExtra("tokenUrl"));
    assertFalse(play.getBooleanExtra("playFromFile", true));

    writeFile(new File(viewer.getFilesDir(), "movie.mp4"), 250);
    // With a partial local copy present, a dialog asks first; its positive button gives
    // playFromFile true while mediaUrl stays the remote URL.
    row(2).findViewById(R.id.secondary_action).performClick();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    play = startedActivity();
    assertEquals(BASE + "/movie.mp4", play.getStringExtra("mediaUrl"));
    assertEquals("PDCF", play.getStringExtra("mediaType"));
    assertTrue(play.getBooleanExtra("playFromFile", false));
  }

  @Test
  public void resetDeletesContentAndLicencesAndReloadsTheDefault() throws Exception {
    writeFile(new File(viewer.getFilesDir(), "movie.mp4"), 10);
    // The DRM home holds the licence store and the personalization marker; reset must delete the
    // store and keep the marker.
    File drm = viewer.getDir("wasabi", Context.MODE_PRIVATE);
    writeFile(new File(drm, "LicenseStore.db"), 10);
    writeFile(new File(drm, "personalization"), 0);
    // Switching to OTHER first lets the return to six rows show that reset reloaded the default
    // URL.
    load(BASE + "/other.json");
    waitFor(() -> playlist.getListAdapter().getCount() == 1);

    playlist.getView().findViewById(R.id.reset_app_button).performClick();
    assertEquals(BASE + "/playlist.json", input.getText().toString());
    assertEquals(0, viewer.getFilesDir().listFiles().length);
    assertArrayEquals(new String[] {"personalization"}, drm.list());
    waitFor(() -> playlist.getListAdapter().getCount() == 6);
  }

  @Test
  public void backFromPlaybackReloadsAUrlListButKeepsADropboxList() throws Exception {
    // Starting playback of the DASH item gives an intent whose result can be returned.
    row(0).findViewById(R.id.secondary_action).performClick();
    Intent play = startedActivity();
    bodies.put("/playlist.json", OTHER);
    // Back from playback on a list loaded from a URL, the list reloads, now getting OTHER.
    shadowOf(viewer).receiveResult(play, Activity.RESULT_OK, new Intent());
    // Six rows at 900 ms of main-looper time but one row after 1000 ms, so the reload is posted
    // with a delay over 900 ms and at most 1000 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    assertEquals(6, playlist.getListAdapter().getCount());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    waitFor(() -> playlist.getListAdapter().getCount() == 1);

    // A list delivered from Dropbox fills the rows at once, without a request to the server.
    playlist.onActivityResult(PlaylistViewerFragment.DROPBOX_REQUEST, Activity.RESULT_OK,
        new Intent().putExtra(DropboxAccess.DROPBOX_PAYLOAD, PLAYLIST)
            .putExtra(DropboxAccess.DROPBOX_PAYLOAD_FILENAME, "mine.json"));
    assertEquals(6, playlist.getListAdapter().getCount());
    int requests = server.getRequestCount();
    // Back from playback on the Dropbox list, two seconds of looper time plus a real 200 ms pause
    // bring no new request, and the six rows stay.
    shadowOf(viewer).receiveResult(play, Activity.RESULT_OK, new Intent());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Thread.sleep(200);
    assertEquals(requests, server.getRequestCount());
    assertEquals(6, playlist.getListAdapter().getCount());
  }
}
