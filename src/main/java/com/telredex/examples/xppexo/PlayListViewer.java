/*
 * Hosts two fragments in the R.id.pager container and switches between them with action-bar tabs:
 * position 0 is PlaylistViewerFragment and position 1 is CustomItemsFragment. Selecting a tab adds
 * its fragment on the first visit and only shows it afterwards. Unselecting hides it, so each
 * fragment keeps its view and loaded rows across switches. The options menu is inflated from
 * play_list_viewer, and its settings item is consumed with no further action.
 */
package com.telredex.examples.xppexo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the playlist section and the custom item section, switched by action-bar tabs. Each
 * section is created once and stays attached while the other one shows.
 */
public class PlayListViewer extends Activity implements ActionBar.TabListener {

    /**
     * The array index equals the tab position, so this order must match the order of the addTab
     * calls in onCreate.
     */
    private final Fragment[] sections = {
            new PlaylistViewerFragment(), CustomItemsFragment.newInstance(2) };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_view);
        ActionBar actionBar = getActionBar();
        // In tab mode, adding the first tab selects it, which runs onTabSelected and attaches the
        // playlist section during onCreate.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.title_section1).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.title_section2).setTabListener(this));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // On the first visit isAdded is false, so the fragment is added; every later visit only
        // shows the existing instance.
        Fragment section = sections[tab.getPosition()];
        if (section.isAdded()) {
            ft.show(section);
        } else {
            ft.add(R.id.pager, section);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.hide(sections[tab.getPosition()]);
    }

    /**
     * Reselecting needs no transaction, since the section is already shown.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.play_list_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
