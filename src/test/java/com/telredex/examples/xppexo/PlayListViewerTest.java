/*
 * Robolectric tests of the viewer's two tabs and of the custom-item section, which takes typed
 * JSON for one playlist item, resolves it and starts PlaybackActivity. Before each test, the
 * Fixtures server is started with a one-item playlist, an /indirect body that is itself a URL to
 * /real.mpd, and a /token body. The playlist section is then opened, and the test waits for its
 * single row.
 */
package com.telredex.examples.xppexo;

import static com.telredex.examples.xppexo.Fixtures.BASE;
import static com.telredex.examples.xppexo.Fixtures.bodies;
import static com.telredex.examples.xppexo.Fixtures.item;
import static com.telredex.examples.xppexo.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlayListViewerTest {

  private MockWebServer server;
  private PlayListViewer viewer;
  private PlaylistViewerFragment playlist;

  @Before
  public void launch() throws Exception {
    server = Fixtures.serve();
    bodies.put("/playlist.json", "[" + item("Clip", "HLS", "/clip.m3u8", "") + "]");
    bodies.put("/indirect", BASE + "/real.mpd");
    bodies.put("/token", "TOKEN");
    playlist = Fixtures.openPlaylist(1);
    viewer = (PlayListViewer) playlist.getActivity();
  }

  @After
  public void stop() throws IOException {
    server.shutdown();
  }

  /**
   * Once both sections have been added, the lookup returns the custom section whichever tab is
   * selected, as the assertSame in the tab test shows.
   */
  private Fragment select(int position) {
    ActionBar bar = viewer.getActionBar();
    bar.selectTab(bar.getTabAt(position));
    shadowOf(Looper.getMainLooper()).idle();
    return viewer.getFragmentManager().findFragmentById(R.id.pager);
  }

  @Test
  public void tabsSwitchSectionsAndKeepThePlaylist() {
    ActionBar bar = viewer.getActionBar();
    assertEquals(viewer.getString(R.string.title_section1), bar.getTabAt(0).getText());
    assertEquals(viewer.getString(R.string.title_section2), bar.getTabAt(1).getText());

    Fragment custom = select(1);
    assertTrue(custom instanceof CustomItemsFragment);
    assertTrue(custom.isVisible());
    // The playlist section is hidden, not removed, so its fragment and rows survive the switch.
    assertTrue(playlist.isAdded() && playlist.isHidden());

    assertSame(custom, select(0));
    assertTrue(playlist.isVisible());
    assertTrue(custom.isAdded() && custom.isHidden());
    // The row loaded at launch is still counted after switching back.
    assertEquals(1, playlist.getListAdapter().getCount());
  }

  /**
   * Types the JSON into the custom section's text field and presses its process button.
   */
  private void process(String json) {
    Fragment custom = select(1);
    ((TextView) custom.getView().findViewById(R.id.custom_list_item)).setText(json);
    custom.getView().findViewById(R.id.process_custom_tem).performClick();
  }

  @Test
  public void aTypedItemIsResolvedAndPlayed() throws Exception {
    // The item's url, /indirect, answers with another URL, and token names a URL whose body is the
    // token itself. The intent is expected to carry the resolved /real.mpd URL and the token text,
    // not the URLs typed in.
    process(item("Typed", "DASH", "/indirect", ",\"indirect\":\"y\",\"token\":\"" + BASE
        + "/token\""));
    // Resolution finishes asynchronously, so the test polls until the viewer starts an activity.
    waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
    Intent play = shadowOf(viewer).getNextStartedActivity();
    assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
    assertEquals(BASE + "/real.mpd", play.getStringExtra("mediaUrl"));
    assertEquals("DASH", play.getStringExtra("mediaType"));
    assertEquals("TOKEN", play.getStringExtra("tokenUrl"));
    assertFalse(play.getBooleanExtra("playFromFile", true));
  }

  @Test
  public void malformedItemsAndFailedFetchesGiveToasts() throws Exception {
    // Truncated JSON fails straight away, so its toast is checked without waiting.
    process("{\"title\": ");
    assertEquals("Error Parsing Token", ShadowToast.getTextOfLatestToast());

    // indirect is set and /gone is not served, so resolving the item's URL meets a 404.
    process(item("Gone", "HLS", "/gone", ",\"indirect\":\"y\""));
    waitFor(() -> "error acquiring playlist item(s)".equals(ShadowToast.getTextOfLatestToast()));

    // A token value that is not a URL fails its fetch and gives the same message; a count of three
    // shows this is a new toast, not the previous one.
    process(item("Bad token", "HLS", "/clip.m3u8", ",\"token\":\"not a url\""));
    waitFor(() -> ShadowToast.shownToastCount() == 3);
    assertEquals("error acquiring playlist item(s)", ShadowToast.getTextOfLatestToast());
    // None of the three items started playback.
    assertNull(shadowOf(viewer).getNextStartedActivity());
  }
}
