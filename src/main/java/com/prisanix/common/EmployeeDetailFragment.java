/*
 * Shows one employee's details and lets the user re-invite the employee, clock them in or out, and
 * start or end an unpaid break. When the fragment becomes visible, isClockedIn() loads the clock
 * state, primary job code, data tags and employer options, and updateDisplay() then picks which
 * buttons and texts show. A clock tap waits 1 s, takes a location and calls
 * attemptClockInOutAsyncTask(), which sends a Retrofit request. A server error code 6 comes back
 * through a local "override" broadcast to promptForOverride(). Break taps check location settings,
 * wait for a fresh location, then run BreakTimeTask or BreakOutTask. The host must implement
 * Callbacks and EZFusedLocationManagerListener, and onResume() must create employeeListApi before
 * any request.
 */
package com.prisanix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.prisanix.common.model.DataTag;
import com.prisanix.common.network.RetrofitClient;
import com.prisanix.common.network.employee.EmployeeListApi;
import com.prisanix.common.network.employee.EmployerOptionsItem;
import com.prisanix.common.network.employee.EmployerrDetails;
import com.prisanix.common.network.employee.model.ClockInRequest;
import com.prisanix.common.network.employee.model.ClockInResponse;
import com.prisanix.common.network.employee.model.ClockOutRequest;
import com.prisanix.common.network.employee.model.DataTagMap;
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
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * showAcquiringLocationDialog() registers this fragment as the dismiss listener of its dialog.
 * Closing that dialog therefore reaches onDismiss(), which cancels pending location retries and
 * clears the clocking and acquiring flags.
 */
public class EmployeeDetailFragment extends Fragment implements DialogInterface.OnDismissListener {
    /**
     * Declares no methods. onAttach() only checks that the host activity implements it and keeps
     * the cast reference in mCallbacks.
     */
    public interface Callbacks {
    }

    /**
     * Request code passed to startActivityForResult() in getjoblist(). onActivityResult() handles
     * a result only when the code matches this value.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Primary job code of the employee, filled by isClockedIn() only when the server reports a
     * value above zero, so it stays 0 when none is set. The clock-in click handler,
     * attemptClockInOutAsyncTask() and BreakTimeTask all branch on whether it is 0 or positive.
     */
    private int primaryJobCodeId;
    private static final String TAG = "EmployeeDetailFragment";
    private EmployeeListApi employeeListApi;
    /**
     * Set to true by the clock-in click handler when the primary job code is found in
     * seledataTagList. No code here sets it back to false, so once true it stays true for the life
     * of this fragment instance and the primary code keeps being sent as the data tag.
     */
    boolean primaryinassigned = false;
    /**
     * Value of mClockMode that makes attemptClockInOutAsyncTask() send a clock-out request without
     * data tags.
     */
    private static final int CLOCK_OUT_MODE = 0;
    /**
     * Value of mClockMode that makes attemptClockInOutAsyncTask() send a clock-in request with a
     * dataTagMaps entry.
     */
    private static final int CLOCK_IN_MODE = 1;
    /**
     * Delay in milliseconds between location retries in breakin() and breakout() while no usable
     * location is available.
     */
    private static final int ACQUIRE_LOCATION_CHECK_DELAY = 2000;

    /**
     * Action string of the local broadcast that asks for a location override. The code builds and
     * filters it with the matching literal "override".
     */
    public static final String INTENT_OVERRIDE = "override";
    /**
     * Extra key that carries the server's override message. The receiver reads it with the literal
     * "message", which has the same value.
     */
    public static final String INTENT_OVERRIDE_MESSAGE = "message";
    /**
     * Becomes true after a successful invite. From then on the invite button's click handler does
     * nothing, so a second invite cannot be sent from this screen.
     */
    private boolean mInviteEmployeeVerify;
    /**
     * mLocationEnabled, mLocationPermissionEnabled and mHasGpsChip are filled from the settings
     * check in breakin() and breakout() just before the break request starts.
     */
    private boolean mLocationEnabled;
    private boolean mLocationPermissionEnabled;
    private boolean mHasGpsChip;
    private int mEmployeeID;
    /**
     * Either CLOCK_IN_MODE or CLOCK_OUT_MODE. Click handlers and onActivityResult() set it before
     * posting the delayed runnable, and attemptClockInOutAsyncTask() reads it to choose the
     * request type, the payload and the analytics event.
     */
    private int mClockMode;
    private String mEmployeeName;
    /**
     * UTC stamps of the current or latest time entry, as sent by the server. An empty string means
     * the stamp is absent; updateDisplay() then leaves the matching text hidden when the employee
     * is not clocked in.
     */
    private String mClockInUtcIso8601;
    private String mClockOutUtcIso8601;
    private String mEmployeeEmail;
    Button mInvitedButton;
    /**
     * Message shown by showAlert(). Server error paths and the invite path write it just before
     * calling showAlert().
     */
    private String mErrorMessage = "";
    private String mCurrentDateAndTimeString;
    /**
     * Identifier of the time entry last returned by the server, stored as a string by both the
     * details load and the clock responses.
     */
    private String mCurrentTimeEntryId;
    private TextView mTextViewClockIn;
    private TextView mTextViewClockOut;
    private TextView mInvitedTextView;
    private Callbacks mCallbacks;
    private User mUser;
    private PrisaNixAsyncTask mPrisaNixAsyncTaskThree;
    private boolean mEmployeeAcceptedInvite;
    /**
     * Kept boxed. updateDisplay() unboxes it, so it starts as false rather than null. Responses
     * and the details load overwrite it after every request.
     */
    private Boolean mIsCurrentlyClockedIn = Boolean.valueOf(false);
    /**
     * Guard against overlapping clock attempts. The delayed runnable sets it to true before asking
     * for a location. The location callback resets it after the request is enqueued, and
     * onDismiss() also resets it. While it is true, a second tap only closes its spinner.
     */
    private Boolean mIsClockingInOrOut = Boolean.valueOf(false);
    private Activity mActivity;
    private ProgressDialog mSpinnerDialog;
    private Button mButtonClockIn;
    private Button mButtonClockOut;
    private Button breakIn;
    private Button breakEnd;
    private TextView breakinTextView;
    /**
     * Last location delivered by requestCurrentLocation(). It stays null until the first callback.
     * Every payload builder adds latitude, longitude and the other location fields only when it is
     * non-null.
     */
    private EZLocation mCurrentLocation = null;
    /**
     * Status string sent as gpsDataStatus. It is refreshed with gpsCheck() in onResume(), in each
     * clock runnable and before each request, so the value sent reflects the state at send time.
     */
    private String mGpsStatus = "DISABLED";
    /**
     * Formatter shared by breakin() and breakout(), which set its zone to UTC before each use. The
     * trailing 'Z' is a quoted literal, so no offset is computed; the UTC zone is what makes that
     * letter correct.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Set to true when the user picks override in promptForOverride(). Clock requests send it as
     * the string "true" or "false". BreakOutTask and BreakTimeTask reset it to false when they
     * finish or are cancelled.
     */
    private Boolean mOverrideLocationCheck = Boolean.valueOf(false);
    /**
     * Lets breakin() and breakout() proceed without a fresh location. The break-in listener sets
     * it when location is off or not permitted but the employer does not require location. It is
     * reset to false at the end of each location callback.
     */
    private Boolean mIsOkayToClockWithoutLocation = Boolean.valueOf(false);
    /**
     * Carries the delayed retry runnables of breakin() and breakout(). onDismiss() removes every
     * pending callback and message on it, which stops the retry loop.
     */
    private Handler clockHandler = new Handler();
    /**
     * True while the acquiring-location dialog is up and a retry is pending.
     * showAcquiringLocationDialog() reads it to avoid opening a second dialog, and onDismiss()
     * reads it to decide whether to warn the user.
     */
    private boolean mIsAcquiringLocation;
    /**
     * One reference shared by the details spinner, the acquiring-location spinner and both break
     * tasks. Each new show() replaces the reference, so a later dismiss() closes whichever spinner
     * was shown last.
     */
    SpinnerDialog spinnerDialog;
    /**
     * Holds the Rx subscription created by isClockedIn().
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    View rootView;
    /**
     * JSON array text of the employer's data tags, produced by Gson in isClockedIn(). getjoblist()
     * passes it to ListTagCodeActivity as the "dataTagList" extra.
     */
    private String dataTagList;
    /**
     * The data tag chosen for clock-in. onActivityResult() sets it from the tag list screen;
     * isClockedIn() and breakin() set it to the tag whose id equals primaryJobCodeId. The payloads
     * use its id when the primary code is not used.
     */
    private DataTag dataTagSele;
    /**
     * The employer's data tags as returned by the details call. It is empty until isClockedIn()
     * succeeds with a non-empty tag list; its size selects the clock-in branch.
     */
    List<DataTag> seledataTagList = new ArrayList();
    /**
     * Job name shown in parentheses after the clock stamps when it is non-empty. It is filled from
     * the details call and from the tag picked in onActivityResult().
     */
    private String jobName = "";
    private boolean isTempStore;
    /**
     * Busy marker shared by inviteEmployee() and isClockedIn(). Each starts work only when it is
     * null, and the invite listener clears it when done.
     */
    private PrisaNixAsyncTask mPrisaNixAsyncTask;

    public int getEmployeeID() {
        return this.mEmployeeID;
    }

    /**
     * Does nothing while mSpinnerDialog has never been created.
     */
    public void hideSpinner() {
        if (this.mSpinnerDialog != null) {
            this.mSpinnerDialog.dismiss();
        }
    }

    /**
     * A non-zero ID set here before onCreate() takes precedence over the employee_id argument,
     * because onCreate() reads the argument only while the ID is 0.
     */
    public void setEmployeeID(int employeeID) {

        this.mEmployeeID = employeeID;
    }

    /**
     * The fragment framework recreates fragments through this no-argument constructor, so employee
     * data must come from arguments or setEmployeeID().
     */
    public EmployeeDetailFragment() {
    }

    /**
     * Fails fast with IllegalStateException when the host lacks either interface. Callbacks is
     * checked first. Later code casts getActivity() to EZFusedLocationManagerListener without
     * checking, so this check is what keeps those casts from failing.
     */
    public void onAttach(Activity activityannonymous) {
        super.onAttach(activityannonymous);
        if (!(activityannonymous instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        } else if (!(activityannonymous instanceof EZFusedLocationManagerListener)) {
            throw new IllegalStateException("Activity must implement EZFusedLocationManagerListener's callbacks.");
        } else {
            this.mCallbacks = (Callbacks) activityannonymous;
            this.mActivity = activityannonymous;
        }
    }

    /**
     * getArguments() must be non-null here, even when setEmployeeID() was called first, because
     * the name, email and invite flag are always read from it. Missing keys fall back to
     * "unavailable", "---" and false.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.mEmployeeID == 0) {
            this.mEmployeeID = getArguments().getInt("employee_id");
        }
        this.mEmployeeName = getArguments().getString("employee_name", "unavailable");
        this.mEmployeeEmail = getArguments().getString("employee_email", "---");
        this.mEmployeeAcceptedInvite = getArguments().getBoolean("employee_acceptedInvite");
        // The permit-all policy stops StrictMode from flagging disk or network work on the calling
        // thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


    }

    /**
     * Inflates the layout, binds the views and wires the invite, break-in, break-end, clock-in and
     * clock-out buttons. No network call starts here; state arrives later through
     * setUserVisibleHint() and isClockedIn(), which call updateDisplay().
     */
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_employee_detail, viewGroup, false);



        // The shared User singleton supplies the auth token, employer and the break and location
        // options used throughout this fragment.
        this.mUser = User.getInstance();
        ((TextView) rootView.findViewById(R.id.pName)).setText(this.mEmployeeName);

        ((TextView) rootView.findViewById(R.id.pEmail)).setText(this.mEmployeeEmail);
        this.mInvitedTextView = (TextView) rootView.findViewById(R.id.pInvite);
        this.mInvitedButton = (Button) rootView.findViewById(R.id.invite_button);



        this.mTextViewClockIn = (TextView) rootView.findViewById(R.id.textView_employeeDetail_clockIn);
        this.mTextViewClockOut = (TextView) rootView.findViewById(R.id.textView_employeeDetail_clockOut);
        this.breakinTextView = (TextView) rootView.findViewById(R.id.textView_employeeDetail_breakin);
        // The accepted flag comes from the arguments, not from the server, so this text reflects
        // the value passed when the fragment was created.
        if (this.mEmployeeAcceptedInvite) {
            this.mInvitedTextView.setText(this.mEmployeeName + " has accepted the invite.");
            this.mInvitedButton.setText("Re-invite employee to the app");
        } else {
            this.mInvitedTextView.setText(this.mEmployeeName + " has not accepted the invite yet.");
        }

        // Once mInviteEmployeeVerify is true after a successful invite, taps are ignored.
        this.mInvitedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!EmployeeDetailFragment.this.mInviteEmployeeVerify) {
                    EmployeeDetailFragment.this.inviteEmployee();
                }

            }
        });
        this.mButtonClockIn = (Button) rootView.findViewById(R.id.button_fragmentEmployeeDetail_clockIn);
        this.mButtonClockOut = (Button) rootView.findViewById(R.id.button_fragmentEmployeeDetail_clockOut);
        this.breakIn = (Button) rootView.findViewById(R.id.button_fragmentEmployeeDetail_breakIn);
        this.breakEnd = (Button) rootView.findViewById(R.id.button_fragmentEmployeeDetail_breakEnd);

        // Starts a break after checking location settings. If location is present but switched
        // off, the employer's RequireLocationForClockInOut flag decides between a blocking alert
        // and a break without location. Otherwise a granted fine-location permission goes straight
        // to breakin(). A missing permission leads to an alert when location is required, or to a
        // break without location when it is not.
        this.breakIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Helper.logInfo("Break Clicked");
                LocationServices.getSettingsClient(EmployeeDetailFragment.this.getContext())
                        .checkLocationSettings(new LocationSettingsRequest.Builder().build())
                        .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                                LocationSettingsStates states = ((LocationSettingsResponse) task.getResult())
                                        .getLocationSettingsStates();
                                boolean isLocationProviderPresentOnDevice = states.isLocationPresent();
                                boolean isLocationTurnedOn = states.isLocationUsable();
                                // Only the fine-location permission counts. Coarse permission
                                // alone leads to the not-granted branches below.
                                boolean isLocationPermissionGrantedForApp =
                                        ActivityCompat
                                                .checkSelfPermission(EmployeeDetailFragment.this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") ==
                                                PackageManager.PERMISSION_GRANTED;
                                // The first branch catches a device that has a location provider
                                // with location switched off. A device with no provider at all
                                // skips it and is decided by the permission check alone.
                                if (isLocationProviderPresentOnDevice && !isLocationTurnedOn) {
                                    if (!isLocationTurnedOn) {
                                        if (EmployeeDetailFragment.this.mUser.RequireLocationForClockInOut) {
                                            new AlertDialog.Builder(EmployeeDetailFragment.this.getContext())
                                                    .setIcon(R.drawable.ic_launcher)
                                                    .setTitle(R.string.ez_clocker_alert)
                                                    .setMessage(R.string.Employer_require_location_on_message)
                                                    .setNegativeButton(R.string.button_okay, null)
                                                    .show();
                                        } else {
                                            // Setting this flag before breakin() lets breakin()
                                            // proceed with a null or stale location instead of
                                            // waiting for a fix.
                                            EmployeeDetailFragment.this.mIsOkayToClockWithoutLocation = Boolean.valueOf(true);
                                            EmployeeDetailFragment.this.breakin();
                                        }

                                    } else {
                                        LogMetricsService.LogException(
                                                "FILE: EmployeeDetailFragement Message: Clocking in but I shouldn\'t be in this code isLocationTurnedOn= " +
                                                        isLocationTurnedOn +
                                                        " isLocationProviderPresentOnDevice= " +
                                                        isLocationProviderPresentOnDevice
                                        );
                                        EmployeeDetailFragment.this.mIsOkayToClockWithoutLocation = Boolean.valueOf(true);
                                        EmployeeDetailFragment.this.breakin();

                                    }
                                } else if (isLocationPermissionGrantedForApp) {
                                    EmployeeDetailFragment.this.breakin();

                                } else if (EmployeeDetailFragment.this.mUser.RequireLocationForClockInOut) {
                                    new AlertDialog.Builder(EmployeeDetailFragment.this.getContext())
                                            .setIcon(R.drawable.ic_launcher)
                                            .setTitle(R.string.ez_clocker_alert)
                                            .setMessage(R.string.Employer_require_location_permission_on_message)
                                            .setNegativeButton(R.string.button_okay, null)
                                            .show();
                                } else {
                                    EmployeeDetailFragment.this.mIsOkayToClockWithoutLocation = Boolean.valueOf(true);
                                    EmployeeDetailFragment.this.breakin();

                                }

                            }
                        });
            }
        });
        // Ends a break. Unlike break-in, every branch calls breakout(), whatever the location
        // state, and the permission result is not used. When the settings check fails,
        // getResult(ApiException.class) throws, the exception is printed, and no break-out starts.
        breakEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LocationServices.getSettingsClient(EmployeeDetailFragment.this.getContext())
                        .checkLocationSettings(new LocationSettingsRequest.Builder().build())
                        .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                                try {
                                    LocationSettingsStates states = ((LocationSettingsResponse) task.getResult(ApiException.class))
                                            .getLocationSettingsStates();
                                    boolean isLocationProviderPresentOnDevice = states.isLocationPresent();
                                    boolean isLocationTurnedOn = states.isLocationUsable();
                                    ActivityCompat
                                            .checkSelfPermission(EmployeeDetailFragment.this.getActivity(), "android.permission.ACCESS_FINE_LOCATION");
                                    if (isLocationProviderPresentOnDevice && !isLocationTurnedOn) {
                                        if (!isLocationTurnedOn) {
                                            EmployeeDetailFragment.this.breakout();

                                        } else {
                                            LogMetricsService.LogException(
                                                    "FILE: EmployeeDetailFragement Message: Clocking out but I shouldn\'t be in this code isLocationTurnedOn= " +
                                                    isLocationTurnedOn + " isLocationProviderPresentOnDevice= " +
                                                            isLocationProviderPresentOnDevice
                                            );
                                            EmployeeDetailFragment.this.breakout();

                                        }
                                    } else {
                                        EmployeeDetailFragment.this.breakout();

                                    }
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        });
        // Picks one of four clock-in paths. With a primary code (say 12) and no tags, it clocks in
        // with 12. With tags, it clocks in with 12 if a tag has id 12, otherwise it opens the tag
        // list. With no primary code but with tags, it opens the tag list. With neither, it clocks
        // in without a tag.
        this.mButtonClockIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View layoutInflater) {
                if (primaryJobCodeId > 0 && seledataTagList.size() == 0) {
                    mClockMode = CLOCK_IN_MODE;

                    // The spinner is shown only when the network is up. Offline,
                    // attemptClockInOutAsyncTask() shows a toast instead, and hideSpinner() has
                    // nothing open to close.
                    if (CommanLibrary.isNetworkAvailable(getContext())) {
                        mSpinnerDialog = new ProgressDialog(mActivity);
                        mSpinnerDialog.setMessage("Clock-in..");
                        mSpinnerDialog.show();
                    }
                    // The runnable runs after 1000 ms. If another attempt holds
                    // mIsClockingInOrOut, it only closes the spinner. Otherwise it sets the flag,
                    // refreshes the GPS status, listens for override broadcasts and asks for a
                    // location.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!mIsClockingInOrOut) {
                                mIsClockingInOrOut = Boolean.valueOf(true);
                                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getActivity()
                                        .findViewById(R.id.layout_employee_main);
                                EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
                                        .getInstance((EZFusedLocationManagerListener) getActivity(), coordinatorLayout);

                                mGpsStatus = fusedLocationManager.gpsCheck(EmployeeDetailFragment.this.getActivity());


                                // Registering here lets a code-6 error from the clock request
                                // reach promptForOverride(). onPause() unregisters the receiver.
                                LocalBroadcastManager.getInstance(EmployeeDetailFragment.this.getActivity())
                                        .registerReceiver(EmployeeDetailFragment.this.mPromptForOverrideReceiver,
                                                new IntentFilter("override"));

                                requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                                    public void onLocation(EZLocation ezLocation) {
                                        mCurrentLocation = ezLocation;
                                        attemptClockInOutAsyncTask("Clock-in..");
                                        // The flag is cleared as soon as the request is enqueued.
                                        // The response arrives later, so a second tap can start a
                                        // new attempt before the first one is answered.
                                        mIsClockingInOrOut = Boolean.valueOf(false);
                                    }
                                });
                                return;
                            }
                            hideSpinner();
                        }
                    }, 1000);

                } else if (primaryJobCodeId > 0 && seledataTagList.size() > 0) {

                    // Each tag whose id equals the primary code starts its own delayed clock-in.
                    // Duplicate ids would post more than one runnable; mIsClockingInOrOut lets
                    // only the first through while it is still in progress.
                    for (int i = 0; i < seledataTagList.size(); i++) {
                        if (primaryJobCodeId == seledataTagList.get(i).id) {
                            primaryinassigned = true;
                            mClockMode = CLOCK_IN_MODE;
                            if (CommanLibrary.isNetworkAvailable(getContext())) {
                                mSpinnerDialog = new ProgressDialog(mActivity);
                                mSpinnerDialog.setMessage("Clock-in..");
                                mSpinnerDialog.show();
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (!mIsClockingInOrOut) {
                                        mIsClockingInOrOut = Boolean.valueOf(true);
                                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getActivity()
                                                .findViewById(R.id.layout_employee_main);
                                        EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
                                                .getInstance((EZFusedLocationManagerListener) getActivity(), coordinatorLayout);
                                        mGpsStatus = fusedLocationManager.gpsCheck(EmployeeDetailFragment.this.getActivity());
                                        LocalBroadcastManager.getInstance(EmployeeDetailFragment.this.getActivity())
                                                .registerReceiver(EmployeeDetailFragment.this.mPromptForOverrideReceiver,
                                                        new IntentFilter("override"));
                                        requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                                            public void onLocation(EZLocation ezLocation) {
                                                mCurrentLocation = ezLocation;
                                                attemptClockInOutAsyncTask("Clock-in..");
                                                mIsClockingInOrOut = Boolean.valueOf(false);
                                            }
                                        });
                                        return;
                                    }
                                    hideSpinner();
                                }
                            }, 1000);

                        }
                    }
                    // No tag matched the primary code in the loop above, so the user picks a job
                    // in ListTagCodeActivity. The clock-in then continues in onActivityResult().
                    if (!primaryinassigned) {
                        getjoblist();
                    }

                } else if (seledataTagList.size() > 0 && primaryJobCodeId == 0) {
                    getjoblist();

                } else {
                    // Neither a primary code nor tags exist. attemptClockInOutAsyncTask() then
                    // finds no tag case to apply, and the JSON dataTagMaps array holds one empty
                    // object.
                    mClockMode = CLOCK_IN_MODE;
                    if (CommanLibrary.isNetworkAvailable(getContext())) {
                        mSpinnerDialog = new ProgressDialog(mActivity);
                        mSpinnerDialog.setMessage("Clock-in..");
                        mSpinnerDialog.show();
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!mIsClockingInOrOut) {
                                mIsClockingInOrOut = Boolean.valueOf(true);
                                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getActivity()
                                        .findViewById(R.id.layout_employee_main);
                                EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
                                        .getInstance((EZFusedLocationManagerListener) getActivity(), coordinatorLayout);
                                mGpsStatus = fusedLocationManager.gpsCheck(EmployeeDetailFragment.this.getActivity());
                                LocalBroadcastManager.getInstance(EmployeeDetailFragment.this.getActivity())
                                        .registerReceiver(EmployeeDetailFragment.this.mPromptForOverrideReceiver,
                                                new IntentFilter("override"));
                                requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                                    public void onLocation(EZLocation ezLocation) {
                                        mCurrentLocation = ezLocation;
                                        attemptClockInOutAsyncTask("Clock-in..");
                                        mIsClockingInOrOut = Boolean.valueOf(false);
                                    }
                                });
                                return;
                            }
                            hideSpinner();
                        }
                    }, 1000);
                }
            }
        });
        // Clock-out has no job tag choice. It goes straight to the same delayed location flow as
        // clock-in, with mClockMode set to CLOCK_OUT_MODE.
        this.mButtonClockOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mClockMode = CLOCK_OUT_MODE;
                if (CommanLibrary.isNetworkAvailable(getContext())) {
                    mSpinnerDialog = new ProgressDialog(mActivity);
                    mSpinnerDialog.setMessage("Clock-out..");
                    mSpinnerDialog.show();
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!mIsClockingInOrOut) {
                            mIsClockingInOrOut = Boolean.valueOf(true);
                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getActivity()
                                    .findViewById(R.id.layout_employee_main);
                            EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
                                    .getInstance((EZFusedLocationManagerListener) getActivity(), coordinatorLayout);
                            mGpsStatus = fusedLocationManager.gpsCheck(EmployeeDetailFragment.this.getActivity());
                            LocalBroadcastManager.getInstance(EmployeeDetailFragment.this.getActivity())
                                    .registerReceiver(EmployeeDetailFragment.this.mPromptForOverrideReceiver,
                                            new IntentFilter("override"));
                            requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                                public void onLocation(EZLocation ezLocation) {
                                    mCurrentLocation = ezLocation;
                                    attemptClockInOutAsyncTask("Clock-out..");
                                    mIsClockingInOrOut = Boolean.valueOf(false);
                                }
                            });
                            return;
                        }
                        hideSpinner();
                    }
                }, 1000);
            }

        });
        return this.rootView;
    }

    /**
     * Ends a break once a usable location is available. It does nothing unless the fragment is
     * added and visible, and it stops with an alert if a mock location is detected, both before
     * and after the location arrives. A null or too-old location, without the skip flag, shows the
     * acquiring dialog and retries every ACQUIRE_LOCATION_CHECK_DELAY ms. Otherwise it records the
     * settings state and calls attemptTimeClockTask().
     */
    private void breakout() {


        if (this.isAdded() && this.isVisible()) {

            // This lookup uses the employee_time_clock_tab view, while breakin() uses
            // employee_main_layout.
            final EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
                    .getInstance((EZFusedLocationManagerListener) this.requireActivity(), rootView.findViewById(R.id.employee_time_clock_tab));
            if (fusedLocationManager.isIsUserSpoofing()) {
                Helper.showCustomAlertDialog(getContext(), getString(R.string.spoof_message_mock_location_enabled_check_in));
            } else {

                this.requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                    public void onLocation(EZLocation ezLocation) {
                        mCurrentLocation = ezLocation;
                        if (fusedLocationManager.isIsUserSpoofing()) {
                            if (mIsAcquiringLocation) {
                                EmployeeDetailFragment.this.dismissAcquiringLocationDialog();
                                mIsAcquiringLocation = false;
                            }
                            Helper.showCustomAlertDialog(getContext(), getString(R.string.spoof_message_mock_location_enabled_check_out));
                        } else if (!mIsOkayToClockWithoutLocation &&
                                (mCurrentLocation == null || mCurrentLocation.isTooOld())) {
                            EmployeeDetailFragment.this.showAcquiringLocationDialog();
                            mIsAcquiringLocation = true;
                            // Try again once a usable location may have been acquired
                            clockHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EmployeeDetailFragment.this.breakout();
                                }
                            }, EmployeeDetailFragment.ACQUIRE_LOCATION_CHECK_DELAY);
                        } else {
                            // A usable location has arrived, so the waiting dialog from earlier
                            // retries is closed before the request is made.
                            if (mIsAcquiringLocation) {
                                EmployeeDetailFragment.this.dismissAcquiringLocationDialog();
                                mIsAcquiringLocation = false;
                            }
                            // The shared formatter must be set to UTC here because the 'Z' in its
                            // pattern is a literal.
                            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            mCurrentDateAndTimeString = mSimpleDateFormat.format(Calendar.getInstance().getTime());
                            SettingsClient settingsClient = LocationServices.getSettingsClient(requireContext());
                            if (settingsClient != null) {
                                settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().build())
                                        .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                                            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                                                LocationSettingsStates states = ((LocationSettingsResponse) task.getResult())
                                                        .getLocationSettingsStates();
                                                mHasGpsChip = Boolean.valueOf(states.isGpsPresent());
                                                mLocationEnabled = Boolean.valueOf(states.isLocationUsable());
                                                mLocationPermissionEnabled = Boolean.valueOf(ActivityCompat.
                                                        checkSelfPermission(EmployeeDetailFragment.this.getActivity(),
                                                                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
                                                EmployeeDetailFragment.this.attemptTimeClockTask();

                                            }
                                        });
                            }
                        }
                        // Runs after every callback, including the retry branch, so a skip granted
                        // by one tap does not carry over to a later break action.
                        mIsOkayToClockWithoutLocation = Boolean.valueOf(false);

                    }
                });
            }

        }
    }

    /**
     * Starts BreakOutTask, or shows an offline alert. Unlike attemptBreakTask(), it does not check
     * for a task that is still running; breakOutTask keeps only the newest one.
     */
    public void attemptTimeClockTask() {
        Helper.logInfo("Attempt TimeClockTask");
        if (!CommanLibrary.isNetworkAvailable(this.getContext())) {
            (new AlertDlgBuilder()).ShowAlert(this.getActivity(), "Not connected to Internet");

        } else {
            this.mGpsStatus = EZFusedLocationManager
                    .getInstance((EZFusedLocationManagerListener) this.getActivity(), this.rootView.findViewById(R.id.employee_time_clock_tab))
                    .gpsCheck(this.getActivity());
            breakOutTask = null;
            breakOutTask = new BreakOutTask();
            breakOutTask.execute(new Void[]{(Void) null});
        }

    }

    /**
     * Latest BreakOutTask started by attemptTimeClockTask().
     */
    BreakOutTask breakOutTask;

    /**
     * Opens the tag picker with all tags as JSON and, if one is already chosen, that tag as JSON.
     * Because the fragment's own startActivityForResult() is used, the result comes back to this
     * fragment's onActivityResult() with REQUEST_CODE.
     */
    public void getjoblist() {
        Intent intent = new Intent(getActivity(), ListTagCodeActivity.class);
        System.out.println("dataTagList: " + dataTagList);
        System.out.println("selectDataTag: " + dataTagSele);
        intent.putExtra("dataTagList", dataTagList);
        if (dataTagSele != null) {
            intent.putExtra("selectDataTag", new Gson().toJson(dataTagSele));
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Forwards the "message" extra of an "override" broadcast to promptForOverride(). It receives
     * broadcasts only between a clock attempt's registration and onPause().
     */
    private BroadcastReceiver mPromptForOverrideReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            EmployeeDetailFragment.this.promptForOverride(intent.getStringExtra("message"));
        }
    };

    /**
     * The override choice sits on the negative button and cancel on the positive one. Choosing
     * override only sets mOverrideLocationCheck, which the next clock in or out sends, and shows a
     * toast; no clock request is sent again from here.
     */
    public void promptForOverride(String messagetemp) {
        (new AlertDialog.Builder(this.getActivity()))
                .setTitle(this.getResources().getString(R.string.prompt_override_location_title))
                .setMessage(messagetemp)
                .setNegativeButton(this.getResources().getString(R.string.button_override), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EmployeeDetailFragment.this.mOverrideLocationCheck = Boolean.valueOf(true);
                        Toast.makeText(
                                EmployeeDetailFragment.this.getActivity().getApplicationContext(),
                                R.string.toast_overriding_msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .setPositiveButton(this.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(EmployeeDetailFragment.this.getActivity().getApplicationContext(),
                                R.string.toast_cancel_override_msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }).show();
    }

    /**
     * Each time the fragment becomes visible to the user, the details and clock state are loaded
     * again through isClockedIn().
     */
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z) {
            isClockedIn();

        }
    }

    /**
     * Does nothing unless the fragment is added and visible; in that case the callback is never
     * invoked. getActivity() must be non-null, because the layout lookup runs before that check.
     */
    private void requestCurrentLocation(EZFusedLocationManager.EZLocationCallback prisaNixCallback) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.getActivity()
                .findViewById(R.id.coordinatorLayout_employee_detail);
        if (this.isAdded() && this.isVisible()) {
            EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) this.mActivity, coordinatorLayout)
                    .getLatestLocation(this.mActivity, prisaNixCallback);
        }

    }


    /**
     * Changes the label only for an employee who has not accepted the invite. For an accepted
     * invite, onCreateView() already set the re-invite label.
     */
    private void updateInviteButton() {
        if (!this.mEmployeeAcceptedInvite) {
            this.mInvitedButton.setText("Invite employee to the app");
        }

    }

    /**
     * Sets buttons and texts from mIsCurrentlyClockedIn and the User break options. Clocked out:
     * clock-in is enabled, clock-out disabled, and each stamp shows only if non-empty. Clocked in
     * without break recording: clock-in is visible but disabled and clock-out is enabled. With
     * break recording: clock-in is hidden, and an active break shows break-end and its start time
     * while clock-out is disabled.
     */
    private void updateDisplay() {
        // Both texts start hidden, and each branch below turns on only the ones that apply.
        this.mTextViewClockIn.setVisibility(View.INVISIBLE);
        this.mTextViewClockOut.setVisibility(View.INVISIBLE);
        // Both stamps are converted before the branches, so the text is set even when it stays
        // hidden.
        String regularDateClockIn = Helper.convertISO8601toRegularDateTime(this.mClockInUtcIso8601);
        String regularDateClockOut = Helper.convertISO8601toRegularDateTime(this.mClockOutUtcIso8601);
        if (this.jobName.isEmpty()) {
            this.mTextViewClockIn.setText(String.format("Clock In:\r\n%s", new Object[]{regularDateClockIn}));
            this.mTextViewClockOut.setText(String.format("Clock Out:\r\n%s", new Object[]{regularDateClockOut}));
        } else {
            // %1$s and %2$s are argument positions, so the job name is printed without padding.
            this.mTextViewClockIn.setText(String.format("Clock In:\r\n%1$s (%2$s)", regularDateClockIn, this.jobName));
            this.mTextViewClockOut.setText(String.format("Clock Out:\r\n%1$s (%2$s)", regularDateClockOut, this.jobName));
        }
        if (this.mIsCurrentlyClockedIn.booleanValue()) {
            this.mButtonClockIn.setEnabled(false);
            this.mButtonClockOut.setEnabled(true);
            this.mTextViewClockIn.setVisibility(View.VISIBLE);
            this.mTextViewClockOut.setVisibility(View.INVISIBLE);
            if (this.mUser.AllowRecordingOfUNPaidBreaks) {
                this.mButtonClockIn.setVisibility(View.GONE);
                if (this.mUser.isBreakIn) {
                    this.breakEnd.setVisibility(View.VISIBLE);
                    this.breakIn.setVisibility(View.GONE);
                    this.breakinTextView.setVisibility(View.VISIBLE);
                    this.mTextViewClockOut.setVisibility(View.GONE);
                    this.mButtonClockOut.setEnabled(false);
                    SharedPreferences prefs = null;
                    if (getActivity() != null) {
                        prefs = getActivity().getSharedPreferences("stoptime", 0);
                        // BreakTimeTask saved this value with the pattern yyyy-MM-dd'T'HH:mm:ssZ
                        // when the break started. An empty string comes back when nothing is
                        // stored.
                        this.breakin_time = prefs.getString("breakin_time", "");
                    }
                    String regularDateClockBreakIN = Helper.convertISO8601toRegularDateTime(String.valueOf(this.breakin_time));
                    this.breakinTextView.setText(String.format("Break In:\r\n%s", new Object[]{regularDateClockBreakIN}));
                } else {
                    this.breakIn.setVisibility(View.VISIBLE);
                    this.breakEnd.setVisibility(View.GONE);
                    this.breakinTextView.setVisibility(View.GONE);
                    this.mButtonClockOut.setEnabled(true);

                }
            } else {
                this.mButtonClockIn.setVisibility(View.VISIBLE);
                this.breakIn.setVisibility(View.GONE);
                this.breakEnd.setVisibility(View.GONE);
            }
        } else {
            this.mButtonClockIn.setVisibility(View.VISIBLE);
            this.breakIn.setVisibility(View.GONE);
            this.mButtonClockIn.setEnabled(true);
            this.mButtonClockOut.setEnabled(false);
            if (!TextUtils.isEmpty(this.mClockInUtcIso8601)) {
                this.mTextViewClockIn.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(this.mClockOutUtcIso8601)) {
                this.mTextViewClockOut.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Called from onResume(). employeeListApi stays null until then, and both isClockedIn() and
     * attemptClockInOutAsyncTask() call it.
     */
    private void initAPI() {
        employeeListApi = RetrofitClient.getInstance().create(EmployeeListApi.class);
    }

    /**
     * Builds and sends one clock-in or clock-out request through Retrofit. It first fills a
     * JSONObject with the UTC time, the data tag, location fields, radius, GPS status, name,
     * source, employee ID and time zone. That object is then read back into a typed ClockInRequest
     * or ClockOutRequest, with missing location fields sent as "". Responses update the clock
     * stamps, the active flag and the display. Offline, it shows a toast only.
     */
    private void attemptClockInOutAsyncTask(String message) {
        if (CommanLibrary.isNetworkAvailable(getContext())) {
            if (getActivity() != null) {
                CoordinatorLayout coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout_employee_detail);
                if (coordinatorLayout != null) {
                    mGpsStatus = EZFusedLocationManager
                            .getInstance((EZFusedLocationManagerListener) mActivity,
                                    coordinatorLayout).gpsCheck(getActivity());
                }
            }

            // The device's default zone ID is sent as targetTimeZone, while the clock time itself
            // is formatted in UTC.
            User instance = User.getInstance();
            String id = TimeZone.getDefault().getID();
            // A local formatter is used here, so the shared mSimpleDateFormat is not changed by
            // this request.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String format = simpleDateFormat.format(Calendar.getInstance().getTime());
            try {

                JSONObject jSONObject = new JSONObject();
                DataTagMap dataTagMap = null;
                ArrayList<DataTagMap> dataTagMaps = new ArrayList<DataTagMap>();
                if (mClockMode == CLOCK_IN_MODE) {
                    jSONObject.put("clockInIso8601", format);
                    JSONArray jSONArray = new JSONArray();
                    JSONObject jSONObject2 = new JSONObject();
                    // Tag choice: a primary code with no tags sends the primary code. A primary
                    // code with tags sends it if primaryinassigned, otherwise dataTagSele.id. With
                    // tags but no primary code, dataTagSele.id is sent when a tag was picked.
                    if (primaryJobCodeId > 0 && seledataTagList.size() == 0) {
                        jSONObject2.put("dataTagId", primaryJobCodeId);
                        dataTagMap = new DataTagMap(primaryJobCodeId);
                    } else if (primaryJobCodeId > 0 && seledataTagList.size() > 0) {
                        if(primaryinassigned) {
                            jSONObject2.put("dataTagId", primaryJobCodeId);
                            dataTagMap = new DataTagMap(primaryJobCodeId);
                        }
                        else{
                            jSONObject2.put("dataTagId", dataTagSele.id);
                            dataTagMap = new DataTagMap(dataTagSele.id);
                        }

                    } else if (seledataTagList.size() > 0 && primaryJobCodeId == 0) {
                        if (dataTagSele != null) {
                            jSONObject2.put("dataTagId", dataTagSele.id);
                            dataTagMap = new DataTagMap(dataTagSele.id);
                        }
                    }

                    // Even when no case above applied, the array gets one object and dataTagMaps
                    // one entry; in that case the object is empty and the entry is null.
                    jSONArray.put(jSONObject2);
                    dataTagMaps.add(dataTagMap);
                    jSONObject.put("dataTagMaps", jSONArray);
                } else {
                    jSONObject.put("clockOutIso8601", format);
                }
                // Location fields are added only when a location exists. Speed, altitude, bearing
                // and accuracy are added only when the location reports them, so the typed request
                // falls back to "" for the missing ones.
                if (mCurrentLocation != null) {
                    jSONObject.put("latitude", String.valueOf(mCurrentLocation.getLatitude()));
                    jSONObject.put("longitude", String.valueOf(mCurrentLocation.getLongitude()));
                    jSONObject.put("locTime", String.valueOf(mCurrentLocation.getTime()));
                    if (mClockMode == CLOCK_IN_MODE) {
                        Helper.logInfo("Clock In with location " + Helper.getLocationString(mCurrentLocation));
                    } else {
                        Helper.logInfo("Clock Out with location " + Helper.getLocationString(mCurrentLocation));
                    }
                    if (mCurrentLocation.hasSpeed()) {
                        jSONObject.put("speed", String.valueOf(mCurrentLocation.getSpeed()));
                    }
                    if (mCurrentLocation.hasAltitude()) {
                        jSONObject.put("altitude", String.valueOf(mCurrentLocation.getAltitude()));
                    }
                    if (mCurrentLocation.hasBearing()) {
                        jSONObject.put("bearing", String.valueOf(mCurrentLocation.getBearing()));
                    }
                    if (mCurrentLocation.hasAccuracy()) {
                        jSONObject.put("accuracy", String.valueOf(mCurrentLocation.getAccuracy()));
                    }
                }
                jSONObject.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
                jSONObject.put("gpsDataStatus", mGpsStatus);
                jSONObject.put("modifiedBy", instance.empName);
                jSONObject.put("source", ProgramConstants.DEVICE_NAME);
                jSONObject.put("employeeId", mEmployeeID);
                jSONObject.put("targetTimeZone", id);
                jSONObject.put("notes", "");
                // The returned header object is not kept here; the Retrofit call passes the auth
                // token and employer ID as its own arguments.
                Constance.addHeader(instance, instance.employer.getEmployerID());
                if (mClockMode == CLOCK_IN_MODE) {
                    String latitude = "";
                    String longitude = "";
                    String locTime = "";
                    String speed = "";
                    String altitude = "";
                    String bearing = "";
                    String accuracy = "";

                    // Each location field is taken from the JSON when present and otherwise
                    // defaults to the empty string declared above. Numbers are sent as text, for
                    // example a latitude of 1.5 becomes "1.5".
                    ClockInRequest clockInRequest = new ClockInRequest(format, dataTagMaps,
                            jSONObject.has("latitude") && jSONObject.getString("latitude") != null ? jSONObject.getString("latitude") : latitude,
                            jSONObject.has("longitude") && jSONObject.getString("longitude") != null ? jSONObject.getString("longitude") : longitude,
                            jSONObject.has("locTime") && jSONObject.getString("locTime") != null ? jSONObject.getString("locTime") : locTime,
                            jSONObject.has("speed") && jSONObject.getString("speed") != null ? jSONObject.getString("speed") : speed,
                            jSONObject.has("altitude") && jSONObject.getString("altitude") != null ? jSONObject.getString("altitude") : altitude,
                            jSONObject.has("bearing") && jSONObject.getString("bearing") != null ? jSONObject.getString("bearing") : bearing,
                            jSONObject.has("accuracy") && jSONObject.getString("accuracy") != null ? jSONObject.getString("accuracy") : accuracy,
                            EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION,
                            mGpsStatus, instance.empName, ProgramConstants.DEVICE_NAME, mEmployeeID,
                            id, "");
                    // Sends the override choice as "true" or "false". The value is whatever
                    // promptForOverride() last set.
                    clockInRequest.overrideLocationCheck = String.valueOf(mOverrideLocationCheck);
                    // enqueue() runs the call off the main thread, and Retrofit on Android
                    // delivers onResponse and onFailure on the main thread, so the views can be
                    // updated directly.
                    employeeListApi.clockIn(instance.AuthToken, String.valueOf(instance.employer.getEmployerID()),
                            clockInRequest)
                            .enqueue(new Callback<ClockInResponse>() {
                                @Override
                                public void onResponse(Call<ClockInResponse> call, Response<ClockInResponse> response) {
                                    if (response.isSuccessful()) {
                                        ClockInResponse clockInResponse = response.body();
                                        // A 2xx body can still report failure. The server's
                                        // message field decides, compared without regard to case.
                                        if (clockInResponse.getMessage().equalsIgnoreCase("Success")) {
                                            if (mClockMode == CLOCK_IN_MODE) {
                                                Amplitude.getInstance().logEvent("Clock in");
                                            } else {
                                                Amplitude.getInstance().logEvent("Clock out");
                                            }
                                            mCurrentTimeEntryId = String.valueOf(clockInResponse.getTimeEntry().getId());
                                            mClockInUtcIso8601 = clockInResponse.getTimeEntry().getClockInIso8601();
                                            mClockOutUtcIso8601 = clockInResponse.getTimeEntry().getClockOutIso8601();
                                            mIsCurrentlyClockedIn = clockInResponse.getTimeEntry().getActiveClockIn();
                                            // An active entry has no clock-out yet, so the out
                                            // stamp is blanked for display.
                                            if (mIsCurrentlyClockedIn) {
                                                mClockOutUtcIso8601 = "";
                                            }
                                        } else {
                                            LogMetricsService.LogException(
                                                    "EmployeeDetailFragment.attemptClockInOutAsyncTask Class: EmployeeDetailFragment" +
                                                    "\n" + "message back from server: " + clockInResponse.getMessage() +
                                                    "employeeId = " + mEmployeeID);
                                            // Codes 1 and 2 mean the server's clock state differs
                                            // from this screen's. A fresh details load is started
                                            // when online, then the server message is shown. Other
                                            // codes only show the message.
                                            int i = clockInResponse.getErrorCode();
                                            if (i == 1 || i == 2) {
                                                mErrorMessage = clockInResponse.getMessage();
                                                if (CommanLibrary.isNetworkAvailable(getContext())) {
                                                    isClockedIn();
                                                }
                                                EmployeeDetailFragment.this.showAlert();
                                            } else {
                                                mErrorMessage = clockInResponse.getMessage();
                                                EmployeeDetailFragment.this.showAlert();
                                            }
                                        }
                                        // The display is drawn once from the values set above,
                                        // then again after the stamps are reconciled below.
                                        updateDisplay();

                                        if (clockInResponse.getTimeEntry() != null && clockInResponse.getTimeEntry().getClockInIso8601() != null) {
                                            mClockInUtcIso8601 = clockInResponse.getTimeEntry().getClockInIso8601();

                                        } else {
                                            LogMetricsService.LogException(
                                                    "EmployeeDetailFragment.attemptClockInOutAsyncTask Class: EmployeeDetailFragment" +
                                                    "\n" + "mClockInUtcIso8601 is null " +
                                                    "employeeId = " + mEmployeeID
                                            );
                                        }
                                        if (clockInResponse.getTimeEntry() != null && clockInResponse.getTimeEntry().getClockOutIso8601() != null) {
                                            mClockOutUtcIso8601 = clockInResponse.getTimeEntry().getClockOutIso8601();

                                        } else {
                                            LogMetricsService.LogException(
                                                    "EmployeeDetailFragment.attemptClockInOutAsyncTask Class: EmployeeDetailFragment" +
                                                    "\n" + "mClockOutUtcIso8601 is null " +
                                                    "employeeId = " + mEmployeeID
                                            );
                                        }
                                        // The final state comes from the stamps, not from the
                                        // active flag read above. Equal in and out stamps count as
                                        // clocked in, with the out stamp blanked. Any other pair,
                                        // including an out stamp left empty, counts as clocked
                                        // out.
                                        if (mClockInUtcIso8601 != null && mClockInUtcIso8601.equals(mClockOutUtcIso8601)) {
                                            mClockOutUtcIso8601 = "";
                                            mIsCurrentlyClockedIn = true;
                                        } else {
                                            mIsCurrentlyClockedIn = false;
                                        }

                                        updateDisplay();

                                        if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                            hideSpinner();
                                        }
                                    } else {

                                        // A non-2xx reply carries a JSON body with errorCode and
                                        // message. Both spinners are closed before the code is
                                        // handled.
                                        spinnerDialog.dismiss();
                                        if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                            hideSpinner();
                                        }
                                        try {
                                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                                            int errCode = jObjError.getInt("errorCode");
                                            String errorMessage = jObjError.getString("message");
                                            System.out.println("Sucess response: " + jObjError.getInt("errorCode"));
                                            System.out.println("Sucess response: " + jObjError.getString("message"));
                                            // Code 1 marks the user clocked in and code 2 clocked
                                            // out; both show the message. Code 6 sends the
                                            // "override" broadcast, which opens the override
                                            // prompt. Code 99 logs and shows the message. Any
                                            // other code shows the message, or a generic server
                                            // error text when the message is empty.
                                            switch (errCode) {
                                                case 1: {
                                                    mUser = User.getInstance();
                                                    mUser.isClockedIn = true;

                                                    Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
                                                    (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);
                                                }

                                                break;
                                                case 2: {
                                                    mUser = User.getInstance();
                                                    mUser.isClockedIn = false;
                                                    Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
                                                    (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);
                                                }

                                                break;
                                                case 6: {
                                                    Intent intent = new Intent("override");
                                                    intent.putExtra("message", errorMessage);
                                                    LocalBroadcastManager.getInstance(EmployeeDetailFragment.this.getActivity()).sendBroadcast(intent);
                                                }
                                                break;
                                                case 99: {
                                                    Helper.logInfo(errorMessage);
                                                    (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);

                                                }
                                                break;
                                                default: {
                                                    Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
                                                    if (errorMessage.isEmpty()) {
                                                        LogMetricsService.LogException("EmployeeDetailFragment Something went wrong during clock in or out");
                                                        (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(),
                                                                "There was an error connecting to the server. Please try again later");
                                                    } else {
                                                        (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);

                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                // Called when no HTTP response was received or the body could not
                                // be parsed. It closes the spinner, logs the throwable and shows
                                // the generic error dialog.
                                @Override
                                public void onFailure(Call<ClockInResponse> call, Throwable t) {
                                    if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                        hideSpinner();
                                    }
                                    LogMetricsService.LogException(
                                            "EmployeeDetailFragment.attemptClockInOutAsyncTask onFailure for clock in\n" +
                                            "Throwable Msg = " + t.getMessage() +
                                            "employeeId = " + mUser.EmployeeID
                                    );
                                    EmployeeDetailFragment.this.openErrorAlertDialog();
                                }
                            });
                } else {
                    // Clock-out sends the same fields as clock-in except the data tag list.
                    String latitude = "";
                    String longitude = "";
                    String locTime = "";
                    String speed = "";
                    String altitude = "";
                    String bearing = "";
                    String accuracy = "";

                    ClockOutRequest clockOutRequest = new ClockOutRequest(format,
                            jSONObject.has("latitude") && jSONObject.getString("latitude") != null ? jSONObject.getString("latitude") : latitude,
                            jSONObject.has("longitude") && jSONObject.getString("longitude") != null ? jSONObject.getString("longitude") : longitude,
                            jSONObject.has("locTime") && jSONObject.getString("locTime") != null ? jSONObject.getString("locTime") : locTime,
                            jSONObject.has("speed") && jSONObject.getString("speed") != null ? jSONObject.getString("speed") : speed,
                            jSONObject.has("altitude") && jSONObject.getString("altitude") != null ? jSONObject.getString("altitude") : altitude,
                            jSONObject.has("bearing") && jSONObject.getString("bearing") != null ? jSONObject.getString("bearing") : bearing,
                            jSONObject.has("accuracy") && jSONObject.getString("accuracy") != null ? jSONObject.getString("accuracy") : accuracy,
                            EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION,
                            mGpsStatus, instance.empName, ProgramConstants.DEVICE_NAME, mEmployeeID,
                            id, "");
                    clockOutRequest.overrideLocationCheck = String.valueOf(mOverrideLocationCheck);
                    employeeListApi.clockOut(instance.AuthToken, String.valueOf(instance.employer.getEmployerID()),
                            clockOutRequest)
                            .enqueue(new Callback<ClockInResponse>() {
                                @Override
                                public void onResponse(Call<ClockInResponse> call, Response<ClockInResponse> response) {
                                    if (response.isSuccessful()) {
                                        ClockInResponse clockInResponse = response.body();
                                        // On success the screen ends clocked out whatever the
                                        // server's active flag says. It is drawn first with an
                                        // empty out stamp, then again with the stamps returned by
                                        // the server.
                                        if (clockInResponse.getMessage().equalsIgnoreCase("Success")) {
                                            if (mClockMode == CLOCK_IN_MODE) {
                                                Amplitude.getInstance().logEvent("Clock in");
                                            } else {
                                                Amplitude.getInstance().logEvent("Clock out");
                                            }
                                            mCurrentTimeEntryId = String.valueOf(clockInResponse.getTimeEntry().getId());
                                            mClockInUtcIso8601 = clockInResponse.getTimeEntry().getClockInIso8601();
                                            mClockOutUtcIso8601 = clockInResponse.getTimeEntry().getClockOutIso8601();
                                            mIsCurrentlyClockedIn = clockInResponse.getTimeEntry().getActiveClockIn();
                                            mIsCurrentlyClockedIn = false;
                                            mClockOutUtcIso8601 = "";
                                            updateDisplay();
                                            mClockInUtcIso8601 = clockInResponse.getTimeEntry().getClockInIso8601();
                                            mClockOutUtcIso8601 = clockInResponse.getTimeEntry().getClockOutIso8601();
                                            mIsCurrentlyClockedIn = false;
                                            updateDisplay();
                                            if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                                hideSpinner();
                                            }
                                        } else {
                                            // Same handling as for clock-in codes 1 and 2, but the
                                            // spinner is closed here in every case.
                                            int i = clockInResponse.getErrorCode();

                                            if (i == 1 || i == 2) {
                                                mErrorMessage = clockInResponse.getMessage();
                                                if (CommanLibrary.isNetworkAvailable(getContext())) {
                                                    isClockedIn();
                                                }
                                                EmployeeDetailFragment.this.showAlert();
                                            } else {
                                                mErrorMessage = clockInResponse.getMessage();
                                                EmployeeDetailFragment.this.showAlert();
                                            }
                                            if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                                hideSpinner();
                                            }
                                        }

                                    } else {

                                        // Same error-body handling as for the clock-in response
                                        // above.
                                        spinnerDialog.dismiss();

                                        if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                            hideSpinner();
                                        }
                                        try {
                                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                                            int errCode = jObjError.getInt("errorCode");
                                            String errorMessage = jObjError.getString("message");
                                            System.out.println("Sucess response: " + jObjError.getInt("errorCode"));
                                            System.out.println("Sucess response: " + jObjError.getString("message"));
                                            switch (errCode) {
                                                case 1: {
                                                    mUser = User.getInstance();
                                                    mUser.isClockedIn = true;

                                                    Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
                                                    (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);
                                                }

                                                break;
                                                case 2: {
                                                    mUser = User.getInstance();
                                                    mUser.isClockedIn = false;
                                                    Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
                                                    (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);
                                                }

                                                break;
                                                case 6: {
                                                    Intent intent = new Intent("override");
                                                    intent.putExtra("message", errorMessage);
                                                    LocalBroadcastManager.getInstance(EmployeeDetailFragment.this.getActivity()).sendBroadcast(intent);
                                                }
                                                break;
                                                case 99: {
                                                    Helper.logInfo(errorMessage);
                                                    (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);

                                                }
                                                break;
                                                default: {
                                                    Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
                                                    if (errorMessage.isEmpty()) {
                                                        LogMetricsService.LogException("Something went wrong during clock in or out");
                                                        (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(),
                                                                "There was an error connecting to the server. Please try again later");
                                                    } else {
                                                        (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), errorMessage);

                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(Call<ClockInResponse> call, Throwable t) {

                                    if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                        hideSpinner();
                                    }
                                    LogMetricsService.LogException(
                                            "EmployeeDetailFragment.attemptClockInOutAsyncTask onFailure for clock out\n" +
                                            "Throwable Msg = " + t.getMessage() +
                                            "employeeId = " + EmployeeDetailFragment.this.mUser.EmployeeID
                                    );
                                    EmployeeDetailFragment.this.openErrorAlertDialog();
                                }
                            });

                }
            } catch (JSONException e22) {
                e22.printStackTrace();
            }

        } else {
            // No spinner was opened in this case, because the click handlers show one only when
            // the network is available.
            Toast.makeText(mActivity, (CharSequence) "No internet available", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Starts a break once a usable location is available. It needs an attached activity but,
     * unlike breakout(), does not check that the fragment is visible. Mock locations stop it with
     * an alert before and after the location request. A missing or too-old location, without the
     * skip flag, shows the acquiring dialog and retries every ACQUIRE_LOCATION_CHECK_DELAY ms.
     * Otherwise it records the settings state and calls attemptBreakTask().
     */
    private void breakin() {
        Helper.logInfo("Break");


        if (this.getActivity() != null) {

            final EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
                    .getInstance((EZFusedLocationManagerListener) this.requireActivity(), this.rootView.findViewById(R.id.employee_main_layout));
            if (fusedLocationManager.isIsUserSpoofing()) {
                Helper.showCustomAlertDialog(getContext(), this.getString(R.string.spoof_message_mock_location_enabled_check_in));
            } else {

                this.requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                    public void onLocation(EZLocation ezLocation) {
                        mCurrentLocation = ezLocation;

                        if (fusedLocationManager.isIsUserSpoofing()) {
                            if (mIsAcquiringLocation) {
                                // The flag is cleared before the dialog is dismissed, so
                                // onDismiss() sees false and shows no warning for this path.
                                EmployeeDetailFragment.this.mIsAcquiringLocation = false;
                                EmployeeDetailFragment.this.dismissAcquiringLocationDialog();
                            }
                            Helper.showCustomAlertDialog(getContext(), getString(R.string.spoof_message_mock_location_enabled_check_in));
                        } else if (!mIsOkayToClockWithoutLocation &&
                                (mCurrentLocation == null || mCurrentLocation.isTooOld())) {
                            EmployeeDetailFragment.this.showAcquiringLocationDialog();
                            mIsAcquiringLocation = true;
                            // Try again once a usable location may have been acquired
                            clockHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EmployeeDetailFragment.this.breakin();

                                }
                            }, EmployeeDetailFragment.ACQUIRE_LOCATION_CHECK_DELAY);
                        } else {
                            if (mIsAcquiringLocation) {
                                mIsAcquiringLocation = false;
                                EmployeeDetailFragment.this.dismissAcquiringLocationDialog();
                            }

                            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            mCurrentDateAndTimeString = EmployeeDetailFragment.this.mSimpleDateFormat
                                    .format(Calendar.getInstance().getTime());
                            // Without a context the settings client cannot be created, so the
                            // break is not started and the case is logged.
                            if (EmployeeDetailFragment.this.getContext() != null) {
                                LocationServices.getSettingsClient(EmployeeDetailFragment.this.getContext())
                                        .checkLocationSettings(new LocationSettingsRequest.Builder().build())
                                        .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                                            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                                                try {
                                                    LocationSettingsStates states = ((LocationSettingsResponse) task.getResult(ApiException.class))
                                                            .getLocationSettingsStates();
                                                    mHasGpsChip = Boolean.valueOf(states.isGpsPresent());
                                                    mLocationEnabled = Boolean.valueOf(states.isLocationUsable());
                                                    mLocationPermissionEnabled =
                                                            Boolean.valueOf(
                                                                    ActivityCompat.checkSelfPermission(EmployeeDetailFragment.this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
                                                    // The task is started before the loop below. The
                                                    // primary tag is copied into dataTagSele only after
                                                    // attemptBreakTask() returns.
                                                    EmployeeDetailFragment.this.attemptBreakTask();
                                                    // When primaryJobCodeId is 12 and the tags include
                                                    // id 12, dataTagSele becomes that tag. If several
                                                    // tags share the id, the last one wins.
                                                    if (primaryJobCodeId > 0) {
                                                        for (int i = 0; i < seledataTagList.size(); i++) {
                                                            if (seledataTagList.get(i).id == primaryJobCodeId) {
                                                                dataTagSele = seledataTagList.get(i);
                                                            }
                                                        }
                                                    }
                                                } catch (ApiException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                            } else {
                                LogMetricsService.LogException(
                                        "EmployeeDetailFragment.breakin Class: EmployeeDetailFragment" +
                                                "\nwhile checking location found context is null: " +
                                                "employeeId = " + EmployeeDetailFragment.this.mEmployeeID
                                );
                            }
                        }
                        // Runs after every callback, so the next break action must earn the skip
                        // again.
                        mIsOkayToClockWithoutLocation = Boolean.valueOf(false);

                    }
                });
            }

        }
    }

    private void showAcquiringLocationDialog() {
        // At most one "Acquiring location" dialog is shown per wait. The 2 s retries from
        // breakin() and breakout() call this again while mIsAcquiringLocation is already true, and
        // those calls are skipped.
        if (!mIsAcquiringLocation) {
            spinnerDialog = SpinnerDialog.newInstance("Acquiring location...");

            // show() only schedules the fragment transaction. Executing pending transactions right
            // away creates the dialog, so getDialog() below returns it and the dismiss listener
            // can be attached.
            spinnerDialog.show(requireActivity().getSupportFragmentManager(), "acquiring location tag");
            requireActivity().getSupportFragmentManager().executePendingTransactions();
            spinnerDialog.getDialog().setOnDismissListener(this);
        }
    }

    /**
     * Closes whichever SpinnerDialog was shown last, because the reference is shared. Closing it
     * through the listener set in showAcquiringLocationDialog() leads to onDismiss().
     */
    private void dismissAcquiringLocationDialog() {
        if (spinnerDialog != null) {
            spinnerDialog.dismiss();
        }
    }

    /**
     * Starts BreakTimeTask, or shows an offline alert. While mbreakTask is non-null the call
     * returns silently, so repeated taps start only one break-in request at a time.
     */
    public void attemptBreakTask() {
        Helper.logInfo("Attempt BreakTask");
        if (!CommanLibrary.isNetworkAvailable(getContext())) {
            (new AlertDlgBuilder()).ShowAlert(this.getActivity(), "Not connected to Internet");
        } else if (mbreakTask != null) {
            return;
        } else {

            mGpsStatus = EZFusedLocationManager
                    .getInstance((EZFusedLocationManagerListener) getActivity(), rootView.findViewById(R.id.employee_main_layout))
                    .gpsCheck(getActivity());

            mbreakTask = new BreakTimeTask();
            mbreakTask.execute((Void) null);

        }
    }

    /**
     * Break start time read from the "stoptime" preferences by updateDisplay() for the break text.
     */
    String breakin_time;


    /**
     * Runs when the acquiring-location dialog closes. It removes every pending retry from
     * clockHandler and frees mIsClockingInOrOut. If a location was still awaited, it tells the
     * user to try again.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        clockHandler.removeCallbacksAndMessages((Object) null);
        mIsClockingInOrOut = Boolean.valueOf(false);
        if (mIsAcquiringLocation) {
            Helper.showCustomAlertDialog(this.getActivity(), "Location has not been acquired, please try again in a few seconds");
        }
        mIsAcquiringLocation = false;
    }

    /**
     * Loads the employee's details and stores clock state, job code, tags, employer options and
     * break state before redrawing. A current clock-in state takes priority over the latest entry
     * from the last two weeks; with neither, the employee counts as clocked out. Errors close both
     * spinners, are logged, and show the error dialog.
     */
    private Boolean isClockedIn() {

        // mPrisaNixAsyncTask is also used by inviteEmployee(), so no refresh starts while an
        // invite is in flight. The method returns mIsCurrentlyClockedIn as it is at call time. The
        // fetched state arrives later in the subscriber, which calls updateDisplay().
        if (mPrisaNixAsyncTask == null) {
            User instance = User.getInstance();
            String authToken = instance.AuthToken;
            int employerID = instance.employer.getEmployerID();
            if (getContext() != null) {


                // This spinner is shown through the child fragment manager, while the break and
                // acquiring spinners use the activity's manager. Either way it replaces the shared
                // spinnerDialog reference.
                spinnerDialog = SpinnerDialog.newInstance("Fetching Data. Please wait...");
                spinnerDialog.show(getChildFragmentManager(), "some_tag");
                // The request runs on the io scheduler and the result is handled on the main
                // thread, so the consumers below may touch views.
                compositeDisposable.add(employeeListApi.getEmployeeDetails(authToken,
                        String.valueOf(employerID), mEmployeeID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<EmployerrDetails>() {
                            @Override
                            public void accept(EmployerrDetails employerrDetails) {
                                Helper.logInfo(employerrDetails.toString());
                                if (spinnerDialog != null) {
                                    spinnerDialog.dismiss();
                                }

                                if (employerrDetails.getMessage().equalsIgnoreCase("Success")) {

                                    com.prisanix.common.network.employee.Employee employee = employerrDetails.getEmployee();
                                    if (employee != null) {
                                        // Only a positive code replaces primaryJobCodeId, so a
                                        // zero from the server leaves the previous value
                                        // unchanged.
                                        if (employee.getPrimaryJobCodeId() > 0) {
                                            primaryJobCodeId = employee.getPrimaryJobCodeId();
                                        }
                                    }

                                    // Any returned clock state marks the User as clocked in. The
                                    // stamps are converted for the User's display fields, and the
                                    // active flag sets this screen's state.
                                    if (employerrDetails.getClockInOutState() != null) {
                                        mUser.isClockedIn = true;
                                        jobName = employerrDetails.getClockInOutState().getJobName();
                                        mCurrentTimeEntryId = String.valueOf(employerrDetails.getClockInOutState().getId());
                                        mClockInUtcIso8601 = employerrDetails.getClockInOutState().getClockInIso8601();
                                        mClockOutUtcIso8601 = employerrDetails.getClockInOutState().getClockOutIso8601();
                                        String convertUtcIso8601BasicToRegularDateTime =
                                                Helper.convertUtcIso8601BasicToRegularDateTime(mClockInUtcIso8601);
                                        mUser.LastClockIn = convertUtcIso8601BasicToRegularDateTime;
                                        mUser.LastClockInTime = convertUtcIso8601BasicToRegularDateTime;
                                        String convertUtcIso8601BasicToRegularDateTime2 =
                                                Helper.convertUtcIso8601BasicToRegularDateTime(mClockOutUtcIso8601);
                                        mUser.LastClockOut = convertUtcIso8601BasicToRegularDateTime2;
                                        mUser.LastClockOutTime = convertUtcIso8601BasicToRegularDateTime2;
                                        mIsCurrentlyClockedIn = employerrDetails.getClockInOutState().isIsActiveClockIn();
                                    } else if (employerrDetails.getLatestTwoWeeksTimeEntry() != null) {
                                        mCurrentTimeEntryId = String.valueOf(employerrDetails.getLatestTwoWeeksTimeEntry().getId());
                                        jobName = employerrDetails.getLatestTwoWeeksTimeEntry().getJobName();
                                        // A null stamp is kept as an empty string, which
                                        // TextUtils.isEmpty in updateDisplay() treats as absent.
                                        Object latestClockIn = employerrDetails.getLatestTwoWeeksTimeEntry().getClockInIso8601();
                                        Object latestClockOut = employerrDetails.getLatestTwoWeeksTimeEntry().getClockOutIso8601();
                                        mClockInUtcIso8601 = latestClockIn != null ? String.valueOf(latestClockIn) : "";
                                        mClockOutUtcIso8601 = latestClockOut != null ? String.valueOf(latestClockOut) : "";
                                        mIsCurrentlyClockedIn = employerrDetails.getLatestTwoWeeksTimeEntry().isIsActiveClockIn();
                                    } else {
                                        mIsCurrentlyClockedIn = Boolean.valueOf(false);
                                    }

                                    // Three options are read, each on when its value is "1".
                                    // EMPLOYER_DISABLE_TIME_ENTRY_EDITING is inverted: "1" turns
                                    // editing off and any other value turns it on. Unknown option
                                    // names are ignored, and a repeated name takes its last value.
                                    if (employerrDetails.getEmployerOptions() != null) {
                                        ArrayList<EmployerOptionsItem> employerOptionsItems = (ArrayList<EmployerOptionsItem>) employerrDetails.getEmployerOptions();
                                        for (int i = 0; i < employerOptionsItems.size(); i++) {
                                            EmployerOptionsItem employerOptionsItem = employerOptionsItems.get(i);
                                            if (employerOptionsItem.getOptionName().equals("EMPLOYER_DISABLE_TIME_ENTRY_EDITING")) {
                                                if (employerOptionsItem.getOptionValue().equals("1")) {
                                                    mUser.TimeEntryEditingAllowed = Boolean.valueOf(false);
                                                } else {
                                                    mUser.TimeEntryEditingAllowed = Boolean.valueOf(true);
                                                }
                                            } else if (employerOptionsItem.getOptionName().equals("ALLOW_EMPLOYEES_TO_SEE_COWORKER_SCHEDULES")) {
                                                if (employerOptionsItem.getOptionValue().equalsIgnoreCase("1")) {
                                                    mUser.SeeCoworkersScheduleAllowed = Boolean.valueOf(true);
                                                } else {
                                                    mUser.SeeCoworkersScheduleAllowed = Boolean.valueOf(false);
                                                }
                                            } else if (employerOptionsItem.getOptionName().equals("ALLOW_RECORDING_OF_UNPAID_BREAKS")) {
                                                if (employerOptionsItem.getOptionValue().equalsIgnoreCase("1")) {
                                                    mUser.AllowRecordingOfUNPaidBreaks = Boolean.valueOf(true);
                                                } else {
                                                    mUser.AllowRecordingOfUNPaidBreaks = Boolean.valueOf(false);
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    Helper.logInfo("Something went wrong: " + employerrDetails.toString());
                                }


                                // The tags are kept both as JSON text for the picker and as a list
                                // for branching. An empty array serializes to "[]", which leaves
                                // seledataTagList unchanged. A NullPointerException here is
                                // swallowed, so the redraw below still runs.
                                try {
                                    if (employerrDetails.getDataTags() != null) {
                                        Log.d(TAG, "onPostExecute: ==========================<><><><> " + employerrDetails.getDataTags());
                                        dataTagList = new Gson().toJson(employerrDetails.getDataTags());

                                        if (dataTagList != null &&
                                                !dataTagList.isEmpty()
                                                && !dataTagList.equalsIgnoreCase("[]")) {
                                            List<DataTag> dataTagData = employerrDetails.getDataTags();
                                            new TypeToken<List<DataTag>>() {
                                            }.getType();


                                            seledataTagList = (List<DataTag>) dataTagData;
                                            // For example, with primaryJobCodeId 12 and tags 7 and
                                            // 12, dataTagSele becomes tag 12. Without a match, it
                                            // keeps its previous value.
                                            if (primaryJobCodeId > 0) {
                                                for (int i = 0; i < seledataTagList.size(); i++) {
                                                    if (seledataTagList.get(i).id == primaryJobCodeId) {
                                                        dataTagSele = seledataTagList.get(i);
                                                    }
                                                }
                                            }

                                        }


                                    }
                                }catch (NullPointerException e){

                                }



                                if (employerrDetails.getLatestTwoWeeksTimeEntry() != null) {
                                    employerrDetails.getLatestTwoWeeksTimeEntry().getAssignedJobs();
                                }


                                // An active break reported by the server drives mUser.isBreakIn,
                                // which switches updateDisplay() between the break-in and
                                // break-end buttons.
                                if (employerrDetails.getActiveBreak() != null) {
                                    mUser.isBreakIn = true;
                                } else {
                                    mUser.isBreakIn = false;
                                }


                                updateDisplay();

                                mPrisaNixAsyncTask = null;
                            }
                        }, new Consumer<Throwable>() {
                            // Network or parse failures of the details call close both spinners,
                            // log the throwable and show the error dialog.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                System.out.println("Error: " + throwable.getMessage());
                                if (spinnerDialog != null) {
                                    spinnerDialog.dismiss();
                                }
                                if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                                    mSpinnerDialog.dismiss();
                                }
                                LogMetricsService.LogException(
                                        "EmployeeDetailFragment.attemptClockInOutAsyncTask accept for isClockedIn\n" +
                                        "Throwable Msg = " + throwable.getMessage() +
                                        "employeeId = " + mUser.EmployeeID
                                );
                                EmployeeDetailFragment.this.openErrorAlertDialog();
                            }
                        }));
            } else {
                LogMetricsService.LogException(
                        "EmployeeDetailFragment.isClockedIn() Class: EmployeeDetailFragment" +
                                "\ncontext was null employeeId = " + mEmployeeID
                );
            }

        }

        return Boolean.valueOf(this.mIsCurrentlyClockedIn.booleanValue());

    }


    /**
     * The dialog cannot be cancelled, so only its Ok button closes it. Without a context, nothing
     * is shown and the case is logged.
     */
    private void openErrorAlertDialog() {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.dialog_message).setCancelable(
                    false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            LogMetricsService
                    .LogException("EmployeeDetailFragement.openErrorAlertDialog Class: \nContext was null ");
        }
    }

    /**
     * initAPI() runs here, so employeeListApi exists before any clock request or details load
     * started after resume. The GPS status is refreshed too.
     */
    public void onResume() {
        super.onResume();

        initAPI();
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.getActivity()
                .findViewById(R.id.coordinatorLayout_employee_detail);
        this.mGpsStatus = EZFusedLocationManager
                .getInstance((EZFusedLocationManagerListener) this.getActivity(), coordinatorLayout).gpsCheck(this.getActivity());
    }

    /**
     * After the receiver is unregistered, an override broadcast sent while paused opens no prompt
     * from this fragment.
     */
    public void onPause() {
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.mPromptForOverrideReceiver);
        super.onPause();
    }

    /**
     * Ends a break by POSTing JSON to the break-out endpoint through JSONWebService, with headers
     * from Constance.addHeader(). It returns true when the reply message is "Success", compared
     * without regard to case. Otherwise it stores the reply's errorCode and message for
     * onPostExecute().
     */
    public class BreakOutTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays 0 when no reply code is read. 0 matches no case in onPostExecute(), so the default
         * branch handles it.
         */
        int errorCode;
        String errorMessage = "";

        /**
         * Runs on the main thread before the request and replaces the shared spinnerDialog with a
         * "Connecting to server..." one.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            spinnerDialog = SpinnerDialog.newInstance("Connecting to server...");
            spinnerDialog.show(requireActivity().getSupportFragmentManager(), "some tag");
        }

        protected Boolean doInBackground(Void... voids) {

            String tag = "EmployeeDetailFragment";


            try {
                CoordinatorLayout layout = (CoordinatorLayout) EmployeeDetailFragment.this.getActivity()
                        .findViewById(R.id.coordinatorLayout_employee_detail);
                mGpsStatus = EZFusedLocationManager
                        .getInstance((EZFusedLocationManagerListener) EmployeeDetailFragment.this.mActivity, layout)
                        .gpsCheck(EmployeeDetailFragment.this.getActivity());

                JSONObject jsonObject = new JSONObject();
                User instance = User.getInstance();
                // The device zone is sent as targetTimeZone, and the timestamp is formatted in UTC
                // with a literal 'Z'.
                String timezone = TimeZone.getDefault().getID();
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String sendCompleteTime = simpleDateFormat2.format(Calendar.getInstance().getTime());


                String webServiceURL = null;

                // Any exception here, whether from JSON, the network or a reply without the
                // expected keys, is logged with the URL and payload, and the task returns false.
                // errorCode then stays 0 and errorMessage stays "", so onPostExecute() shows the
                // generic server error text.
                try {
                    webServiceURL = "https://service.example/api/v2/timeentry/break-out";
                    jsonObject.put("clockOutIso8601", sendCompleteTime);


                    // Location fields are sent only when a location exists, and each optional
                    // field only when the location reports it.
                    if (mCurrentLocation != null) {
                        jsonObject.put("latitude", String.valueOf(mCurrentLocation.getLatitude()));
                        jsonObject.put("longitude", String.valueOf(mCurrentLocation.getLongitude()));
                        jsonObject.put("locTime", String.valueOf(mCurrentLocation.getTime()));
                        // Affects only the log line. The request body is the same in both modes.
                        if (mClockMode == CLOCK_IN_MODE) {
                            Helper.logInfo("Clock In with location " + Helper.getLocationString(mCurrentLocation));
                        } else {
                            Helper.logInfo("Clock Out with location " + Helper.getLocationString(mCurrentLocation));
                        }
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
                    }

                    jsonObject.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
                    jsonObject.put("gpsDataStatus", mGpsStatus);
                    String empName = mUser.empName;
                    jsonObject.put("modifiedBy", instance.empName);
                    // The break requests send the literal "ANDROID" as source, where the Retrofit
                    // clock requests send ProgramConstants.DEVICE_NAME.
                    jsonObject.put("source", "ANDROID");
                    jsonObject.put("employeeId", mEmployeeID);
                    jsonObject.put("targetTimeZone", timezone);
                    jsonObject.put("notes", "");

                    JSONObject armDateRequest = null;

                    armDateRequest = Constance.addHeader(instance, instance.employer.getEmployerID());

                    Log.d(tag, "doInBackground: ====================>>>>><<< " + webServiceURL);
                    Log.d(tag, "doInBackground: ====================>>>>><<< " + armDateRequest);
                    Log.d(tag, "doInBackground: ====================>>>>><<< " + jsonObject.toString());

                    JSONObject jsonObject1 = (JSONObject) JSONWebService.requestWebService(webServiceURL, armDateRequest, "POST", jsonObject.toString());

                    Helper.logInfo(jsonObject1.toString());

                    if (jsonObject1.getString("message").equalsIgnoreCase("Success")) {

                        Amplitude.getInstance().logEvent("BREAK out");
                        return true;
                    } else {
                        errorCode = jsonObject1.getInt("errorCode");
                        errorMessage = jsonObject1.getString("message");
                        return false;
                    }


                } catch (Exception e4) {
                    e4.printStackTrace();
                    LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " + e4.getClass().toString() + "\nMESSAGE: " + e4.getMessage() + "\nSERVICE URL: " +
                            webServiceURL + "\nPAYLOAD SENT: " + jsonObject.toString() + "\nSTACK TRACE: " + Arrays.toString(e4.getStackTrace()));
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " + e.getClass().toString() + "\nMESSAGE: " + e.getMessage() + "\nSTACK TRACE: " + Arrays.toString(e.getStackTrace()));


                (new AlertDlgBuilder()).ShowAlert(getActivity(), e.getLocalizedMessage());

            }
            return false;
        }

        /**
         * Runs on the main thread. It resets the override flag, then handles the result: success
         * clears mUser.isBreakIn and redraws, while failure shows the message for the stored error
         * code. With either result it then pops the activity's back stack and clears the
         * "stoptime" preferences. Any exception closes the spinner and is logged.
         */
        protected void onPostExecute(Boolean b) {
            try {
                User.getInstance();


                mOverrideLocationCheck = Boolean.valueOf(false);


                if (b) {
                    spinnerDialog.dismiss();
                    mUser.isBreakIn = false;
                    updateDisplay();

                } else {
                    spinnerDialog.dismiss();
                    // Error codes are handled as in attemptClockInOutAsyncTask(). Code 6 sends the
                    // "override" broadcast, and the other codes show an alert.
                    switch (errorCode) {

                        case 1: {
                            mUser = User.getInstance();
                            mUser.isClockedIn = true;

                            Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
                            (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                            break;
                        }

                        case 2: {
                            mUser = User.getInstance();
                            mUser.isClockedIn = false;
                            Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
                            (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                            break;
                        }
                        case 6: {
                            Intent intent = new Intent("override");
                            intent.putExtra("message", errorMessage);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                        }
                        break;
                        case 99: {
                            Helper.logInfo(errorMessage);
                            (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                        }
                        break;

                        default: {
                            Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
                            if (errorMessage.isEmpty()) {
                                LogMetricsService.LogException("Something went wrong during clock in or out");
                                (new AlertDlgBuilder()).ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");

                            } else {
                                (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                            }
                        }
                    }

                }
                // The stored break start is erased even when the break-out failed, so
                // updateDisplay() then finds an empty break time.
                getActivity().getSupportFragmentManager().popBackStack();
                final SharedPreferences prefs = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                editor.apply();
                spinnerDialog.dismiss();


            } catch (Exception e2) {
                spinnerDialog.dismiss();
                LogMetricsService.LogException("FILE: TimeClock_Fragment.onPostExecute2\nCLASS: " + e2.getClass().toString() + "\nMESSAGE: " + e2.getMessage() + "\nSTACK TRACE: " + Arrays.toString(e2.getStackTrace()));

            }
        }

        /**
         * A cancelled break-out closes its spinner and clears the override choice, the same as a
         * finished one.
         */
        protected void onCancelled() {

            spinnerDialog.dismiss();
            mOverrideLocationCheck = Boolean.valueOf(false);


        }

    }

    /**
     * Starts a break by POSTing JSON to the break-in endpoint, including one dataTagMaps entry. On
     * success onPostExecute() stores the break start locally and marks the User as on break.
     * mbreakTask marks it as running until it finishes or is cancelled.
     */
    public class BreakTimeTask extends AsyncTask<Void, Void, Boolean> {


        protected void onPreExecute() {
            super.onPreExecute();
            spinnerDialog = SpinnerDialog.newInstance("Connecting to server...");
            spinnerDialog.show(requireActivity().getSupportFragmentManager(), "some tag");
        }

        String errorMessage = "";
        int errorCode;

        protected Boolean doInBackground(Void... voids) {

            String tag = "EmployeeDetailFragment";


            try {
                CoordinatorLayout layout = (CoordinatorLayout) EmployeeDetailFragment.this.getActivity()
                        .findViewById(R.id.coordinatorLayout_employee_detail);
                mGpsStatus = EZFusedLocationManager
                        .getInstance((EZFusedLocationManagerListener) EmployeeDetailFragment.this.mActivity,
                        layout).gpsCheck(EmployeeDetailFragment.this.getActivity());

                JSONObject jsonObject = new JSONObject();
                User instance = User.getInstance();
                String timezone = TimeZone.getDefault().getID();
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String sendCompleteTime = simpleDateFormat2.format(Calendar.getInstance().getTime());


                String webServiceURL = null;

                try {
                    webServiceURL = "https://service.example/api/v2/timeentry/break-in";
                    jsonObject.put("clockInIso8601", sendCompleteTime);
                    JSONArray jSONArray = new JSONArray();
                    JSONObject jSONObject3 = new JSONObject();
                    // The tag choice follows attemptClockInOutAsyncTask(). The difference is that
                    // with a primary code, tags and primaryinassigned false, dataTagSele.id is
                    // sent only when a tag was picked, and otherwise the object stays empty.
                    if (primaryJobCodeId > 0 && seledataTagList.size() == 0) {
                        jSONObject3.put("dataTagId", primaryJobCodeId);

                    } else if (primaryJobCodeId > 0 && seledataTagList.size() > 0) {
                        if (primaryinassigned) {
                            jSONObject3.put("dataTagId", primaryJobCodeId);

                        } else if (dataTagSele != null) {
                            jSONObject3.put("dataTagId", dataTagSele.id);

                        }
                    } else if (seledataTagList.size() > 0 && primaryJobCodeId == 0) {
                        if (dataTagSele != null) {
                            jSONObject3.put("dataTagId", dataTagSele.id);

                        }
                    }

                    // The array always holds exactly one object, which is empty when no tag
                    // applies.
                    jSONArray.put(jSONObject3);
                    jsonObject.put("dataTagMaps", jSONArray);


                    if (mCurrentLocation != null) {
                        jsonObject.put("latitude", String.valueOf(mCurrentLocation.getLatitude()));
                        jsonObject.put("longitude", String.valueOf(mCurrentLocation.getLongitude()));
                        jsonObject.put("locTime", String.valueOf(mCurrentLocation.getTime()));
                        // The clocked-in flag only picks the log text; it does not change the
                        // request.
                        if (!mUser.isClockedIn) {
                            Helper.logInfo("Clock In with location " + Helper.getLocationString(mCurrentLocation));
                        } else {
                            Helper.logInfo("Clock Out with location " + Helper.getLocationString(mCurrentLocation));
                        }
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
                    } else if (!mUser.isClockedIn) {
                        Helper.logInfo("Clock In with null location");

                    } else {
                        Helper.logInfo("Clock Out with null location");
                    }

                    jsonObject.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
                    jsonObject.put("gpsDataStatus", EmployeeDetailFragment.this.mGpsStatus);
                    String empName = EmployeeDetailFragment.this.mUser.empName;
                    jsonObject.put("modifiedBy", instance.empName);
                    jsonObject.put("source", "ANDROID");
                    jsonObject.put("employeeId", EmployeeDetailFragment.this.mEmployeeID);
                    jsonObject.put("targetTimeZone", timezone);
                    jsonObject.put("notes", "");

                    JSONObject armDateRequest = null;

                    armDateRequest = Constance.addHeader(instance, instance.employer.getEmployerID());

                    Log.d(tag, "doInBackground: ====================>>>>><<< " + webServiceURL);
                    Log.d(tag, "doInBackground: ====================>>>>><<< " + armDateRequest);
                    Log.d(tag, "doInBackground: ====================>>>>><<< " + jsonObject.toString());

                    JSONObject jsonObject1 = (JSONObject) JSONWebService.requestWebService(webServiceURL, armDateRequest, "POST", jsonObject.toString());

                    Helper.logInfo(jsonObject1.toString());

                    // The reply message decides success, compared without regard to case. On
                    // failure the code and message are kept for onPostExecute().
                    if (jsonObject1.getString("message").equalsIgnoreCase("Success")) {

                        Amplitude.getInstance().logEvent("BREAK");
                        return true;
                    } else {
                        errorCode = jsonObject1.getInt("errorCode");
                        errorMessage = jsonObject1.getString("message");
                        spinnerDialog.dismiss();
                        return false;
                    }


                } catch (Exception e4) {
                    e4.printStackTrace();
                    LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " + e4.getClass().toString() + "\nMESSAGE: " + e4.getMessage() + "\nSERVICE URL: " +
                            webServiceURL + "\nPAYLOAD SENT: " + jsonObject.toString() + "\nSTACK TRACE: " + Arrays.toString(e4.getStackTrace()));
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " + e.getClass().toString() + "\nMESSAGE: " + e.getMessage() + "\nSTACK TRACE: " + Arrays.toString(e.getStackTrace()));


                (new AlertDlgBuilder()).ShowAlert(EmployeeDetailFragment.this.getActivity(), e.getLocalizedMessage());

            }

            return false;
        }

        /**
         * Resets the override choice and closes the spinner. On success it saves the break start
         * to the "stoptime" preferences and redraws in break mode. On failure it shows the alert
         * for the stored error code, as BreakOutTask does. It then clears mbreakTask so
         * attemptBreakTask() can run again.
         */
        protected void onPostExecute(Boolean b) {
            try {
                User.getInstance();


                mOverrideLocationCheck = Boolean.valueOf(false);
                spinnerDialog.dismiss();


                if (b) {


                    SharedPreferences editor = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE);

                    final SharedPreferences.Editor editor1 = editor.edit();
                    // Integer division drops the milliseconds, so 1234567 ms is stored as 1234
                    // seconds.
                    long epoch = System.currentTimeMillis() / 1000;
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    // Unlike the request's UTC format, this pattern writes local time with a
                    // numeric offset such as +0200. updateDisplay() later reads this string back
                    // for the break text.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);


                    editor1.putLong("stoptime", epoch);
                    // The stored second count starts at 0 for a new break.
                    editor1.putLong("seconds", 0);
                    editor1.putString("breakin_time", dateFormat.format(date));

                    editor1.commit();
                    editor1.apply();


                    // This flag makes updateDisplay() show break-end and the break start time, and
                    // disable clock-out.
                    mUser.isBreakIn = true;
                    updateDisplay();

                } else {
                    spinnerDialog.dismiss();
                    switch (errorCode) {

                        case 1: {
                            mUser = User.getInstance();
                            mUser.isClockedIn = true;

                            Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
                            (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                            break;
                        }

                        case 2: {
                            mUser = User.getInstance();
                            mUser.isClockedIn = false;
                            Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
                            (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                            break;
                        }
                        case 6: {
                            Intent intent = new Intent("override");
                            intent.putExtra("message", errorMessage);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                        }
                        break;
                        case 99: {
                            Helper.logInfo(errorMessage);
                            (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                        }
                        break;

                        default: {
                            Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
                            if (errorMessage.isEmpty()) {
                                LogMetricsService.LogException("Something went wrong during clock in or out");
                                (new AlertDlgBuilder()).ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");

                            } else {
                                (new AlertDlgBuilder()).ShowAlert(getActivity(), errorMessage);

                            }
                        }
                    }

                }
                // The display is redrawn for both results, so a failed break-in leaves the
                // previous break state on screen.
                updateDisplay();
                mbreakTask = null;

                spinnerDialog.dismiss();

            } catch (Exception e2) {
                LogMetricsService.LogException("FILE: EmployeeDetail_Fragment.onPostExecute2\nCLASS: " + e2.getClass().toString() + "\nMESSAGE: " + e2.getMessage() + "\nSTACK TRACE: " + Arrays.toString(e2.getStackTrace()));

            }
        }

        /**
         * Clears mbreakTask so a later tap can start a new break-in, and resets the override
         * choice.
         */
        protected void onCancelled() {
            mbreakTask = null;
            mSpinnerDialog.dismiss();
            mOverrideLocationCheck = Boolean.valueOf(false);


        }

    }

    /**
     * Non-null while a break-in request is running. attemptBreakTask() checks it as a busy marker.
     */
    BreakTimeTask mbreakTask;

    /**
     * Sends a form-encoded re-invite POST with the auth token, name and email, each URL-encoded as
     * UTF-8. A null value is sent as an empty field and logged. Runs only when mPrisaNixAsyncTask
     * is null, which also holds off isClockedIn() until the invite finishes.
     */
    private void inviteEmployee() {
        // Skipped entirely while mPrisaNixAsyncTask is set, whether by a running invite or by a
        // details load.
        if (this.mPrisaNixAsyncTask == null) {
            this.mSpinnerDialog = new ProgressDialog(this.mActivity);
            this.mSpinnerDialog.setMessage("Invitation sent.....");
            this.mSpinnerDialog.show();
            User user = User.getInstance();
            // The path ends with the employee ID followed by the employer ID.
            String employeeReinviteUrl =
                    "https://service.example/employee/reinvite/" + this.mEmployeeID + '/' + user.employer.getEmployerID();
            try {
                // URLEncoder uses form encoding, so a value such as "a b" becomes "a+b" and "&"
                // becomes "%26", which keeps each field separate in the body.
                String postBody = "authToken=" + URLEncoder
                        .encode(user.AuthToken != null ? user.AuthToken : "", "UTF-8") + "&" +
                        "name=" + URLEncoder
                        .encode(this.mEmployeeName != null ? this.mEmployeeName : "", "UTF-8") + "&" +
                        "emailAddress=" + URLEncoder
                        .encode(this.mEmployeeEmail != null ? this.mEmployeeEmail : "", "UTF-8");
                if (user.AuthToken == null || this.mEmployeeName == null || this.mEmployeeEmail == null) {
                    LogMetricsService.LogException(
                            "EmployeeDetailFragment.inviteEmployee Class: EmployeeDetailFragment" +
                            "\n" + "One of the values are null " +
                            "employeeId = " + this.mEmployeeID);
                }
                // The task takes the URL and the body as its two string arguments and reports back
                // through the listener set below.
                this.mPrisaNixAsyncTask = new PrisaNixAsyncTask(this.getActivity());
                this.mPrisaNixAsyncTask
                        .setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                            public void onPostExecute(String result) throws JSONException {
                                super.onPostExecute(result);
                                // An empty or blank result skips the invite text updates. The
                                // spinner is still closed and the task reference cleared below,
                                // so the next tap can start a new invite.
                                if (!Helper.isNullEmptyOrWhiteSpace(result)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        Helper.logInfo(jsonObject.toString());
                                        if (jsonObject.getString("message")
                                                .equalsIgnoreCase("Success")) {
                                            // Success locks the invite button through
                                            // mInviteEmployeeVerify, updates the status text and
                                            // restyles the button.
                                            EmployeeDetailFragment.this.mInviteEmployeeVerify = true;
                                            EmployeeDetailFragment.this.mSpinnerDialog.dismiss();
                                            EmployeeDetailFragment.this.mInvitedTextView.setText(
                                                    "An invitation email to download the app has been sent to " +
                                                    EmployeeDetailFragment.this.mEmployeeName);
                                            EmployeeDetailFragment.this.mInvitedButton.setBackgroundResource(
                                                    R.drawable.background_invite);
                                            EmployeeDetailFragment.this.updateInviteButton();
                                        } else {
                                            // A reply that is not "Success" shows the server
                                            // message and leaves the button usable for another
                                            // try.
                                            EmployeeDetailFragment.this.mErrorMessage = jsonObject
                                                    .getString("message");
                                            Helper.logInfo(
                                                    EmployeeDetailFragment.this.mErrorMessage);
                                            EmployeeDetailFragment.this.mInviteEmployeeVerify = false;
                                            EmployeeDetailFragment.this.showAlert();
                                        }
                                    } catch (JSONException e1) {
                                        // An unparsable reply only allows another invite; no alert
                                        // is shown.
                                        EmployeeDetailFragment.this.mInviteEmployeeVerify = false;
                                        e1.printStackTrace();
                                    }
                                }
                                EmployeeDetailFragment.this.mSpinnerDialog.dismiss();
                                EmployeeDetailFragment.this.mPrisaNixAsyncTask = null;
                            }

                            // A cancelled invite clears the task reference, so both a new invite
                            // and a details load can start again.
                            public void onCancelled() {
                                super.onCancelled();
                                EmployeeDetailFragment.this.mPrisaNixAsyncTask = null;
                            }
                        });
                this.mPrisaNixAsyncTask
                        .execute(new String[]{employeeReinviteUrl, postBody});
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Logs the current mErrorMessage as an exception entry, then shows it in an alert. Callers set
     * mErrorMessage first.
     */
    private void showAlert() {
        LogMetricsService.LogException("ShowAlert: " + this.mErrorMessage);
        (new AlertDlgBuilder())
                .ShowAlert(EmployeeDetailFragment.this.getActivity(), mErrorMessage);

    }

    /**
     * Handles the tag picked in ListTagCodeActivity. Only RESULT_OK with data goes on; any other
     * result does nothing. The returned "seleDataTag" JSON becomes dataTagSele and its tag name
     * becomes jobName, then the same delayed clock-in flow as the click handler runs.
     * primaryinassigned is left as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getExtras().getString("seleDataTag");
                dataTagSele = new Gson().fromJson(result, DataTag.class);
                // jobName is cleared first, so a null tag from the result leaves no stale name in
                // the clock texts.
                jobName = "";
                if (dataTagSele != null) {
                    jobName = dataTagSele.tagName;

                }
                mClockMode = CLOCK_IN_MODE;
                if (CommanLibrary.isNetworkAvailable(getContext())) {
                    mSpinnerDialog = new ProgressDialog(mActivity);
                    mSpinnerDialog.setMessage("Clock-in..");
                    mSpinnerDialog.show();
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // While another attempt is in progress, this closes mSpinnerDialog
                        // directly rather than through hideSpinner().
                        if (!mIsClockingInOrOut) {
                            mIsClockingInOrOut = Boolean.valueOf(true);
                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getActivity()
                                    .findViewById(R.id.layout_employee_main);
                            EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
                                    .getInstance((EZFusedLocationManagerListener) getActivity(), coordinatorLayout);

                            mGpsStatus = fusedLocationManager.gpsCheck(EmployeeDetailFragment.this.getActivity());


                            // Registered here too so that a code-6 reply to this clock-in can open
                            // the override prompt.
                            LocalBroadcastManager.getInstance(EmployeeDetailFragment.this.getActivity())
                                    .registerReceiver(EmployeeDetailFragment.this.mPromptForOverrideReceiver,
                                            new IntentFilter("override"));

                            requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
                                public void onLocation(EZLocation ezLocation) {
                                    mCurrentLocation = ezLocation;
                                    attemptClockInOutAsyncTask("Clock-in..");
                                    mIsClockingInOrOut = Boolean.valueOf(false);
                                }
                            });
                            return;
                        }
                        mSpinnerDialog.dismiss();
                    }
                }, 1000);

            }
        }
    }
}
