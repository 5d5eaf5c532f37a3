/*
 * onCreate builds two tabs and shows the requests tab first. Each later tab selection swaps a new
 * instance of the matching fragment into timeoff_container.
 */
package com.prisanix.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prisanix.common.Fragments.TimeoffFragment;
import com.prisanix.common.Fragments.TotalsFragment;

/**
 * Time off: tab 0 lists the requests (TimeoffFragment), tab 1 the year's totals (TotalsFragment).
 */
public class TimeOffActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_off);
        TabLayout tabLayout = findViewById(R.id.tabs_timeoff);
        tabLayout.addTab(tabLayout.newTab().setText("Requests"));
        tabLayout.addTab(tabLayout.newTab().setText("Totals"));
        // The listener is added after the tabs, so the first fragment is shown here directly.
        showTab(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting does nothing, so tapping the current tab keeps its fragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTab(int position) {
        // Any position other than 0 shows totals; a new fragment is made on each switch, so a
        // tab's state is not kept.
        Fragment fragment = position == 0 ? new TimeoffFragment() : new TotalsFragment();
        // replace removes the fragment shown before, so only one sits in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.timeoff_container, fragment).commit();
    }
}
