/*
 * Finds the launcher activity through the package manager rather than naming it, and takes it
 * through full start-up. It then lets pending main-looper work run and walks the window's view
 * tree to print it. A WebView prints its last loaded data as page text, and each TextView prints
 * its class and text. Groups are recursed into, and any other view prints nothing.
 */
package com.telredex.examples.xppexo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host: run with -Dtest=Launch. Starts the launcher
 * activity that AndroidManifest.xml declares and prints what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void start() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Takes the first match; get(0) throws when the manifest declares no launcher activity.
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(main, 0).get(0);
    Class<? extends Activity> type = Class.forName(launcher.activityInfo.name)
        .asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, main).setup().get();
    // Runs work posted during start-up so that the printed tree reflects it.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("On screen: " + activity.getClass().getSimpleName()
        + " (" + activity.getTitle() + ")");
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    // WebView is checked first because it is itself a ViewGroup and would otherwise be walked as a
    // plain group of children.
    if (view instanceof WebView) {
      System.out.println("[page]\n" + shadowOf((WebView) view).getLastLoadData().data);
    } else if (view instanceof TextView) {
      System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
