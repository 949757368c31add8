/*
 * Fetches playlist JSON over HTTP with OkHttp and turns it into PlaylistItem objects with Jackson.
 * buildPlaylistItemsFromUrl passes the text that resolveUrl returns to
 * buildPlaylistItemsFromString, which maps each element of the top-level JSON node to an item.
 * fetchContentSize makes its own request just to read the Content-Length header. Every request
 * forces the network, so cached responses are not used.
 */
package com.telredex.examples.xpp;

import android.util.Log;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PlaylistParser {
    private static String logTag = "PlaylistParser";

    public static List<PlaylistItem> buildPlaylistItemsFromUrl(String sourceUrl) throws JsonProcessingException, IOException, PlaylistProcessingError {
        String propsArray = resolveUrl(sourceUrl);
        return buildPlaylistItemsFromString(propsArray);
    }

    public static List<PlaylistItem> buildPlaylistItemsFromString(String jsonSource) throws JsonProcessingException, IOException {
        List<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
        ObjectMapper mapper = new ObjectMapper();
        // Each element of the top-level node becomes one item, in order; an empty array gives an
        // empty list, and a malformed element throws, so none of the items built so far are
        // returned.
        JsonNode node = mapper.readTree(jsonSource);
        Iterator<JsonNode> it = node.getElements();
        while(it.hasNext()) {
            JsonNode nextNode = it.next();
            PlaylistItem prop = mapper.readValue(nextNode, PlaylistItem.class);
            playlistItems.add(prop);
        }
        return playlistItems;
    }

    public static int fetchContentSize(String url) throws IOException, PlaylistProcessingError {
        OkHttpClient client = new OkHttpClient();
        int size = 0;
        Request.Builder builder = new Request.Builder();
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request request = builder.url(url).build();
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            // A missing header falls back to "0", and a failed response leaves size at 0, so 0
            // stands for unknown as well as empty.
            size = Integer.parseInt(response.header("Content-Length", "0"));

        } else {
            Log.d(logTag, "Errors acquiring url.  Headers from Url: "+url+"\n"+
                    response.headers());
        }
        response.body().close();
        return size;
    }
    public static String resolveUrl(String url) throws IOException, PlaylistProcessingError {
        Log.d(logTag,"attempting to resolve url: "+url);
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request request = builder.url(url).build();
        Response response = client.newCall(request).execute();

        // OkHttp counts only 2xx codes as successful; the body is closed before throwing so the
        // connection is released.
        if (!response.isSuccessful()) {
            Log.d(logTag, "Errors acquiring url.  Headers from Url: "+url+"\n"+
                    response.headers());
            response.body().close();
            throw new PlaylistProcessingError();
        }
        final String responseStr = response.body().string();
        Log.d(logTag,responseStr);
        return responseStr;
    }

}
