/*
 * Hosts EmployeeDetailFragment for one employee, passing the launching intent's extras on as its
 * arguments, and keeps the location services running only while the screen is in the foreground.
 * After the first resume it marks the fragment visible once, and it forwards permission results to
 * the location manager.
 */
package com.prisanix.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.prisanix.location.EZFusedLocationManager;
import com.prisanix.location.EZFusedLocationManagerListener;

/**
 * The employer's screen for one employee: hosts EmployeeDetailFragment, handing on the row's
 * extras as its arguments, and runs the location services that its clock actions use.
 */
public class EmployeeDetailActivity extends AppCompatActivity implements EmployeeDetailFragment.Callbacks, EZFusedLocationManagerListener {
    private boolean mShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_detail);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            EmployeeDetailFragment fragment = new EmployeeDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.employee_detail_container, fragment).commit();
        }
    }

    /**
     * Looked up on each use rather than kept in a field, tied to this screen's coordinator layout.
     */
    private EZFusedLocationManager locationManager() {
        return EZFusedLocationManager.getInstance(this, (CoordinatorLayout) findViewById(R.id.layout_employee_main));
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationManager().clearToastsAndSnackbars();
        locationManager().startServices();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The fragment fetches the employee's clock state when it is first shown, after its own resume.
        if (!mShown) {
            mShown = true;
            getSupportFragmentManager().findFragmentById(R.id.employee_detail_container).setUserVisibleHint(true);
        }
    }

    @Override
    protected void onPause() {
        // Services stop before super.onPause, mirroring onResume where they start after
        // super.onResume.
        locationManager().stopServices();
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
