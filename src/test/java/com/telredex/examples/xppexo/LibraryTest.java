/*
 * Checks PlaylistParser and the URL helpers in utils. It uses its own MockWebServer on a free port
 * with queued responses, rather than the Fixtures server. The parse test shows which JSON shapes
 * yield items, the fetch test walks four responses in order, and the URL test shows splitting at
 * '#' after percent-decoding.
 */
package com.telredex.examples.xppexo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.telredex.examples.xpp.PlaylistItem;
import com.telredex.examples.xpp.PlaylistParser;
import com.telredex.examples.xpp.PlaylistProcessingError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The playlist library and the URL splitting in utils. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  @Test
  public void playlistsParseFromArraysObjectsAndScalars() throws Exception {
    // The unknown key extra is ignored, and toString writes token only for an item that has one.
    List<PlaylistItem> items = PlaylistParser.buildPlaylistItemsFromString(
        "[{\"title\":\"a\",\"container\":\"HLS\",\"extra\":1},{\"title\":\"b\",\"token\":\"t\"}]");
    assertEquals(2, items.size());
    assertEquals("a", items.get(0).getTitle());
    assertEquals("HLS", items.get(0).getContainer());
    assertEquals("t", items.get(1).getToken());
    assertTrue(items.get(1).toString().contains("\"token\":\"t\""));
    assertFalse(items.get(0).toString().contains("token"));

    // A top-level object is read through its values, so the object under key x becomes the single
    // item; a bare number gives an empty list.
    items = PlaylistParser.buildPlaylistItemsFromString("{\"x\":{\"title\":\"c\"}}");
    assertEquals("c", items.get(0).getTitle());
    assertEquals(0, PlaylistParser.buildPlaylistItemsFromString("42").size());
  }

  @Test
  public void fetchesAnswerBodiesSizesAndErrors() throws Exception {
    MockWebServer server = new MockWebServer();
    // Queued responses are served one per request in queue order, so the calls below must keep
    // this order.
    server.enqueue(new MockResponse().setBody("[{\"title\":\"remote\"}]"));
    server.enqueue(new MockResponse().setBody("12345"));
    server.enqueue(new MockResponse().setResponseCode(500));
    server.enqueue(new MockResponse().setResponseCode(404));
    server.start();
    try {
      String url = server.url("/p").toString();
      assertEquals("remote", PlaylistParser.buildPlaylistItemsFromUrl(url).get(0).getTitle());
      // The size 5 comes from the body 12345; the 500 answer that follows gives a size of 0, not
      // an exception.
      assertEquals(5, PlaylistParser.fetchContentSize(url));
      assertEquals(0, PlaylistParser.fetchContentSize(url));
      try {
        PlaylistParser.resolveUrl(url);
        fail("a 404 resolves to nothing");
      } catch (PlaylistProcessingError expected) {
      }
    } finally {
      server.shutdown();
    }
  }

  @Test
  public void urlsSplitAfterDecoding() {
    assertEquals("movie 1.mp4",
        utils.deriveLocalMediaFileNameFromUrl("http://h/dir/movie%201.mp4"));
    // %23 decodes to '#', so the decoded URL splits into the part before it and the part after it.
    assertEquals("http://h/c.mp4", utils.deriveCUrlFromUrl("http://h/s.ms3%23http://h/c.mp4"));
    assertEquals("http://h/s.ms3", utils.deriveSUrlFromUrl("http://h/s.ms3#http://h/c.mp4"));
    // No '#', more than one '#', or an empty part beside it each give null.
    assertNull(utils.deriveCUrlFromUrl("http://h/c.mp4"));
    assertNull(utils.deriveCUrlFromUrl("a#b#c"));
    assertNull(utils.deriveSUrlFromUrl("x#"));
  }
}
