/*
 * Robolectric tests of the licence screen: the page loaded into its WebView, and what Accept and
 * Decline do. Acceptance is kept in the default shared preferences under a key tied to one licence
 * version, eula_v_1. Once that key is stored, the next launch goes straight to PlayListViewer
 * without showing the licence.
 */
package com.telredex.examples.xppexo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EulactivityTest {

  /**
   * Clicks the first view in the window whose text matches; get(0) throws when nothing matches,
   * which fails the test.
   */
  private static void click(Activity activity, String text) {
    ArrayList<View> found = new ArrayList<View>();
    activity.getWindow().getDecorView().findViewsWithText(found, text,
        View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
  }

  @Test
  public void acceptStoresAcceptanceForThisVersionAndOpensTheViewer() {
    Eulactivity eula = Robolectric.buildActivity(Eulactivity.class).setup().get();
    assertTrue(shadowOf((WebView) eula.findViewById(R.id.webview)).getLastLoadData().data.contains("License Agreement"));
    // No activity is started until the user makes a choice.
    assertNull(shadowOf(eula).getNextStartedActivity());

    click(eula, "Accept");
    assertTrue(PreferenceManager.getDefaultSharedPreferences(eula).getBoolean("eula_v_1", false));
    assertEquals(PlayListViewer.class.getName(),
        shadowOf(eula).getNextStartedActivity().getComponent().getClassName());

    // A fresh instance launched with acceptance already stored is expected to start the viewer at
    // once, with no click.
    Eulactivity again = Robolectric.buildActivity(Eulactivity.class).setup().get();
    assertEquals(PlayListViewer.class.getName(),
        shadowOf(again).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void declineClosesAndStoresNothing() {
    // Acceptance of another version does not count.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("eula_v_0", true).commit();
    Eulactivity eula = Robolectric.buildActivity(Eulactivity.class).setup().get();
    assertNull(shadowOf(eula).getNextStartedActivity());

    click(eula, "Decline");
    assertTrue(eula.isFinishing());
    // Declining writes no eula_v_1 key, so acceptance stays unrecorded and the viewer is not
    // started.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(eula).contains("eula_v_1"));
    assertNull(shadowOf(eula).getNextStartedActivity());
  }
}
