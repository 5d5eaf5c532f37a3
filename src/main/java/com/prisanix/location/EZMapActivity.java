/*
 * Shows a clock-in or clock-out position on a Google map next to the employer's work location,
 * with an accuracy circle and a banner rating how precise the fix was. The activity lifecycle
 * drives the map: onStart attaches a fresh map fragment, onMapReady draws markers and moves the
 * camera, and onStop removes the fragment and drops the map reference. In team mode, an idle timer
 * is restarted by user interaction and by onResume. When it fires, a countdown dialog appears that
 * can return the user to the team screen and close this activity.
 */
package com.prisanix.location;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.prisanix.common.Employer;
import com.prisanix.common.R;
import com.prisanix.common.Team_modeActivity;
import com.prisanix.util.Helper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.List;

public class EZMapActivity extends AppCompatActivity implements OnMapReadyCallback  {
    private static final String MAP_FRAGMENT_TAG = "MAP_FRAGMENT_TAG";
    private static final float MAX_ZOOM_LEVEL = 15f;
    /**
     * Accuracy cut-offs in the location's accuracy units: up to 70 is good, above 70 up to 120 is
     * moderate, and above 120 is poor.
     */
    private static final float ACCURACY_MODERATE_MIN = 120;
    private static final float ACCURACY_GOOD_MIN = 70;

    /**
     * Limits the return value of getAccuracyLevel to the three constants below, checked only at
     * compile time.
     */
    @IntDef({ACCURACY_GOOD, ACCURACY_MODERATE, ACCURACY_POOR})
    @Retention(RetentionPolicy.SOURCE)
    @interface AccuracyLevel {}

    private static final int ACCURACY_GOOD = 0;
    private static final int ACCURACY_MODERATE = 1;
    private static final int ACCURACY_POOR = 2;

    /**
     * Countdown shown by the idle dialog; it stays null until the dialog is first shown, hence the
     * null check in onStop.
     */
    CountDownTimer timer;
    private GoogleMap mGmap;
    private EZLocation mEmployerLoc = new EZLocation(new Location(""));
    private Double mEmployeeAccuracy;
    private EZLocation mEmployeeLoc = new EZLocation(new Location(""));
    private TextView vBanner;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Read once in onCreate; it gates the idle timer and the dialog.
     */
    boolean teammode = false;

    /**
     * Looks only at the single most recent task; an empty task list counts as not backgrounded.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezmap);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Amplitude.getInstance().logEvent("View location map");
        vBanner = findViewById(R.id.banner);
        // Without this extra the activity runs with no idle timer.
        teammode = (getIntent().getBooleanExtra("teammode", false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new fragment is attached on every start because onStop removes the previous one;
        // commitAllowingStateLoss keeps the commit from throwing once state has been saved.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container,
                mapFragment, MAP_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        // Cleared so nothing draws on a map whose fragment has been removed.
        mGmap = null;
        if (teammode) {
            stopDisconnectTimer();
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (teammode) {
            resetDisconnectTimer();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map callback can arrive after finish() has been called, so nothing is drawn then.
        if (isFinishing()) {
            return;
        }
        mGmap = googleMap;
        // The coordinates and accuracy arrive as string extras; a missing or non-numeric value
        // makes Double.valueOf throw.
        mEmployeeLoc.setLatitude(Double.valueOf(getIntent().getStringExtra("employee_lat")));
        mEmployeeLoc.setLongitude(Double.valueOf(getIntent().getStringExtra("employee_lon")));
        mEmployeeAccuracy = Double.valueOf(getIntent().getStringExtra("employee_accuracy"));
        String clockMode = getIntent().getStringExtra("clock_mode");

        if (Employer.getInstance().hasLocation()) {
            Double employerLat = Employer.getInstance().getLatLng().latitude;
            Double employerLong = Employer.getInstance().getLatLng().longitude;
            String locationName = Employer.getInstance().getLocationName();

            mEmployerLoc.setLatitude(employerLat);
            mEmployerLoc.setLongitude(employerLong);

            mGmap.addMarker(new MarkerOptions().title(locationName).snippet("Work Address").position(mEmployerLoc.toLatLng()));
            // Zoom for the employer is derived from the employer location's own accuracy, through
            // the same rules as the employee zoom.
            CameraUpdate employerZoom = CameraUpdateFactory.newLatLngZoom(mEmployerLoc.toLatLng(), calculateZoomLevel(Double.valueOf(mEmployerLoc.getAccuracy())));
            mGmap.animateCamera(employerZoom);
        }

        if (mEmployeeLoc.hasLocation()) {
            Helper.logInfo("mEmployeeLoc.hasLocation() is true");
            String employeeMarkerTitle = "Clock " + clockMode + " location";
            mGmap.addMarker(new MarkerOptions().title(employeeMarkerTitle).snippet("").position(mEmployeeLoc.toLatLng()));
            // An accuracy of zero or less draws no circle, and the banner then reports accuracy as
            // unavailable.
            if (mEmployeeAccuracy > 0) {
                float accuracyCircleStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.accuracy_circle_stroke_width);
                mGmap.addCircle(new CircleOptions().center(mEmployeeLoc.toLatLng()).radius((double) mEmployeeAccuracy).fillColor(ContextCompat.getColor(this, R.color.accuracy_circle_fill))
                        .strokeColor(ContextCompat.getColor(this, R.color.accuracy_circle_stroke))
                        .strokeWidth((accuracyCircleStrokeWidth >= 0) ? accuracyCircleStrokeWidth : 1));
            }
            try {
                MapsInitializer.initialize(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This animation starts after the employer one, which cancels it, so the camera ends
            // on the employee whenever both locations exist.
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(mEmployeeLoc.toLatLng(), calculateZoomLevel(mEmployeeAccuracy));
            mGmap.animateCamera(zoom);
            updateBannerText(clockMode, mEmployeeAccuracy);
        }
    }

    private void updateBannerText(String mode, Double accuracy) {
        String bodyText;
        // The clock mode is checked only when accuracy is positive; any value other than "IN" or
        // "OUT" gets the unavailable text.
        if (accuracy > 0) {
            switch (mode) {
                case "IN":
                    switch (getAccuracyLevel(accuracy)) {
                        case ACCURACY_GOOD:
                            bodyText = getString(R.string.accuracy_banner_clock_in_good);
                            break;
                        case ACCURACY_MODERATE:
                            bodyText = getString(R.string.accuracy_banner_clock_in_moderate);
                            break;
                        default:
                            bodyText = getString(R.string.accuracy_banner_clock_in_poor);
                            break;
                    }
                    break;
                case "OUT":
                    switch (getAccuracyLevel(accuracy)) {
                        case ACCURACY_GOOD:
                            bodyText = getString(R.string.accuracy_banner_clock_out_good);
                            break;
                        case ACCURACY_MODERATE:
                            bodyText = getString(R.string.accuracy_banner_clock_out_moderate);
                            break;
                        default:
                            bodyText = getString(R.string.accuracy_banner_clock_out_poor);
                            break;
                    }
                    break;
                default:
                    bodyText = getString(R.string.accuracy_banner_accuracy_unavailable);
                    break;
            }
        } else {
            bodyText = getString(R.string.accuracy_banner_accuracy_unavailable);
        }
        // The two-argument fromHtml exists only from N onward; here N itself still uses the
        // single-argument form.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            vBanner.setText(Html.fromHtml(bodyText));
        } else {
            vBanner.setText(Html.fromHtml(bodyText, Html.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * Both bounds are inclusive: 70 is good, 95 is moderate, and 120.5 is poor.
     */
    private @AccuracyLevel int getAccuracyLevel(Double accuracy) {
        if (accuracy <= ACCURACY_GOOD_MIN) {
            return ACCURACY_GOOD;
        } else if (accuracy <= ACCURACY_MODERATE_MIN) {
            return ACCURACY_MODERATE;
        } else {
            return ACCURACY_POOR;
        }
    }

    private float calculateZoomLevel(Double accuracy) {
        // Only poor accuracy changes the zoom; good and moderate fixes always use zoom 15.
        if (getAccuracyLevel(accuracy) == ACCURACY_POOR) {
            // Zoom out so that the accuracy circle's diameter fits the screen width
            Display mDisplay = getWindowManager().getDefaultDisplay();
            Point p = new Point();
            mDisplay.getSize(p);
            // This branch reads the mEmployeeAccuracy field, not the argument. With accuracy 1000
            // and a screen 1080 px wide, this gives 256 * 2000 / 1080 ≈ 474.07.
            double accuracyFeetInScreenPixels = 256 * (mEmployeeAccuracy * 2) / p.x;
            // Continuing the example, 4.007504E06 / 474.07 ≈ 8453, log2 of that ≈ 13.05, and
            // adding 1 gives about 14.05.
            float zoomLevel = (float) ((Math.log(4.007504E06 / accuracyFeetInScreenPixels) / Math.log(2)) + 1);
            // Capped so a small circle never zooms in past 15.
            return Math.min(zoomLevel, MAX_ZOOM_LEVEL);
        } else {
            return MAX_ZOOM_LEVEL;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //<editor-fold desc="Disconnect timer">
    private Handler disconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
    /**
     * Shows the countdown dialog only in team mode, even if the timer was started by
     * onUserInteraction outside team mode.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            if (teammode) {
                dialogeshow();
            }
        }
    };

    /**
     * Removing first keeps only one pending callback, so each call restarts the full 60 s wait
     * rather than adding a second one.
     */
    public void resetDisconnectTimer(){
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }
    public void stopDisconnectTimer(){
        disconnectHandler.removeCallbacks(disconnectCallback);
    }
    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    //</editor-fold>

    public static final long DISCONNECT_TIMEOUT = 60000*1; // 1 min = 1 * 60 * 1000 ms

    /**
     * Reads the "teamactivity" flag from the private preference file of the same name; if it was
     * never written, it is false.
     */
    private boolean getteam() {
        SharedPreferences preferences = getSharedPreferences("teamactivity", MODE_PRIVATE);
        boolean teamactivityon = preferences.getBoolean("teamactivity", false);
        return teamactivityon;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Jumps to the team screen only when the flag is set and another app's activity is now at
        // the top of the task list.
        if (getteam()) {
            boolean isBack = isApplicationSentToBackground(this);
            if (isBack) {
                startActivity(new Intent(EZMapActivity.this, Team_modeActivity.class));

            }
        }
    }

    /**
     * Creates a new dialog and countdown on each call and stores the countdown in timer, so onStop
     * and the cancel button act on the latest one.
     */
    private void dialogeshow() {
        final Dialog dialog = new Dialog(EZMapActivity.this);
        dialog.setContentView(R.layout.countdown_timer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView counttime = dialog.findViewById(R.id.counttime);
        TextView cancel = dialog.findViewById(R.id.cancel);
        // Runs 11 s with 1 s ticks, so the first tick shows about 10 seconds left.
        timer = new CountDownTimer(11000, 1000) {

            public void onTick(long millisUntilFinished) {
                DecimalFormat f = new DecimalFormat("0");
                long hours = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                long seconds = (millisUntilFinished / 1000) % 60;
                // Only the seconds are displayed; the hour and minute values are computed but not
                // shown.
                counttime.setText(f.format(seconds));
            }

            // After the countdown ends, the team screen opens only when the preference flag is
            // set, but this activity always finishes.
            public void onFinish() {
                counttime.setText("0");
                if (getteam()) {
                    Intent home = new Intent(EZMapActivity.this, Team_modeActivity.class);
                    startActivity(home);
                }
                dialog.dismiss();
                finish();
            }
        }.start();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling dismisses the dialog, stops the countdown and starts a new 60 s idle
                // wait.
                dialog.dismiss();
                timer.cancel();
                resetDisconnectTimer();
            }
        });
        dialog.show();
    }
}
