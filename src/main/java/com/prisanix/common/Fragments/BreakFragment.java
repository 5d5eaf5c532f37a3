/*
 * Shows an employee's active break: the clock-in and break-in times, plus a counter of elapsed
 * break seconds that ticks while the screen is resumed. Pressing End Break checks the device
 * location settings and permission, then enters clockOut, which rejects mock locations and waits,
 * retrying every two seconds, for a fresh fix unless clocking without location was allowed. A
 * second settings check records GPS and permission flags, and attemptTimeClockTask starts
 * BreakOutTask, which posts the break-out and then returns to TimeClock_Fragment. When no break-in
 * time is cached on the User singleton, UpdateClockInOutState asks the server for the account
 * state first and leaves the screen if no break is active.
 */
package com.prisanix.common.Fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.prisanix.common.AlertDlgBuilder;
import com.prisanix.common.CommanLibrary;
import com.prisanix.common.Constance;
import com.prisanix.common.EmployerOption;
import com.prisanix.common.JSONWebService;
import com.prisanix.common.LogMetricsService;
import com.prisanix.common.LoginActivity;
import com.prisanix.common.R;
import com.prisanix.common.SendFeedbackActivity;
import com.prisanix.common.SpinnerDialog;
import com.prisanix.common.TimeClock_Fragment;
import com.prisanix.common.User;
import com.prisanix.location.EZFusedLocationManager;
import com.prisanix.location.EZFusedLocationManagerListener;
import com.prisanix.location.EZLocation;
import com.prisanix.location.EZLocationConfig;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for dismissal of the acquiring-location spinner, so that closing it cancels the pending
 * clock-out retries. Requires arguments carrying "lastclockin", "employee_id", "employee_name" and
 * "employee_email". It must be hosted by an activity that implements
 * EZFusedLocationManagerListener.
 */
public class BreakFragment extends Fragment implements DialogInterface.OnDismissListener {

    /**
     * Milliseconds between clock-out retries while no usable location is available.
     */
    private static final int ACQUIRE_LOCATION_CHECK_DELAY = 2000;

    TextView clockin_textview, breakin_textview, counttime;
    Button btnendBreak;
    ImageView menu_timeSheet_overflow;

    ProgressDialog progressDialog;

    private User mUser;

    String lastclockin_time;

    /**
     * Elapsed break time in whole seconds, shown by the counter and incremented once per tick in
     * runTimer.
     */
    private long seconds = 0;

    private static final String TAG = "Break_Fragment";

    /**
     * Created fresh by timerCode on each resume. Carries the self-reposting one-second tick, so
     * onPause can remove it.
     */
    Handler handler;
    Runnable runnable;

    long stoptimestamp;

    BreakOutTask breakOutTask;

    View view;

    /**
     * Produces UTC timestamps with a literal Z. clockOut sets the UTC zone before each format, so
     * the Z suffix matches the actual zone.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Last fix delivered to clockOut. BreakOutTask reads it on its background thread to add
     * coordinates to the payload.
     */
    private EZLocation mCurrentLocation = null;
    /**
     * Lets clockOut skip the fresh-location requirement when the employer does not require
     * location. The end of every location callback resets it to false, so it covers only one
     * attempt.
     */
    private Boolean mIsOkayToClockWithoutLocation = false;
    /**
     * Schedules the delayed clockOut retries. onDismiss clears every pending retry with
     * removeCallbacksAndMessages(null).
     */
    private Handler clockHandler = new Handler();

    /**
     * True while the acquiring-location spinner is meant to be up. onDismiss reads it to tell the
     * user that no location was obtained.
     */
    private boolean mIsAcquiringLocation;
    /**
     * Shared by the acquiring-location spinner and the "Connecting to server..." spinner of
     * BreakOutTask. Whichever was shown last is the one dismiss acts on.
     */
    private SpinnerDialog mSpinnerDialog;

    /**
     * Non-null while an account-state fetch is in flight. UpdateClockInOutState uses it as its
     * only guard against duplicate requests.
     */
    private PrisaNixAsyncTask mPrisaNixAsyncTask;
    private EZLocation mClockOutLocation;

    /**
     * GPS status string sent with the break-out. It stays "DISABLED" unless attemptTimeClockTask
     * runs while the fragment is visible.
     */
    private String mGpsStatus = "DISABLED";
    /**
     * Sent as overrideLocationCheck. This class only ever sets it to true, both here and after
     * each task finishes or is cancelled.
     */
    private Boolean mOverrideLocationCheck = true;

    /**
     * Clock-out time captured when a location is accepted, not when the request is sent. It
     * becomes clockOutIso8601 in the payload.
     */
    private String mCurrentDateAndTimeString;

    /**
     * These three flags are filled by the second settings check in clockOut and reported in the
     * payload as gpsChip and locationEnabled. The permission flag is stored, but the payload does
     * not send it.
     */
    private boolean mHasGpsChip;
    private boolean mLocationEnabled;
    private boolean mLocationPermissionEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework would not call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        this.mUser = User.getInstance();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mUser = User.getInstance();

        view = inflater.inflate(R.layout.fragment_break, container, false);

        clockin_textview = view.findViewById(R.id.clockin_textview);
        breakin_textview = view.findViewById(R.id.breakin_textview);
        btnendBreak = view.findViewById(R.id.btnendBreak);
        counttime = view.findViewById(R.id.counttime);
        menu_timeSheet_overflow = view.findViewById(R.id.menu_timeSheet_overflow);

        // getArguments() must be non-null here, or this line throws during view creation.
        lastclockin_time = getArguments().getString("lastclockin");

        progressDialog = new ProgressDialog(requireContext());

        clockin_textview.setText(String.format("Clock In:\r%s", lastclockin_time));

        // With no cached break-in time, the server is asked for the current state instead. The
        // label is filled in when the response arrives.
        if (TextUtils.isEmpty(mUser.LastBreakinTime)) {
            UpdateClockInOutState();
        } else {
            //Formatting datetime string to regular datetime format
            String breakinTime = Helper.convertISO8601toRegularDateTime(String.valueOf(mUser.LastBreakinTime));
            breakin_textview.setText(String.format("Break In:\r%s", breakinTime));
        }

        menu_timeSheet_overflow.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // findViewById also matches the view it is called on, so this resolves to the
                    // clicked icon, which anchors the popup.
                    android.view.View viewThatWasClicked = v.findViewById(R.id.menu_timeSheet_overflow);

                    showPopup(viewThatWasClicked);
                } catch (Exception e) {
                    LogMetricsService.LogException("BreakFragement.onclick Class: " + e.getClass().toString() + "\n"
                            + e.getMessage() + "\n"
                            + Arrays.toString(e.getStackTrace()));
                }
            }
        });

        btnendBreak.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty settings request reports the device's location state without asking for
                // any particular accuracy.
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                SettingsClient client = LocationServices.getSettingsClient(getContext());
                Task<LocationSettingsResponse> taskL = client.checkLocationSettings(builder.build());
                taskL.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        try {
                            // Throws ApiException when the settings check fails. The catch below
                            // then logs it, and no clock-out happens.
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                            LocationSettingsStates locSettingStatus = response.getLocationSettingsStates();
                            boolean isLocationProviderPresentOnDevice = locSettingStatus.isLocationPresent();
                            boolean isLocationTurnedOn = locSettingStatus.isLocationUsable();
                            boolean fineLocationPermissionEnabled = false;

                            if (getActivity() != null) {
                                fineLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                // Location hardware exists but is switched off. The employer's
                                // RequireLocationForClockInOut flag decides whether to block with
                                // an alert or to clock out without a location.
                                if (isLocationProviderPresentOnDevice && !isLocationTurnedOn) {
                                    if (!isLocationTurnedOn) {
                                        if (mUser.RequireLocationForClockInOut) {
                                            AlertDialog dialog = new AlertDialog.Builder(getContext())
                                                    .setIcon(R.drawable.ic_launcher)
                                                    .setTitle(R.string.ez_clocker_alert)
                                                    .setMessage(R.string.Employer_require_location_permission_on_message)
                                                    .setNegativeButton(R.string.button_okay, null)
                                                    .show();
                                        } else {
                                            mIsOkayToClockWithoutLocation = true;

                                            clockOut();
                                        }
                                    } else {
                                        LogMetricsService.LogException("FILE: BreakFragement Message: Clocking out but I shouldn't be in this code isLocationTurnedOn= " + isLocationTurnedOn + " isLocationProviderPresentOnDevice= " + isLocationProviderPresentOnDevice);
                                        clockOut();
                                    }
                                } else {
                                    // Location is on, or there is no provider. A granted
                                    // fine-location permission goes straight to clockOut;
                                    // otherwise the same employer rule picks between the alert and
                                    // clocking out without location.
                                    if (fineLocationPermissionEnabled) {
                                        clockOut();
                                    } else {
                                        if (mUser.RequireLocationForClockInOut) {
                                            AlertDialog dialog = new AlertDialog.Builder(getContext())
                                                    .setIcon(R.drawable.ic_launcher)
                                                    .setTitle(R.string.ez_clocker_alert)
                                                    .setMessage(R.string.Employer_require_location_permission_on_message)
                                                    .setNegativeButton(R.string.button_okay, null)
                                                    .show();
                                            return;
                                        } else {
                                            mIsOkayToClockWithoutLocation = true;
                                            clockOut();
                                        }
                                    }
                                }
                            } else {
                                LogMetricsService.LogException("BreakFragment.setOnClickListener Class: " +
                                        "\nActivity is null ");
                            }
                        } catch (ApiException exception) {
                            exception.printStackTrace();
                            LogMetricsService.LogException("BreakFragment.clockIn() Class: " +
                                    "\nAPIException message= " + exception.getMessage() +
                                    " employeeId = " + mUser.EmployeeID);
                        }
                    }

                });
            }
        });

        return view;
    }

    /**
     * Derives the starting counter value from a break-in time, then starts the one-second tick.
     */
    private void timerCode(String breakinTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
        Date d1 = null;
        try {
            // The input must match "MM/dd/yyyy hh:mm:ss aa". Any other string, including the empty
            // one from onResume, fails here, so d1 falls back to now and the counter starts at
            // 00:00:00.
            d1 = formatter.parse(breakinTime);
        } catch (ParseException e) {
            e.printStackTrace();
            LogMetricsService.LogException("BreakFragment.clockIn() Class: " +
                    "\nParseException message= " + e.getMessage() +
                    " employeeId = " + mUser.EmployeeID);
        }

        Date currentDate = new Date();
        if (d1 == null) {
            d1 = currentDate;
        }
        // For example, a break-in at 10:00:00 AM read at 10:05:30 AM gives 330000 ms, which
        // becomes 330 seconds and is shown as 00:05:30.
        long diff = currentDate.getTime() - d1.getTime();
        seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        handler = new Handler();
        runTimer();
    }

    //Showing dropdown menu option
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);

        popup.setOnMenuItemClickListener(popupListener);

        MenuInflater inflater = popup.getMenuInflater();

        User mUser = User.getInstance();

        if (mUser.appMode.equals("personal")) {
            if (!mUser.UsernameGenerate.equals("accountCreated")) {
                Helper.logInfo(getContext() , "personal, !accountCreated - don't show log options");
                inflater.inflate(R.menu.personal_employee_overflow_options, popup.getMenu());
            } else if (mUser.UsernameGenerate.equals("accountCreated")) {
                Helper.logInfo(getContext() , "personal accountCreated - don't show log options");
                inflater.inflate(R.menu.personal_employee_account_created_overflow_options, popup.getMenu());
            }
        } else {
            Helper.logInfo(getContext() , "business mode - don't show log options");
            inflater.inflate(R.menu.individual_overflow_options, popup.getMenu());
        }

        popup.show();
    }

    //Item click listener for menu dropdown
    private PopupMenu.OnMenuItemClickListener popupListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_send_feedback) {
                Intent feedbackIntent = new Intent(getActivity(), SendFeedbackActivity.class);
                startActivity(feedbackIntent);
                return true;
            }
            // Logout clears "prisanix-Pref" synchronously with commit and releases the User
            // singleton. It then finishes the activity so Back cannot return to this screen.
            if (itemId == R.id.menu_logout) {
                if (getActivity() != null) {
                    SharedPreferences pref = getActivity().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
                    pref.edit().clear().commit();
                    Helper.setFirstTimeUser(getActivity(), false);
                    User.releaseInstance();

                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent2);
                    // Finishing the activity also discards this fragment. The new LoginActivity
                    // starts with an empty preference file and a released User.
                    getActivity().finish();
                } else {
                    LogMetricsService.LogException("BreakFragment.onMenuItemClick() " +
                            "\ngetActivity is null employeeId = " + mUser.EmployeeID);
                }

                return true;
            }
            return false;
        }
    };

    /**
     * Fetches the account state only when no fetch is in flight. onPostExecute and onCancelled
     * clear mPrisaNixAsyncTask, which lets the next fetch run.
     */
    public void UpdateClockInOutState() {

        // A request already in flight makes the call a no-op. This is why the onResume call right
        // after onCreateView does not issue a second fetch.
        if (mPrisaNixAsyncTask == null) {

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(requireContext());
            }
            progressDialog.setMessage("Fetching Data. Please wait...");
            progressDialog.show();

            mUser = User.getInstance();
            try {
                // A missing UserType defaults to "employee" and is written to preferences right
                // away with commit.
                if (mUser.UserType == null) {
                    mUser.UserType = "employee";
                    SharedPreferences pref = getActivity().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("UserType", mUser.UserType);
                    editor.commit();
                }

                // These entries are the request headers. The auth token, employer id and accept
                // type go to PrisaNixAsyncTask as a JSON string together with the verb "GET".
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("x-prisanix-authtoken", mUser.AuthToken);
                jsonObject.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
                jsonObject.put("accept", "application/json");

                String url = "https://timekeeper.example/api/v1/account/state/employee/" + mUser.EmployeeID;

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(getActivity());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        Log.d(TAG, "onPostExecute: =====>> " + result);
                        // The progress dialog is dismissed only while it is showing and the
                        // activity is not finishing. requireActivity() throws if the fragment is
                        // already detached.
                        if (progressDialog != null && progressDialog.isShowing() && !requireActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }
                        Helper.logInfo(result);
                        if (!Helper.isNullEmptyOrWhiteSpace(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String message = json.getString("message");
                                // Any message other than "Success" leaves the screen and the User
                                // untouched. Only the in-flight marker is cleared below.
                                if (message.equalsIgnoreCase("Success")) {
                                    if (json.has("employerOptions") && !json.isNull("employerOptions")) {
                                        JSONArray employer_options = json.getJSONArray("employerOptions");
                                        Gson gson = new Gson();
                                        // Each option is parsed with Gson. Finding
                                        // ALLOW_RECORDING_OF_UNPAID_BREAKS only sets the flag
                                        // true; nothing here sets it back to false.
                                        for (int i = 0; i < employer_options.length(); i++) {
                                            EmployerOption temp = gson.fromJson(employer_options.getString(i), EmployerOption.class);
                                            if (temp.optionName.equals("ALLOW_RECORDING_OF_UNPAID_BREAKS")) {
                                                mUser.AllowRecordingOfUNPaidBreaks = true;
                                            }
                                        }
                                    }
                                    // An active break caches the raw clockInIso8601 value on the
                                    // User for later resumes and shows its converted form in the
                                    // break-in label.
                                    if (json.has("activeBreak") && !json.isNull("activeBreak")) {
                                        mUser.isBreakIn = true;
                                        JSONObject jsonBreakObject = json.getJSONObject("activeBreak");
                                        String serverTime = jsonBreakObject.getString("clockInIso8601");

                                        String formatted = Helper.convertUtcIso8601BasicToRegularDateTime(serverTime);

                                        mUser.LastBreakinTime = serverTime;

                                        String breakinTime = Helper.convertISO8601toRegularDateTime(mUser.LastBreakinTime);

                                        breakin_textview.setText(String.format("Break In:\r%s", breakinTime));
                                    } else {
                                        // No active break means this screen has nothing to show.
                                        // The employee arguments are copied into a new
                                        // TimeClock_Fragment, which replaces this one.
                                        mUser.isBreakIn = false;
                                        Fragment fragment = new TimeClock_Fragment();
                                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        String employer_name = getArguments().getString("employee_name");
                                        String employer_email = getArguments().getString("employee_email");
                                        bundle.putInt("employee_id", getArguments().getInt("employee_id"));
                                        bundle.putString("employee_name", employer_name);
                                        bundle.putString("employee_email", employer_email);
                                        fragment.setArguments(bundle);
                                        ft.replace(R.id.layout, fragment);
                                        ft.commit();

                                        // Every entry in the "stoptime" preference file is removed
                                        // when the break state is left. BreakOutTask does the same
                                        // after a break-out.
                                        SharedPreferences pref2 = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref2.edit();
                                        editor.clear();
                                        editor.commit();
                                        editor.apply();
                                    }
                                }
                            } catch (JSONException e) {
                                LogMetricsService.LogException("BreakFragment.UpdateClockInOutState Class: " + e.getClass().toString() + "\n"
                                        + e.getMessage() + "\n"
                                        + Arrays.toString(e.getStackTrace()));
                                e.printStackTrace();
                            }
                        }
                        // Clearing the marker after the response is handled lets the next
                        // UpdateClockInOutState call issue a new request.
                        mPrisaNixAsyncTask = null;
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        mPrisaNixAsyncTask = null;
                        if (progressDialog != null && progressDialog.isShowing() && !requireActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(url, jsonObject.toString(), "GET");
            } catch (JSONException e) {
                // A JSON failure while building headers means no request was sent, so only the
                // dialog needs closing and the marker stays null.
                if (progressDialog != null && progressDialog.isShowing() && !requireActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                LogMetricsService.LogException("BreakFragment.UpdateClockInOutState Exception Class: " +
                        e.getClass().toString() + "\n"
                        + e.getMessage() + "\n"
                        + Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only after the settings checks in the End Break handler. It re-enters itself through
     * clockHandler until a usable location arrives or the spinner is dismissed.
     */
    private void clockOut() {
        // check for location spoofing and a current location before clocking out
        if (getActivity() != null) {
            View view = this.view;
            // The cast requires the host activity to implement EZFusedLocationManagerListener, or
            // it throws ClassCastException.
            EZFusedLocationManager fusedLocationManager = EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) requireActivity(), view.findViewById(R.id.employee_time_clock_tab));
            // Mock locations are checked before any fix is requested and again after it arrives.
            // Either check stops the clock-out with a spoofing alert.
            if (fusedLocationManager.isIsUserSpoofing()) {
                Helper.showCustomAlertDialog(getContext(), getString(R.string.spoof_message_mock_location_enabled_check_in));
            } else {
                // If the fragment is not visible, requestCurrentLocation never invokes this
                // callback, and the attempt ends silently.
                requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                    @Override
                    public void onLocation(EZLocation location) {
                        mCurrentLocation = location;

                        if (fusedLocationManager.isIsUserSpoofing()) {
                            // The spinner may still be up from an earlier retry, so it is closed
                            // before the spoofing alert appears.
                            if (mIsAcquiringLocation) {
                                dismissAcquiringLocationDialog();
                                mIsAcquiringLocation = false;
                            }
                            Helper.showCustomAlertDialog(getContext(), getString(R.string.spoof_message_mock_location_enabled_check_out));
                        } else if (!mIsOkayToClockWithoutLocation && (mCurrentLocation == null || mCurrentLocation.isTooOld())) {
                            // if we don't have location, show acquiring location dialog and wait

                            showAcquiringLocationDialog();
                            // The flag is set after the spinner is requested, because
                            // showAcquiringLocationDialog only shows a spinner while the flag is
                            // still false.
                            mIsAcquiringLocation = true;

                            // A retry calls clockOut again after 2000 ms with a new location
                            // request. onDismiss cancels it if the user closes the spinner.
                            clockHandler.postDelayed(new Runnable() {
                                public void run() {

                                    // retry once the delay has passed
                                    clockOut();
                                }
                            }, ACQUIRE_LOCATION_CHECK_DELAY);
                        } else {
                            if (mIsAcquiringLocation) {
                                dismissAcquiringLocationDialog();
                                mIsAcquiringLocation = false;
                            }

                            // The zone is set right before formatting, so the string is UTC. For
                            // example, 14:00 local time in a UTC-5 zone is stored as 19:00:00Z.
                            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            mCurrentDateAndTimeString = mSimpleDateFormat.format(Calendar.getInstance().getTime());

                            SettingsClient client = LocationServices.getSettingsClient(requireContext());

                            Task<LocationSettingsResponse> taskL;

                            if (client != null) {
                                // A second settings check gathers the hardware and permission
                                // flags that BreakOutTask reports. The break-out starts only from
                                // inside its completion callback.
                                taskL = client.checkLocationSettings(new LocationSettingsRequest.Builder().build());
                                taskL.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                                    @Override
                                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {

                                        LocationSettingsStates locSettingStatus = task.getResult().getLocationSettingsStates();

                                        mHasGpsChip = locSettingStatus.isGpsPresent();
                                        mLocationEnabled = locSettingStatus.isLocationUsable();
                                        mLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                                        attemptTimeClockTask();
                                    }
                                });
                            }
                        }

                        // This reset also runs after a retry is scheduled. That retry therefore
                        // demands a fresh location even if this attempt was allowed without one.
                        mIsOkayToClockWithoutLocation = false;
                    }
                });
            }
        } else {
            LogMetricsService.LogException("BreakFragment.clockOut Class: " +
                    "\nActivity is null ");
        }
    } // end clockOut


    private void showAcquiringLocationDialog() {
        // Only one spinner is shown per acquisition, and none once the fragment has left its
        // activity. Other calls just log.
        if (!mIsAcquiringLocation && getActivity() != null) {
            if (mSpinnerDialog == null || !mSpinnerDialog.isAdded()) {
                mSpinnerDialog = SpinnerDialog.newInstance("Acquiring location...");
                mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "acquiring location tag");
                // show() commits asynchronously. Running pending transactions first creates the
                // dialog, so getDialog() is non-null on the next line.
                requireActivity().getSupportFragmentManager().executePendingTransactions();
                // Routing dismissal to this fragment lets onDismiss cancel pending clock-out
                // retries.
                mSpinnerDialog.getDialog().setOnDismissListener(this);
            }
        } else {
            LogMetricsService.LogException("BreakFragment.showAcquiringLocationDialog Class: " +
                    "\nActivity is null or mIsAcquiringLocation ");
        }
    }

    private void dismissAcquiringLocationDialog() {
        if (mSpinnerDialog != null)
            mSpinnerDialog.dismiss();
    }


    // asks the location manager for the latest location
    private void requestCurrentLocation(EZFusedLocationManager.EZLocationCallback pCallback) {
        // The location manager is only consulted while the fragment is added, visible and has a
        // view. Otherwise the callback is never called.
        if (view != null && isAdded() && isVisible()) {
            EZFusedLocationManager fusedLocationManager = EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) requireActivity(), view.findViewById(R.id.employee_time_clock_tab));

            fusedLocationManager.getLatestLocation(requireActivity(), pCallback);
        }
    }


    /**
     * Each tick shows seconds as HH:MM:SS and then counts up. For 3725 seconds, 3725/3600 = 1
     * hour, (3725%3600)/60 = 2 minutes and 3725%60 = 5 seconds, giving "01:02:05".
     */
    private void runTimer() {
        handler.post(runnable = new Runnable() {

            public void run() {
                long hours = seconds / 3600;
                long minutes = (seconds % 3600) / 60;
                long secs = seconds % 60;
                String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
                counttime.setText(time);
                seconds++;

                // The runnable reposts itself every second until onPause or the break-out result
                // removes it from handler.
                handler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        String breakinTime;
        // On first display onCreateView already started the fetch, so this call normally returns
        // at the in-flight guard. The counter then starts from the empty string, which means zero.
        if (TextUtils.isEmpty(mUser.LastBreakinTime)) {
            UpdateClockInOutState();
            breakinTime = "";
        } else {
            //Formatting datetime string to regular datetime format
            breakinTime = Helper.convertISO8601toRegularDateTime(String.valueOf(mUser.LastBreakinTime));
            breakin_textview.setText(String.format("Break In:\r%s", breakinTime));
        }
        // A new handler and tick are started on every resume, replacing the ones removed in
        // onPause.
        timerCode(breakinTime);

    }

    @Override
    public void onDismiss(DialogInterface pDialogInterface) {
        // Dismissing the spinner, whether by the user or by code, removes every clock-out retry
        // still queued on clockHandler.
        clockHandler.removeCallbacksAndMessages(null);
        // Still acquiring at dismissal means the spinner closed before a usable location arrived,
        // so the user is told to try again.
        if (mIsAcquiringLocation) {
            Helper.showCustomAlertDialog(getActivity(), "Location has not been acquired, please try again in a few seconds");
        }
        mIsAcquiringLocation = false;
    }

    /**
     * Starts the break-out request once a location decision is made. It stops at the first failed
     * precondition: no network, or a task already created.
     */
    public void attemptTimeClockTask() {
        Helper.logInfo("Attempt TimeClockTask");
        boolean isConnectionSuccess = CommanLibrary.isNetworkAvailable(getContext());
        if (!isConnectionSuccess) {
            AlertDlgBuilder adb = new AlertDlgBuilder();
            adb.ShowAlert(getActivity(), "Not connected to Internet");
            return;
        }
        // breakOutTask is assigned once and never reset in this class, so at most one break-out
        // request starts per fragment instance.
        if (breakOutTask != null) {
            return;
        }

        // The GPS status is refreshed only while the fragment is visible. Otherwise the last
        // value, initially "DISABLED", is sent.
        if (isVisible() && isAdded() && getActivity() != null) {
            EZFusedLocationManager fusedLocationManager = EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) getActivity(), view.findViewById(R.id.employee_time_clock_tab));
            mGpsStatus = fusedLocationManager.gpsCheck(getActivity());
        }

        breakOutTask = new BreakOutTask();
        breakOutTask.execute((Void) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the elapsed-time tick while the screen is hidden. onResume recomputes the counter
        // from the break-in time instead of resuming the old count.
        handler.removeCallbacks(runnable);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts the break-out to the server. On the main thread, onPostExecute maps the server's
     * errorCode to User state changes or alerts, then always returns to TimeClock_Fragment.
     */
    public class BreakOutTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set from the response only when the message is not "Success". It stays 0 after an
         * exception, so onPostExecute then falls to the default alert.
         */
        int errorCode;
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                mSpinnerDialog = SpinnerDialog.newInstance("Connecting to server...");
                mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "some tag");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String serviceJSONData = "";
            String urlString = "https://timekeeper.example/api/v2/timeentry/break-out";
            try {
                String targetTimeZone = TimeZone.getDefault().getID();

                JSONObject jsonObject = new JSONObject();

                // The timestamp was captured by clockOut when the location was accepted. It is
                // null if that step never ran.
                String clockOutTime = mCurrentDateAndTimeString;
                try {
                    jsonObject.put("clockOutIso8601", clockOutTime);

                    // Coordinates and fix time are sent only when a location exists. Speed,
                    // altitude, bearing and accuracy are each added only if the fix carries them.
                    if (mCurrentLocation != null) {
                        jsonObject.put("latitude", String.valueOf(mCurrentLocation.getLatitude()));
                        jsonObject.put("longitude", String.valueOf(mCurrentLocation.getLongitude()));
                        jsonObject.put("locTime", String.valueOf(mCurrentLocation.getTime()));

                        mClockOutLocation = mCurrentLocation;
                        Helper.logInfo("Clock Out with location " + Helper.getLocationString(mCurrentLocation));
                        if (mCurrentLocation.hasSpeed()) {
                            jsonObject.put("speed", String.valueOf(mCurrentLocation.getSpeed()));
                        }
                        if (mCurrentLocation.hasAltitude()) {
                            jsonObject.put("altitude", String.valueOf(mCurrentLocation.getAltitude()));
                        }
                        if (mCurrentLocation.hasBearing()) {
                            jsonObject.put("bearing", String.valueOf(mCurrentLocation.getBearing()));
                        }
                        if (mCurrentLocation.hasAccuracy()) {
                            jsonObject.put("accuracy", String.valueOf(mCurrentLocation.getAccuracy()));
                        }
                    } else {
                        Helper.logInfo("Clock Out with null location");
                    }

                    // The clock-in radius, override flag, GPS status and hardware flags are sent
                    // whether or not a location was attached.
                    jsonObject.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
                    jsonObject.put("overrideLocationCheck", String.valueOf(mOverrideLocationCheck));
                    jsonObject.put("gpsDataStatus", mGpsStatus);
                    jsonObject.put("locationEnabled", mLocationEnabled);
                    jsonObject.put("gpsChip", mHasGpsChip);

                    String currentEmployeeName = mUser.empName;
                    jsonObject.put("modifiedBy", mUser.empName);
                    jsonObject.put("source", "ANDROID");
                    jsonObject.put("employeeId", mUser.EmployeeID);

                    jsonObject.put("targetTimeZone", targetTimeZone);
                    jsonObject.put("notes", "");
                    jsonObject.put("offLineSync", "false");

                    JSONObject headers = com.prisanix.common.Constance.addHeader(mUser, mUser.employer.getEmployerID());
                    Log.d(TAG, "doInBackground: ====================>>>>><<< "+urlString);
                    // only the header names are logged, the values carry credentials
                    Log.d(TAG, "doInBackground: ====================>>>>><<< "+headers.names());
                    Log.d(TAG, "doInBackground: ====================>>>>><<< "+jsonObject.toString());

                    // Any non-"Success" message is treated as a failure. Its errorCode and message
                    // are kept for onPostExecute.
                    JSONObject callResults = (JSONObject) JSONWebService.requestWebService(urlString, headers, "POST", jsonObject.toString());

                    Helper.logInfo(callResults.toString());
                    String message = callResults.getString("message");
                    if (!message.equalsIgnoreCase("Success")) {
                        errorCode = callResults.getInt("errorCode");
                        errorMessage = callResults.getString("message");
                        return false;
                    }

                    /** Log break out to analytics */
                    Amplitude.getInstance().logEvent("BREAK out");

                } catch (Exception e) {
                    // An exception while building or sending the payload fails the task. The log
                    // includes the URL and the payload that was built.
                    e.printStackTrace();
                    LogMetricsService.LogException("FILE: BreakFragment.doInBackground" +
                            "\nCLASS: " + e.getClass().toString() +
                            "\nMESSAGE: " + e.getMessage() +
                            "\nSERVICE URL: " + urlString +
                            "\nPAYLOAD SENT: " + jsonObject.toString() +
                            "\nSTACK TRACE: " + Arrays.toString(e.getStackTrace()));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException("FILE: BreakFragment.doInBackground" +
                        "\nCLASS: " + e.getClass().toString() +
                        "\nMESSAGE: " + e.getMessage() +
                        "\nSTACK TRACE: " + Arrays.toString(e.getStackTrace()));
                AlertDlgBuilder adb = new AlertDlgBuilder();
                adb.ShowAlert(getActivity(), e.getLocalizedMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                User.getInstance();

                mOverrideLocationCheck = true;

                // The spinner is closed first on both paths, so that alerts shown for error codes
                // are not hidden behind it.
                if (success) {
                    mSpinnerDialog.dismiss();
                } else {
                    mSpinnerDialog.dismiss();

                    switch (errorCode) {
                        // Code 1 marks the user as clocked in, and code 2 marks them as clocked
                        // out. Both show the server's message.
                        case 1:
                            mUser = User.getInstance();

                            mUser.isClockedIn = true;

                            Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);

                            AlertDlgBuilder adb = new AlertDlgBuilder();
                            adb.ShowAlert(getActivity(), errorMessage);
                            break;
                        case 2:
                            mUser = User.getInstance();
                            mUser.isClockedIn = false;

                            Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);

                            adb = new AlertDlgBuilder();
                            adb.ShowAlert(getActivity(), errorMessage);

                            break;
                        // Codes 4 and 8 only set the User's break state, to false and true
                        // respectively, without any alert.
                        case 4:
                            mUser = User.getInstance();
                            mUser.isBreakIn = false;
                            break;
                        // Code 6 sends the message as a local "override" broadcast instead of
                        // showing an alert here.
                        case 6:
                            // broadcast the server message so it can be overridden or cancelled
                            Intent intent = new Intent("override");
                            intent.putExtra("message", errorMessage);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            break;
                        case 8:
                            mUser = User.getInstance();
                            mUser.isBreakIn = true;
                            break;
                        case 99:
                            Helper.logInfo(errorMessage);
                            AlertDlgBuilder alertDlgBuilder = new AlertDlgBuilder();
                            alertDlgBuilder.ShowAlert(getActivity(), errorMessage);
                            break;

                        default:
                            Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
                            // An empty message falls back to a generic connection error. Otherwise
                            // the server's own text is shown.
                            if (errorMessage.isEmpty()) {
                                LogMetricsService.LogException("BreakFragment Something went wrong during break in or out");
                                alertDlgBuilder = new AlertDlgBuilder();
                                alertDlgBuilder.ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
                            } else {
                                alertDlgBuilder = new AlertDlgBuilder();
                                alertDlgBuilder.ShowAlert(getActivity(), errorMessage);
                            }
                            break;
                    }
                }

                // Success or failure, the screen is replaced by TimeClock_Fragment with the same
                // employee arguments. getArguments() and getActivity() must still be available, or
                // the catch below logs the failure.
                Fragment fragment = new TimeClock_Fragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                String employer_name = getArguments().getString("employee_name");
                String employer_email = getArguments().getString("employee_email");
                bundle.putInt("employee_id", getArguments().getInt("employee_id"));
                bundle.putString("employee_name", employer_name);
                bundle.putString("employee_email", employer_email);
                fragment.setArguments(bundle);
                ft.replace(R.id.layout, fragment);
                ft.commit();

                // Removing the tick stops the counter from updating a view that is being replaced.
                handler.removeCallbacks(runnable);
                handler.removeCallbacksAndMessages(null);

                SharedPreferences pref2 = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref2.edit();
                editor.clear();
                editor.commit();
                editor.apply();

                mSpinnerDialog.dismiss();

            } catch (Exception e) {
                // An exception still dismisses the spinner. The navigation and preference clearing
                // after the failing step are skipped.
                mSpinnerDialog.dismiss();

                LogMetricsService.LogException("FILE: BreakFragment.onPostExecute2" +
                        "\nCLASS: " + e.getClass().toString() +
                        "\nMESSAGE: " + e.getMessage() +
                        "\nSTACK TRACE: " + Arrays.toString(e.getStackTrace()));
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task sends nothing back, so it only closes the spinner and restores the
            // override flag.
            mSpinnerDialog.dismiss();
            mOverrideLocationCheck = true;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The options menu is inflated only when the time-sheet item is missing, so repeated
        // prepares do not add duplicate items.
        if (menu.findItem(R.id.menu_timeSheet_overflow) == null) {
            getActivity().getMenuInflater().inflate(R.menu.employee_options_menu, menu);
        }

        MenuItem tsMenu = menu.findItem(R.id.menu_timeSheet_overflow);
        // The action-bar time-sheet item is hidden while this fragment prepares the menu. tsMenu
        // must exist after the inflation above.
        tsMenu.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }
}
