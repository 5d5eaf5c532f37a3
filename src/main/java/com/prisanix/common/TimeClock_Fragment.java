/*
 * Drives an employee's time clock screen: clock-in, clock-out and unpaid-break buttons, a job code
 * picker, a notes sheet, an overflow menu and an occasional in-app review prompt. Each button
 * handler checks the network, the blocked flag, device location settings and fine location
 * permission. It then calls clockIn, clockOut or breakin, which ask EZFusedLocationManager for a
 * fix and show a spinner, retrying every ACQUIRE_LOCATION_CHECK_DELAY milliseconds until the fix
 * is fresh or the employer allows clocking without one. An accepted fix leads to
 * attemptTimeClockTask, which sends a Retrofit clock-in or clock-out call, or to attemptBreakTask,
 * which runs BreakTimeTask; the responses write the shared User singleton and updateDisplay
 * redraws the buttons. UpdateClockInOutState reloads employee details, employer options,
 * permissions and job codes on resume and whenever the fragment becomes visible, and the host
 * activity must implement EZFusedLocationManagerListener.
 */
package com.prisanix.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.prisanix.common.model.DataTag;
import com.prisanix.common.network.RetrofitClient;
import com.prisanix.common.network.employee.AssignedJobsItem;
import com.prisanix.common.network.employee.EmployeeListApi;
import com.prisanix.common.network.employee.EmployerOptionsItem;
import com.prisanix.common.network.employee.EmployerrDetails;
import com.prisanix.common.network.employee.LatestTwoWeeksTimeEntry;
import com.prisanix.common.network.employee.model.ClockInRequest;
import com.prisanix.common.network.employee.model.ClockInResponse;
import com.prisanix.common.network.employee.model.ClockOutRequest;
import com.prisanix.common.network.employee.model.DataTagMap;
import com.prisanix.common.util.Const;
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
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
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
 * Implements OnDismissListener so that dismissing the "Acquiring location..." spinner, whether by
 * the user or by the code, reaches onDismiss, which cancels the pending location retry and clears
 * the clocking flags.
 */
public class TimeClock_Fragment extends Fragment implements DialogInterface.OnDismissListener {

	/**
	 * Request code for the job code picker started by getjoblist; onActivityResult acts only on
	 * this code, so the time entry editor, started with code 0, gets no result handling there.
	 */
	public static final int REQUEST_CODE = 1;
	/**
	 * Serves as both the LocalBroadcast action sent when a request fails with error code 6 and the
	 * filter the override receiver is registered with in onResume.
	 */
	public static final String INTENT_OVERRIDE = "override";
	/**
	 * Extra key for the server message in the override broadcast; the senders write the literal
	 * "message", which is the same string.
	 */
	public static final String INTENT_OVERRIDE_MESSAGE = "message";
	private static final String TAG = "TimeClock_Fragment";
	/**
	 * Delay in milliseconds before clockIn, clockOut or breakin tries again after receiving no
	 * usable location; 2200 ms is 2.2 seconds between attempts while the spinner stays up.
	 */
	private static final int ACQUIRE_LOCATION_CHECK_DELAY = 2200;

	/**
	 * Non-null while a break request is in flight; attemptBreakTask returns early while it is set,
	 * and onPostExecute or onCancelled set it back to null.
	 */
	private BreakTimeTask mbreakTask = null;
	private PrisaNixAsyncTask mPrisaNixAsyncTask;
	private PrisaNixAsyncTask mPrisaNixAsyncTaskTwo;
	/**
	 * Acts as the single-flight guard for updateJobCode: a new PUT starts only while this is null,
	 * and the listener sets it back to null when the request ends or is cancelled.
	 */
	private PrisaNixAsyncTask mPrisaNixAsyncTaskThree;

	private TextView mTextViewClockIn;
	private TextView mTextViewClockOut;
	private TextView mTextViewJobCode;
	String predatatag;
	private LinearLayout lljobcode;
	/**
	 * Notes of the current time entry, taken from clock responses, from the latest entry in the
	 * employee details or from a job code update; it is handed to NotesBottomSheet when the notes
	 * view or menu item is used.
	 */
	String text_note;

	private Button mButtonClockIn;
	private Button mButtonClockOut;
	private Button btnBreak;

	private TableRow mTableRowClockIn;
	private TableRow mTableRowClockOut;

	private SpinnerDialog mSpinnerDialog;
	private User mUser;

	/**
	 * Id of the time entry the screen shows, set from each successful clock response and from the
	 * employee details; it is passed to the time entry editor and forms the end of the URL in
	 * updateJobCode.
	 */
	private String mCurrentTimeEntryId;
	/**
	 * Clock timestamp in UTC, captured when a location is accepted and before the settings round
	 * trip; attemptTimeClockTask and BreakTimeTask read it as the time to send, so it must be set
	 * before either runs.
	 */
	private String mCurrentDateAndTimeString;
	/**
	 * Raw server ISO strings for the current entry's clock-in and clock-out, kept before
	 * conversion to display text; updateJobCode sends them back unchanged so that a job code
	 * update keeps the entry's times.
	 */
	private String mtempClockInUtcIso8601;
	private String mtempClockOutUtcIso8601;

	//for rate us
	SharedPreferences app_review_preference;
	ReviewManager manager;
	ReviewInfo reviewInfo;
	Boolean review = false;

	/**
	 * The 'Z' is quoted, so it is written as a literal letter and the formatter's time zone must
	 * be UTC for the string to be correct; every caller sets UTC just before formatting, giving
	 * for example "...T14:05:09Z" for 14:05:09 UTC.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	private EZLocation mCurrentLocation = null;
	private EZLocation mClockInLocation;
	private EZLocation mClockOutLocation;
	/**
	 * Overwritten by fusedLocationManager.gpsCheck before every clock or break request; "DISABLED"
	 * only stands until the first request.
	 */
	private String mGpsStatus = "DISABLED";
	/**
	 * mLocationEnabled and mHasGpsChip are filled by the settings check inside clockIn, clockOut
	 * and breakin just before a request, and BreakTimeTask sends them as locationEnabled and
	 * gpsChip.
	 */
	private boolean mLocationEnabled;
	private boolean mHasGpsChip;
	private boolean mLocationPermissionEnabled;

	/**
	 * Guards clockIn and clockOut against a second tap while a location request is outstanding; it
	 * is set true before requesting a location and set back to false at the end of the location
	 * callback, by the retry runnable and in onDismiss.
	 */
	private Boolean mIsClockingInOrOut = false;
	/**
	 * Set by the click handlers when location is off or permission is denied but the employer does
	 * not require location; it lets the next location callback proceed without a fresh fix and is
	 * reset to false at the end of that callback, so each grant covers one attempt.
	 */
	private Boolean mIsOkayToClockWithoutLocation = false;
	/**
	 * True while the spinner is up waiting for a usable fix; onDismiss reads it to tell the user
	 * that no location was acquired, and the success paths clear it before dismissing so that
	 * alert is not shown.
	 */
	private boolean mIsAcquiringLocation;

	private Context mContext;
	private View mView;
	/**
	 * Holds the delayed retry runnables of clockIn, clockOut and breakin, so onDismiss can cancel
	 * all of them with one call.
	 */
	private Handler clockHandler = new Handler();

	/**
	 * Reloads the clock state from the server each time the fragment becomes visible to the user,
	 * in addition to the reload in onResume.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			UpdateClockInOutState();
		}
	}

	/*
	  Broadcast receiver that shows the location override prompt
	 */
	private BroadcastReceiver mPromptForOverrideReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, @NonNull Intent intent) {
			// The message shown is the server's error text that the clock or break error handling
			// put into the broadcast.
			promptForOverride(intent.getStringExtra(INTENT_OVERRIDE_MESSAGE));
		}
	};

	@Override
	public void onDismiss(@NonNull DialogInterface dialogInterface) {
		// Removing every callback cancels the queued retry, so a dismissed spinner stops the
		// location loop instead of reopening on the next attempt.
		clockHandler.removeCallbacksAndMessages(null);
		mIsClockingInOrOut = false;
		// Only a dismissal that happens while still waiting shows this alert; the success paths
		// clear mIsAcquiringLocation before dismissing, so a normal close stays silent.
		if (mIsAcquiringLocation) {
			if (getActivity() != null)
				Helper.showCustomAlertDialog(getActivity(), "Location has not been acquired, please try again in a few seconds");
		}
		mIsAcquiringLocation = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("Tag", "onSaveInstanceState Called");
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (!(context instanceof EZFusedLocationManagerListener)) {
			throw new IllegalStateException("Context must implement EZFusedLocationManagerListener's callbacks.");
		}
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu) {
		if (menu.findItem(R.id.menu_notes) == null)
			getActivity().getMenuInflater().inflate(R.menu.employee_options_menu, menu);
	   MenuItem item= menu.findItem(R.id.menu_notes);

		menu.findItem(R.id.menu_timeSheet_compose).setVisible(false);
		item.setVisible(true);
		menu.findItem(R.id.home).setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Opens the notes sheet with this fragment and the current time entry's notes; the notes view
	 * in the layout calls this, and the menu item builds the same sheet inline.
	 */
	public void showbottomsheet() {
		NotesBottomSheet bottomSheet = new NotesBottomSheet(TimeClock_Fragment.this, text_note);
		bottomSheet.show(requireActivity().getSupportFragmentManager(), "NotesBottomsheet");
	}
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The notes menu item opens the same sheet as showbottomsheet; the result of the super
		// call is returned for every item, including this one.
		if (item.getItemId() == R.id.menu_notes){
			NotesBottomSheet bottomSheet = new NotesBottomSheet(TimeClock_Fragment.this, text_note);
			bottomSheet.show(requireActivity().getSupportFragmentManager(), "NotesBottomsheet");
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mUser = User.getInstance();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.employee_time_clock_tab, container, false);

		mContext = getActivity();

		mTextViewClockIn = mView.findViewById(R.id.clockin_textview);
		mTextViewClockOut = mView.findViewById(R.id.clockout_textview);
		mTextViewJobCode = mView.findViewById(R.id.txt_jobCode);
		lljobcode = mView.findViewById(R.id.ll_jobcode);
		menu_notes = mView.findViewById(R.id.menu_notes);
		menu_timeSheet_overflow = mView.findViewById(R.id.menu_timeSheet_overflow);
		// The progress dialog created here is reused by UpdateClockInOutState and dismissed in
		// onDestroy and in the request callbacks.
		progressDialog=new ProgressDialog(requireContext());
		// Preference handling for rate us
		app_review_preference = getActivity().getSharedPreferences("app_review",0);
		// Must run before any button or refresh can fire, because attemptTimeClockTask and
		// UpdateClockInOutState call employeeListApi.
		initAPI();
		menu_notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showbottomsheet();
			}
		});

		menu_timeSheet_overflow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					View view2 = mView.findViewById(R.id.menu_timeSheet_overflow);
					showPopup(view2);

				} catch (Exception e) {
					LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				}

			}
		});


		// Picking a job code is only offered while clocked in, where the picker result updates the
		// open entry through updateJobCode; while clocked out the tap shows the error_job_dialoge
		// layout instead, and a code is chosen through the clock-in button.
		mTextViewJobCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser.isClockedIn) {
					getjoblist();
				}  else {
					final Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.error_job_dialoge);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView ok=dialog.findViewById(R.id.okjob);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});

		mButtonClockIn = mView.findViewById(R.id.btnClockIn);
		btnBreak = mView.findViewById(R.id.btnBreak);
		// Clock-in chooses among four paths by primaryJobCodeId and the employer's job code list:
		// with a primary code and no list it clocks in at once; with a primary code and a list it
		// clocks in only if the primary is in the list, else opens the picker; with a list and no
		// primary it always opens the picker; otherwise it clocks in at once.
		mButtonClockIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommanLibrary.isNetworkAvailable(getContext())) {
					if (mUser.isBlocked) {
						// A blocked employee, as set from the employee permissions in
						// UpdateClockInOutState, sees the block message and no request is made.
						showAlert(requireContext().getString(R.string.label_block_user_message));
					} else if (primaryJobCodeId != null && primaryJobCodeId > 0 && seledataTagList.isEmpty()) {
						Helper.logInfo("Clock In Clicked");

						// Asks the Play services settings client for the current location settings
						// state; the decision about clocking in runs in the completion callback,
						// after the click handler has returned.
						LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
								.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
									@Override
									public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
										LocationSettingsResponse response = task.getResult();
										LocationSettingsStates states = response.getLocationSettingsStates();
										boolean isLocationPresent = states.isLocationPresent();
										boolean isLocationUsable = states.isLocationUsable();
										boolean isAccessFineLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

										// When a location provider exists but is not usable, an
										// employer that requires location gets a dialog whose OK
										// opens the system location settings; otherwise clocking
										// proceeds with mIsOkayToClockWithoutLocation set.
										if (isLocationPresent&!isLocationUsable) {
											if (isLocationUsable) {
												LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationUsable + " isLocationProviderPresentOnDevice= " + isLocationPresent);
												mIsOkayToClockWithoutLocation = true;
												clockIn();
											} else {
												// RequireLocationForClockInOut comes from the
												// REQUIRE_LOCATION_FOR_CLOCKINOUT employer option
												// loaded in UpdateClockInOutState; when it is set,
												// no clock-in happens on this tap and the user must
												// tap again after changing settings.
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext())
															.setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													clockIn();
												}
											}
										} else {
											// With location usable, or with no provider reported
											// present, only fine location permission is checked:
											// granted leads straight to clockIn, and denied
											// behaves like disabled location with the permission
											// message.
											if(isAccessFineLocationPermissionEnabled){
											clockIn();
											}else{
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_permission_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													clockIn();
												}
											}
										}
									}
								});
					} else if (primaryJobCodeId != null && primaryJobCodeId > 0 && seledataTagList.size() > 0) {
						// Example: primary 7 and tags [3, 7] match at index 1, so
						// primaryinassigned is set and the settings check starts; with tags [3, 5]
						// nothing matches and the picker opens below. Integer.equals matches only
						// an id that is an Integer with the same value.
						for (int i = 0; i < seledataTagList.size(); i++) {
							if (primaryJobCodeId.equals(seledataTagList.get(i).id)) {
								primaryinassigned = true;
								Helper.logInfo("Clock In Clicked");

								LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
										.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
											@Override
											public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
												LocationSettingsResponse response = task.getResult();
												LocationSettingsStates states = response.getLocationSettingsStates();
												boolean isLocationPresent = states.isLocationPresent();
												boolean isLocationUsable = states.isLocationUsable();
												boolean isAccessFineLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

												if (isLocationPresent&!isLocationUsable) {
													if (isLocationUsable) {
														LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationUsable + " isLocationProviderPresentOnDevice= " + isLocationPresent);
														mIsOkayToClockWithoutLocation = true;
														clockIn();
													} else {
														if (mUser.RequireLocationForClockInOut) {
															new AlertDialog.Builder(getContext())
																	.setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_on_message)
																	.setNegativeButton(R.string.button_okay, mCallBack).show();
														} else {
															mIsOkayToClockWithoutLocation = true;
															clockIn();
														}
													}
												} else {
													if(isAccessFineLocationPermissionEnabled){
														clockIn();
													}else{
														if (mUser.RequireLocationForClockInOut) {
															new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_permission_on_message)
																	.setNegativeButton(R.string.button_okay, mCallBack).show();
														} else {
															mIsOkayToClockWithoutLocation = true;
															clockIn();
														}
													}
												}
											}
										});
							}
						}
						// When the primary code is not among the employer's tags, the user must
						// choose one; the picker result continues the clock-in from
						// onActivityResult.
						if (!primaryinassigned) {
							getjoblist();
						}
					} else if (seledataTagList.size() > 0 && primaryJobCodeId == 0) {
						getjoblist();
					} else {
						Helper.logInfo("Clock In Clicked");
						LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
								.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
									@Override
									public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
										LocationSettingsResponse response = task.getResult();
										LocationSettingsStates states = response.getLocationSettingsStates();
										boolean isLocationPresent = states.isLocationPresent();
										boolean isLocationUsable = states.isLocationUsable();
										boolean isAccessFineLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

										if (isLocationPresent&!isLocationUsable) {
											if (isLocationUsable) {
												LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationUsable + " isLocationProviderPresentOnDevice= " + isLocationPresent);
												mIsOkayToClockWithoutLocation = true;
												clockIn();
											} else {
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext())
															.setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													clockIn();
												}
											}
										} else {
											if(isAccessFineLocationPermissionEnabled){
												clockIn();
											}else{
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_permission_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													clockIn();
												}
											}
										}
									}
								});
					}

				} else {
					// mContext is the activity captured in onCreateView; no request is attempted
					// without a network.
					Toast.makeText(mContext, "No network available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mButtonClockOut = mView.findViewById(R.id.btnClockOut);
		// Clock-out follows the same location settings and permission rules as clock-in but has no
		// job code branching, since job codes are only sent when clocking in.
		mButtonClockOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommanLibrary.isNetworkAvailable(getContext())) {
					if (mUser.isBlocked) {

						showAlert(requireActivity().getString(R.string.label_block_user_message));
					} else {
						LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
								.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
									@Override
									public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
										try {
											// getResult(ApiException.class) rethrows a failed
											// settings check as ApiException; in that case the
											// stack trace is printed and the user is not clocked
											// out on this tap.
											LocationSettingsResponse response = task.getResult(ApiException.class);
											LocationSettingsStates states = response.getLocationSettingsStates();
											boolean isLocationPresent = states.isLocationPresent();
											boolean isLocationUsable = states.isLocationUsable();
											boolean isAccessFineLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

											if (isLocationPresent&!isLocationUsable) {
												if (isLocationUsable) {
													LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking out but I shouldn't be in this code isLocationTurnedOn= " + isLocationUsable + " isLocationProviderPresentOnDevice= " + isLocationPresent);
													mIsOkayToClockWithoutLocation = true;
													clockOut();
												} else {
													if (mUser.RequireLocationForClockInOut) {
														new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_on_message)
																.setNegativeButton(R.string.button_okay, mCallBack).show();
													} else {
														mIsOkayToClockWithoutLocation = true;
														clockOut();
													}
												}
											} else {
												if(isAccessFineLocationPermissionEnabled){
													clockOut();
												}else{
													if (mUser.RequireLocationForClockInOut) {
														new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_permission_on_message)
																.setNegativeButton(R.string.button_okay, mCallBack).show();
													} else {
														mIsOkayToClockWithoutLocation = true;
														clockOut();
													}
												}
											}
										} catch (ApiException e) {
											e.printStackTrace();
										}
									}
								});


					}
				} else {
					Toast.makeText(mContext, "No network available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Initial button state from the cached clock in state
		if (mUser.isClockedIn) {
			// Mirrors updateDisplay so the buttons are right before the server reply: while
			// clocked in, clock-out is enabled and clock-in disabled.
			mButtonClockOut.setEnabled(true);
			mButtonClockIn.setEnabled(false);
			// When unpaid breaks are allowed the break button takes the clock-in button's place in
			// the layout while clocked in; the two are never visible together.
			if (mUser.AllowRecordingOfUNPaidBreaks) {

				mButtonClockIn.setVisibility(View.GONE);
				btnBreak.setVisibility(View.VISIBLE);
			} else {

				mButtonClockIn.setVisibility(View.VISIBLE);
				btnBreak.setVisibility(View.GONE);
			}
		} else {
			mButtonClockIn.setVisibility(View.VISIBLE);
			btnBreak.setVisibility(View.GONE);

			mButtonClockOut.setEnabled(false);
			mButtonClockIn.setEnabled(true);
		}

		mTableRowClockIn = (TableRow) mView.findViewById(R.id.tableRow_clockIn);
		mTableRowClockOut = (TableRow) mView.findViewById(R.id.tableRow_clockOut);

		mTableRowClockIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing isTempStore makes the editor and any later picker open with the
				// committed job code rather than a pick still waiting for a clock-in.
				isTempStore = false;

				if (!mUser.isBlocked) {
				// Tapping the clock-in row opens the editor with the clock-out layout locked, and
				// the clock-out row locks the clock-in layout; blocked employees cannot open the
				// editor.
				startTimeEditActivity(mCurrentTimeEntryId, mUser.LastClockInTime, mUser.LastClockOutTime, new int[]{R.id.layout_clockOut});
				}

			}
		});

		mTableRowClockOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isTempStore = false;
				if (!mUser.isBlocked) {
				startTimeEditActivity(mCurrentTimeEntryId, mUser.LastClockInTime, mUser.LastClockOutTime, new int[]{R.id.layout_clockIn});
				}
			}
		});

		// Both rows stay hidden until updateDisplay knows whether any clock times exist.
		mTableRowClockIn.setVisibility(View.INVISIBLE);
		mTableRowClockOut.setVisibility(View.INVISIBLE);


		/*
		 Здесь управление кнопкой перерыва
		 */
		btnBreak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommanLibrary.isNetworkAvailable(getContext())) {
					Helper.logInfo("Break Clicked 123456");
					if (getContext() != null) {
						// The break flow uses the same settings and permission rules as clock-in,
						// ending in breakin instead of clockIn.
						LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
								.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
									@Override
									public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
										LocationSettingsResponse response = task.getResult();
										LocationSettingsStates states = response.getLocationSettingsStates();
										boolean isLocationPresent = states.isLocationPresent();
										boolean isLocationUsable = states.isLocationUsable();
										boolean isAccessFineLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;


                                        // Coarse permission is read only for the console output
                                        // below; the decision itself uses fine permission alone.
                                        boolean isCLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                                        System.out.println("As: " + isAccessFineLocationPermissionEnabled);
                                        System.out.println("isLocationEnabled: " + isLocationUsable);
                                        System.out.println("isCLocationPermissionEnabled: " + isCLocationPermissionEnabled);


                                        if (isLocationPresent&!isLocationUsable) {
											if (isLocationUsable) {
												LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationUsable + " isLocationProviderPresentOnDevice= " + isLocationPresent);
												mIsOkayToClockWithoutLocation = true;
												breakin();
											} else {
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													breakin();
												}
											}
										} else {
											if(isAccessFineLocationPermissionEnabled){
												breakin();
											}else{
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_permission_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													breakin();
												}
											}
                                        }
                                    }
								});
					} else {
						// Logged when the fragment is no longer attached at the time of the tap,
						// so no settings client can be created.
						LogMetricsService.LogException("TimeClock_Fragment. btnBreak.setOnClickListener Class: " + "\n" + "getContext is null employeeId = " + mUser.EmployeeID);
					}
				} else {
					Toast.makeText(mContext, "No network available", Toast.LENGTH_SHORT).show();
				}

			}
		});

		return mView;
	}


	/**
	 * Shows message through AlertDlgBuilder on the current activity; used for the blocked-user
	 * message.
	 */
	private void showAlert(String message) {
		AlertDlgBuilder builder = new AlertDlgBuilder();
		builder.ShowAlert(getActivity(), message);
	}

	/**
	 * Image views in the layout that act as toolbar buttons for the notes sheet and the overflow
	 * popup.
	 */
	ImageView menu_notes, menu_timeSheet_overflow;

	/**
	 * Picks the overflow menu by account type: personal mode without a created account, personal
	 * mode with "accountCreated", or any other mode, which uses the individual menu with its home
	 * item hidden.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(getContext(), v);
		popup.setOnMenuItemClickListener(popupListener);
		MenuInflater inflater = popup.getMenuInflater();
		User user = User.getInstance();
		if (user.appMode.equals("personal")) {
			if (!user.UsernameGenerate.equals("accountCreated")) {
				Helper.logInfo(getContext(), "personal, !accountCreated - don't show log options");
				inflater.inflate(R.menu.personal_employee_overflow_options, popup.getMenu());
			} else if (user.UsernameGenerate.equals("accountCreated")) {
				Helper.logInfo(getContext(), "personal accountCreated - don't show log options");
				inflater.inflate(R.menu.personal_employee_account_created_overflow_options, popup.getMenu());
			}
		} else {
			Helper.logInfo(getContext(), "business mode - don't show log options");
			inflater.inflate(R.menu.individual_overflow_options, popup.getMenu());
			popup.getMenu().findItem(R.id.home).setVisible(false);
		}
		popup.show();
	}
    /**
     * Returns true for the items it handles so the popup treats them as consumed, and false for
     * any other item.
     */
    private PopupMenu.OnMenuItemClickListener popupListener = new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            int optionId = item.getItemId();
			if (optionId == R.id.menu_send_feedback) {
				Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
				startActivity(intent);
				return true;
			} else if (optionId == R.id.menu_logout) {
                // Logout clears the "prisanix-Pref" store with a synchronous commit before
                // releasing the User singleton and opening the login screen; finishing the
                // activity removes it from the back stack.
                getActivity()
                        .getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE)
                        .edit()
                        .clear()
                        .commit();
                Helper.setFirstTimeUser(getActivity(), false);
                User.releaseInstance();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                return true;
            } else if (optionId == R.id.timeOff) {
				// Time off opens only when the subscription's enabled features contain "TIME_OFF";
				// a null feature list counts as no access, and in that case the subscription is
				// checked again and an alert is shown.
				List<String> featureList = mUser.subscription_enabledFeatures;
				if (featureList != null && featureList.contains("TIME_OFF")) {
                    Intent intent = new Intent(getActivity(), TimeOffActivity.class);
                    startActivity(intent);
                } else {
                    Const.checkSubscription(getContext());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage("You do not have access to time off because your employer did not purchase this feature.");
                    alertDialog.setCancelable(true);

                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.setTitle("Alert");
                    alert.setIcon(R.drawable.ic_launcher);
                    alert.show();
                }
                return true;
            }
            return false;
        }
    };
	/**
	 * JSON array of the employer's job codes, serialized in UpdateClockInOutState; it is passed
	 * unchanged to the picker and to the time entry editor.
	 */
	private String dataTagList;
	private int dataid;

	/**
	 * Opens the job code picker with the employer's codes and the current selection: the committed
	 * dataTagSele while clocked in, and tempDataTagSele only while a pick is still waiting for a
	 * clock-in. Gson turns a null selection into the string "null".
	 */
	public void getjoblist() {
		Intent intent = new Intent(getActivity(), ListTagCodeActivity.class);
		intent.putExtra("dataTagList", dataTagList);

		if (mUser.isClockedIn) {
			intent.putExtra("selectDataTag", new Gson().toJson(dataTagSele));
		} else {
			if (isTempStore)
				intent.putExtra("selectDataTag", new Gson().toJson(tempDataTagSele));
			else
				intent.putExtra("selectDataTag", new Gson().toJson(dataTagSele));
		}
		// The picker's answer arrives in onActivityResult under REQUEST_CODE, which either updates
		// the open entry or continues the clock-in.
		startActivityForResult(intent, REQUEST_CODE);
	}
	/*
	Spinner shown while the location is being acquired
	 */
	private void showAcquiringLocationDialog() {
		// Callers set mIsAcquiringLocation true right after this call, so the spinner appears on
		// the first miss and later retries skip it; it is also skipped when the fragment is not
		// attached and visible.
		if (!mIsAcquiringLocation) {
			if (isAdded() && isVisible() && getActivity() != null) {
				// Showing is posted to the main looper so the fragment transaction runs after the
				// current callback returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						mSpinnerDialog = SpinnerDialog.newInstance("Acquiring location...");
						mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "acquiring location tag");
						// Executing pending transactions makes the DialogFragment create its
						// dialog now, so getDialog() on the next line returns it and the dismiss
						// listener can be attached.
						requireActivity().getSupportFragmentManager().executePendingTransactions();
						mSpinnerDialog.getDialog().setOnDismissListener(TimeClock_Fragment.this);
					}
				});
			}

		}
	}
	/**
	 * Posted to the same looper as the show, so a dismiss requested right after a show runs after
	 * that show has happened.
	 */
	private void dismissAcquiringLocationDialog() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mSpinnerDialog != null)
					mSpinnerDialog.dismiss();
			}
		});
	}

	/**
	 * OK on either location dialog opens the system location settings screen; nothing is retried,
	 * so the user taps the clock button again afterwards.
	 */
	private DialogInterface.OnClickListener mCallBack = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			requireContext().startActivity(viewIntent);
		}
	};


	/**
	 * Starts a clock-in once a fix is available: checks for a mock location, requests the latest
	 * location and, in the callback, either sends the request or shows the spinner and schedules
	 * another attempt.
	 */
	private void clockIn() {
		Helper.logInfo("Clock In");

		if (getActivity() != null) {
			// mIsClockingInOrOut blocks a second clock-in while a location request is outstanding;
			// that case, and a detached fragment, are only logged.
			if (!mIsClockingInOrOut && isAdded() && isVisible()) {
				EZFusedLocationManager fusedLocationManager
						= EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) requireActivity(), mView.findViewById(R.id.employee_time_clock_tab));
				// Mock locations are checked both before requesting and again in the callback,
				// since the manager's spoof flag can change once a location arrives.
				if(fusedLocationManager.isIsUserSpoofing()){
					Helper.showCustomAlertDialog(getContext(),
							getString(R.string.spoof_message_mock_location_enabled_check_in));
				}else{
					mIsClockingInOrOut = true;
						requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
							@Override
							public void onLocation(EZLocation location) {
								// Stored in the field because attemptTimeClockTask reads the
								// location from mCurrentLocation rather than from a parameter.
								mCurrentLocation = location;

								if (getContext() != null) {
									if (fusedLocationManager.isIsUserSpoofing()) {
										if (mIsAcquiringLocation) {
											mIsAcquiringLocation = false;
											dismissAcquiringLocationDialog();
										}
										Helper.showCustomAlertDialog(getContext(),
												getString(R.string.spoof_message_mock_location_enabled_check_in));
									} else if (mIsOkayToClockWithoutLocation
											|| (mCurrentLocation != null && !mCurrentLocation.isTooOld())) {
										if (mIsAcquiringLocation) {
											mIsAcquiringLocation = false;
											dismissAcquiringLocationDialog();
										}
										// The time zone is set each time because the pattern
										// writes a literal Z; the timestamp is taken here, before
										// the settings round trip, so the request carries the
										// moment the fix was accepted.
										mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
										mCurrentDateAndTimeString = mSimpleDateFormat.format(Calendar.getInstance().getTime());
										if (getContext() != null) {
											// A second settings check refreshes the GPS chip and
											// location flags just before the request is built,
											// since they may have changed since the tap.
											LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
													.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
														@Override
														public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
															try {
																LocationSettingsResponse response = task.getResult(ApiException.class);
																LocationSettingsStates states = response.getLocationSettingsStates();
																mHasGpsChip = states.isGpsPresent();
																mLocationEnabled = states.isLocationUsable();
																mLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
																// attemptTimeClockTask only enqueues the call and
																// returns, so the job code label below is set before
																// the server answers.
																attemptTimeClockTask();
																// Re-selects the primary job code in dataTagSele and
																// the label; with several tags sharing an id, the
																// last match wins.
																if (primaryJobCodeId > 0) {
																	for (int i = 0; i < seledataTagList.size(); i++) {
																		if (seledataTagList.get(i).id.equals(primaryJobCodeId)) {
																			dataTagSele = seledataTagList.get(i);
																			mTextViewJobCode.setText(seledataTagList.get(i).tagName);
																		}
																	}
																}

															} catch (ApiException e) {
																e.printStackTrace();
																LogMetricsService.LogException("TimeClock_Fragment.clockIn() Class: " + "\n" + "APIException message= " + e.getMessage() + " employeeId = " + mUser.EmployeeID);
															} catch (JSONException e) {
																LogMetricsService.LogException("TimeClock_Fragment.clockIn() Class: " + "\n" + "JSONException message= " + e.getMessage() + " employeeId = " + mUser.EmployeeID);
																// onComplete cannot throw a checked exception, so a
																// JSON failure while building the request is logged
																// and rethrown unchecked.
																throw new RuntimeException(e);
															}

														}
													});
										} else {
											LogMetricsService.LogException("TimeClock_Fragment.clockIn() Class: " + "\n" + "getContext1 is null employeeId = " + mUser.EmployeeID);
										}
									} else {
										// No usable fix yet: the spinner appears once, and a retry
										// is queued on clockHandler so onDismiss can cancel it.
										showAcquiringLocationDialog();
										mIsAcquiringLocation = true;
										clockHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												// The guard is cleared before retrying; otherwise
												// clockIn would treat the retry as a double tap and
												// only log it.
												mIsClockingInOrOut = false;
												clockIn();
											}
										}, ACQUIRE_LOCATION_CHECK_DELAY);
									}
								} else {
									LogMetricsService.LogException("TimeClock_Fragment.clockIn() Class: " + "\n" + "getContext2 is null employeeId = " + mUser.EmployeeID);
								}

								// Runs after every branch, so the double-tap guard only covers the
								// wait for the location callback, and permission to clock without
								// location lasts for this one callback.
								mIsClockingInOrOut = false;
								mIsOkayToClockWithoutLocation = false;
							}
						});
					}
				} else {
				LogMetricsService.LogException("TimeClock_Fragment.clockIn() Class: " + "\n" + "prevent double clicking employeeId = " + mUser.EmployeeID);
			}
		} else {
			LogMetricsService.LogException("TimeClock_Fragment.clockIn() Class: " + "\n" + "getActivity is null employeeId = " + mUser.EmployeeID);
		}
		}

	/**
	 * Same location flow as clockIn but ending in attemptBreakTask; it has no double-tap guard of
	 * its own, because attemptBreakTask refuses to start while mbreakTask is set.
	 */
	private void breakin() {
		Helper.logInfo("Break");

		if (isAdded() && isVisible()) {
			EZFusedLocationManager fusedLocationManager
					= EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) requireActivity(), mView.findViewById(R.id.employee_time_clock_tab));
			if (fusedLocationManager.isIsUserSpoofing()) {
				Helper.showCustomAlertDialog(getContext(),
						getString(R.string.spoof_message_mock_location_enabled_check_in));
			} else {

				requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
					@Override
					public void onLocation(EZLocation location) {
						if (getContext() != null) {
                            mCurrentLocation = location;

                            if (fusedLocationManager.isIsUserSpoofing()) {
                                if (mIsAcquiringLocation) {
                                    mIsAcquiringLocation = false;
                                    dismissAcquiringLocationDialog();
                                }
                                Helper.showCustomAlertDialog(getContext(),
                                        getString(R.string.spoof_message_mock_location_enabled_check_in));
                            } else if (mIsOkayToClockWithoutLocation
                                    || (mCurrentLocation != null && !mCurrentLocation.isTooOld())) {
                                if (mIsAcquiringLocation) {
                                    mIsAcquiringLocation = false;
                                    dismissAcquiringLocationDialog();
                                }
                                mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                mCurrentDateAndTimeString = mSimpleDateFormat.format(Calendar.getInstance().getTime());
                                if (getContext() != null) {
                                    LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
                                            .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                                                @Override
                                                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                                                    try {
                                                        LocationSettingsResponse response = task.getResult(ApiException.class);
                                                        LocationSettingsStates states = response.getLocationSettingsStates();
                                                        mHasGpsChip = states.isGpsPresent();
                                                        mLocationEnabled = states.isLocationUsable();
                                                        mLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                                        // Starts BreakTimeTask, which reads
                                                        // mCurrentDateAndTimeString, mCurrentLocation and
                                                        // the GPS flags set just above, so those assignments
                                                        // must come first.
                                                        attemptBreakTask();
                                                        if (primaryJobCodeId > 0) {
                                                            for (int i = 0; i < seledataTagList.size(); i++) {
                                                                if (seledataTagList.get(i).id.equals(primaryJobCodeId)) {
                                                                    dataTagSele = seledataTagList.get(i);
                                                                    mTextViewJobCode.setText(seledataTagList.get(i).tagName);
                                                                }
                                                            }
                                                        }

                                                    } catch (ApiException e) {
                                                        LogMetricsService.LogException("TimeClock_Fragment.breakIn() Class: " + "\n" + "APIException message= " + e.getMessage() + " employeeId = " + mUser.EmployeeID);
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    LogMetricsService.LogException("TimeClock_Fragment.breakkIn() Class: " + "\n" + "getContext is null employeeId = " + mUser.EmployeeID);
                                }
                            } else {
                                showAcquiringLocationDialog();
                                mIsAcquiringLocation = true;
                                // The retry is queued on clockHandler so that dismissing the
                                // spinner cancels it through onDismiss.
                                clockHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        breakin();
                                    }
                                }, ACQUIRE_LOCATION_CHECK_DELAY);
                            }

                            // Permission to proceed without a fix is consumed by this callback
                            // whichever branch ran.
                            mIsOkayToClockWithoutLocation = false;
                        }
					}
				});
			}
		}
		}

	/**
	 * True while a job code picked during clock-out is waiting to be sent with the next clock-in;
	 * a successful response copies tempDataTagSele into dataTagSele and clears it, and a failed
	 * job code update sets it again.
	 */
	private boolean isTempStore;
	/**
	 * Job code returned by the picker; it is sent with a clock-in when the primary code is not
	 * assigned or when there is none, and preferred over dataTagSele by updateJobCode.
	 */
	private DataTag tempDataTagSele;
	/**
	 * Committed job code of the current entry, shown in the label and passed to the picker and the
	 * editor.
	 */
	public DataTag dataTagSele;

	/**
	 * Clock-out flow: the same spoof check and location retry as clockIn, but a retry only runs if
	 * the fragment is still attached and visible when the delay ends.
	 */
	private void clockOut() {
		if (isAdded() && !mIsClockingInOrOut) {
			EZFusedLocationManager fusedLocationManager
					= EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) requireActivity(), mView.findViewById(R.id.employee_time_clock_tab));
			if(fusedLocationManager.isIsUserSpoofing()){
				Helper.showCustomAlertDialog(getContext(),
						getString(R.string.spoof_message_mock_location_enabled_check_in));
			}else{
				mIsClockingInOrOut = true;
				requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
					@Override
					public void onLocation(EZLocation location) {
						mCurrentLocation = location;
						if (fusedLocationManager.isIsUserSpoofing()) {
							if(mIsAcquiringLocation){
								dismissAcquiringLocationDialog();
								mIsAcquiringLocation = false;
							}
							Helper.showCustomAlertDialog(getContext(),
									getString(R.string.spoof_message_mock_location_enabled_check_out));
						} else if (!mIsOkayToClockWithoutLocation
								&& (mCurrentLocation == null || mCurrentLocation.isTooOld())) {
							showAcquiringLocationDialog();
							mIsAcquiringLocation = true;
							clockHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mIsClockingInOrOut = false;
									if (isAdded() && isVisible()) {
										clockOut();
									}
								}
							}, ACQUIRE_LOCATION_CHECK_DELAY);
						} else {
							if (mIsAcquiringLocation) {
								dismissAcquiringLocationDialog();
								mIsAcquiringLocation = false;
							}
							mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
							mCurrentDateAndTimeString = mSimpleDateFormat.format(Calendar.getInstance().getTime());
							if (getActivity() != null) {
								// Uses requireContext because getActivity was checked just above;
								// the settings result refreshes the GPS flags before the request
								// is built.
								SettingsClient client = LocationServices.getSettingsClient(requireContext());
								if (client != null) {
									client.checkLocationSettings(new LocationSettingsRequest.Builder().build())
											.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
												@Override
												public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
													LocationSettingsResponse response = task.getResult();
													LocationSettingsStates states = response.getLocationSettingsStates();
													mHasGpsChip = states.isGpsPresent();
													mLocationEnabled = states.isLocationUsable();
													mLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
													try {
														attemptTimeClockTask();
													} catch (JSONException e) {
														LogMetricsService.LogException("TimeClock_Fragment.clockOut() Class: " + "\n" + "JSONException message= " + e.getMessage() + " employeeId = " + mUser.EmployeeID);
														throw new RuntimeException(e);
													}
												}
											});

								}

							} else {
								LogMetricsService.LogException("TimeClock_Fragment.clockOut() Class: " + "\n" + "getActivity is null employeeId = " + mUser.EmployeeID);
							}
						}

						// Runs on every branch, so the guard only spans the wait for the location
						// callback, as in clockIn.
						mIsClockingInOrOut = false;
						mIsOkayToClockWithoutLocation = false;
					}
				});
			}
		}
	}

	/**
	 * Requests ReviewInfo in the background; the yes button in reviewAlert only launches the
	 * review flow once this has arrived, so a tap before then does nothing.
	 */
	private void initInAppReview() {
		if (getActivity() != null) {
			manager = ReviewManagerFactory.create(getActivity());

			com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(@NonNull com.google.android.play.core.tasks.Task<ReviewInfo> task) {
					if (task.isSuccessful()) {
						reviewInfo = task.getResult();
					} else {
						Toast.makeText(getActivity().getApplicationContext(), "Issue while accessing in app review", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Reads whether a successful review flow was recorded by reviewAlert; defaults to false.
	 */
	private boolean get_gaveRating_flag() {
		boolean rating_given = app_review_preference.getBoolean("userGaveUsRatingFeedback", false);
		return rating_given;
	}

	//этот метод проверяет дату установки приложения и текущую дату, если прошло более 2х недель, будет возвращено значение true
	private boolean num_of_day_installed_more_than_14() {
		boolean is_more_than_specified_days = false;
		Date installed_dateAnternal;
		try {
			// With no stored install date the default is now, so the check is false until 14 days
			// have passed after the stored date; an unparseable stored string makes the Date
			// constructor throw IllegalArgumentException, which also yields false. Example: stored
			// date D gives true once the current time is after D plus 14 days.
			installed_dateAnternal = new Date(app_review_preference.getString("appInstallDate", new Date().toString()));
			Calendar cal = Calendar.getInstance();
			cal.setTime(installed_dateAnternal);
			cal.add(Calendar.DATE, 14);

			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(new Date());

			if (cal.compareTo(cal1) < 0) {
				is_more_than_specified_days = true;
			}
		} catch (IllegalArgumentException e) {
			is_more_than_specified_days = false;
		}

		return is_more_than_specified_days;
	}

	//it returns how many times the app is opened till now
	private int get_app_open_counter() {
		// The counter is read from "appLaunchCounter"; this fragment reads it only and never
		// writes it.
		int app_launch_counter = app_review_preference.getInt("appLaunchCounter", 0);
		return app_launch_counter;
	}

	/**
	 * "no_date" is the sentinel for a prompt that has never been shown.
	 */
	private String getReviewDatePreference() {
		String review_Date = app_review_preference.getString("Review_Date", "no_date");
		return review_Date;
	}

	private void setReviewDatePreference(Date date) {
		SharedPreferences.Editor editor = app_review_preference.edit();
		// Uses the same pattern and default locale as the parse in inAppReview, so a stored date
		// can be read back.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy");
		editor.putString("Review_Date", sdf.format(date));
		editor.commit();
	}

	/*
	 Shows the review prompt after more than 10 launches and 14 days since install,
	 at most once every 4 months
 	*/
	private void inAppReview() throws ParseException {
		// The first prompt stores today and shows at once; after that the stored date plus 4
		// months must be before now. An unparseable stored date counts as now, so no prompt shows
		// that time. Example: a date stored on the 10th of one month allows the next prompt just
		// after the same time on the 10th, four months later.
		if (get_app_open_counter() > 10) {
			if (num_of_day_installed_more_than_14()) {
				String review_Date = getReviewDatePreference();
				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy");
				if (review_Date == null || review_Date.isEmpty() || review_Date.equalsIgnoreCase("no_date")) {
					// The date is saved before the dialog shows, so a later call within 4 months
					// does not prompt again even if the user ignores the dialog.
					setReviewDatePreference(new Date());
					initInAppReview();
					reviewAlert();
					System.out.println("Saving in app review date");
					System.out.println(new Date());
				} else {
					Date date;
					try {
						date = sdf.parse(review_Date);
					} catch (ParseException e) {
						date = new Date();
					}
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.add(Calendar.MONTH, 4);


					Calendar cal1 = Calendar.getInstance();
					cal1.setTime(new Date());


					if (cal.compareTo(cal1) < 0) {
						setReviewDatePreference(new Date());
						//start in app review dialog
						initInAppReview();
						reviewAlert();
					}
				}
			}
		}
	}

	/**
	 * Initiating the Review dialogue
	 */
	private void reviewAlert() {
		// Yes launches the Play review flow, records the rating flag on success and closes the
		// dialog when the flow finishes; No closes it and asks for written feedback instead.
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.review_alertbox);
		Button review = dialog.findViewById(R.id.yes);
		review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reviewInfo != null) {
					System.out.println(200);
					com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);

					flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull com.google.android.play.core.tasks.Task<Void> task) {
							if (task.isSuccessful()) {
								Toast.makeText(getActivity().getApplicationContext(), "Review Successful", Toast.LENGTH_SHORT).show();
								SharedPreferences.Editor editor = app_review_preference.edit();
								editor.putBoolean("userGaveUsRatingFeedback", true);
								editor.commit();
							} else {
								Toast.makeText(getActivity().getApplicationContext(), "Review Unsuccessful", Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					});
				}
			}
		});
		Button not_review = dialog.findViewById(R.id.not);
		not_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackAlert();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Initiating the Feedback dialog
	 */
	private void feedbackAlert() {
		// Ok opens the feedback screen and No just closes the dialog; nothing is stored either
		// way.
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setMessage("Would you mind giving us some feedback?").setPositiveButton("Ok, Sure", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
						startActivity(intent);
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alert.create().show();
	}
	/**
	 * inAppReview declares ParseException, so callers use this wrapper; parse failures of the
	 * stored date are already handled inside.
	 */
	public void ReviewDialog() {
		try {
			inAppReview();
		} catch (ParseException e) {
			System.out.println("Issue in in app review date parsing");
		}
	}
	/**
	 * Opens the time entry editor with the display times, the locked layout ids, the committed job
	 * code and the employer's job codes; request code 0 has no case in onActivityResult, and the
	 * onResume that follows the editor reloads the state.
	 */
	private void startTimeEditActivity(String timeEntryId, String clockIn, String clockOut, int[] nonEditableFieldIds) {
		Intent intent = new Intent(getActivity(), TimeEntryActivity.class);
		intent.putExtra("ClockIn", clockIn);
		intent.putExtra("ClockOut", clockOut);
		intent.putExtra("Action", "Edit");
		intent.putExtra("TimeEntryId", timeEntryId);
		intent.putExtra("NonEditableFieldIds", nonEditableFieldIds);
		intent.putExtra("selectDataTag", new Gson().toJson(dataTagSele));
		intent.putExtra("employee_jobcodelist", dataTagList);
		startActivityForResult(intent, 0);
	}
	private DataTag jobtag;
	/**
	 * onActivityResult, which runs before onResume, sets this false after a picker result so that
	 * the following onResume skips one reload and does not reset isTempStore while the picked job
	 * code is still being used; onResume then sets it back to true.
	 */
	private boolean isCalled = true;

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the override prompt appears only while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPromptForOverrideReceiver, new IntentFilter(INTENT_OVERRIDE));
		if (isCalled) {
			isTempStore = false;
			UpdateClockInOutState();
		} else {
			isCalled = true;
		}
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPromptForOverrideReceiver);

		super.onPause();
	}

	ProgressDialog progressDialog;

	@Override
	public void onDestroy() {
		compositeDisposable.clear();
		if (progressDialog != null && progressDialog.isShowing())
			if (!requireActivity().isFinishing())
				progressDialog.dismiss();
		super.onDestroy();
	}

	CompositeDisposable compositeDisposable = new CompositeDisposable();
	private EmployeeListApi employeeListApi;

	/**
	 * Does nothing when the view is gone or the fragment is not attached and visible; in that case
	 * the callback never runs.
	 */
	private void requestCurrentLocation(EZFusedLocationManager.EZLocationCallback ezLocationCallback) {

		if (mView != null) {
			if (isAdded() && isVisible()) {
				EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) requireActivity(), mView.findViewById(R.id.employee_time_clock_tab))
						.getLatestLocation(requireActivity(), ezLocationCallback);
			}
		}
	}

	/**
	 * Builds the clock payload from the fields that clockIn and clockOut set and enqueues a
	 * Retrofit clockIn or clockOut call, chosen by mUser.isClockedIn at call time; the callbacks
	 * update the User singleton and the display.
	 */
	public void attemptTimeClockTask() throws JSONException {
		Helper.logInfo("Attempt TimeClockTask");

		if (!CommanLibrary.isNetworkAvailable(getContext())) {
			new AlertDlgBuilder().ShowAlert(getActivity(), "Not connected to Internet");
			return;
		} else {

			EZFusedLocationManager fusedLocationManager
					= EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) getActivity(), mView.findViewById(R.id.employee_time_clock_tab));

			// The GPS status string from the location manager is sent with the request as
			// gpsDataStatus.
			mGpsStatus = fusedLocationManager.gpsCheck(getActivity());

			// Only this list carries the job code into ClockInRequest; the JSON built below is a
			// staging area from which the location strings are read back.
			ArrayList<DataTagMap> dataTagMaps = new ArrayList<>();
			TimeZone timeZone = TimeZone.getDefault();
			String timezoneId = timeZone.getID();

			JSONObject json = new JSONObject();
			String currentTime = mCurrentDateAndTimeString;

			// Job code choice for a clock-in. Examples: primary 7 and no tags sends 7; primary 7
			// found among the tags sends 7; primary 7 not among them sends the picked
			// tempDataTagSele; primary 0 with tags and a pick sends the pick; anything else sends
			// no job code.
			if (!mUser.isClockedIn) {
				json.put("clockInIso8601", currentTime);

				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				if (primaryJobCodeId != null) {
					if (primaryJobCodeId > 0 && seledataTagList.isEmpty()) {
						jsonObject.put("dataTagId", primaryJobCodeId);
						dataTagMaps.add(new DataTagMap(primaryJobCodeId));
					} else if (primaryJobCodeId > 0 && seledataTagList.size() > 0) {
						if (primaryinassigned) {
							jsonObject.put("dataTagId", primaryJobCodeId);
							dataTagMaps.add(new DataTagMap(primaryJobCodeId));
						}else{
							jsonObject.put("dataTagId", tempDataTagSele.id);
							dataTagMaps.add(new DataTagMap(tempDataTagSele.id));
						}
					} else if (seledataTagList != null && seledataTagList.size() > 0 && primaryJobCodeId == 0&&tempDataTagSele!=null) {
						jsonObject.put("dataTagId", tempDataTagSele.id);
						dataTagMaps.add(new DataTagMap(tempDataTagSele.id));
					}
					jsonArray.put(jsonObject);
					json.put("dataTagMaps", jsonArray);
				}

			} else {
				json.put("clockOutIso8601", currentTime);
			}

			// Location values are stored as strings; speed, altitude, bearing and accuracy only
			// when the fix has them, so the request gets an empty string for any that are absent.
			if (mCurrentLocation != null) {
				json.put("latitude", String.valueOf(mCurrentLocation.getLatitude()));
				json.put("longitude", String.valueOf(mCurrentLocation.getLongitude()));
				json.put("locTime", String.valueOf(mCurrentLocation.getTime()));
				if (!mUser.isClockedIn) {
					// The accepted fix is kept as the clock-in or clock-out location according to
					// the state before this request.
					mClockInLocation = mCurrentLocation;
					Helper.logInfo("Clock In with location " + Helper.getLocationString(mCurrentLocation));
				} else {
					mClockOutLocation = mCurrentLocation;
					Helper.logInfo("Clock Out with location " + Helper.getLocationString(mCurrentLocation));
				}
				if (mCurrentLocation.hasSpeed()) {
					json.put("speed", String.valueOf(mCurrentLocation.getSpeed()));
				}
				if (mCurrentLocation.hasAltitude()) {
					json.put("altitude", String.valueOf(mCurrentLocation.getAltitude()));
				}
				if (mCurrentLocation.hasBearing()) {
					json.put("bearing", String.valueOf(mCurrentLocation.getBearing()));
				}
				if (mCurrentLocation.hasAccuracy()) {
					json.put("accuracy", String.valueOf(mCurrentLocation.getAccuracy()));
				}
			} else {
				if (!mUser.isClockedIn) {
					Helper.logInfo("Clock In with null location");
				} else {
					Helper.logInfo("Clock Out with null location");
				}
			}
			json.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
			json.put("overrideLocationCheck", String.valueOf(mOverrideLocationCheck));
			json.put("gpsDataStatus", mGpsStatus);
			json.put("locationEnabled", mLocationEnabled);
			json.put("gpsChip", mHasGpsChip);
			String empName = mUser.empName;
			json.put("modifiedBy", mUser.empName);
			json.put("source", ProgramConstants.DEVICE_NAME);
			json.put("employeeId", mUser.EmployeeID);
			json.put("targetTimeZone", timezoneId);
			json.put("notes", "");
			json.put("offLineSync", "false");

			JSONObject header = Constance.addHeader(mUser, mUser.employer.getEmployerID());


			// The spinner is only shown while the activity is alive; both Retrofit callbacks
			// dismiss it.
			if (getActivity() != null && !getActivity().isFinishing()) {

				mSpinnerDialog = SpinnerDialog.newInstance("Connecting to server...");
				mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "some tag");
			}

			// clocking in
			if (!mUser.isClockedIn) {
				// json.has is checked before getString because getString throws for a missing key;
				// an absent value becomes "" in the request.
				Call<ClockInResponse> clockInResponseCall = employeeListApi.clockIn(mUser.AuthToken, String.valueOf(mUser.employer.getEmployerID()),
						new ClockInRequest(currentTime, dataTagMaps,
								json.has("latitude") && json.getString("latitude") != null ? json.getString("latitude") : "",
								json.has("longitude") && json.getString("longitude") != null ? json.getString("longitude") : "",
								json.has("locTime") && json.getString("locTime") != null ? json.getString("locTime") : "",
								json.has("speed") && json.getString("speed") != null ? json.getString("speed") : "",
								json.has("altitude") && json.getString("altitude") != null ? json.getString("altitude") : "",
								json.has("bearing") && json.getString("bearing") != null ? json.getString("bearing") : "",
								json.has("accuracy") && json.getString("accuracy") != null ? json.getString("accuracy") : "",
								EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION,
								mGpsStatus, mUser.empName, ProgramConstants.DEVICE_NAME,
								mUser.EmployeeID, timezoneId, ""));

				clockInResponseCall.enqueue(new Callback<ClockInResponse>() {
					@Override
					public void onResponse(Call<ClockInResponse> call, Response<ClockInResponse> response) {
						// Code and message are reset per response. errorCode is read from the error
						// body only while it is still 0.
						errorCode = 0;
						errorMessage = "";
						// success starts as the HTTP result and is turned false below when a 2xx
						// body does not report "Success", so both kinds of failure share the error
						// handling.
						boolean success = response.isSuccessful();
						if (response.isSuccessful()) {
							ClockInResponse clockInResponse = response.body();
							if (mSpinnerDialog != null) {
								// Posted to the main looper so the dismiss runs after the current
								// callback completes.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										mSpinnerDialog.dismiss();
									}
								});
							}
							// The body's message decides success, compared without case; any other
							// message takes its errorCode and text into the shared error fields.
							if (clockInResponse.getMessage().equalsIgnoreCase("Success")) {
								// At this point isClockedIn still holds the state before the
								// request, so the analytics event names the action just done.
								if (!mUser.isClockedIn) {
									Amplitude.getInstance().logEvent("Clock in");
								} else {
									Amplitude.getInstance().logEvent("Clock out");
								}
								// A pick waiting for this clock-in becomes the committed job code.
								if (isTempStore) {
									dataTagSele = tempDataTagSele;
									isTempStore = false;
								}
								mCurrentTimeEntryId = String.valueOf(clockInResponse.getTimeEntry().getId());
								String clockInTime = clockInResponse.getTimeEntry().getClockInIso8601();
								String clockoutTime = clockInResponse.getTimeEntry().getClockOutIso8601();
								text_note = clockInResponse.getTimeEntry().getNotes();


								mtempClockInUtcIso8601 = clockInTime;
								mtempClockOutUtcIso8601 = clockoutTime;
								Boolean activeClockin = clockInResponse.getTimeEntry().getActiveClockIn();
								activeClockin = Boolean.getBoolean("isActiveClockIn");
								// The entry is now open; the server's ISO times are converted for
								// display and stored as both LastClockIn and LastClockInTime, and
								// likewise for clock-out.
								mUser.isClockedIn = true;
								clockInTime = Helper.convertISO8601toRegularDateTime(clockInTime);
								mUser.LastClockIn = clockInTime;
								mUser.LastClockInTime = clockInTime;
								clockoutTime = Helper.convertISO8601toRegularDateTime(clockoutTime);
								mUser.LastClockOut = clockoutTime;
								mUser.LastClockOutTime = clockoutTime;
								updateDisplay();


							} else {
								errorCode = clockInResponse.getErrorCode();
								errorMessage = clockInResponse.getMessage();
								success = false;

							}
						}

						// Handles both a non-2xx reply and a 2xx reply whose message was not
						// "Success".
						if (!success) {


							if (mSpinnerDialog != null) {
								mSpinnerDialog.dismiss();
							}

							try {


								// The error body is parsed only when no code was taken from a 2xx
								// body, that is when errorCode is still 0 after the reset at the
								// top of the callback.
								if (errorCode == 0) {
									if (response.errorBody() != null) {
										JSONObject jsonObject = new JSONObject(response.errorBody().string());
										errorCode = jsonObject.getInt("errorCode");
										errorMessage = jsonObject.getString("message");
									}
								}
								// Code 1 marks the user clocked in and code 2 clocked out, each
								// showing the server text; 6 broadcasts the override prompt; 99
								// logs and shows the text; 403, 502 and 504 show fixed messages;
								// any other code shows the server text, or a generic message when
								// it is empty.
								switch (errorCode) {
									case 1:
										mUser = User.getInstance();
										mUser.isClockedIn = true;
										Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
										new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										break;
									case 2:
										mUser = User.getInstance();
										mUser.isClockedIn = false;
										Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
										new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										break;
									case 6:
										// This basically tells TimeClock_Fragment to prompt user to override
										Intent overrideIntent = new Intent(INTENT_OVERRIDE);
										overrideIntent.putExtra("message", errorMessage);
										LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(overrideIntent);
										break;
									case 99:
										Helper.logInfo(response.message());
										new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										break;
									case 403:
										new AlertDlgBuilder().ShowAlert(getActivity(), "You are blocked from using Acme Time. Please contact support@acmetime.example to restore your access");
										break;
									case 502:
										new AlertDlgBuilder().ShowAlert(getActivity(), "Acme Time is temporary unavailable. Please try later. If this continues to happen please contact support@acmetime.example");
										break;
									case 504:
										new AlertDlgBuilder().ShowAlert(getActivity(), "The request timed out. This might be due to a weak internet connection. Please try again later or if this continues to happen please contact support@acmetime.example");
										break;
									default:
										Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
										if (errorMessage.isEmpty()) {
											LogMetricsService.LogException("TimeClock_Fragement Something went wrong during clock in or out ErrorCode1 = " + errorCode);
											new AlertDlgBuilder().ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
										} else {
											new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										}
										break;
								}
								// Refresh the state when the server reports an already clocked in/out user
								if ((errorCode == 1) || (errorCode == 2))
									UpdateClockInOutState();
							} catch (JSONException e) {
								e.printStackTrace();
								openErrorAlertDialog();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(Call<ClockInResponse> call, Throwable t) {
						if (mSpinnerDialog != null)
						if (mSpinnerDialog._dialog.isShowing()) {
							mSpinnerDialog.dismiss();

						}
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						LogMetricsService.LogException("TimeClock_Fragment.ClockInResponse " + "\n" + "Throwable Msg = " + t.getMessage() + "\nemployeeId = " + mUser.EmployeeID);
						openErrorAlertDialog();

					}
				});
			} else {

				// Clock-out sends the same location and device fields as clock-in but no job code
				// list.
				Call<ClockInResponse> clockOutResponseCall = employeeListApi.clockOut(mUser.AuthToken, String.valueOf(mUser.employer.getEmployerID()),
						new ClockOutRequest(currentTime,
								json.has("latitude") && json.getString("latitude") != null ? json.getString("latitude") : "",
								json.has("longitude") && json.getString("longitude") != null ? json.getString("longitude") : "",
								json.has("locTime") && json.getString("locTime") != null ? json.getString("locTime") : "",
								json.has("speed") && json.getString("speed") != null ? json.getString("speed") : "",
								json.has("altitude") && json.getString("altitude") != null ? json.getString("altitude") : "",
								json.has("bearing") && json.getString("bearing") != null ? json.getString("bearing") : "",
								json.has("accuracy") && json.getString("accuracy") != null ? json.getString("accuracy") : "",

								EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION,
								mGpsStatus, mUser.empName, ProgramConstants.DEVICE_NAME,
								mUser.EmployeeID, timezoneId, ""));

				clockOutResponseCall.enqueue(new Callback<ClockInResponse>() {
					@Override
					public void onResponse(Call<ClockInResponse> call, Response<ClockInResponse> response) {
						System.out.println("code: " + response.code());
						// errorCode first holds the HTTP status and is then replaced by the body's
						// code, from the 2xx body when its message is not "Success" or from the
						// parsed error body.
						errorCode = response.code();

						if (response.isSuccessful()) {

							ClockInResponse clockOutResponse = response.body();
							if (mSpinnerDialog != null) {
								mSpinnerDialog.dismiss();
							}
							if (clockOutResponse.getMessage().equalsIgnoreCase("Success")) {
								if (!mUser.isClockedIn) {
									Amplitude.getInstance().logEvent("Clock in");
								} else {
									Amplitude.getInstance().logEvent("Clock out");
								}
								if (isTempStore) {
									dataTagSele = tempDataTagSele;
									isTempStore = false;
								}
								mCurrentTimeEntryId = String.valueOf(clockOutResponse.getTimeEntry().getId());
								String clockInTime = clockOutResponse.getTimeEntry().getClockInIso8601();
								String clockoutTime = clockOutResponse.getTimeEntry().getClockOutIso8601();
								text_note = clockOutResponse.getTimeEntry().getNotes();


								mtempClockInUtcIso8601 = clockInTime;
								mtempClockOutUtcIso8601 = clockoutTime;

								Boolean activeClockin = clockOutResponse.getTimeEntry().getActiveClockIn();
								// The entry is now closed; both times come from the response's
								// time entry.
								mUser.isClockedIn = false;
								clockInTime = Helper.convertISO8601toRegularDateTime(clockInTime);
								mUser.LastClockIn = clockInTime;
								mUser.LastClockInTime = clockInTime;
								clockoutTime = Helper.convertISO8601toRegularDateTime(clockoutTime);
								mUser.LastClockOut = clockoutTime;
								mUser.LastClockOutTime = clockoutTime;
								updateDisplay();

							} else {
								// A 2xx reply without "Success" shows the server message and
								// reloads the state from the server.
								errorCode = clockOutResponse.getErrorCode();
								new AlertDlgBuilder().ShowAlert(getActivity(), clockOutResponse.getMessage());
								UpdateClockInOutState();
							}
						} else {
							if (mSpinnerDialog != null)
								mSpinnerDialog.dismiss();
							try {
								// On a non-2xx reply the error body is always parsed here, with
								// the same code handling as clock-in, and the state is reloaded
								// after any code.
								JSONObject jsonObject = new JSONObject(response.errorBody().string());
								errorCode = jsonObject.getInt("errorCode");
								String errorMessage = jsonObject.getString("message");
								System.out.println("Sucess response: " + jsonObject.getInt("errorCode"));
								System.out.println("Sucess response: " + jsonObject.getString("message"));

								switch (errorCode) {
									case 1:
										mUser = User.getInstance();
										mUser.isClockedIn = true;
										Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
										new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										break;
									case 2:
										mUser = User.getInstance();
										mUser.isClockedIn = false;
										Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
										new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										break;
									case 6:
										// This basically tells TimeClock_Fragment to prompt user to override
										Intent overrideIntent = new Intent(INTENT_OVERRIDE);
										overrideIntent.putExtra("message", errorMessage);
										LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(overrideIntent);
										break;
									case 99:
										Helper.logInfo(errorMessage);
										new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										break;
									case 403:
										new AlertDlgBuilder().ShowAlert(getActivity(), "You are blocked from using Acme Time. Please contact support@acmetime.example to restore your access");
										break;
									case 502:
										new AlertDlgBuilder().ShowAlert(getActivity(), "Acme Time is temporary unavailable. Please try later. If this continues to happen please contact support@acmetime.example");
										break;
									case 504:
										new AlertDlgBuilder().ShowAlert(getActivity(), "The request timed out. This might be due to a weak internet connection. Please try again later or if this continues to happen please contact support@acmetime.example");
										break;
									default:
										Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
										if (errorMessage.isEmpty()) {
											LogMetricsService.LogException("TimeClock_Fragement Something went wrong during clock in or out Error Code2 = " + errorCode);
											new AlertDlgBuilder().ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
										} else {
											new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
										}
										break;
								}
								UpdateClockInOutState();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Call<ClockInResponse> call, Throwable t) {
						System.out.println("error  : " + t.getMessage());
						if (mSpinnerDialog != null)
						if (mSpinnerDialog._dialog.isShowing()) {
							mSpinnerDialog.dismiss();

						}
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						LogMetricsService.LogException("TimeClock_Fragment.ClockInResponse2 " + "\n" + "Throwable Msg = " + t.getMessage() + "\nemployeeId = " + mUser.EmployeeID);
				    	openErrorAlertDialog();

					}
				});
			}
		}
	}

	/**
	 * Shows the generic connection error from dialog_message; it is not cancelable, so only OK
	 * closes it, and without a context it only logs.
	 */
	private void openErrorAlertDialog() {
		if (getContext()!=null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(R.string.dialog_message)
					.setCancelable(false)


					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			builder.create().show();
		}else {
			LogMetricsService.LogException("TimeClock_Fragement.openErrorAlertDialog Class: " + "\n" + "Context was null ");
		}
	}


	/**
	 * Starts the unpaid break request unless there is no network or a previous BreakTimeTask is
	 * still running; the GPS status is refreshed before the task reads it.
	 */
	public void attemptBreakTask() //unpaid
	{
		Helper.logInfo("Attempt BreakTask");

		if (!CommanLibrary.isNetworkAvailable(getContext())) {
			new AlertDlgBuilder().ShowAlert(getActivity(), "Not connected to Internet");
			return;
		} else {
			if (mbreakTask != null) {

				return;

			}
			EZFusedLocationManager fusedLocationManager
					= EZFusedLocationManager.getInstance((EZFusedLocationManagerListener) getActivity(), mView.findViewById(R.id.employee_time_clock_tab));

			mGpsStatus = fusedLocationManager.gpsCheck(getActivity());
			mbreakTask = new BreakTimeTask();

			mbreakTask.execute((Void) null);
		}
	}

	/**
	 * Sends the break-in request on a background thread with JSONWebService; its own errorCode and
	 * errorMessage, set in doInBackground and read in onPostExecute, are separate from the
	 * fragment's fields of the same names.
	 */
	public class BreakTimeTask extends AsyncTask<Void, Void, Boolean> {
		String errorMessage = "";
		int errorCode;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shown here is the one onPostExecute and onCancelled dismiss.
			if (isAdded()) {
				mSpinnerDialog = SpinnerDialog.newInstance("Connecting to server...");
				mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "some tag");
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String target = "https://api.acmetime.example/api/v2/timeentry/break-in";
			JSONObject json = null;

			try {
				TimeZone timeZone = TimeZone.getDefault();
				String timezoneId = timeZone.getID();
				json = new JSONObject();

				String currentTime = mCurrentDateAndTimeString;

				json.put("clockInIso8601", currentTime);
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				// Same job code choice as a clock-in, except that with no primary code the
				// committed dataTagSele is sent rather than the pending pick, and an empty
				// dataTagMaps entry is sent when nothing applies.
				if (primaryJobCodeId > 0 && seledataTagList.isEmpty()) {
					jsonObject.put("dataTagId", primaryJobCodeId);
				} else if (primaryJobCodeId > 0 && seledataTagList.size() > 0) {
					if (primaryinassigned) {
						jsonObject.put("dataTagId", primaryJobCodeId);
					}else{
						if(tempDataTagSele!=null)
						    jsonObject.put("dataTagId", tempDataTagSele.id);
					}
				} else if (seledataTagList.size() > 0 && primaryJobCodeId == 0) {
					if(dataTagSele!=null)jsonObject.put("dataTagId", dataTagSele.id);

				}

				jsonArray.put(jsonObject);
				json.put("dataTagMaps", jsonArray);

				if (mCurrentLocation != null) {
					json.put("latitude", String.valueOf(mCurrentLocation.getLatitude()));
					json.put("longitude", String.valueOf(mCurrentLocation.getLongitude()));
					json.put("locTime", String.valueOf(mCurrentLocation.getTime()));
					if (!mUser.isClockedIn) {
						mClockInLocation = mCurrentLocation;
						Helper.logInfo("Clock In with location " + Helper.getLocationString(mCurrentLocation));
					} else {
						mClockOutLocation = mCurrentLocation;
						Helper.logInfo("Clock Out with location " + Helper.getLocationString(mCurrentLocation));
					}
					if (mCurrentLocation.hasSpeed()) {
						json.put("speed", String.valueOf(mCurrentLocation.getSpeed()));
					}
					if (mCurrentLocation.hasAltitude()) {
						json.put("altitude", String.valueOf(mCurrentLocation.getAltitude()));
					}
					if (mCurrentLocation.hasBearing()) {
						json.put("bearing", String.valueOf(mCurrentLocation.getBearing()));
					}
					if (mCurrentLocation.hasAccuracy()) {
						json.put("accuracy", String.valueOf(mCurrentLocation.getAccuracy()));
					}
				} else {
					if (!mUser.isClockedIn) {
						Helper.logInfo("Clock In with null location");
					} else {
						Helper.logInfo("Clock Out with null location");
					}
				}
				json.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
				json.put("overrideLocationCheck", String.valueOf(mOverrideLocationCheck));
				json.put("gpsDataStatus", mGpsStatus);
				json.put("locationEnabled", mLocationEnabled);
				json.put("gpsChip", mHasGpsChip);
				String modifiedBy = mUser.empName;
				json.put("modifiedBy", mUser.empName);
				json.put("source", "ANDROID");
				json.put("employeeId", mUser.EmployeeID);
				json.put("targetTimeZone", timezoneId);
				json.put("notes", "");
				json.put("offLineSync", "false");
				JSONObject header = Constance.addHeader(mUser, mUser.employer.getEmployerID());

				Log.d(TAG, "doInBackground: ====================>>>>><<< " + target);
				Log.d(TAG, "doInBackground: ====================>>>>><<< " + json.toString());
				// The header object from Constance.addHeader is used here, and the reply is cast
				// to a JSONObject before its message is checked.
				Object break_response = JSONWebService.requestWebService(target, header, "POST", json.toString());
				JSONObject jsonResponse = (JSONObject) break_response;
				Helper.logInfo(jsonResponse.toString());
				if (jsonResponse.getString("message").equalsIgnoreCase("Success")) {
					Amplitude.getInstance().logEvent("BREAK");
				} else {
					errorCode = jsonResponse.getInt("errorCode");
					errorMessage = jsonResponse.getString("message");
					return false;
				}

          	} catch (Exception e) {
				try {
					e.printStackTrace();
					LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\n" +
							"CLASS: " + e.getClass().toString() + "\n" +
							"MESSAGE: " + e.getMessage() + "\n" +
							"SERVICE URL: " + target + "\n" +
							"PAYLOAD SENT: " + json.toString() + "\n" +
							"STACK TRACE: " + Arrays.toString(e.getStackTrace()));
					return false;
				} catch (Exception reportError) {
					// Reporting the failure failed as well (e.g. the payload was never built)
					reportError.printStackTrace();
					LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\n" +
							"CLASS: " + reportError.getClass().toString() + "\n" +
							"MESSAGE: " + reportError.getMessage() + "\n" +
							"STACK TRACE: " + Arrays.toString(reportError.getStackTrace()));
					new AlertDlgBuilder().ShowAlert(getActivity(), reportError.getLocalizedMessage());
					return false;
				}
			}

			return true;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				User.getInstance();
				mOverrideLocationCheck = true;

				if (success) {

					if (mSpinnerDialog != null) {
						mSpinnerDialog.dismiss();
					}
					// Records the break start in the "stoptime" preferences: epoch seconds, a
					// seconds counter reset to 0 and the start time with a numeric zone offset,
					// for example "...T14:05:09-0500"; the host activity is then told the clock-in
					// time and break start through gotbreak.
					SharedPreferences sp = getActivity().getSharedPreferences("stoptime", 0);
					SharedPreferences.Editor Ed = sp.edit();
					Long stoptime = System.currentTimeMillis() / 1000;
					Date date = Calendar.getInstance().getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
					Ed.putLong("stoptime", stoptime);
					Ed.putLong("seconds", 0L);
					Ed.putString("breakin_time", sdf.format(date));
					mUser.LastBreakinTime = sdf.format(date);
					Ed.commit();
					Ed.apply();
					((EmployeeMainActivity) getActivity()).gotbreak(mUser.LastClockIn, sdf.format(date));

				} else {
					if (mSpinnerDialog != null) {
						mSpinnerDialog.dismiss();
					}
					// Codes 1 and 2 set the clocked-in state as in clock requests; 4 clears
					// isBreakIn; 6 broadcasts the override prompt; 8 sets isBreakIn and restarts
					// the stored break time from now without notifying the activity; 99 and
					// unknown codes show the server text or a generic message.
					switch (errorCode) {

						case 1:
							// User is already clocked in
							mUser = User.getInstance();
							mUser.isClockedIn = true;
							Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 2:
							// User is already clocked out
							mUser = User.getInstance();
							mUser.isClockedIn = false;
							Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 4:
							mUser = User.getInstance();
							mUser.isBreakIn = false;
							break;

						case 6:// This basically tells TimeClock_Fragment to prompt user to override
							Intent overrideIntent = new Intent(INTENT_OVERRIDE);
							overrideIntent.putExtra("message", errorMessage);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(overrideIntent);
							break;

						case 8:
							// Break is already in progress
							mUser = User.getInstance();
							mUser.isBreakIn = true;

							SharedPreferences sp = getActivity().getSharedPreferences("stoptime", 0);
							SharedPreferences.Editor Ed = sp.edit();
							Long stoptime = System.currentTimeMillis() / 1000;
							Date date = Calendar.getInstance().getTime();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
							Ed.putLong("stoptime", stoptime);
							Ed.putLong("seconds", 0L);
							Ed.putString("breakin_time", sdf.format(date));
							Ed.commit();
							Ed.apply();
							break;
						case 99:
							Helper.logInfo(errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						default:
							Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
							if (errorMessage.isEmpty()) {
								LogMetricsService.LogException("TimeClock_Fragement Something went wrong during clock in or out ErrorCode4= " + errorCode);
								new AlertDlgBuilder().ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
							} else {
								new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							}
							break;
					}
					// Every failed break reloads the state from the server so the buttons match
					// what the server holds.
					UpdateClockInOutState();


				}

				// Clearing the task lets attemptBreakTask start the next break request.
				mbreakTask = null;

				if (mSpinnerDialog != null) {
					mSpinnerDialog.dismiss();


				}

			} catch (Exception e) {


				if (mSpinnerDialog != null) {
					mSpinnerDialog.dismiss();
				}

				LogMetricsService.LogException("FILE: TimeClock_Fragment.onPostExecute2\n" +
						"CLASS: " + e.getClass().toString() + "\n" +
						"MESSAGE: " + e.getMessage() + "\n" +
						"STACK TRACE: " + Arrays.toString(e.getStackTrace()));

			}

		}

		@Override
		protected void onCancelled() {
			mbreakTask = null;
			if (mSpinnerDialog != null) {
				mSpinnerDialog.dismiss();
			}
			mOverrideLocationCheck = true;
		}
	}
	/**
	 * Sent as a string in the overrideLocationCheck field of the payloads; the override dialog and
	 * both break task endings set it to true.
	 */
	private boolean mOverrideLocationCheck = true;
	/**
	 * Shows the server's location message with an override and a cancel button; override sets
	 * mOverrideLocationCheck and both buttons only show a toast, so the request is sent again only
	 * when the user taps the button again.
	 */
	public void promptForOverride(String serverMessage) {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.prompt_override_location_title))
				.setMessage(serverMessage)
				.setNegativeButton(getResources().getString(R.string.button_override),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mOverrideLocationCheck = true;
								Toast.makeText(getActivity().getApplicationContext(), R.string.toast_overriding_msg, Toast.LENGTH_SHORT).show();
							}
						})
				.setPositiveButton(getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(getActivity().getApplicationContext(), R.string.toast_cancel_override_msg, Toast.LENGTH_SHORT).show();
							}
						})
				.show();
	}

	/**
	 * Redraws from the User singleton: time labels only for non-empty values, the clock-in row
	 * while clocked in, both rows after a clock-out, and buttons by state; for a blocked user the
	 * buttons are left as they were.
	 */
	private void updateDisplay() {
		mUser = User.getInstance();
		if (mUser.LastClockIn != null && !mUser.LastClockIn.isEmpty()) {
			mTextViewClockIn.setText(String.format("Clock In:\r\n%s", mUser.LastClockIn));
		}
		if (mUser.LastClockOut != null && !mUser.LastClockOut.isEmpty()) {
			mTextViewClockOut.setText(String.format("Clock Out:\r\n%s", mUser.LastClockOut));
		}

		if (mUser.isClockedIn) {
			mTableRowClockIn.setVisibility(View.VISIBLE);
			mTableRowClockOut.setVisibility(View.INVISIBLE);
			if (!mUser.isBlocked) {
				mButtonClockOut.setEnabled(true);
				mButtonClockIn.setEnabled(false);
				if (mUser.AllowRecordingOfUNPaidBreaks) {
					// While on a break the host activity gets the clock-in and break start times
					// through gotbreak; if either is null the event is logged instead.
					if (mUser.isBreakIn) {
						if (mUser.LastClockIn != null && mUser.LastBreakinTime != null) {
							((EmployeeMainActivity) getActivity()).gotbreak(mUser.LastClockIn, mUser.LastBreakinTime);
						} else {
							LogMetricsService.LogException("TimeClock_Fragment.updateDisplay Class: " + "\n" + "mUser.LastClockIn or mUser.LastBreakinTime  is null employeeId = " + mUser.EmployeeID);
						}
					}
					{
						// This block runs whether or not a break is active, so the break button
						// replaces clock-in whenever breaks are allowed and the user is clocked
						// in.
						mButtonClockIn.setVisibility(View.GONE);
						btnBreak.setVisibility(View.VISIBLE);
					}
				} else {
					mButtonClockIn.setVisibility(View.VISIBLE);
					btnBreak.setVisibility(View.GONE);
				}
			}
		} else {
			// The rows stay hidden when no clock-in time is stored and LastClockOut is the same
			// reference, as when both are still null at startup; == compares references here, not
			// text.
			if (Helper.isNullEmptyOrWhiteSpace(mUser.LastClockIn) && mUser.LastClockIn == mUser.LastClockOut) {
				// Startup with empty values we never had clock in/out
				mTableRowClockIn.setVisibility(View.INVISIBLE);
				mTableRowClockOut.setVisibility(View.INVISIBLE);
			} else {
				// Update existing values
				mTableRowClockIn.setVisibility(View.VISIBLE);
				mTableRowClockOut.setVisibility(View.VISIBLE);
			}
			if (!mUser.isBlocked) {
				mButtonClockOut.setEnabled(false);
				mButtonClockIn.setEnabled(true);
				mButtonClockIn.setVisibility(View.VISIBLE);
				btnBreak.setVisibility(View.GONE);
			}
		}
	}

	private void initAPI() {
		// Builds the API from RetrofitClient's shared instance; every clock request and the
		// employee-details refresh go through this.
		employeeListApi = RetrofitClient.getInstance().create(EmployeeListApi.class);
	}

	/**
	 * 0 means the employee has no primary job code; UpdateClockInOutState overwrites it only with
	 * positive values.
	 */
	private Integer primaryJobCodeId = 0;
	/**
	 * The employer's job codes from the last employee-details response; the whole list is replaced
	 * on each refresh that returns tags.
	 */
	private List<DataTag> seledataTagList =new ArrayList<>();
	/**
	 * Set when the clock-in click finds the primary code among the employer's tags;
	 * attemptTimeClockTask and BreakTimeTask then send the primary code instead of a picked one.
	 */
	boolean primaryinassigned;


    /**
     * Reloads the employee's state from the server: clock state, employer options, permissions,
     * job codes, notes and any active break, then redraws; when there is no network nothing
     * happens.
     */
    public void UpdateClockInOutState() {
        System.out.println("Call here");
		if (CommanLibrary.isNetworkAvailable(getContext())) {
            // Runs only while mPrisaNixAsyncTask is null; the success and error paths set it to
            // null when they finish.
            if (mPrisaNixAsyncTask == null) {


				if (progressDialog == null) {
					progressDialog = new ProgressDialog(requireContext());
				}
				progressDialog.setMessage("Fetching Data. Please wait...");

                if (progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();

                mUser = User.getInstance();

                // User Type preference
                if (mUser.UserType == null) {
                    // A missing user type is defaulted to "employee" and written to
                    // "prisanix-Pref" so later launches read it from the preferences.
                    mUser.UserType = "employee";
                    SharedPreferences sharedPref = getActivity()
							.getSharedPreferences("prisanix-Pref",
                            Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("UserType", mUser.UserType);
					editor.commit();
                }

				// The request runs on an RxJava io thread and the result is handled on the main
				// thread; the subscription is held in compositeDisposable so onDestroy can drop
				// it.
				compositeDisposable.add(employeeListApi.getEmployeeDetails(mUser.AuthToken, String.valueOf(mUser.employer.getEmployerID()), mUser.EmployeeID).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EmployerrDetails>() {
                    @Override
                    public void accept(EmployerrDetails employeeData) {
                        Helper.logInfo(employeeData.toString());

                        // Results that arrive after the fragment has detached are only logged,
                        // since views and the activity are not usable then.
                        if (isAdded()) {
							if (progressDialog != null&&progressDialog.isShowing()) {
								if (!requireActivity().isFinishing()) {
								progressDialog.dismiss();
								}
                            }
                            if (employeeData.getMessage().equalsIgnoreCase("Success")) {
								Log.d(TAG, "onPostExecute: =====>> " + employeeData);
								com.prisanix.common.network.employee.Employee employee;
								employee = employeeData.getEmployee();

								// A primary job code of 0 or less keeps the current value, so
								// primaryJobCodeId never goes back to 0 once set.
								if (employee!=null&&employee.getPrimaryJobCodeId() > 0) {
									primaryJobCodeId = employee.getPrimaryJobCodeId();
								}
								// The employee's name is filled only when the cached name is
								// empty, so a name already held by User is kept.
								if(employee!=null&&mUser.empName.isEmpty()){
									String name=employee.getEmployeeName();
									mUser.empName = name;
								}
                                // The clock state object wins over the latest two-week entry; in
                                // both cases isClockedIn ends up as the entry's active flag, so
                                // the true set first is provisional. With neither present the user
                                // counts as clocked out.
                                if (employeeData.getClockInOutState() != null) {
                                    mUser.isClockedIn = true;
									mCurrentTimeEntryId = String.valueOf(employeeData.getClockInOutState().getId());
									String clockInTime = employeeData.getClockInOutState().getClockInIso8601();
									String clockoutTime = employeeData.getClockInOutState().getClockOutIso8601();
									mtempClockInUtcIso8601 = clockInTime;
									mtempClockOutUtcIso8601 = clockoutTime;
									clockInTime = Helper.convertUtcIso8601BasicToRegularDateTime(clockInTime);
									mUser.LastClockIn = clockInTime;
									mUser.LastClockInTime = clockInTime;
									clockoutTime = Helper.convertUtcIso8601BasicToRegularDateTime(clockoutTime);
									mUser.LastClockOut = clockoutTime;
									mUser.LastClockOutTime = clockoutTime;
									Boolean activeClockin = employeeData.getClockInOutState().isIsActiveClockIn();
									mUser.isClockedIn = activeClockin;
                                } else if (employeeData.getLatestTwoWeeksTimeEntry() != null) {
                                    mUser.isClockedIn = true;
									mCurrentTimeEntryId = String.valueOf(employeeData.getLatestTwoWeeksTimeEntry().getId());
									String clockInTime = employeeData.getLatestTwoWeeksTimeEntry().getClockInIso8601();
									String clockoutTime = employeeData.getLatestTwoWeeksTimeEntry().getClockOutIso8601();
									mtempClockInUtcIso8601 = clockInTime;
									mtempClockOutUtcIso8601 = clockoutTime;
									clockInTime = Helper.convertUtcIso8601BasicToRegularDateTime(clockInTime);
									mUser.LastClockIn = clockInTime;
									mUser.LastClockInTime = clockInTime;
									clockoutTime = Helper.convertUtcIso8601BasicToRegularDateTime(clockoutTime);
									mUser.LastClockOut = clockoutTime;
									mUser.LastClockOutTime = clockoutTime;
									Boolean activeClockin = employeeData.getLatestTwoWeeksTimeEntry().isIsActiveClockIn();
									mUser.isClockedIn = activeClockin;
                                } else {
                                    mUser.isClockedIn = false;
                                }
								// Each option is matched by name and "1" means enabled: editing
								// disabled, location required, coworker schedules visible or
								// unpaid breaks allowed; a failure while reading the list is
								// logged and the remaining options keep their old values.
								if (employeeData.getEmployerOptions() != null) {
									try {
										ArrayList<EmployerOptionsItem> arrayList = (ArrayList<EmployerOptionsItem>) employeeData.getEmployerOptions();
										for (int i = 0; i < arrayList.size(); i++) {
											EmployerOptionsItem option = arrayList.get(i);

											if (option.getOptionName().equals("EMPLOYER_DISABLE_TIME_ENTRY_EDITING")) {
												if (option.getOptionValue().equals("1")) {
													mUser.TimeEntryEditingAllowed = false;
												} else {
													mUser.TimeEntryEditingAllowed = true;
												}
											} else if (option.getOptionName().equals("REQUIRE_LOCATION_FOR_CLOCKINOUT")) {
												mUser.RequireLocationForClockInOut = option.getOptionValue().equals("1");
											} else if (option.getOptionName().equals("ALLOW_EMPLOYEES_TO_SEE_COWORKER_SCHEDULES")) {
												if (option.getOptionValue().equalsIgnoreCase("1")) {
													mUser.SeeCoworkersScheduleAllowed = true;
												} else {
													mUser.SeeCoworkersScheduleAllowed = false;
												}
											} else if (option.getOptionName().equals("ALLOW_RECORDING_OF_UNPAID_BREAKS")) {
												if (option.getOptionValue().equalsIgnoreCase("1")) {
													mUser.AllowRecordingOfUNPaidBreaks = true;
												} else {
													mUser.AllowRecordingOfUNPaidBreaks = false;
												}
											}
										}
									} catch (Exception e) {
										e.getMessage();
										LogMetricsService.LogException("TimeClock_Fragment.UpdateClockInOutState employeeData.getEmployerOptions() " + "\n" + "Msg = " + e.getMessage() + "employeeId = " + mUser.EmployeeID);
									}
								}
								// Reset on each refresh, then set when either
								// DISALLOW_EMPLOYEE_TIMEENTRY or
								// DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY is among the permissions,
								// which blocks the clock and break actions.
								mUser.isBlocked = false;
								if (employeeData.getEmployeePermissions() != null) {
									ArrayList<EmployeeOption> permission = (ArrayList<EmployeeOption>) employeeData.getEmployeePermissions();
									Gson gson = new Gson();
									for (int i = 0; i < permission.size(); i++) {
										EmployeeOption option = permission.get(i);
										if (option.permissionId.equals("DISALLOW_EMPLOYEE_TIMEENTRY") || option.permissionId.equals("DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY")) {
											mUser.isBlocked = true;
										}
									}
								}

								try {
									if (employeeData.getDataTags() != null) {
										Log.d(TAG, "onPostExecute: ==========================<><><><> " + employeeData.getDataTags());

										// The tags are serialized to a JSON string for the picker
										// and editor; an empty array hides the job code row,
										// otherwise the row is shown, the activity receives the
										// tags and the primary code is selected in the label.
										String json = new Gson().toJson(employeeData.getDataTags(), new TypeToken<ArrayList<DataTag>>() {
										}.getType());

										dataTagList = json;
										if (dataTagList != null) {
											if (dataTagList.isEmpty() || dataTagList.equalsIgnoreCase("[]")) {
												lljobcode.setVisibility(View.GONE);

											} else {
												lljobcode.setVisibility(View.VISIBLE);
												if (dataTagList != null) {
												((EmployeeMainActivity) requireActivity()).setDataTag(dataTagList);
												}
												List<DataTag> dataTags = employeeData.getDataTags();
												seledataTagList = dataTags;
												if (primaryJobCodeId > 0) {
												for (int i = 0; i < seledataTagList.size(); i++) {
														if (seledataTagList.get(i).id.equals(primaryJobCodeId)) {
														dataTagSele = seledataTagList.get(i);
														mTextViewJobCode.setText(seledataTagList.get(i).tagName);
														}
													}
												}
											}
									}
								} else {
										lljobcode.setVisibility(View.GONE);
								}
								}catch (NullPointerException e) {
									lljobcode.setVisibility(View.GONE);
								}
                                // Runs after the primary code selection, so the first assigned job
                                // of the latest entry, or the pick prompt, overrides the label set
                                // above; the entry's notes become the notes sheet's text.
                                if (employeeData.getLatestTwoWeeksTimeEntry() != null) {
									LatestTwoWeeksTimeEntry latest = employeeData.getLatestTwoWeeksTimeEntry();


												List<AssignedJobsItem> item = latest.getAssignedJobs();
											if (item.size() > 0) {
												AssignedJobsItem tagcod = item.get(0);
												mTextViewJobCode.setText(tagcod.getTagName());
											} else {
												mTextViewJobCode.setText("Tap to pick a job code");
                                            }
									text_note = latest.getNotes();
										}

                                // An active break sets isBreakIn and stores the break's clock-in
                                // string as LastBreakinTime for updateDisplay to pass on.
                                if (employeeData.getActiveBreak() != null) {
                                    mUser.isBreakIn = true;
									String clockInTime = employeeData.getActiveBreak().getClockInIso8601();
									Helper.convertUtcIso8601BasicToRegularDateTime(clockInTime);
									mUser.LastBreakinTime = clockInTime;
                                } else {
                                    mUser.isBreakIn = false;
                                }

                                // Called after all singleton fields are written, because
                                // updateDisplay reads them to choose rows and buttons.
                                updateDisplay();

                                mPrisaNixAsyncTask = null;
                            } else {
                                Helper.logInfo("Something went wrong: " + employeeData.toString());
                                mPrisaNixAsyncTask = null;

                                if (progressDialog != null && progressDialog.isShowing()) {
									if (!requireActivity().isFinishing()) {
										progressDialog.dismiss();
									}
                                }
                            }
                        } else {
                            LogMetricsService.LogException("TimeClock_Fragment.UpdateClockInOutState " + "Class: " + "\n" + "is noAdded employeeId = " + mUser.EmployeeID);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

						String errorMessageEXCE = throwable.getMessage();
						System.out.println("Error8: "+throwable.getMessage());
						System.out.println("mSpinnerDialog: "+progressDialog);


                        if (isAdded()) {
								if (mSpinnerDialog != null) {
									if (mSpinnerDialog.isVisible()) {
									    mSpinnerDialog.DismissDialog();
								     }
							    }
							    if (progressDialog != null&&progressDialog.isShowing()) {
										progressDialog.dismiss();
                            }

                        if (throwable.getMessage().contains(Integer.toString(401)) || throwable.getMessage().contains("404")) {
								LogMetricsService.LogException("TimeClock_Fragment.Unauthorized Msg: " + "\n" + "employeeId = " + mUser.EmployeeID);
							new AlertDlgBuilder().showUnauthorizedSyncAlert(requireContext(), new AlertDlgBuilder.AlertDialogCallback() {
                                @Override
                                public void onPositiveButtonClick() {
									requireActivity()
                                            .getSharedPreferences("prisanix-Pref",
											Context.MODE_PRIVATE)
                                            .edit()
                                            .clear()
                                            .apply();

                                    User.releaseInstance();

									Intent intent = new Intent(requireActivity(), LoginActivity.class);
                                    startActivity(intent);
									requireActivity().finish();
                                }
                            });

                        } else {

							LogMetricsService.LogException("TimeClock_Fragment.getEmployeeDetail " + "\n" + "Throwable Msg = " + errorMessageEXCE + "\nemployeeId = " + mUser.EmployeeID);
                        }
                    }
                    }
                }));
            } else {
                Toast.makeText(mContext, "No internet available", Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Error code and message shared by the clock-in and clock-out callbacks; clock-in resets both
	 * at the start of each response.
	 */
	private int errorCode = 0;
	private String errorMessage = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case REQUEST_CODE:
				// Makes the onResume that follows this result skip its reload, which would
				// otherwise reset isTempStore while the picked code is being used.
				isCalled = false;
				if (resultCode == Activity.RESULT_OK&&data!=null) {
					// The picker returns the chosen tag as JSON under "seleDataTag", which is
					// decoded with Gson.
					DataTag dataTag = new Gson().fromJson(data.getExtras().getString("seleDataTag"), DataTag.class);
					tempDataTagSele = dataTag;
					dataTagSele = dataTag;
					mTextViewJobCode.setText(dataTag.tagName);
					if (mUser.isClockedIn) {
						// null notes means the notes key is left out of the PUT body, because
						// org.json's put removes the key when the value is null.
						updateJobCode(null);
					} else {
						isTempStore = true;
						Helper.logInfo("Clock In Clicked");

						LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
								.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
									@Override
									public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
										LocationSettingsResponse response = task.getResult();
										LocationSettingsStates states = response.getLocationSettingsStates();
										boolean isLocationPresent = states.isLocationPresent();
										boolean isLocationUsable = states.isLocationUsable();

										boolean isAccessFineLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

										boolean isCLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

										if (isLocationPresent&!isLocationUsable) {
											if (isLocationUsable) {
												LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationUsable + " isLocationProviderPresentOnDevice= " + isLocationPresent);
												mIsOkayToClockWithoutLocation = true;
												clockIn();
											} else {
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext())
															.setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													clockIn();
												}
											}
										} else {
											if(isAccessFineLocationPermissionEnabled){
												clockIn();
											}else{
												if (mUser.RequireLocationForClockInOut) {
													new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.ez_clocker_alert).setMessage(R.string.Employer_require_location_permission_on_message)
															.setNegativeButton(R.string.button_okay, mCallBack).show();
												} else {
													mIsOkayToClockWithoutLocation = true;
													clockIn();
												}
											}
                                        }
                                    }
								});

					}
				}
				break;

		}
	}

	/**
	 * Sends a PUT for the current time entry with its stored ISO times, the notes given and the
	 * job code, preferring the pending tempDataTagSele over dataTagSele; only one update runs at a
	 * time.
	 */
	public void updateJobCode(String notes) {
		TimeZone timeZone = TimeZone.getDefault();
		if (mPrisaNixAsyncTaskThree == null) {
			this.mUser = User.getInstance();
			JSONObject jsonHeaders = new JSONObject();

			try {
				jsonHeaders.put("x-prisanix-authtoken", this.mUser.AuthToken);
				jsonHeaders.put("x-prisanix-employerid", String.valueOf(this.mUser.employer.getEmployerID()));
				jsonHeaders.put("accept", "application/json");

				// mCurrentTimeEntryId must already be set by a clock response or the employee
				// details, since it forms the end of the URL.
				String jobUrl = "https://api.acmetime.example/api/v2/timeentry/" + mCurrentTimeEntryId;
				JSONObject datagJsonObject = new JSONObject();
				try {
					String modifiedBy = mUser.empName;
					datagJsonObject.put("modifiedBy", mUser.empName);
					datagJsonObject.put("source", "ANDROID");
					datagJsonObject.put("employeeId", mUser.EmployeeID);
					datagJsonObject.put("targetTimeZone", timeZone.getID());
					datagJsonObject.put("notes", notes);
					datagJsonObject.put("clockInIso8601", mtempClockInUtcIso8601);
					datagJsonObject.put("clockOutIso8601", mtempClockOutUtcIso8601);

					JSONArray jsonArray = new JSONArray();
					// The job code list stays empty unless dataTagSele and its id are set, even
					// when a pending pick exists.
					if (dataTagSele != null) {
						if (dataTagSele.id != null) {
							if (tempDataTagSele != null && tempDataTagSele.id != null) {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("dataTagId", tempDataTagSele.id);
								jsonArray.put(jsonObject);
							} else {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("dataTagId", dataTagSele.id);
								jsonArray.put(jsonObject);
							}
						}
					}

					datagJsonObject.put("dataTagMaps", jsonArray);


				} catch (JSONException e) {
					e.printStackTrace();

				}

				mPrisaNixAsyncTaskThree = new PrisaNixAsyncTask(getActivity());
				mPrisaNixAsyncTaskThree.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
					@Override
					public void onPostExecute(@NonNull String result) throws JSONException {
						super.onPostExecute(result);
						Helper.logInfo(result);
						if (!Helper.isNullEmptyOrWhiteSpace(result)) {
							try {
								JSONObject json = new JSONObject(result);
								String message = json.getString("message");
								// On "Success" the pending pick becomes the committed code and the
								// entry's notes come from the response's timeEntry.
								if (message.equalsIgnoreCase("Success")) {
									dataTagSele = tempDataTagSele;
									isTempStore = false;
									if (json.getJSONObject("timeEntry") != null)
									    text_note = json.getJSONObject("timeEntry").getString("notes");
								}
							} catch (JSONException e) {
								LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
								e.printStackTrace();
								// A reply that cannot be parsed keeps the pick pending, so the
								// next clock-in or update can still send it.
								isTempStore = true;
							}
						}
						// Clearing the task lets the next updateJobCode call run.
						mPrisaNixAsyncTaskThree = null;
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						// A cancelled update also keeps the pick pending and shows a toast.
						isTempStore = true;
						Toast.makeText(getActivity(), "For Update fails", Toast.LENGTH_SHORT).show();
						mPrisaNixAsyncTaskThree = null;
					}
				});
				Log.d("TimeClock_Fragment", "updateJobCode: =========================>>><<<<" + jobUrl);
				Log.d("TimeClock_Fragment", "updateJobCode: =========================>>><<<<" + datagJsonObject.toString());
				// The task receives the URL, headers as a JSON string, the method and the body, in
				// that order.
				mPrisaNixAsyncTaskThree.execute(jobUrl, jsonHeaders.toString(), "PUT", datagJsonObject.toString());
			} catch (JSONException e) {
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
				isTempStore = true;
			}

		}
	}
}
