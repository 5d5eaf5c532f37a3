/*
 * Only inflates the time sheet list layout; onCreate and onResume add nothing beyond the framework
 * calls.
 */
package com.prisanix.common;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class TimeSheetListActivity extends FragmentActivity {
    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
