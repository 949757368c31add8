/*
 * Shows a text box where the user types one playlist item as JSON, parses it with Jackson when the
 * button is clicked, and hands it to a background task. The task fetches the real media URL when
 * the item is marked indirect and fetches the token when one is given. It then starts
 * PlaybackActivity with the results as extras. Parse failures are shown with a toast right away;
 * fetch failures are reported from onPostExecute.
 */
package com.telredex.examples.xppexo;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telredex.examples.xpp.PlaylistItem;
import com.telredex.examples.xpp.PlaylistParser;
import com.telredex.examples.xpp.PlaylistProcessingError;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A Fragment that lets the user enter a PlaylistItem as a JSON string and will attempt to process that item.
 */
public class CustomItemsFragment extends Fragment {
    private static final String logTag = "CustomItems";
    /**
     * One mapper per fragment, reused by every click.
     */
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Request code passed to startActivityForResult; onActivityResult only logs it.
     */
    public static final int PLAYBACK_REQUEST = 1011;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CustomItemsFragment newInstance(int sectionNumber) {
        CustomItemsFragment fragment = new CustomItemsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomItemsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_playlist_item, container, false);
        final EditText itemText = (EditText) rootView.findViewById(R.id.custom_list_item);
        Button processItem = (Button) rootView.findViewById(R.id.process_custom_tem);
        processItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parse the text in itemText as a JSON playlist item
                String jsonItemStr = itemText.getText().toString();
                Log.d(logTag,"processing :"+jsonItemStr);
                PlaylistItem playlistItem = null;
                try {
                    // Jackson's parse and mapping errors are IOExceptions, so bad JSON lands in
                    // the catch below and no task is started.
                    playlistItem = mapper.readValue(jsonItemStr, PlaylistItem.class);
                    Log.d(logTag, "parsed :" + playlistItem.toString());
                } catch(IOException e) {
                    // we could not parse the json object.
                    Log.e(logTag,"error parsing :"+jsonItemStr);
                    Toast.makeText(getActivity(),"Error Parsing Token",Toast.LENGTH_LONG).show();
                    return;
                }

                // A fresh task is needed for each click, since an AsyncTask instance can run only
                // once.
                ResolvePlaylistItemUrlsAndPlayTask rupt = new ResolvePlaylistItemUrlsAndPlayTask();
                rupt.execute(playlistItem);
            }
        });
        return rootView;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Playback results are only logged, and nothing here depends on resultCode.
        Log.d(logTag, "returned with request code: " + requestCode + " and result code: " + resultCode);
    }

    /**
     * This ASync task will attempt to resolve the URLs (direct and/ or indirect) and resolve the token
     */
    class ResolvePlaylistItemUrlsAndPlayTask extends AsyncTask<PlaylistItem, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PlaylistItem... params) {
            PlaylistItem playlistItem = params[0];
            Boolean b;
            String url, token;
            try {
                url = playlistItem.getUrl();
                // Any non-null indirect value means the url is fetched and its response body, not
                // the url itself, is used as the media URL.
                if (playlistItem.getIndirect() != null) {
                    Log.d(logTag, "resolving url: " + url);
                    url = PlaylistParser.resolveUrl(playlistItem.getUrl());
                }

                token = null;
                // Likewise the token field holds a URL whose response body becomes the token
                // passed on; when it is absent, tokenUrl is sent as null.
                if (playlistItem.getToken() != null) {
                    Log.d(logTag, "resolving token: " + url);
                    token = PlaylistParser.resolveUrl(playlistItem.getToken());
                }
                Intent playbackIntent = new Intent(getActivity(),PlaybackActivity.class);
                // PlaybackActivity must read these exact extra keys; mediaType carries the
                // container string unchanged, and playFromFile is always false here.
                playbackIntent.putExtra("mediaUrl", url);
                playbackIntent.putExtra("mediaType", playlistItem.getContainer());
                playbackIntent.putExtra("tokenUrl", token);
                playbackIntent.putExtra("playFromFile", false);
                startActivityForResult(playbackIntent, PLAYBACK_REQUEST);
                b = true;
            } catch (IOException | PlaylistProcessingError | IllegalArgumentException e) {
                // Any failed fetch or invalid URL ends here, and playback is not started.
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result means a fetch failed or a URL was invalid; success shows nothing
            // because playback has already been started.
            if (!result) {
                Log.e(logTag, "error resolving urls/tokens");
                Toast.makeText(getActivity(),"error acquiring playlist item(s)",Toast.LENGTH_LONG).show();
            }
        }




    }



}
