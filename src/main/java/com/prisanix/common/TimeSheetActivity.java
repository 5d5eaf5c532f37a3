/*
 * Inflates the timesheet layout and sets mTwoPane when the layout in use contains the
 * timeSheet_container view, which marks the two-pane variant.
 */
package com.prisanix.common;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class TimeSheetActivity extends FragmentActivity {

    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheet);

        if (findViewById(R.id.timeSheet_container) != null) {
            // The container view is only present in the two-pane layout.
            mTwoPane = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
