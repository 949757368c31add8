/*
 * Shows the license text from an app asset in a WebView and records its acceptance in the default
 * shared preferences, keyed by the app's version code. acceptEula stores the flag and opens
 * PlayListViewer, while declineEula closes the activity. On create, an acceptance already stored
 * for this version starts PlayListViewer directly.
 */
package com.telredex.examples.xppexo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Eulactivity extends Activity {

    /**
     * Prefix of the acceptance key: version code 7 gives "eula_v_7", so each new version code has
     * to be accepted again.
     */
    private static final String EULAKEY_PREFIX = "eula_v_";
    private static final String EULASSET = "xpressplayexo_eula.html";
    private static final String TAG = "eulactivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eulactivity_main);
        WebView wv = (WebView) findViewById(R.id.webview);
        // test to see if the eula has been accepted
        boolean accepted  = eulaHasBeenAccepted();
        if (accepted) {
            // start the intent to show the files.
            Intent intent = new Intent(this, PlayListViewer.class);
            startActivity(intent);
        }

        // if the EULA has not yet been accepted, we render it here.
        byte[] eulaBytes = getAssetBytes(EULASSET);
        // The asset bytes are decoded with the platform default charset, and loadData gets no
        // base64 encoding, so the text is passed as is.
        String eula = new String(eulaBytes);
        wv.loadData(eula,"text/html",null);
    }

    private boolean eulaHasBeenAccepted() {
        PackageInfo pi = null;
        try {
            // The version code read here must match the one registerAcceptedEula writes under,
            // since both build the key the same way.
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String eulaKey = EULAKEY_PREFIX+ pi.versionCode;
        // Defaults to false, so a key that was never written counts as not accepted.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(eulaKey, false);

    }

    /**
     * Records acceptance before leaving, so the next launch goes straight to PlayListViewer.
     */
    public void acceptEula(View v) {
        registerAcceptedEula();
        Intent intent = new Intent(this, PlayListViewer.class);
        startActivity(intent);
    }

    public void declineEula(View v) {
        finish();
    }

    /**
     * commit writes the flag synchronously before acceptEula starts the next activity.
     */
    private void registerAcceptedEula() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String eulaKey = EULAKEY_PREFIX+ pi.versionCode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(eulaKey,true);
        editor.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.eulactivity, menu);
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

    private byte[] getAssetBytes(String assetName) {
        byte[] asset = null;
        AssetManager am = getApplicationContext().getAssets();
        try {
            InputStream is = am.open(assetName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int numBytesRead;
            // Reads the asset in 4000-byte chunks until read returns -1.
            byte [] buffer = new byte[4000];
            while (true) {
                numBytesRead = is.read(buffer);
                if (-1 == numBytesRead)
                    break;
                baos.write(buffer,0,numBytesRead);
            }
            asset = baos.toByteArray();
            baos.close();
            is.close();

        } catch (IOException e) {
            Log.e(TAG, "Unable to retrieve license token");
        }
        // Null when the asset could not be opened or read, since the catch only logs.
        return asset;
    }
}
