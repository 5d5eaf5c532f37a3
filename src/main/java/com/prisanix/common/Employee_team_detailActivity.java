/*
 * Shows the team-mode employee's screen in two tabs, swapping a new fragment into the container on
 * each selection: the clock fragment, or the time sheet fragment given the employee's name, id,
 * e-mail and job code list from Team_modeActivity's static fields. A one-minute timer restarts on
 * every touch and on resume, and stops on pause; if it runs out the screen returns to
 * Team_modeActivity and closes. Location services run only between resume and pause.
 */
package com.prisanix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prisanix.location.EZFusedLocationManager;
import com.prisanix.location.EZFusedLocationManagerListener;

/**
 * Team mode: the screen of the employee who signed in with the team PIN (Team_modeActivity's
 * statics). Tab 0 is the clock, tab 1 the time sheet. After a minute without a touch it goes back to
 * the PIN pad.
 */
public class Employee_team_detailActivity extends AppCompatActivity implements EZFusedLocationManagerListener {
    /**
     * Idle time in milliseconds before returning to the PIN pad: 60000 ms is one minute.
     */
    public static final long DISCONNECT_TIMEOUT = 60000;

    private final Handler disconnectHandler = new Handler(Looper.getMainLooper());
    private final Runnable disconnectCallback = () -> {
        Intent intent = new Intent(this, Team_modeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing Team_modeActivity forward, removing the
        // screens above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_team_detail);
        TabLayout tabLayout = findViewById(R.id.tabs_team);
        tabLayout.addTab(tabLayout.newTab().setText("Clock Time").setIcon(R.drawable.clock));
        tabLayout.addTab(tabLayout.newTab().setText("Time Sheet").setIcon(R.drawable.folder));
        // Shown directly because the listener is added afterwards, so selecting the first tab does
        // not call it.
        showTab(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTab(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new ClockinoutFragment();
        } else {
            fragment = new TimeSheet2_Fragment();
            Bundle args = new Bundle();
            // The statics are read when the tab is chosen; the id goes under both "employeeid" and
            // "employee_id".
            args.putString("employee_name", Team_modeActivity.employeename);
            args.putInt("employeeid", Team_modeActivity.employeeId);
            args.putString("email", Team_modeActivity.email);
            args.putInt("employee_id", Team_modeActivity.employeeId);
            args.putString("employee_jobcodelist", Team_modeActivity.mEmployeeJobcode);
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.team_container, fragment).commit();
    }

    private EZFusedLocationManager locationManager() {
        return EZFusedLocationManager.getInstance(this, (CoordinatorLayout) findViewById(R.id.mainlayout));
    }

    /**
     * Removing first keeps at most one pending return, so each touch pushes the deadline a full
     * minute out.
     */
    public void resetDisconnectTimer() {
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }

    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetDisconnectTimer();
        locationManager().clearToastsAndSnackbars();
        locationManager().startServices();
    }

    @Override
    protected void onPause() {
        locationManager().stopServices();
        // Cancelled while paused so the screen cannot jump back from the background; onResume
        // starts a fresh minute.
        disconnectHandler.removeCallbacks(disconnectCallback);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationManager().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onComplete(int resultCode) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
