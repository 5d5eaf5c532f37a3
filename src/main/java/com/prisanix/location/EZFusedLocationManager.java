/*
 * Keeps the newest location fix in a process-wide singleton that listens to every enabled provider
 * of LocationManager. getInstance must run first to set the listener, whose activity is used for
 * permission checks and the system service. startServices asks for fine-location permission when
 * it is missing and then returns; onRequestPermissionsResult starts again once permission is
 * granted. stopServices removes updates only after a successful start. getLatestLocation, gpsCheck
 * and isIsUserSpoofing read the stored fix or the provider state for the clock screens.
 */
package com.prisanix.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps the newest location fix while the host activity is resumed, and hands it to the clock
 * screens. One instance per process; each caller passes its host and a view to show notices on.
 */
public class EZFusedLocationManager implements LocationListener {
    /**
     * The request code for the permission dialog; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 7001;

    private static EZFusedLocationManager sInstance;

    private EZFusedLocationManagerListener mListener;
    private View mSnackbarHost;
    private Snackbar mSnackbar;
    private EZLocation mLatestLocation;
    private boolean mStarted;

    public interface EZLocationCallback {
        void onLocation(EZLocation location);
    }

    public static synchronized EZFusedLocationManager getInstance(EZFusedLocationManagerListener listener, View snackbarHost) {
        if (sInstance == null) sInstance = new EZFusedLocationManager();
        // A null listener keeps the previous one, but the snackbar host is replaced on every call,
        // even with null, so notices go only to the latest caller's view.
        if (listener != null) sInstance.mListener = listener;
        sInstance.mSnackbarHost = snackbarHost;
        return sInstance;
    }

    private static boolean hasPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startServices() {
        // Requires a listener set through getInstance, because mListener is used here without a
        // check.
        Activity activity = mListener.getActivity();
        if (!hasPermission(activity)) {
            // The request is asynchronous. The activity must forward its result to
            // onRequestPermissionsResult, which calls this method again on grant.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        LocationManager manager = locationManager(activity);
        for (String provider : manager.getProviders(true)) {
            // Each enabled provider reports at most once every 1000 ms with no minimum distance,
            // on the main looper, so onLocationChanged runs on the main thread.
            manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            // Seeds the fix from each provider's cached location, so a value can exist before the
            // first update; onLocationChanged keeps the newest by time.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) onLocationChanged(last);
        }
        mStarted = true;
        // Reports ConnectionResult.SUCCESS, which is 0, only after the providers are registered.
        // The branch that asks for permission reports nothing.
        mListener.onComplete(ConnectionResult.SUCCESS);
    }

    public void stopServices() {
        // When no start succeeded, removeUpdates is skipped, for example after start stopped at
        // the permission request.
        if (mStarted) locationManager(mListener.getActivity()).removeUpdates(this);
        mStarted = false;
    }

    public void clearToastsAndSnackbars() {
        if (mSnackbar != null) mSnackbar.dismiss();
        mSnackbar = null;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) return;
        // An empty result array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startServices();
        } else if (mSnackbarHost != null) {
            // Stored in mSnackbar so that clearToastsAndSnackbars can dismiss it later. With no
            // host, a denial shows nothing.
            mSnackbar = Snackbar.make(mSnackbarHost, "Location permission denied", Snackbar.LENGTH_LONG);
            mSnackbar.show();
        }
    }

    /** The gpsDataStatus sent with a clock in or out. */
    public String gpsCheck(Activity activity) {
        // Without permission this returns DISABLED even if GPS is on. Only the GPS provider is
        // checked, not network location.
        if (!hasPermission(activity)) return "DISABLED";
        LocationManager manager = locationManager(activity);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "ENABLED" : "DISABLED";
    }

    public boolean isIsUserSpoofing() {
        // Checks only the newest fix, so it is false before any fix has arrived.
        return mLatestLocation != null && mLatestLocation.isFromMockProvider();
    }

    /** Calls back on the main thread with the newest fix, or null when there is none. */
    public void getLatestLocation(Activity activity, EZLocationCallback callback) {
        // When no fix is stored yet, for example because the services never started, this fills
        // one from the providers' last-known locations so the callback can still get a value.
        if (mLatestLocation == null && hasPermission(activity)) {
            LocationManager manager = locationManager(activity);
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) onLocationChanged(last);
            }
        }
        // The fix is captured before posting, so the callback sees the value from the moment of
        // the call. The callback always runs on a later main-thread turn, even when this method is
        // called on the main thread.
        final EZLocation location = mLatestLocation;
        new Handler(Looper.getMainLooper()).post(() -> callback.onLocation(location));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps a fix unless it is older than the stored one, and a tie replaces it. For example,
        // with a stored time of 5000 ms, a cached fix at 4000 is dropped and an update at 6000 is
        // kept.
        if (mLatestLocation == null || location.getTime() >= mLatestLocation.getTime()) {
            mLatestLocation = new EZLocation(location);
        }
    }
}
