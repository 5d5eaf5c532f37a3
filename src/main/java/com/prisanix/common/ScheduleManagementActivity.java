/*
 * On first creation, adds ScheduleFragment with team_mode false; after recreation, finds it again
 * by its container, so mFragment is always the fragment on screen. Publish runs the fragment's
 * PublishShifts task with "" and null, and Add calls showLeaveMessage with "add".
 */
package com.prisanix.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The employer's schedule screen: hosts ScheduleFragment for the week of all employees, with
 * "Add" and "Publish" in the action bar. After a shift is deleted, ShiftDetailsActivity starts it again with
 * the extra "deleted".
 */
public class ScheduleManagementActivity extends AppCompatActivity {
    private static final int MENU_PUBLISH = 1, MENU_ADD = 2;
    private ScheduleFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding again on recreation would stack a second fragment, since the system restores the
        // first itself.
        if (savedInstanceState == null) {
            mFragment = new ScheduleFragment();
            Bundle args = new Bundle();
            args.putBoolean("team_mode", false);
            mFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mFragment).commit();
        } else {
            // super.onCreate has already restored the fragment into this container, so the lookup
            // finds it.
            mFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_PUBLISH, Menu.NONE, "Publish").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PUBLISH) {
            mFragment.new PublishShifts("", null).execute();
            return true;
        }
        if (item.getItemId() == MENU_ADD) {
            mFragment.showLeaveMessage("add", null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
