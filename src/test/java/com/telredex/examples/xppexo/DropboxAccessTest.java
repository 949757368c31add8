/*
 * Robolectric tests of picking a playlist file through DropboxAccess and loading it into the
 * playlist section. Before each test, a file tree is written under the directory named by the
 * dropbox.root system property. The Fixtures server is then started with a one-item playlist, and
 * the test waits until the playlist section shows that row. Each test presses the load button,
 * runs DropboxAccess with the intent the viewer sent, and hands its result back to the viewer. The
 * tests check the listing, directory navigation, the stored access token and the resulting
 * playlist.
 */
package com.telredex.examples.xppexo;

import static com.telredex.examples.xppexo.Fixtures.bodies;
import static com.telredex.examples.xppexo.Fixtures.item;
import static com.telredex.examples.xppexo.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DropboxAccessTest {

  /**
   * A two-item playlist written to mine.json; after it is picked, a count of 2 proves it replaced
   * the one-item server playlist.
   */
  private static final String MINE = "[" + item("From Dropbox", "DASH", "/d.mpd", "") + ","
      + item("Second", "HLS", "/s.m3u8", "") + "]";

  private MockWebServer server;
  private PlayListViewer viewer;
  private PlaylistViewerFragment playlist;

  @Before
  public void launch() throws Exception {
    File root = new File(System.getProperty("dropbox.root"));
    root.mkdirs();
    for (String name : new String[] {"lists/inner.json", "mine.json", "notes.txt", "photo.png"}) {
      File file = new File(root, name);
      file.getParentFile().mkdirs();
      // Only mine.json gets playlist JSON; every other file holds its own relative path as text,
      // which does not parse as a playlist.
      Files.write(file.toPath(), (name.equals("mine.json") ? MINE : name).getBytes("UTF-8"));
    }
    server = Fixtures.serve();
    bodies.put("/playlist.json", "[" + item("Clip", "HLS", "/clip.m3u8", "") + "]");
    playlist = Fixtures.openPlaylist(1);
    viewer = (PlayListViewer) playlist.getActivity();
  }

  @After
  public void stop() throws IOException {
    server.shutdown();
  }

  /**
   * Presses the load button and returns the next activity intent the viewer started, or null when
   * it started none.
   */
  private Intent openDropbox() {
    playlist.getView().findViewById(R.id.load_from_dropbox_button).performClick();
    return shadowOf(viewer).getNextStartedActivity();
  }

  /**
   * Reads every adapter item as a String; the listing adapter is expected to hold plain entry
   * names.
   */
  private static String[] names(ListAdapter adapter) {
    String[] names = new String[adapter.getCount()];
    for (int i = 0; i < names.length; i++) {
      names[i] = (String) adapter.getItem(i);
    }
    return names;
  }

  @Test
  public void aPickedFileBecomesThePlaylist() throws Exception {
    // Registering an activity for an http VIEW intent is what lets the load button start
    // DropboxAccess; the other test leaves it out and gets a toast instead.
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), browser);

    Intent request = openDropbox();
    assertEquals(DropboxAccess.class.getName(), request.getComponent().getClassName());
    DropboxAccess dropbox = Robolectric.buildActivity(DropboxAccess.class, request).setup().get();
    final ListView list = dropbox.getListView();
    final ListAdapter files = dropbox.getListAdapter();
    waitFor(() -> files.getCount() == 3);
    // photo.png exists under the root but is expected to be absent from the listing.
    assertEquals(Arrays.asList("lists", "mine.json", "notes.txt"), Arrays.asList(names(files)));

    // List positions count a header row first, so position 1 is adapter item 0, the lists
    // directory, whose only entry is inner.json.
    list.performItemClick(null, 1, 0);
    waitFor(() -> files.getCount() == 1 && "inner.json".equals(files.getItem(0)));
    // The header button goes back to the parent.
    list.getAdapter().getView(0, null, list).performClick();
    waitFor(() -> files.getCount() == 3);

    // Position 2 is mine.json; picking a file is expected to finish DropboxAccess with RESULT_OK.
    list.performItemClick(null, 2, 0);
    waitFor(dropbox::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(dropbox).getResultCode());
    // The result is passed back to the viewer by hand, paired with the request intent that started
    // DropboxAccess.
    shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, shadowOf(dropbox).getResultIntent());
    assertEquals(2, playlist.getListAdapter().getCount());
    assertEquals("From Dropbox", ((TextView) playlist.getListAdapter()
        .getView(0, null, playlist.getListView()).findViewById(R.id.text1)).getText());
    // The source field is expected to show the picked file's name rather than a URL.
    assertEquals("mine.json",
        ((TextView) playlist.getView().findViewById(R.id.sourceurlinput)).getText().toString());

    // A second visit reuses the stored access token instead of signing in again.
    String token = dropbox.getSharedPreferences("oauth2authenticator", 0)
        .getString("ACCESS_SECRET", null);
    assertNotNull(token);
    Intent second = openDropbox();
    DropboxAccess again = Robolectric.buildActivity(DropboxAccess.class, second).setup().get();
    waitFor(() -> again.getListAdapter().getCount() == 3);
    assertEquals(token, again.getSharedPreferences("oauth2authenticator", 0)
        .getString("ACCESS_SECRET", null));

    // A file that holds no playlist empties the list.
    again.getListView().performItemClick(null, 3, 0);
    waitFor(again::isFinishing);
    shadowOf(viewer).receiveResult(second, Activity.RESULT_OK, shadowOf(again).getResultIntent());
    assertEquals("could not parse json playlist", ShadowToast.getTextOfLatestToast());
    assertEquals(0, playlist.getListView().getCount());
  }

  @Test
  public void withoutAnHttpCapableActivityNothingOpens() {
    // With no activity registered for http VIEW intents, pressing the button starts nothing and
    // shows a toast.
    assertNull(openDropbox());
    assertEquals("Unable to resolve an HTTP URL", ShadowToast.getTextOfLatestToast());
  }
}
