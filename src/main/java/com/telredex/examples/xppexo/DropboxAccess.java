/*
 * Lets the user browse a Dropbox account with the Dropbox Core API and pick a text or JSON file,
 * which is downloaded and handed back to the calling activity as a string. On create it restores a
 * stored OAuth2 token or starts the OAuth2 flow, and onResume picks up the flow's completion.
 * GetDropBoxFilesTask lists currentDirectory, which item clicks and the header button change
 * before starting a new task. currentDirEntry holds the last listing, and clicks are resolved
 * against it. Choosing a file ends the activity with RESULT_OK, the file text and its name.
 */
package com.telredex.examples.xppexo;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class DropboxAccess extends ListActivity {

    /**
     * Intent extra keys under which the selected file's text and name are returned; callers read
     * the result with these.
     */
    public static String DROPBOX_PAYLOAD = "dropbox_payload";
    public static String DROPBOX_PAYLOAD_FILENAME = "dropbox_payload_filename";
    private static String APP_KEY = "YOUR_APP_KEY";
    private static String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Name of the preferences file that holds the stored token: ACCESS_KEY holds the marker
     * "oauth2:" and ACCESS_SECRET the OAuth2 access token itself.
     */
    private static String AUTH_PREFS = "oauth2authenticator";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private DropboxAPI<AndroidAuthSession> mDBApi;
    private ArrayAdapter<String> mListAdapter;
    private String currentDirectory;
    private static final String ROOT_DIR="/";
    /**
     * Metadata of the last folder listed successfully, null until the first listing completes; it
     * is written on the background thread and read on the UI thread.
     */
    private DropboxAPI.Entry currentDirEntry;

    class GetDropBoxFilesTask extends AsyncTask<Void, Void, Boolean> {
        List<DropboxAPI.Entry> dirContent;
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            try {
                // Lists at most 100 entries of currentDirectory, with its children included; a
                // failure leaves currentDirEntry from the previous listing untouched.
                currentDirEntry = mDBApi.metadata(currentDirectory, 100, null, true, null);
                dirContent = currentDirEntry.contents;
                b = true;
            } catch (DropboxException e) {
                b = false;
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list is cleared even on failure, so a failed fetch shows an empty list plus a
            // toast.
            mListAdapter.clear();
            if (result) {
                for (DropboxAPI.Entry e : dirContent) {
                   // Keeps folders and names ending in ".txt" or "json"; the second test has no
                   // dot, so a name like "notesjson" also passes.
                   if  (e.fileName().endsWith(".txt") || e.fileName().endsWith("json") || e.isDir) mListAdapter.add(e.fileName());
                }
                mListAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "can't get list", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_access);
        currentDirectory = ROOT_DIR;
        final ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                final int position, long id) {
                            int numHeaderViews = listView.getHeaderViewsCount();
                            // List positions count the header button, so with its one header,
                            // position 1 maps to adapter item 0.
                            final String itemSelected = mListAdapter.getItem(position-numHeaderViews);
                            DropboxAPI.Entry selectedEntry = null;
                            // Entries are matched by name, ignoring case, against the last
                            // listing; if two names differ only in case, the later entry wins.
                            for (DropboxAPI.Entry entry : currentDirEntry.contents) {
                                if (entry.fileName().equalsIgnoreCase(itemSelected)) {
                                    selectedEntry = entry;
                                }
                            }

                            if (selectedEntry == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Error Reading DropBox Entry", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            if (selectedEntry.isDir) {
                                // Opening a folder only changes currentDirectory and fetches
                                // again; onPostExecute refills the adapter.
                                currentDirectory = selectedEntry.path;
                                new GetDropBoxFilesTask().execute();
                            } else {
                                final String selectedEntryPath = selectedEntry.path;
                                new AsyncTask<Void, Void, Boolean>() {
                                    DropboxAPI.DropboxInputStream dbIs = null;
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    String playListasJsonStr = null;

                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        Boolean b;
                                        try {
                                            dbIs = mDBApi.getFileStream(selectedEntryPath, null);
                                            int bytesRead = 0;
                                            // Copies the download in 1000-byte chunks until read
                                            // returns -1.
                                            byte[] buffer = new byte[1000];
                                            do {
                                                bytesRead = dbIs.read(buffer);
                                                if (-1 == bytesRead)
                                                    break;
                                                baos.write(buffer, 0, bytesRead);
                                            } while (true);
                                            baos.close();
                                            // The bytes are decoded with the platform default
                                            // charset.
                                            playListasJsonStr = new String(baos.toByteArray());
                                            b = true;
                                        } catch (DropboxException | IOException e) {
                                            e.printStackTrace();
                                            b = false;
                                        }
                                        return b;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        if (result) {
                                            Intent i = new Intent();
                                            i.putExtra(DROPBOX_PAYLOAD, playListasJsonStr);
                                            i.putExtra(DROPBOX_PAYLOAD_FILENAME, itemSelected);
                                            // The result goes back to whoever started this
                                            // activity for a result, and then this activity
                                            // closes.
                                            setResult(RESULT_OK, i);
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "cannot read file", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }
        );
        Button upButton = new Button(getApplicationContext());
        upButton.setText("Go To Parent Directory");
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any listing has succeeded there is no parent to go to, so the root is
                // listed again.
                if (currentDirEntry == null) {
                    currentDirectory = ROOT_DIR;
                } else {
                    currentDirectory = currentDirEntry.parentPath();
                }
                new GetDropBoxFilesTask().execute();
            }
        });
        // The header is added before setListAdapter, which ListView requires on older platform
        // levels.
        listView.addHeaderView(upButton);
        mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        setListAdapter(mListAdapter);
        // We create a new AuthSession so that we can use the Dropbox API.
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);

        SharedPreferences prefs = getSharedPreferences(AUTH_PREFS, MODE_PRIVATE);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        // A missing or empty key or secret starts the OAuth2 flow, and onResume reads its result.
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) {
            mDBApi.getSession().startOAuth2Authentication(DropboxAccess.this);
        } else {
            // Only the "oauth2:" marker that onResume writes is recognised; any other stored key
            // fetches nothing.
            if (key.equals("oauth2:")) {
                session.setOAuth2AccessToken(secret);
                new GetDropBoxFilesTask().execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this activity, including the return from the OAuth2 flow started
        // in onCreate.
        AndroidAuthSession session = mDBApi.getSession();

        // The next part must be inserted in the onResume() method of the
        // activity from which session.startAuthentication() was called, so
        // that Dropbox authentication completes properly.
        if (session.authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();
                // Store it locally in our app for later use
                SharedPreferences preferences = getSharedPreferences(AUTH_PREFS, MODE_PRIVATE);
                // Two separate commits store the marker and the token that onCreate checks on the
                // next launch.
                preferences.edit().putString(ACCESS_KEY_NAME, "oauth2:").commit();
                preferences.edit().putString(ACCESS_SECRET_NAME, session.getOAuth2AccessToken()).commit();
                // With authentication finished, the listing of currentDirectory can start.
                new GetDropBoxFilesTask().execute();
            } catch (IllegalStateException e) {
                Toast.makeText(this, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dropbox_access, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
