package com.prisanix.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The employer's schedule screen: hosts ScheduleFragment for the week of all employees. After a
 * shift is deleted, ShiftDetailsActivity starts it again with the extra "deleted".
 */
public class ScheduleManagementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ScheduleFragment fragment = new ScheduleFragment();
            Bundle args = new Bundle();
            args.putBoolean("team_mode", false);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        }
    }
}
