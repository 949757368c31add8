/*
 * Shared test support with three parts: a MockWebServer on the fixed port 8080 that answers from
 * two static maps filled by each test, a builder for one playlist item as JSON, and a loop that
 * pumps the main looper until a condition holds. serve clears both maps before it starts, so
 * entries from an earlier test never reach the next one. Each test then fills the maps and shuts
 * its own server down.
 */
package com.telredex.examples.xppexo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** The playlist server at default_source_url's port, and a wait for the app's background tasks. */
final class Fixtures {

  /**
   * Must match the port that serve binds; every item URL built by item points here.
   */
  static final String BASE = "http://localhost:8080";
  /** Bodies by path; any other path answers 404. */
  static final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
  /** Whole responses by path, for what a body alone can't say. */
  static final Map<String, MockResponse> responses = new ConcurrentHashMap<String, MockResponse>();

  /**
   * The maps are concurrent because the server's threads read them while tests write to them. The
   * dispatcher reads the maps on every request, so paths added after start are still served.
   */
  static MockWebServer serve() throws IOException {
    bodies.clear();
    responses.clear();
    MockWebServer server = new MockWebServer();
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // A whole response takes precedence over a body for the same path.
        if (responses.containsKey(request.getPath())) {
          return responses.get(request.getPath());
        }
        String body = bodies.get(request.getPath());
        return body == null ? new MockResponse().setResponseCode(404)
            : new MockResponse().setBody(body);
      }
    });
    // Binding a fixed port fails while another server still holds it, which is why each test shuts
    // its server down after use.
    server.start(8080);
    return server;
  }

  /**
   * Nothing is escaped, so titles must not contain quotes. extra is pasted raw before the closing
   * brace, so it is either empty or begins with a comma. For example,
   * item("Clip","HLS","/clip.m3u8","") gives a url field of BASE followed by /clip.m3u8.
   */
  static String item(String title, String container, String path, String extra) {
    return "{\"title\":\"" + title + "\",\"container\":\"" + container + "\",\"url\":\"" + BASE
        + path + "\"" + extra + "}";
  }

  /** Opens the playlist section and waits for its first load, of the given number of rows. */
  static PlaylistViewerFragment openPlaylist(int rows) throws InterruptedException {
    PlayListViewer viewer = Robolectric.buildActivity(PlayListViewer.class).setup().get();
    PlaylistViewerFragment playlist =
        (PlaylistViewerFragment) viewer.getFragmentManager().findFragmentById(R.id.pager);
    waitFor(() -> playlist.getListAdapter().getCount() == rows);
    return playlist;
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Up to 1000 rounds, each a looper idle followed by a 10 ms sleep, give the ten seconds; the
    // sleep lets background threads make progress between idles.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Checked again after the loop so that a timeout fails with an assertion instead of returning
    // quietly.
    assertTrue(condition.getAsBoolean());
  }
}
