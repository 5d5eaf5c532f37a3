/*
 * Runs a tablet time-clock screen for one employee. It loads the employee, the job codes, the
 * employer options and the latest clock state from the server, shows a live clock, and lets the
 * user clock in, clock out, start or end an unpaid break, pick a job and edit the notes of the
 * current time entry. Each action button first checks location settings and permission against the
 * employer's location rule, then gets a location fix and sends a request: Retrofit callbacks for
 * clock in and out, AsyncTasks for breaks, and a PUT for notes and job changes. Shared fields pass
 * data between these steps, and the server's answers decide which buttons are visible. The break
 * counter is saved in the "stoptime" preferences file so it survives pauses and view recreation.
 */
package com.prisanix.common;

import android.Manifest;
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.prisanix.common.TimezoneClass.AssignedJob;
import com.prisanix.common.TimezoneClass.ClockInOutState;
import com.prisanix.common.TimezoneClass.DataTag_;
import com.prisanix.common.TimezoneClass.Timezone;
import com.prisanix.common.retrofit.Apiclient;
import com.prisanix.common.retrofit.Apiinterface;
import com.prisanix.common.retrofit.clockin.Clockin;
import com.prisanix.common.retrofit.clockout.Clockout;
import com.prisanix.location.EZFusedLocationManager;
import com.prisanix.location.EZFusedLocationManagerListener;
import com.prisanix.location.EZLocation;
import com.prisanix.location.EZLocationConfig;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is also the dismiss listener of the "acquiring location" spinner, so closing that
 * spinner cancels pending location retries in onDismiss.
 */
public class ClockinoutFragment extends Fragment implements DialogInterface.OnDismissListener {

	/**
	 * Request code passed with the fine-location permission request in onCreateView.
	 */
	private static final int REQUEST_LOCATION = 1;
	/**
	 * Delay in milliseconds between retries of breakin or breakOut while no location fix is
	 * available.
	 */
	private int ACQUIRE_LOCATION_CHECK_DELAY = 2000;
	private static final String TAG = "ClockinOutFragment";
	TextView employee_name, employeename, counttime, time, clockedintext, clockedouttext, lastclockin, lastclockout, day_date, breaktext;
	Button clockin, clockout, signout, btnBreak, end_btnBreak;
	private SimpleDateFormat dateFormat;
	private String date;
	/**
	 * time1 holds the local clock text shown each second. time8601 is the current UTC instant in
	 * ISO form, refreshed each second by newtimer; clockintask and clockouttask send it, and it is
	 * shown as the last clock in or out.
	 */
	String time1, time8601;
	private Calendar calendar;
	/**
	 * Holds the most recent spinner, whether it is the acquiring-location spinner or the
	 * "Connecting to server" spinner of a break task; creating a new one replaces the reference.
	 */
	private SpinnerDialog mSpinnerDialog;
	/**
	 * Non-null while a break request is running. attemptBreakTask and attemptTimeBreakTask return
	 * early while theirs is set, and each task clears it in onPostExecute or onCancelled.
	 */
	private BreakTimeTask mbreakTask;
	BreakOutTask breakOutTask;
	User user;
	/**
	 * Notes of the current time entry. They are refreshed from each clock, load and update
	 * response and prefilled into the notes dialog.
	 */
	String txt_notes;
	/**
	 * Job codes the server lists for the employee, replaced by each successful jobcode load. The
	 * list is public and static, so every instance and other classes share it.
	 */
	public static List<DataTag_> datattag = new ArrayList<>(); //assigjobcode
	List<AssignedJob> assignjob = new ArrayList<>();
	/**
	 * Employee display name from the server, sent as modifiedBy in clock and update requests.
	 */
	String Employee;
	/**
	 * Location values copied from the last fix by clockinapi and clockoutapi. When a fix is null
	 * they keep their earlier values.
	 */
	String latitude, longitude, gpsstatus, accuracy, altitude;
	int speed, employeeId, bearing, loctime;
	/**
	 * Job currently tied to the time entry. updateJobCode sends its id unless tempDataTagSele is
	 * set, and several paths change its id in place with setId.
	 */
	public static DataTag_ dataTag = new DataTag_();
	View view, view1;
	LinearLayout joblinear, duration_layout;
	CountDownTimer timer;
	JoblistAdapter adapter;
	/**
	 * Job-selection dialog. It is public and static so that code outside this class can reach the
	 * open dialog.
	 */
	public static Dialog dialog1;
	ImageView ic_notes;
	private Handler clockHandler = new Handler();
	public static TextView pick_job_code;
	/**
	 * Employee's primary job id from the server, with 0 meaning none. Together with the size of
	 * datattag it chooses the branch in clockIn, clockintask and BreakTimeTask.
	 */
	int primaryjobcode = 0;
	public static String jobtitle;
	public static boolean selecting = false;
	boolean isClickable = false;
	/**
	 * Whether the server reports an open clock-in; jobcode uses it to choose between the
	 * clocked-in and clocked-out layouts.
	 */
	boolean isActiveClockin;
	private FusedLocationProviderClient client;
	/**
	 * Shared UTC formatter for the break flows. breakin and breakOut set its time zone to UTC just
	 * before each format call.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	/**
	 * Timestamp stamped by breakin or breakOut just before their task starts; the break tasks send
	 * it as the clock-in or clock-out time.
	 */
	private String mCurrentDateAndTimeString;
	/**
	 * Clock-in and clock-out instants of the current entry, sent back unchanged by updateJobCode.
	 * An empty clock-out stands for an entry that is still open.
	 */
	private String mtempClockInUtcIso8601;
	private String mtempClockOutUtcIso8601;
	/**
	 * Server id of the current time entry, placed in the path of the updateJobCode PUT.
	 */
	private String mCurrentTimeEntryId;
	/**
	 * Snapshot of the location settings, taken by breakin and breakOut, that the break tasks send
	 * as locationEnabled, gpsChip and gpsDataStatus.
	 */
	private boolean mLocationEnabled;
	private String mGpsStatus = "DISABLED";
	private boolean mLocationPermissionEnabled;
	private boolean mHasGpsChip;
	/**
	 * True while the acquiring-location spinner is up and a retry is pending.
	 * showAcquiringLocationDialog skips creating a second spinner while it is true, and onDismiss
	 * uses it to tell a user dismissal apart.
	 */
	private boolean mIsAcquiringLocation;
	android.location.Location mlocation;
	/**
	 * Job the user picked in the selection dialog. It is static and read by clockintask,
	 * updateJobCode and BreakTimeTask, and when non-null it takes priority over dataTag in
	 * updateJobCode.
	 */
	public static DataTag_ tempDataTagSele;
	private List<DataTag_> seledataTagList = new ArrayList<>();
	private PrisaNixAsyncTask mPrisaNixAsyncTaskThree;
	private PrisaNixAsyncTask mPrisaNixAsyncTask;
	private String dataTagList;
	/**
	 * True once the primary job has been found among datattag, set by jobcode or clockIn. It makes
	 * clockintask and BreakTimeTask send primaryjobcode instead of tempDataTagSele.
	 */
	boolean primaryinassigne = false;
	/**
	 * Text shown by showAlert; it is set just before each call.
	 */
	private String mErrorMessage = "";
	/**
	 * Sent as a string in both break requests. It is set back to true after every break task and
	 * when the user chooses override.
	 */
	private Boolean mOverrideLocationCheck = true;
	/**
	 * Receives the local "override" broadcast that error handlers send for service code 6, and
	 * shows the override prompt with the server's message. clockinapi and clockoutapi register it,
	 * and onDestroyView unregisters it.
	 */
	private BroadcastReceiver mPromptForOverrideReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String alertMessageId = intent.getStringExtra("message");
			promptForOverride(alertMessageId);
		}
	};

	ProgressDialog progressDialog;
	/**
	 * Set by the break button handlers when the employer does not require location and location is
	 * unusable or not permitted. It lets breakin or breakOut go ahead with a null fix, and is
	 * reset after each location callback.
	 */
	private Boolean mIsOkayToClockWithoutLocation = false;

	/**
	 * Inflates the layout, binds the views, starts the server load, restores the break counter,
	 * starts the one-second clock and wires every button.
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_clockinout, container, false);
		user = User.getInstance();

		// Permission is requested each time the view is created. Each button handler checks the
		// result again later with checkSelfPermission.
		ActivityCompat.requestPermissions(this.requireActivity(),
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				REQUEST_LOCATION);
		employee_name = view.findViewById(R.id.employee_name);
		employeename = view.findViewById(R.id.employeename);
		clockin = view.findViewById(R.id.clockin);
		clockout = view.findViewById(R.id.clockout);
		lastclockin = view.findViewById(R.id.lastclockin);
		lastclockout = view.findViewById(R.id.lastclockout);
		signout = view.findViewById(R.id.signout);
		day_date = view.findViewById(R.id.day_date);
		time = view.findViewById(R.id.time);
		clockedintext = view.findViewById(R.id.clockedintext);
		clockedouttext = view.findViewById(R.id.clockedouttext);
		joblinear = view.findViewById(R.id.joblinear);
		pick_job_code = view.findViewById(R.id.pick_job_code);
		ic_notes = view.findViewById(R.id.ic_notes);
		view1 = view.findViewById(R.id.view1);
		btnBreak = view.findViewById(R.id.btnBreak);
		end_btnBreak = view.findViewById(R.id.end_btnBreak);
		breaktext = view.findViewById(R.id.breaktext);
		duration_layout = view.findViewById(R.id.duration_layout);
		counttime = view.findViewById(R.id.counttime);

		// The progress dialog is shown only when the fragment is already resumed. The jobcode
		// callback dismisses it in every outcome.
		progressDialog = new ProgressDialog(requireContext());
		progressDialog.setMessage("Fetching data Please wait..");
		if (isResumed())
			progressDialog.show();
		// jobcode is asynchronous and its callback writes into the views bound above, so it must
		// be started after all the findViewById calls.
		jobcode();

		calendar = Calendar.getInstance();
		// Restores the break counter that onPause saved, with seconds holding the elapsed count
		// and stoptime the save moment in epoch seconds.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE);
		seconds = sharedPreferences.getLong("seconds", 0);
		stoptimestamp = sharedPreferences.getLong("stoptime", 0);

		// With a saved stop time, the break counter resumes from the saved count plus the whole
		// seconds since the saved stop time. For example, a saved 120 and a stop time 600 seconds
		// ago give 720, shown as 00:12:00. Without a saved stop time the counter restarts at zero.
		if (stoptimestamp > 0) {
			Date currentTime = new Date();

			// The saved stop time is in whole seconds, so it is multiplied by 1000 before it is
			// subtracted from the current epoch milliseconds.
			Long differennce = currentTime.getTime() - stoptimestamp * 1000;
			Long timeDifference = TimeUnit.MILLISECONDS.toSeconds(differennce);

			seconds += timeDifference;
		} else {
			seconds = 0;
		}

		// Opens a notes editor prefilled with txt_notes. Save stores the text, shows progress and
		// calls updateJobCode, which PUTs the whole current entry with the new notes; the progress
		// dialog is closed by that request's callback.
		ic_notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.notes_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				final EditText notes = dialog.findViewById(R.id.notes);
				final TextView save = dialog.findViewById(R.id.save);
				final TextView cancel = dialog.findViewById(R.id.cancel);
				if (txt_notes != null) {
					notes.setText(txt_notes);
				}
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						txt_notes = notes.getText().toString();
						progressDialog.setMessage("Updating,please wait...");
						progressDialog.show();
						updateJobCode(txt_notes);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		pick_job_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The job picker opens only while clock-out is visible, which means the user is
				// clocked in, and only when job codes exist. Clocked out, it shows an error dialog
				// instead; clocked in with no job codes, a tap does nothing.
				if (clockout.getVisibility() == View.VISIBLE) {
					if (datattag.size() > 0) {
						if (getActivity() != null) {
							dialog1 = new Dialog(getActivity());
							dialog1.setContentView(R.layout.select_job_dialoge);
							dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							TextView cancel = dialog1.findViewById(R.id.cancel);
							EditText search = dialog1.findViewById(R.id.search);
							RecyclerView jobrecycler = dialog1.findViewById(R.id.jobrecycler);
							search.addTextChangedListener(new TextWatcher() {
								@Override
								public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
								}

								@Override
								public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
									// Each keystroke filters the adapter by the typed text and
									// then refreshes the list.
									adapter.getFilter().filter(charSequence);
									adapter.notifyDataSetChanged();
								}

								@Override
								public void afterTextChanged(Editable editable) {
								}
							});
							LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
							// A fresh adapter over the current datattag is built each time the
							// dialog opens, so a reload by jobcode shows up the next time it
							// opens.
							adapter = new JoblistAdapter(ClockinoutFragment.this, datattag, primaryjobcode, progressDialog, user);
							jobrecycler.setLayoutManager(layoutManager);
							jobrecycler.setAdapter(adapter);
							jobrecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
							cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog1.dismiss();
								}
							});
							dialog1.show();
						}
					}
				} else {
					final Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.error_job_dialoge);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					final TextView ok = dialog.findViewById(R.id.okjob);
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

		// The pattern gives the full weekday name, the short month and a two-digit day, using the
		// device's default locale.
		dateFormat = new SimpleDateFormat("EEEE, MMM dd");
		date = dateFormat.format(calendar.getTime());
		day_date.setText(date);

		// Used as a one-second ticker rather than a countdown: 1,000,000,000 ms is about 11.6
		// days, so onFinish is never reached in practice. onDestroyView cancels it.
		newtimer = new CountDownTimer(1000000000, 1000) {
			public void onTick(long millisUntilFinished) {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss a");
				df.setTimeZone(TimeZone.getDefault());
				time1 = df.format(c.getTime());
				time.setText(time1);

				// A new UTC formatter is built on each tick. For example, a local time of 14:05:30
				// at UTC+2 gives a time8601 of 12:05:30 with a trailing Z.
				SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				time8601 = sourceFormat.format(Calendar.getInstance().getTime());

			}

			public void onFinish() {
			}
		}.start();

		signout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sign-out only finishes the host activity; this fragment makes no server call for
				// it.
				getActivity().finish();
			}
		});
		clockin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Location settings are checked again on every tap, because the result is only
				// known asynchronously and may have changed since the view was created.
				Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build());
				task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
					@Override
					public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
						LocationSettingsResponse response = task.getResult();
						LocationSettingsStates states = response.getLocationSettingsStates();
						boolean isLocationProviderPresentOnDevice = states.isLocationPresent();
						boolean isLocationTurnedOn = states.isLocationUsable();
						boolean isAppGrantedPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						// Decision: when no location provider exists or location is usable, the
						// only remaining gate is permission. Without permission, clock-in is
						// blocked only when the employer requires location. When a provider exists
						// but location is off, the same employer rule decides.
						if (!isLocationProviderPresentOnDevice || isLocationTurnedOn) {
							if (isAppGrantedPermission) {
								clockIn();

							} else {
								if (user.RequireLocationForClockInOut) {
									new AlertDialog.Builder(getContext())
											.setIcon(R.drawable.ic_launcher)
											.setTitle(R.string.ez_clocker_alert)
											.setMessage(R.string.Employer_require_location_permission_on_message)
											.setNegativeButton(R.string.button_okay, null)
											.show();
								}
								else
								{
									clockIn();
								}
							}
						} else {
							if (!isLocationTurnedOn) {
								if (user.RequireLocationForClockInOut) {
									new AlertDialog.Builder(getContext())
											.setIcon(R.drawable.ic_launcher)
											.setTitle(R.string.ez_clocker_alert)
											.setMessage(R.string.Employer_require_location_on_message)
											.setNegativeButton(R.string.button_okay, null)
											.show();
								} else {
									clockIn();
								}
							} else {
								LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationTurnedOn + " isLocationProviderPresentOnDevice= " + isLocationProviderPresentOnDevice);
								clockIn();
							}

						}
					}
				});
			}
		});

		clockout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same gating as the clock-in button, but it ends in clockoutapi, which does
				// nothing unless user.isClockedIn is true.
				Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build());
				task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
					@Override
					public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
						LocationSettingsResponse response = task.getResult();
						LocationSettingsStates states = response.getLocationSettingsStates();
						boolean isLocationProviderPresentOnDevice = states.isLocationPresent();
						boolean isLocationTurnedOn = states.isLocationUsable();
						boolean isAppGrantedPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						if (!isLocationProviderPresentOnDevice || isLocationTurnedOn) {
							if (isAppGrantedPermission) {
								clockoutapi();
							} else {
								if (user.RequireLocationForClockInOut) {
									new AlertDialog.Builder(getContext())
											.setIcon(R.drawable.ic_launcher)
											.setTitle(R.string.ez_clocker_alert)
											.setMessage(R.string.Employer_require_location_permission_on_message)
											.setNegativeButton(R.string.button_okay, null)
											.show();
								}
								else
								{
									clockoutapi();
								}
							}
						} else {
							if (!isLocationTurnedOn) {
								if (user.RequireLocationForClockInOut) {
									new AlertDialog.Builder(getContext())
											.setIcon(R.drawable.ic_launcher)
											.setTitle(R.string.ez_clocker_alert)
											.setMessage(R.string.Employer_require_location_on_message)
											.setNegativeButton(R.string.button_okay, null)
											.show();
								} else {
									clockoutapi();
								}
							} else {
								LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationTurnedOn + " isLocationProviderPresentOnDevice= " + isLocationProviderPresentOnDevice);
								clockoutapi();
							}

						}
					}
				});
			}
		});

		btnBreak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Helper.logInfo("Break Clicked");
				// Same gating as clock-in. Each path that goes on without permission or with
				// location off first sets mIsOkayToClockWithoutLocation, so breakin accepts a null
				// fix instead of waiting for one.
				Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build());
				task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
					@Override
					public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
						LocationSettingsResponse response = task.getResult();
						LocationSettingsStates states = response.getLocationSettingsStates();
						boolean isLocationProviderPresentOnDevice = states.isLocationPresent();
						boolean isLocationTurnedOn = states.isLocationUsable();
						boolean isAppGrantedPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						if (!isLocationProviderPresentOnDevice || isLocationTurnedOn) {
							if (isAppGrantedPermission) {
								breakin();
							} else {
								if (user.RequireLocationForClockInOut) {
									new AlertDialog.Builder(getContext())
											.setIcon(R.drawable.ic_launcher)
											.setTitle(R.string.ez_clocker_alert)
											.setMessage(R.string.Employer_require_location_permission_on_message)
											.setNegativeButton(R.string.button_okay, null)
											.show();
								}
								else
								{
									mIsOkayToClockWithoutLocation = true;
									breakin();
								}
							}
						} else {
							if (!isLocationTurnedOn) {
								if (user.RequireLocationForClockInOut) {
									new AlertDialog.Builder(getContext())
											.setIcon(R.drawable.ic_launcher)
											.setTitle(R.string.ez_clocker_alert)
											.setMessage(R.string.Employer_require_location_on_message)
											.setNegativeButton(R.string.button_okay, null)
											.show();
								} else {
									mIsOkayToClockWithoutLocation = true;
									breakin();
								}
							} else {
								LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking in but I shouldn't be in this code isLocationTurnedOn= " + isLocationTurnedOn + " isLocationProviderPresentOnDevice= " + isLocationProviderPresentOnDevice);
								mIsOkayToClockWithoutLocation = true;
								breakin();
							}

						}
					}
				});

			}
		});

		end_btnBreak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build());
				task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
					@Override
					public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
						try {
							// getResult(ApiException.class) raises the task's failure as an
							// ApiException, which is caught below and only printed, so the break
							// then does not end.
							LocationSettingsResponse response = task.getResult(ApiException.class);
							LocationSettingsStates states = response.getLocationSettingsStates();
							boolean isLocationProviderPresentOnDevice = states.isLocationPresent();
							boolean isLocationTurnedOn = states.isLocationUsable();
							boolean isAppGrantedPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
							// Same decision as the other buttons. Paths that go on without
							// permission or with location off set mIsOkayToClockWithoutLocation
							// before breakOut.
							if (!isLocationProviderPresentOnDevice || isLocationTurnedOn) {
								if (isAppGrantedPermission) {
									breakOut();
								} else {
									if (user.RequireLocationForClockInOut) {
										new androidx.appcompat.app.AlertDialog.Builder(getContext())
												.setIcon(R.drawable.ic_launcher)
												.setTitle(R.string.ez_clocker_alert)
												.setMessage(R.string.Employer_require_location_permission_on_message)
												.setNegativeButton(R.string.button_okay, null)
												.show();
									}
									else
									{
										mIsOkayToClockWithoutLocation = true;
										breakOut();
									}
								}
							} else {
								if (!isLocationTurnedOn) {
									if (user.RequireLocationForClockInOut) {
										new androidx.appcompat.app.AlertDialog.Builder(getContext())
												.setIcon(R.drawable.ic_launcher)
												.setTitle(R.string.ez_clocker_alert)
												.setMessage(R.string.Employer_require_location_permission_on_message)
												.setNegativeButton(R.string.button_okay, null)
												.show();
									} else {
										mIsOkayToClockWithoutLocation = true;
										breakOut();
									}
								} else {
									LogMetricsService.LogException("FILE: TimeClock_Fragement Message: Clocking out but I shouldn't be in this code isLocationTurnedOn= " + isLocationTurnedOn + " isLocationProviderPresentOnDevice= " + isLocationProviderPresentOnDevice);
									breakOut();
								}

							}
						} catch (ApiException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		return view;

	}

	/**
	 * Ends a break. It refuses when location spoofing is flagged; otherwise it asks for a fix,
	 * retrying every ACQUIRE_LOCATION_CHECK_DELAY ms while the fix is null and a fix is needed.
	 * With a usable answer it stamps the UTC time, re-reads the location settings and hands off to
	 * attemptTimeBreakTask.
	 */
	private void breakOut() {
		EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
				.getInstance((EZFusedLocationManagerListener) requireActivity(),
						view.findViewById(R.id.employee_time_clock_tab));
		if(fusedLocationManager.isIsUserSpoofing()){
			Helper.showCustomAlertDialog(getContext(),getString(R.string.spoof_message_mock_location_enabled_check_in));
		}
		else {
			requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
				@Override
				public void onLocation(EZLocation fusedLoc) {
					mlocation = fusedLoc;

					// Spoofing is checked again after the fix arrives, because the check before
					// the request can pass while the returned fix is flagged.
					if (fusedLocationManager.isIsUserSpoofing()) {
						if (mIsAcquiringLocation) {
							dismissAcquiringLocationDialog();
							mIsAcquiringLocation = false;
						}
						Helper.showCustomAlertDialog(getContext(), getString(R.string.spoof_message_mock_location_enabled_check_out));

					} else if (!mIsOkayToClockWithoutLocation && mlocation == null) {
						// The spinner is shown before the flag is set, because
						// showAcquiringLocationDialog creates it only while the flag is false.
						// Later retries therefore reuse the one spinner.
						showAcquiringLocationDialog();
						mIsAcquiringLocation = true;
						// The retry is posted on clockHandler, which onDismiss clears, so closing
						// the spinner stops the retry loop.
						clockHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								breakOut();
							}

						}, ACQUIRE_LOCATION_CHECK_DELAY);
					} else {

						if (mIsAcquiringLocation) {
							dismissAcquiringLocationDialog();
							mIsAcquiringLocation = false;
						}
						// The shared formatter is set to UTC just before use, so the stamped time
						// ends in a literal Z that really means UTC.
						mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						Date date = Calendar.getInstance().getTime();
						mCurrentDateAndTimeString = mSimpleDateFormat.format(date);

						SettingsClient client = LocationServices.getSettingsClient(requireContext());
						if (client != null) {
							Task<LocationSettingsResponse> task = client.checkLocationSettings(new LocationSettingsRequest.Builder().build());

							task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
								@Override
								public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
									// The settings are read again here so the break request
									// reports the state at the moment of sending, not the state at
									// the button tap.
									LocationSettingsStates locationSettingsStates = task.getResult().getLocationSettingsStates();
									mHasGpsChip = locationSettingsStates.isGpsPresent();
									mLocationEnabled = locationSettingsStates.isLocationUsable();
									mLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
									attemptTimeBreakTask();
								}
							});
						}
					}
					// Runs after every callback, so the permission to go on without a fix applies
					// to a single attempt.
					mIsOkayToClockWithoutLocation = false;
				}
			});
		}
	}

	/**
	 * Starts BreakOutTask. It stops with an alert when there is no network and returns silently
	 * while an earlier break-out is still running. Otherwise it refreshes mGpsStatus first,
	 * because the task sends it.
	 */
	public void attemptTimeBreakTask()
	{
		Helper.logInfo("Attempt TimeClockTask");
		if (!CommanLibrary.isNetworkAvailable(getContext())) {
			new AlertDlgBuilder().ShowAlert(getActivity(), "Not connected to Internet");
			return;
		}
		if (breakOutTask != null) {
			return;
		}
		EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
				.getInstance((EZFusedLocationManagerListener) getActivity(),
						view.findViewById(R.id.mainlayout));
		mGpsStatus = fusedLocationManager.gpsCheck(getActivity());
		breakOutTask = new BreakOutTask();
		breakOutTask.execute(new Void[]{null});
	}

	/**
	 * Starts a break. It mirrors breakOut: a spoof check, a fix with timed retries while one is
	 * needed, a UTC stamp, a fresh settings snapshot, then attemptBreakTask.
	 */
	private void breakin() {
		Helper.logInfo("Break");
		EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
				.getInstance((EZFusedLocationManagerListener) requireActivity(),
						view.findViewById(R.id.mainlayout));
		if(fusedLocationManager.isIsUserSpoofing()){
			Helper.showCustomAlertDialog(getContext(),getString(R.string.spoof_message_mock_location_enabled_check_in));
		}
		else {
			requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
				@Override
				public void onLocation(EZLocation fusedLoc) {
					mlocation = fusedLoc;
					if (fusedLocationManager.isIsUserSpoofing()) {
						if(mIsAcquiringLocation){
							mIsAcquiringLocation = false;
							dismissAcquiringLocationDialog();
						}
						Helper.showCustomAlertDialog(getContext(), getString(R.string.spoof_message_mock_location_enabled_check_in));

					} else if (!mIsOkayToClockWithoutLocation && mlocation == null) {
						showAcquiringLocationDialog();
						mIsAcquiringLocation = true;
						clockHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								breakin();
							}

						}, ACQUIRE_LOCATION_CHECK_DELAY);
					} else {

						if (mIsAcquiringLocation) {
							mIsAcquiringLocation = false;
							dismissAcquiringLocationDialog();
						}
						mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						Date date = Calendar.getInstance().getTime();
						mCurrentDateAndTimeString = mSimpleDateFormat.format(date);
						LocationServices.getSettingsClient(getContext()).checkLocationSettings(new LocationSettingsRequest.Builder().build())
								.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
									@Override
									public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
										try {
											LocationSettingsResponse response = task
													.getResult(ApiException.class);

											LocationSettingsStates locationSettingsStates = response.getLocationSettingsStates();
											mHasGpsChip = locationSettingsStates.isGpsPresent();
											mLocationEnabled = locationSettingsStates.isLocationUsable();
											mLocationPermissionEnabled = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
											// The break task is started before the primary-job
											// lookup below, and that lookup only changes dataTag
											// when the primary id is found in seledataTagList.
											attemptBreakTask();

											if (primaryjobcode > 0) {
												for (int i = 0; i < seledataTagList.size(); i++) {
													// getId returns a boxed Integer, and
													// equals(primaryjobcode) boxes the int, so ids are
													// compared by value.
													if (seledataTagList.get(i).getId().equals(primaryjobcode)) {
														dataTag = seledataTagList.get(i);
													}
												}
											}

										} catch (ApiException e) {
											e.printStackTrace();
										}
									}
								});
					}
					mIsOkayToClockWithoutLocation = false;
				}
			});
		}
	}



	/**
	 * Starts BreakTimeTask under the same rules as attemptTimeBreakTask: it needs the network,
	 * allows only one task in flight, and refreshes mGpsStatus first.
	 */
	public void attemptBreakTask() {
		Helper.logInfo("Attempt BreakTask");
		if (!CommanLibrary.isNetworkAvailable(getContext())) {
			new AlertDlgBuilder().ShowAlert(getActivity(), "Not connected to Internet");
			return;
		}
		if (mbreakTask != null) {
			return;
		}
		EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
				.getInstance((EZFusedLocationManagerListener) getActivity(),
						view.findViewById(R.id.mainlayout));
		mGpsStatus = fusedLocationManager.gpsCheck(getActivity());
		mbreakTask = new BreakTimeTask();
		mbreakTask.execute(new Void[]{null});
	}

	private void showAcquiringLocationDialog()
	{
		if(!mIsAcquiringLocation){
			mSpinnerDialog = SpinnerDialog.newInstance("Acquiring location...");
			// executePendingTransactions makes the show happen at once, so getDialog below returns
			// the dialog and the fragment can attach itself as its dismiss listener.
			mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "acquiring location tag");
			requireActivity().getSupportFragmentManager().executePendingTransactions();
			mSpinnerDialog.getDialog().setOnDismissListener(this);
		}
	}

	private void dismissAcquiringLocationDialog()
	{
		// The field may hold a break-task spinner instead, and dismissing one that is already
		// dismissed is tolerated by this null check only.
		if(mSpinnerDialog != null){
			mSpinnerDialog.dismiss();
		}
	}

	/**
	 * Chooses how to clock in. With a primary job and no job codes it clocks in directly. With
	 * both, it clocks in when the primary id is among the codes and otherwise opens the picker.
	 * With codes and no primary job it opens the picker. In all other cases it clocks in directly.
	 */
	private void clockIn() {

		if (primaryjobcode > 0 && datattag.size() == 0) {
			clockinapi();
		} else if (primaryjobcode > 0 && datattag.size() > 0) {
			for (int i = 0; i < datattag.size(); i++) {
				// getId is boxed and primaryjobcode is an int, so == unboxes and compares values.
				// clockinapi is called once for each entry whose id matches.
				if (primaryjobcode == datattag.get(i).getId()) {
					primaryinassigne = true;
					clockinapi();
				}
			}
			// primaryinassigne can also have been set by jobcode, in which case the picker is
			// skipped even when this loop matched nothing.
			if (!primaryinassigne) {
				if (getActivity() != null) {
					dialog1 = new Dialog(getActivity());
					dialog1.setContentView(R.layout.select_job_dialoge);
					dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView cancel = dialog1.findViewById(R.id.cancel);
					EditText search = dialog1.findViewById(R.id.search);
					RecyclerView jobrecycler = dialog1.findViewById(R.id.jobrecycler);
					search.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							adapter.getFilter().filter(charSequence);
							adapter.notifyDataSetChanged();
						}

						@Override
						public void afterTextChanged(Editable editable) {

						}
					});
					LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
					adapter = new JoblistAdapter(ClockinoutFragment.this, datattag, primaryjobcode, progressDialog, user);
					jobrecycler.setLayoutManager(layoutManager);
					jobrecycler.setAdapter(adapter);
					jobrecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog1.dismiss();
						}
					});
					dialog1.show();
				}
			}
		} else if (datattag.size() > 0 && primaryjobcode == 0) {
			if (getActivity() != null) {
				dialog1 = new Dialog(getActivity());
				dialog1.setContentView(R.layout.select_job_dialoge);
				dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView cancel = dialog1.findViewById(R.id.cancel);
				EditText search = dialog1.findViewById(R.id.search);
				RecyclerView jobrecycler = dialog1.findViewById(R.id.jobrecycler);
				search.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						adapter.getFilter().filter(charSequence);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void afterTextChanged(Editable editable) {
					}
				});
				LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
				adapter = new JoblistAdapter(ClockinoutFragment.this, datattag, primaryjobcode, progressDialog, user);
				jobrecycler.setLayoutManager(layoutManager);
				jobrecycler.setAdapter(adapter);
				jobrecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog1.dismiss();
					}
				});
				dialog1.show();
			}
		} else {
			clockinapi();
		}
	}

	/**
	 * Shows progress, records the GPS status, and registers the override receiver, unregistering
	 * it first so it is never registered twice. It then asks for a fix and sends the clock-in.
	 * When the fragment is not added and visible, requestCurrentLocation makes no request and
	 * clockintask is not reached.
	 */
	public void clockinapi() {
		progressDialog.setMessage("Clock in..");
		progressDialog.show();
		EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
				.getInstance((EZFusedLocationManagerListener) requireActivity(),
						requireActivity().findViewById(R.id.mainlayout));
		gpsstatus = fusedLocationManager.gpsCheck(getActivity());
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPromptForOverrideReceiver);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPromptForOverrideReceiver,
				new IntentFilter("override"));

		requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
			@Override
			public void onLocation(EZLocation fusedLoc) {
				mlocation = fusedLoc;
				if (mlocation != null) {
					latitude = "" + mlocation.getLatitude();
					longitude = "" + mlocation.getLongitude();
					// The float values are truncated by the int casts; for example, a speed of 3.7
					// m/s is sent as 3.
					speed = (int) mlocation.getSpeed();
					altitude = "" + mlocation.getAltitude();
					loctime = (int) mlocation.getTime();
					accuracy = "" + mlocation.getAccuracy();
					bearing = (int) mlocation.getBearing();
				}
				clockintask();
			}
		});

	}

	public void clockoutapi() {
		// Without an active clock-in in user state, the tap does nothing at all: no progress, no
		// request.
		if (user.isClockedIn) {
			progressDialog.setMessage("Clock out...");
			progressDialog.show();
			EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
					.getInstance((EZFusedLocationManagerListener) requireActivity(),
							requireActivity().findViewById(R.id.mainlayout));
			gpsstatus = fusedLocationManager.gpsCheck(getActivity());
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPromptForOverrideReceiver);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPromptForOverrideReceiver,
					new IntentFilter("override"));
			requestCurrentLocation(new EZFusedLocationManager.EZLocationCallback() {
				@Override
				public void onLocation(EZLocation fusedLoc) {
					mlocation = fusedLoc;
					if (mlocation != null) {
						latitude = "" + mlocation.getLatitude();
						longitude = "" + mlocation.getLongitude();
						speed = (int) mlocation.getSpeed();
						altitude = "" + mlocation.getAltitude();
						loctime = (int) mlocation.getTime();
						accuracy = "" + mlocation.getAccuracy();
						bearing = (int) mlocation.getBearing();
					}
					clockouttask();
				}
			});

		}
	}

	/**
	 * Builds the clock-in body from the shared location fields, time8601 and the employee, then
	 * posts it. The job id follows clockIn's branches: with primary 5 and no codes it sends
	 * {"dataTagId":5}. When no branch applies, the array holds an empty object.
	 */
	public void clockintask() {
		Apiinterface api = Apiclient.getApiClient().create(Apiinterface.class);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("speed", speed);
		jsonObject.addProperty("employeeId", employeeId);
		jsonObject.addProperty("overrideLocationCheck", true);
		jsonObject.addProperty("bearing", bearing);
		jsonObject.addProperty("clockInIso8601", time8601);
		jsonObject.addProperty("longitude", longitude);
		jsonObject.addProperty("targetTimeZone", TimeZone.getDefault().getID());
		jsonObject.addProperty("modifiedBy", Employee);
		jsonObject.addProperty("source", "TABLET - " + ProgramConstants.DEVICE_NAME);
		jsonObject.addProperty("notes", "");
		jsonObject.addProperty("offLineSync", Team_modeActivity.offLineSync);
		jsonObject.addProperty("latitude", latitude);
		jsonObject.addProperty("locTime", loctime);
		jsonObject.addProperty("gpsDataStatus", gpsstatus);
		jsonObject.addProperty("accuracy", accuracy);
		jsonObject.addProperty("altitude", altitude);
		JsonArray dataTaglist = new JsonArray();
		JsonObject jobcode = new JsonObject();
		if (primaryjobcode > 0 && datattag.size() == 0) {
			jobcode.addProperty("dataTagId", primaryjobcode);
		} else if (datattag.size() > 0 && primaryjobcode > 0) {
			if (primaryinassigne) {
				jobcode.addProperty("dataTagId", primaryjobcode);
			} else {
				jobcode.addProperty("dataTagId", tempDataTagSele.getId());
			}
		} else if (datattag.size() > 0 && primaryjobcode == 0) {
			jobcode.addProperty("dataTagId", tempDataTagSele.getId());
		}
		dataTaglist.add(jobcode);
		jsonObject.add("dataTagMaps", dataTaglist);
		// The call passes the content type, accept type, employer id and auth token as header
		// values, with the JSON body last.
		api.getclockin("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, jsonObject).enqueue(new Callback<Clockin>() {
			@Override
			public void onResponse(Call<Clockin> call, Response<Clockin> response) {
				// A successful HTTP answer can still carry a non-"Success" message. That case is
				// logged and the server's message is shown.
				if (response.isSuccessful()) {
					Clockin cl = response.body();
					System.out.println("$$$$$$$$$$$$$$ clockin" + cl.getMessage());
					if (cl.getMessage().equalsIgnoreCase("Success")) {
						//Clockin sucess
						Amplitude.getInstance().logEvent("Clock in");
						user.isClockedIn = true;
						clockout.setVisibility(View.VISIBLE);
						// The layout depends on whether unpaid breaks are allowed and whether user
						// state says a break is running; in that case the break layout and counter
						// are shown right away.
						if (user.AllowRecordingOfUNPaidBreaks) {
							if (user.isBreakIn) {
								btnBreak.setVisibility(View.GONE);
								clockin.setVisibility(View.GONE);
								clockout.setVisibility(View.GONE);
								end_btnBreak.setVisibility(View.VISIBLE);
								breaktext.setVisibility(View.VISIBLE);
								clockedintext.setVisibility(View.GONE);
								clockedouttext.setVisibility(View.GONE);
								duration_layout.setVisibility(View.VISIBLE);
								employeename.setVisibility(View.GONE);
								runTimer();
							} else {
								clockin.setVisibility(View.GONE);
								btnBreak.setVisibility(View.VISIBLE);
								clockout.setVisibility(View.VISIBLE);
								clockedintext.setVisibility(View.VISIBLE);
								clockedouttext.setVisibility(View.GONE);
								employeename.setVisibility(View.GONE);

							}
						} else {
							clockin.setVisibility(View.GONE);
							btnBreak.setVisibility(View.GONE);
							clockout.setVisibility(View.VISIBLE);
							clockedintext.setVisibility(View.VISIBLE);
							clockedouttext.setVisibility(View.GONE);
							employeename.setVisibility(View.GONE);
						}

						// Only the converted text reaches lastclockin: time8601 is turned from UTC
						// into local hh:mm a by convertISO8601toRegular. A ParseException from the
						// first parse skips setting it.
						SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						Date d = null;
						try {
							d = f.parse(time8601);
							SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm:ss aa");
							String dateStr = curFormater.format(d);
							lastclockin.setText(convertISO8601toRegular(time8601));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						lastclockout.setText("");

						// Only the last entry of dataTagMaps is used. Gson maps untyped JSON
						// objects to LinkedTreeMap and numbers to Double, hence the cast and
						// rounding; for example, 42.0 becomes 42. The matching tag becomes dataTag,
						// which updateJobCode needs. With no matching tag the label is set to null,
						// which a TextView shows as empty.
						if (cl.getDataTagMaps() != null) {
							Object obj = null;
							for (int i = 0; i < cl.getDataTagMaps().size(); i++) {
								obj = cl.getDataTagMaps().get(i);
							}
							if (obj != null) {
								int dataTagId = (int) Math.round((Double) ((LinkedTreeMap) obj).get("dataTagId"));
								String jobtransval = null;
								for (int i = 0; i < datattag.size(); i++) {
									if (dataTagId == datattag.get(i).getId()) {
										jobtransval = datattag.get(i).getTagName();
										dataTag = datattag.get(i);
									}
								}
								pick_job_code.setText(jobtransval);
							}
						}
						// The entry's id, timestamps and notes are kept so that a later
						// updateJobCode PUT can resend the whole entry.
						if (cl.getTimeEntry() != null) {
							mtempClockInUtcIso8601 = cl.getTimeEntry().getClockInIso8601();
							mtempClockOutUtcIso8601 = cl.getTimeEntry().getClockOutIso8601();
							mCurrentTimeEntryId = cl.getTimeEntry().getId().toString();
							txt_notes = cl.getTimeEntry().getNotes();
						}

						progressDialog.dismiss();
					} else {
						LogMetricsService.LogException("FILE: ClockinoutFragment: error 1, employeeId =" + employeeId + " errorMessage= " +
								response.message());
						System.out.println("^^^^^^^((((((((()))))))))))) " + response.message());
						progressDialog.dismiss();
						mErrorMessage = cl.getMessage();
						showAlert();
					}

				} else {
					// The switch keys on the HTTP status. 504, 502 and 403 get fixed texts, and 6
					// rebroadcasts the parsed message as "override" for the prompt. Any other code
					// shows the parsed message, or a generic text when it is empty.
					progressDialog.dismiss();
					Clockin errorResponse = new Clockin();
					String errorMessage = ErrorUtils.parseError(response).message();
					int errorServiceCode = response.code();

					switch(errorServiceCode)
					{
						case 1:
							user = User.getInstance();
							user.isClockedIn = true;
							Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 6:
							Intent override_intent = new Intent("override");
							override_intent.putExtra("message", errorMessage);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(override_intent);
							break;
						case 2:
							user = User.getInstance();
							user.isClockedIn = false;
							Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 504:
							//gateway timeout
							new AlertDlgBuilder().ShowAlert(getActivity(), "The request timed out. This might be due to a weak internet connection. " +
									"Please try again later or " +
									"if this continues to happen please contact support@timeclock.example");
							break;
						case 403:
							//forbidden
							new AlertDlgBuilder().ShowAlert(getActivity(), "You are blocked from using prisaNix. Please contact support@timeclock.example" +
									" to restore your access");
							break;
						case 502:
							//bad gateway
							new AlertDlgBuilder().ShowAlert(getActivity(), "prisaNix is temporary unavailable. Please try later. " +
									"If this continues to happen please contact support@timeclock.example");
							break;
						case 99:
							Helper.logInfo(errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(),errorMessage );
							break;
						default:
							Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
							if(errorMessage.isEmpty()){
								LogMetricsService.LogException("Something went wrong during clock in or out");
								new AlertDlgBuilder().ShowAlert(getActivity(),"There was an error connecting to the server. Please try again later" );
							}
							else{
								new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage );
							}
					}
				}
			}

			// A transport failure logs the employee, the employer and the body that was sent, and
			// shows a short toast.
			@Override
			public void onFailure(Call<Clockin> call, Throwable t) {
				LogMetricsService.LogException("FILE: ClockinoutFragment: error 3, employeeId =" + employeeId +
						" employerId = " + user.employer.getEmployerID() + "object sent= " + jsonObject.toString());
				Toast.makeText(ClockinoutFragment.this.getActivity(), "error", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();

			}
		});
	}

	/**
	 * Builds the clock-out body the same way as clockintask, with clockOutIso8601 instead of a
	 * clock-in time, no dataTagMaps, and the GPS status taken from Team_modeActivity.
	 */
	public void clockouttask() {
		Apiinterface api = Apiclient.getApiClient().create(Apiinterface.class);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("speed", speed);
		jsonObject.addProperty("employeeId", employeeId);
		jsonObject.addProperty("overrideLocationCheck", true);
		jsonObject.addProperty("bearing", bearing);
		jsonObject.addProperty("clockOutIso8601", time8601);
		jsonObject.addProperty("longitude", longitude);
		jsonObject.addProperty("targetTimeZone", TimeZone.getDefault().getID());
		jsonObject.addProperty("modifiedBy", Employee);
		jsonObject.addProperty("source", "TABLET" + " - " + ProgramConstants.DEVICE_NAME);
		jsonObject.addProperty("notes", "");
		jsonObject.addProperty("offLineSync", Team_modeActivity.offLineSync);
		jsonObject.addProperty("latitude", latitude);
		jsonObject.addProperty("locTime", loctime);
		jsonObject.addProperty("gpsDataStatus", Team_modeActivity.clockoutgpsdatastatus);
		jsonObject.addProperty("accuracy", accuracy);
		jsonObject.addProperty("altitude", altitude);
		api.getclockout("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, jsonObject).enqueue(new Callback<Clockout>() {
			@Override
			public void onResponse(Call<Clockout> call, Response<Clockout> response) {
				// Any successful HTTP answer is taken as clocked out; unlike clock-in, the message
				// field is not checked.
				if (response.isSuccessful()) {
					Clockout cl = new Clockout();
					cl = response.body();
					Amplitude.getInstance().logEvent("Clock out");
					user.isClockedIn = false;
					clockout.setVisibility(View.GONE);
					btnBreak.setVisibility(View.GONE);
					clockin.setVisibility(View.VISIBLE);
					clockedintext.setVisibility(View.GONE);
					clockedouttext.setVisibility(View.VISIBLE);
					if (cl.getTimeEntry() != null) {
						txt_notes = cl.getTimeEntry().getNotes();
						mtempClockOutUtcIso8601 = cl.getTimeEntry().getClockOutIso8601();
					}
					employeename.setVisibility(View.GONE);
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					Date d = null;
					try {
						// As in clock-in, lastclockout shows time8601 converted to local hh:mm a,
						// and a parse failure leaves it unchanged.
						d = f.parse(time8601);
						SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm:ss aa");
						String dateStr = curFormater.format(d);
						lastclockout.setText(convertISO8601toRegular(time8601));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					String errorMessage = ErrorUtils.parseError(response).message();
					int errorServiceCode = response.code();

					switch(errorServiceCode)
					{
						case 1:
							user = User.getInstance();
							user.isClockedIn = true;
							Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 6:
							Intent override_intent = new Intent("override");
							override_intent.putExtra("message", errorMessage);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(override_intent);
							break;
						case 2:
							user = User.getInstance();
							user.isClockedIn = false;
							Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 504:
							//gateway timeout
							new AlertDlgBuilder().ShowAlert(getActivity(), "The request timed out. This might be due to a weak internet connection. " +
									"Please try again later or " +
									"if this continues to happen please contact support@timeclock.example");
							break;
						case 403:
							//forbidden
							new AlertDlgBuilder().ShowAlert(getActivity(), "You are blocked from using prisaNix. Please contact support@timeclock.example" +
									" to restore your access");
							break;
						case 502:
							//bad gateway
							new AlertDlgBuilder().ShowAlert(getActivity(), "prisaNix is temporary unavailable. Please try later. " +
									"If this continues to happen please contact support@timeclock.example");
							break;
						case 99:
							Helper.logInfo(errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(),errorMessage );
							break;
						default:
							Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
							if(errorMessage.isEmpty()){
								LogMetricsService.LogException("Something went wrong during clock in or out");
								new AlertDlgBuilder().ShowAlert(getActivity(),"There was an error connecting to the server. Please try again later" );
							}
							else{
								new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage );
							}
					}
				}
			}

			@Override
			public void onFailure(Call<Clockout> call, Throwable t) {
				Toast.makeText(ClockinoutFragment.this.getActivity(), "error", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * Loads the employee's state for the device time zone. On success it replaces the job codes,
	 * applies the employer options, sets the primary job and the name, chooses the layout from the
	 * clock state or from the latest two-weeks entry, and applies assigned jobs. Every outcome
	 * dismisses the progress dialog.
	 */
	public void jobcode() {

		Apiinterface api = Apiclient.getApiClient().create(Apiinterface.class);
		TimeZone defaultTz = TimeZone.getDefault();
		api.getjobcode("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, Team_modeActivity.employeeId, defaultTz.getID()).enqueue(new Callback<Timezone>() {
			@Override
			public void onResponse(Call<Timezone> call, Response<Timezone> response) {

				if (response.isSuccessful()) {
					Timezone t = response.body();
					if (t != null && t.getMessage() != null) {
						if (t.getMessage().equalsIgnoreCase("Success")) {
							// The shared static list is replaced outright, so a picker that is
							// already open keeps the list it was built with.
							datattag = t.getDataTags();
							if (t != null && t.getEmployerOptions() != null) {
								List<com.prisanix.common.TimezoneClass.EmployerOption> eopt = new ArrayList<>();
								eopt = t.getEmployerOptions();
								for (int i = 0; i < eopt.size(); i++) {
									com.prisanix.common.TimezoneClass.EmployerOption employerOption = eopt.get(i);
									// An option counts as on only when its value is the text "1";
									// any other value turns it off.
									if (employerOption.getOptionName().equalsIgnoreCase("EMPLOYER_DISABLE_TIME_ENTRY_EDITING")) {
										if (employerOption.getOptionValue().equalsIgnoreCase("1")) {
											user.TimeEntryEditingAllowed = false;
										} else {
											user.TimeEntryEditingAllowed = true;
										}
									} else if (employerOption.getOptionName().equals("ALLOW_EMPLOYEES_TO_SEE_COWORKER_SCHEDULES")) {
										if (employerOption.getOptionValue().equalsIgnoreCase("1")) {
											user.SeeCoworkersScheduleAllowed = true;
										} else {
											user.SeeCoworkersScheduleAllowed = false;
										}
									}


								}
							}

							// The primary job id is only taken when the server sends one, so
							// otherwise primaryjobcode keeps its earlier value, starting at 0.
							if (t != null && t.getEmployee().getPrimaryJobCodeId() != null) {
								primaryjobcode = t.getEmployee().getPrimaryJobCodeId();

							}
							if (t.getEmployee() != null) {
								Employee = t.getEmployee().getEmployeeName();
								employeename.setText("Welcome " + Employee + "!");
								employee_name.setText(Employee);
								employeeId = t.getEmployee().getId();

							}
							if (datattag.size() > 0) {
								joblinear.setVisibility(View.VISIBLE);
								isClickable = true;
								if (primaryjobcode > 0 && dataTag != null) {
									for (int i = 0; i < datattag.size(); i++) {
										if (datattag.get(i).getId().equals(primaryjobcode)) {
											primaryinassigne = true;
											// setId changes the object that dataTag refers to
											// rather than replacing the reference.
											dataTag.setId(datattag.get(i).getId());
											pick_job_code.setText(datattag.get(i).getTagName());

										}
									}

								}

							} else {
								joblinear.setVisibility(View.GONE);
								view1.setVisibility(View.GONE);
							}
							if (t.getClockInOutState() != null) {
								ClockInOutState clockInOutState = t.getClockInOutState();
								isActiveClockin = clockInOutState.isActiveClockIn;
								mCurrentTimeEntryId = clockInOutState.id;

								// Equal clock-in and clock-out times mark an entry that is still
								// open. Blanking the clock-out makes lastclockout show empty,
								// because convertISO8601toRegular returns "" for empty input.
								if (clockInOutState.getClockInIso8601().equalsIgnoreCase(clockInOutState.getClockOutIso8601())) {
									clockInOutState.setClockOutIso8601("");
								}
								mtempClockInUtcIso8601 = clockInOutState.getClockInIso8601();
								lastclockin.setText(convertISO8601toRegular(mtempClockInUtcIso8601));
								mtempClockOutUtcIso8601 = clockInOutState.getClockOutIso8601();
								lastclockout.setText(convertISO8601toRegular(mtempClockOutUtcIso8601));
								txt_notes = clockInOutState.getNotes();
								// An open entry shows clock-out and, when breaks are allowed,
								// either the break button or the running-break layout, and sets
								// user.isClockedIn; otherwise only clock-in is shown.
								if (isActiveClockin) {
									if (user.AllowRecordingOfUNPaidBreaks) {
										if (user.isBreakIn) {
											btnBreak.setVisibility(View.GONE);
											clockin.setVisibility(View.GONE);
											clockout.setVisibility(View.GONE);
											end_btnBreak.setVisibility(View.VISIBLE);
											breaktext.setVisibility(View.VISIBLE);
											clockedintext.setVisibility(View.GONE);
											clockedouttext.setVisibility(View.GONE);
											duration_layout.setVisibility(View.VISIBLE);
											employeename.setVisibility(View.GONE);
											runTimer();
										} else {
											clockin.setVisibility(View.GONE);
											btnBreak.setVisibility(View.VISIBLE);
											clockedintext.setVisibility(View.VISIBLE);
											employeename.setVisibility(View.GONE);
											clockout.setVisibility(View.VISIBLE);
										}
									} else {
										clockin.setVisibility(View.GONE);
										btnBreak.setVisibility(View.GONE);
										clockedintext.setVisibility(View.VISIBLE);
										employeename.setVisibility(View.GONE);
										clockout.setVisibility(View.VISIBLE);
									}
									user.isClockedIn = true;
								} else {
									clockin.setVisibility(View.VISIBLE);
									clockout.setVisibility(View.GONE);
									user.isClockedIn = false;
								}
							} else {
								// With no clock-in state, the latest two-weeks entry is used
								// instead, but only when its assigned-jobs list is non-null.
								if (t.getLatestTwoWeeksTimeEntry() != null && t.getLatestTwoWeeksTimeEntry().getAssignedJobs() != null) {
									mCurrentTimeEntryId = t.getLatestTwoWeeksTimeEntry().getId().toString();
									if (t.getLatestTwoWeeksTimeEntry().getClockInIso8601().equalsIgnoreCase(t.getLatestTwoWeeksTimeEntry().getClockOutIso8601())) {
										t.getLatestTwoWeeksTimeEntry().setClockOutIso8601("");
									}
									mtempClockInUtcIso8601 = t.getLatestTwoWeeksTimeEntry().getClockInIso8601();
									lastclockin.setText(convertISO8601toRegular(mtempClockInUtcIso8601));
									mtempClockOutUtcIso8601 = t.getLatestTwoWeeksTimeEntry().getClockOutIso8601();
									lastclockout.setText(convertISO8601toRegular(mtempClockOutUtcIso8601));
									txt_notes = t.getLatestTwoWeeksTimeEntry().getNotes();
									isActiveClockin = t.getLatestTwoWeeksTimeEntry().getIsActiveClockIn();
									if (isActiveClockin) {
										if (user.AllowRecordingOfUNPaidBreaks) {
											if (user.isBreakIn) {
												btnBreak.setVisibility(View.GONE);
												clockin.setVisibility(View.GONE);
												clockout.setVisibility(View.GONE);
												end_btnBreak.setVisibility(View.VISIBLE);
												breaktext.setVisibility(View.VISIBLE);
												clockedintext.setVisibility(View.GONE);
												clockedouttext.setVisibility(View.GONE);
												duration_layout.setVisibility(View.VISIBLE);
												employeename.setVisibility(View.GONE);
												runTimer();
											} else {
												clockin.setVisibility(View.GONE);
												btnBreak.setVisibility(View.VISIBLE);
												clockedintext.setVisibility(View.VISIBLE);
												employeename.setVisibility(View.GONE);
												clockout.setVisibility(View.VISIBLE);
											}
										} else {
											clockin.setVisibility(View.GONE);
											btnBreak.setVisibility(View.GONE);
											clockedintext.setVisibility(View.VISIBLE);
											employeename.setVisibility(View.GONE);
											clockout.setVisibility(View.VISIBLE);
										}
										user.isClockedIn = true;
									} else {
										clockin.setVisibility(View.VISIBLE);
										clockout.setVisibility(View.GONE);
										user.isClockedIn = false;
									}
								}

							}
							// Each assigned job overwrites the label and dataTag's id in turn, so
							// the last job in the list is the one that remains.
							if (t.getLatestTwoWeeksTimeEntry() != null && t.getLatestTwoWeeksTimeEntry().getAssignedJobs() != null) {
								assignjob = t.getLatestTwoWeeksTimeEntry().getAssignedJobs();
								if (assignjob.size() > 0) {
									if (dataTag != null) {
										for (int i = 0; i < assignjob.size(); i++) {
											pick_job_code.setText(assignjob.get(i).getTagName());
											dataTag.setId(assignjob.get(i).getId());
											isClickable = true;
										}
									}
								}
							}
							// The second pass over the options is the only one that reads
							// REQUIRE_LOCATION_FOR_CLOCKINOUT, which every button handler checks.
							if (t.getEmployerOptions() != null) {
								for (int i = 0; i < t.getEmployerOptions().size(); i++) {
									if (t.getEmployerOptions().get(i).getOptionName().equals("EMPLOYER_DISABLE_TIME_ENTRY_EDITING")) {
										if (t.getEmployerOptions().get(i).getOptionValue().equals("1")) {
											user.TimeEntryEditingAllowed = false;

										} else {
											user.TimeEntryEditingAllowed = true;

										}
									} else if (t.getEmployerOptions().get(i).getOptionName().equals("REQUIRE_LOCATION_FOR_CLOCKINOUT")) {
										user.RequireLocationForClockInOut = t.getEmployerOptions().get(i).getOptionValue().equals("1");
									} else if (t.getEmployerOptions().get(i).getOptionName().equals("ALLOW_EMPLOYEES_TO_SEE_COWORKER_SCHEDULES")) {

										if (t.getEmployerOptions().get(i).getOptionValue().equalsIgnoreCase("1")) {
											user.SeeCoworkersScheduleAllowed = true;
										} else {
											user.SeeCoworkersScheduleAllowed = false;
										}
									}

								}
							}
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
						}

					} else {
						// Here, and in the HTTP error branch below, response.message() is the HTTP
						// reason phrase, not the body's message.
						progressDialog.dismiss();
						mErrorMessage = response.message();
						showAlert();
					}
				} else {
					progressDialog.dismiss();
					mErrorMessage = response.message();
					showAlert();
				}
			}

			@Override
			public void onFailure(Call<Timezone> call, Throwable t) {
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * PUTs the full current time entry (notes, both timestamps, job) to the time-entry endpoint.
	 * Only one update runs at a time: while mPrisaNixAsyncTaskThree is set, calls are ignored. It
	 * is cleared in onPostExecute and onCancelled.
	 */
	public void updateJobCode(String udpnotes) {
		TimeZone tz = TimeZone.getDefault();
		if (mPrisaNixAsyncTaskThree == null) {
			user = User.getInstance();
			try {
				JSONObject headers = new JSONObject();

				// The headers go to PrisaNixAsyncTask as one serialized JSON string in the second
				// argument.
				headers.put("x-prisanix-authtoken", user.AuthToken);
				headers.put("x-prisanix-employerid", String.valueOf(user.employer.getEmployerID()));
				headers.put("accept", "application/json");

                if(mCurrentTimeEntryId == null){
                	LogMetricsService.LogException("Class: ClockinoutFragment mCurrentTimeEntryId is null for employeeID = " + employeeId);
				}
				// Concatenating a null id puts the text null into the path.
				String url = "https://timeclock.example/api/v2/timeentry/" + mCurrentTimeEntryId;

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("modifiedBy", Employee);
					jsonObject.put("source", "TABLET");
					jsonObject.put("employeeId", Team_modeActivity.employeeId);
					jsonObject.put("targetTimeZone", tz.getID());
					jsonObject.put("notes", udpnotes);
					jsonObject.put("clockInIso8601", mtempClockInUtcIso8601);
					// An empty clock-out is replaced by the clock-in time, which is the form
					// jobcode reads as an open entry. With in T09:00:00Z and out "", both are sent
					// as T09:00:00Z.
					if (TextUtils.isEmpty(mtempClockOutUtcIso8601)) {
						mtempClockOutUtcIso8601 = mtempClockInUtcIso8601;
					}
					jsonObject.put("clockOutIso8601", mtempClockOutUtcIso8601);
					JSONArray jsonArray = new JSONArray();

					// A job entry is sent only when dataTag has an id, and then a picked
					// tempDataTagSele wins over it. Otherwise dataTagMaps is an empty array.
					if (dataTag != null && dataTag.getId() != null) {
						if (tempDataTagSele != null) {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("dataTagId", tempDataTagSele.getId());
							jsonArray.put(jsonObject1);
						} else {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("dataTagId", dataTag.getId());
							jsonArray.put(jsonObject1);

						}
					}
					jsonObject.put("dataTagMaps", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPrisaNixAsyncTaskThree = new PrisaNixAsyncTask(getActivity());
				mPrisaNixAsyncTaskThree.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
					@Override
					public void onPostExecute(String response) throws JSONException {
						super.onPostExecute(response);
						Helper.logInfo(response);
						// An empty or blank response neither parses nor closes the progress
						// dialog, but the guard is still cleared below.
						if (!Helper.isNullEmptyOrWhiteSpace(response)) {
							try {
								JSONObject jSonDecodeData = new JSONObject(response);
								if (jSonDecodeData.getString("message").equalsIgnoreCase("Success")) {
									progressDialog.dismiss();
									if (jSonDecodeData.getJSONObject("timeEntry") != null) {
										txt_notes = jSonDecodeData.getJSONObject("timeEntry").getString("notes");

									}

									// After a successful update, the picked job becomes dataTag
									// and the label takes its name from datattag.
									if (tempDataTagSele != null) {
										dataTag = tempDataTagSele;
										if (dataTag != null) {
											for (int i = 0; i < datattag.size(); i++) {
												if (datattag.get(i).getId().equals(tempDataTagSele.getId())) {
													dataTag.setId(datattag.get(i).getId());
													pick_job_code.setText(datattag.get(i).getTagName());
												}
											}

										}
									}

								}
							} catch (JSONException e) {
								//JSONException occured
                                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
								e.printStackTrace();
							}
							progressDialog.dismiss();

						}
						mPrisaNixAsyncTaskThree = null;
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						Toast.makeText(getActivity(), "For Update fails", Toast.LENGTH_SHORT).show();
						mPrisaNixAsyncTaskThree = null;
					}
				});
				Log.d(TAG, "updateJobCode: =========================>>><<<<" + url);
				Log.d(TAG, "updateJobCode: =========================>>><<<<" + jsonObject.toString());
				// The arguments are, in order, the URL, the serialized headers, the HTTP method
				// and the body.
				mPrisaNixAsyncTaskThree.execute(new String[]{url, headers.toString(), "PUT", jsonObject.toString()});
			} catch (JSONException e) {
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a UTC ISO instant into local 12-hour time. The "Z" is rewritten to "+0000" so the Z
	 * pattern letter can parse it; for example, T14:05:00Z shows as 04:05 PM on a device at UTC+2.
	 * Null, empty or unparsable input gives "".
	 */
	private String convertISO8601toRegular(String iso8601DateTime) {

		if (!TextUtils.isEmpty(iso8601DateTime)) {
			iso8601DateTime = iso8601DateTime.replaceAll("Z", "+0000");

			String inputPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
			String outputPattern = "hh:mm a";

			SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
			SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);


			Date date = null;
			String str = "";

			try {
				date = inputFormat.parse(iso8601DateTime);
				outputFormat.setTimeZone(TimeZone.getDefault());
				str = outputFormat.format(date.getTime());
			} catch (ParseException e) {
				LogMetricsService.LogException("FILE: TimeSheet_Fragment.convertISO8601toRegular\nCLASS: " +
						e.getClass().toString() + "\nMESSAGE: " + e.getMessage() +
						"\niso8601DateTime Value: " + iso8601DateTime + "\nSTACK TRACE: " +
						Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
			}

			return str;
		}

		return "";
	}


	private void showAlert() {
		new AlertDlgBuilder().ShowAlert(getActivity(), mErrorMessage);

	}

	/**
	 * Asks the shared location manager for its latest fix, but only while the fragment is added
	 * and visible; otherwise the callback is never called.
	 */
	private void requestCurrentLocation(EZFusedLocationManager.EZLocationCallback callback){
	    if(isAdded() && isVisible()){
			EZFusedLocationManager fusedLocationManager = EZFusedLocationManager
	                .getInstance((EZFusedLocationManagerListener) requireActivity(),
							requireActivity().findViewById(R.id.mainlayout));
			fusedLocationManager.getLatestLocation(requireActivity(),callback);
        }
    }

	/**
	 * Shows the server's message with override and cancel choices. Override only sets
	 * mOverrideLocationCheck and shows a toast, and cancel only shows a toast; neither sends the
	 * request again.
	 */
	public void promptForOverride(final String alertMessageId) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(requireActivity());
		dlg.setTitle(getResources().getString(R.string.prompt_override_location_title))
				.setMessage(alertMessageId)
				.setNegativeButton(getResources().getString(R.string.button_override), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mOverrideLocationCheck = true;
						Toast.makeText(requireActivity(), R.string.toast_overriding_msg, Toast.LENGTH_SHORT).show();
					}
				}).setPositiveButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.toast_cancel_override_msg,
						Toast.LENGTH_SHORT).show();
			}
		}).show();
	}

	/**
	 * Posts the end of a break on a background thread and updates the layout on the main thread.
	 * errorCode stays 0 unless the server sends one, and 0 falls into the default branch.
	 */
	public class BreakOutTask extends AsyncTask<Void, Void, Boolean> {
		String errorMessage = "";
		int errorCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This replaces the mSpinnerDialog reference, so a later dismiss closes this spinner
			// and not the acquiring-location one.
			mSpinnerDialog = SpinnerDialog.newInstance("Connecting to server...");
			mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "some tag");
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				TimeZone defaultTz = TimeZone.getDefault();
				String timezoneId = defaultTz.getID();
				JSONObject jsonObject = new JSONObject();
				// Reads the time stamped by breakOut just before the task started.
				String currentDateTime = mCurrentDateAndTimeString;
				try {
					jsonObject.put("clockOutIso8601", currentDateTime);
					if (mlocation != null) {
						jsonObject.put("latitude", String.valueOf(mlocation.getLatitude()));
						jsonObject.put("longitude", String.valueOf(mlocation.getLongitude()));
						jsonObject.put("locTime", String.valueOf(mlocation.getTime()));
						Helper.logInfo("Clock Out with location " + Helper.getLocationString(mlocation));
						// Optional location fields are sent only when the fix reports them, so a
						// missing speed is left out rather than sent as 0.
						if (mlocation.hasSpeed()) {
							jsonObject.put("speed", String.valueOf(mlocation.getSpeed()));
						}
						if (mlocation.hasAltitude()) {
							jsonObject.put("altitude", String.valueOf(mlocation.getAltitude()));
						}
						if (mlocation.hasBearing()) {
							jsonObject.put("bearing", String.valueOf(mlocation.getBearing()));
						}
						if (mlocation.hasAccuracy()) {
							jsonObject.put("accuracy", String.valueOf(mlocation.getAccuracy()));
						}
					}
					else
					{
						Helper.logInfo("Clock Out with null location");
					}

					jsonObject.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
					jsonObject.put("overrideLocationCheck", String.valueOf(mOverrideLocationCheck));
					jsonObject.put("gpsDataStatus", mGpsStatus);
					jsonObject.put("locationEnabled", mLocationEnabled);
					jsonObject.put("gpsChip", mHasGpsChip);
					String name = user.empName;
					jsonObject.put("modifiedBy", user.empName);
					jsonObject.put("source", "ANDROID");
					jsonObject.put("employeeId", user.EmployeeID);
					jsonObject.put("targetTimeZone", timezoneId);
					jsonObject.put("notes", "");
					jsonObject.put("offLineSync", "false");

					JSONObject headers = Constance.addHeader(user, user.employer.getEmployerID());
					String breakOutUrl = "https://timeclock.example/api/v2/timeentry/break-out";
					Log.d(TAG, "doInBackground: ====================>>>>><<< " +breakOutUrl );
					Log.d(TAG, "doInBackground: ====================>>>>><<< " +headers);
					Log.d(TAG, "doInBackground: ====================>>>>><<< " +jsonObject.toString() );
					JSONObject result = (JSONObject) JSONWebService.requestWebService(breakOutUrl, headers, "POST", jsonObject.toString());
					Helper.logInfo(result.toString());

					// Any message other than "Success" fails the task. getInt throws when
					// errorCode is absent, and the catch below then logs the body and returns
					// false.
					if (!result.getString("message").equalsIgnoreCase("Success")) {
						this.errorCode = result.getInt("errorCode");
						errorMessage = result.getString("message");
						return false;
					}
					Amplitude.getInstance().logEvent("BREAK out");
				} catch (Exception ex) {
					ex.printStackTrace();
					LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " +
							ex.getClass().toString() + "\nMESSAGE: " + ex.getMessage() +
							"\nSERVICE URL: " + "https://timeclock.example/api/v2/timeentry/break-out" +
							"\nPAYLOAD SENT: " + jsonObject.toString() +
							"\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace()));
					return false;
				}

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " +
						ex.getClass().toString() + "\nMESSAGE: " + ex.getMessage() +
						"\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace()));
				new AlertDlgBuilder().ShowAlert(getActivity(), ex.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {
				User user = User.getInstance();
				// The override flag is set back to true after every outcome.
				mOverrideLocationCheck = true;
				if (success) {
					mSpinnerDialog.dismiss();
				} else {
					mSpinnerDialog.dismiss();
					// Service codes: 1 and 2 correct the clocked-in state, 4 (no break running)
					// and 8 (break already running) correct the break state silently, 6
					// rebroadcasts as "override", and 99 shows the message.
					switch (this.errorCode) {
						case 1:
							user = User.getInstance();
							user.isClockedIn = true;
							Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);

							break;
						case 2:
							user = User.getInstance();
							user.isClockedIn = false;
							Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 4:
							user = User.getInstance();
							user.isBreakIn = false;
							break;
						case 8:
							user = User.getInstance();
							user.isBreakIn = true;
							break;
						case 6:
							Intent intent = new Intent("override");
							intent.putExtra("message", errorMessage);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							break;
						case 99:
							Helper.logInfo(errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						default:
							Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
							if (errorMessage.isEmpty()) {
								LogMetricsService.LogException("Something went wrong during clock in or out");
								new AlertDlgBuilder().ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
							} else {
								new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							}
					}
				}
				// On success, or when the server reports no break (code 4), the break counts as
				// over here. The whole "stoptime" file (seconds, stoptime, breakin_time) is cleared,
				// the counter is stopped and the clocked-in layout is shown.
				if (success || this.errorCode == 4) {
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE).edit();
					editor.clear();
					editor.commit();
					editor.apply();
					clockin.setVisibility(View.GONE);
					btnBreak.setVisibility(View.VISIBLE);
					end_btnBreak.setVisibility(View.GONE);
					duration_layout.setVisibility(View.GONE);
					clockout.setVisibility(View.VISIBLE);
					clockedintext.setVisibility(View.VISIBLE);
					clockedouttext.setVisibility(View.GONE);
					breaktext.setVisibility(View.GONE);
					employeename.setVisibility(View.GONE);
					// Stops the break counter loop that runTimer started.
					timerHandler.removeCallbacksAndMessages(null);
				}
				// Clearing the guard lets the next end-break tap start a new task.
				breakOutTask = null;
				mSpinnerDialog.dismiss();

			} catch (Exception ex) {
				mSpinnerDialog.dismiss();
				LogMetricsService.LogException("FILE: TimeClock_Fragment.onPostExecute2\nCLASS: " +
						ex.getClass().toString() + "\nMESSAGE: " + ex.getMessage() +
						"\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace()));
			}
		}

		@Override
		protected void onCancelled() {
			breakOutTask = null;
			mSpinnerDialog.dismiss();
			mOverrideLocationCheck = true;
		}
	}

	/**
	 * Posts the start of a break, with the same shape as BreakOutTask plus a job entry. On success
	 * it saves the break start and resets the counter, then shows the break layout.
	 */
	public class BreakTimeTask extends AsyncTask<Void, Void, Boolean> {
		String errorMessage = "";
		int errorCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSpinnerDialog = SpinnerDialog.newInstance("Connecting to server...");
			mSpinnerDialog.show(requireActivity().getSupportFragmentManager(), "some tag");
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				TimeZone defaultTz = TimeZone.getDefault();
				String timezoneId = defaultTz.getID();
				JSONObject jsonObject = new JSONObject();
				String currentDateTime = mCurrentDateAndTimeString;
				try {
					jsonObject.put("clockInIso8601", currentDateTime);
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject1 = new JSONObject();
					// Job choice: a primary job with no selections sends primaryjobcode. A primary
					// job with selections sends primaryjobcode when it is among the codes,
					// otherwise the picked job. No primary and no selections sends dataTag. Any
					// other case leaves an empty object; with no primary and dataTag id 12, it
					// sends {"dataTagId":12}.
					if (primaryjobcode > 0 && seledataTagList.size() == 0) {
						jsonObject1.put("dataTagId", primaryjobcode);
					} else if (primaryjobcode > 0 && seledataTagList.size() > 0) {
						if (primaryinassigne) {
							jsonObject1.put("dataTagId", primaryjobcode);
						} else {
							if (tempDataTagSele != null) {
								jsonObject1.put("dataTagId", tempDataTagSele.getId());
							}
						}
					} else if (seledataTagList.size() == 0 && primaryjobcode == 0) {
						if (dataTag != null) {
							jsonObject1.put("dataTagId", dataTag.getId());
						}
					}

					jsonArray.put(jsonObject1);
					jsonObject.put("dataTagMaps", jsonArray);

					if (mlocation != null) {
						jsonObject.put("latitude", String.valueOf(mlocation.getLatitude()));
						jsonObject.put("longitude", String.valueOf(mlocation.getLongitude()));
						jsonObject.put("locTime", String.valueOf(mlocation.getTime()));
						// The log label depends on the clocked-in state, though both labels belong
						// to the break-in request.
						if (!user.isClockedIn) {
							Helper.logInfo("Clock In with location " + Helper.getLocationString(mlocation));
						} else {
							Helper.logInfo("Clock Out with location " + Helper.getLocationString(mlocation));
						}
						if (mlocation.hasSpeed()) {
							jsonObject.put("speed", String.valueOf(mlocation.getSpeed()));
						}
						if (mlocation.hasAltitude()) {
							jsonObject.put("altitude", String.valueOf(mlocation.getAltitude()));
						}
						if (mlocation.hasBearing()) {
							jsonObject.put("bearing", String.valueOf(mlocation.getBearing()));
						}
						if (mlocation.hasAccuracy()) {
							jsonObject.put("accuracy", String.valueOf(mlocation.getAccuracy()));
						}
					}
					else
					{
						if(!user.isClockedIn)
						{
							Helper.logInfo("Clock In with null location");
						}
						else
						{
							Helper.logInfo("Clock Out with null location");
						}
					}

					jsonObject.put("radius", EZLocationConfig.ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION);
					jsonObject.put("overrideLocationCheck", String.valueOf(mOverrideLocationCheck));
					jsonObject.put("gpsDataStatus", mGpsStatus);
					jsonObject.put("locationEnabled", mLocationEnabled);
					jsonObject.put("gpsChip", mHasGpsChip);
					String name = user.empName;
					jsonObject.put("modifiedBy", user.empName);
					jsonObject.put("source", "ANDROID");
					jsonObject.put("employeeId", user.EmployeeID);
					jsonObject.put("targetTimeZone", timezoneId);
					jsonObject.put("notes", "");
					jsonObject.put("offLineSync", "false");

					JSONObject headers = Constance.addHeader(user, user.employer.getEmployerID());
					String breakUrl = "https://timeclock.example/api/v2/timeentry/break-in";
					Log.d(TAG, "doInBackground: ====================>>>>><<< " +breakUrl );
					Log.d(TAG, "doInBackground: ====================>>>>><<< " +headers);
					Log.d(TAG, "doInBackground: ====================>>>>><<< " +jsonObject.toString() );
					JSONObject result = (JSONObject) JSONWebService.requestWebService(breakUrl, headers, "POST", jsonObject.toString());
					Helper.logInfo(result.toString());

					if (!result.getString("message").equalsIgnoreCase("Success")) {
						this.errorCode = result.getInt("errorCode");
						errorMessage = result.getString("message");
						return false;
					}
					Amplitude.getInstance().logEvent("BREAK");
				} catch (Exception ex) {
					ex.printStackTrace();
					LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " +
							ex.getClass().toString() + "\nMESSAGE: " + ex.getMessage() +
							"\nSERVICE URL: " + "https://timeclock.example/api/v2/timeentry/break-in" +
							"\nPAYLOAD SENT: " + jsonObject.toString() +
							"\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace()));
					return false;
				}

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				LogMetricsService.LogException("FILE: TimeClock_Fragment.doInBackground\nCLASS: " +
						ex.getClass().toString() + "\nMESSAGE: " + ex.getMessage() +
						"\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace()));
				new AlertDlgBuilder().ShowAlert(getActivity(), ex.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {
				User user = User.getInstance();
				mOverrideLocationCheck = true;
				if (success) {
					mSpinnerDialog.dismiss();
					// The break start is saved as epoch seconds under stoptime, with seconds at 0.
					// The in-memory count is reset as well, so runTimer starts at 00:00:00.
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE).edit();
					Long stoptimestamp = System.currentTimeMillis() / 1000;
					Date date = Calendar.getInstance().getTime();
					// The Z pattern letter writes a numeric offset such as +0200, so breakin_time
					// keeps local time together with its offset.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
					String date1 = simpleDateFormat.format(date);
					editor.putLong("stoptime", stoptimestamp);
					editor.putLong("seconds", 0);
					seconds = 0;
					editor.putString("breakin_time", date1);
					user.LastBreakinTime = date1;
					editor.commit();
					editor.apply();
				} else {
					mSpinnerDialog.dismiss();
					switch (this.errorCode) {
						case 1:
							user = User.getInstance();
							user.isClockedIn = true;
							Log.e("ERROR", "JSON returned back that the user was already clocked in: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 6:
							Intent intent = new Intent("override");
							intent.putExtra("message", errorMessage);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							break;
						case 2:
							user = User.getInstance();
							user.isClockedIn = false;
							Log.e("ERROR", "JSON returned back that the user was already clocked out: " + errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;
						case 4:
							user = User.getInstance();
							user.isBreakIn = false;
							break;
						// When a break is already running, the preferences get a fresh start time,
						// like on success, so the stored break restarts from now.
						case 8:
							user = User.getInstance();
							user.isBreakIn = true;
							SharedPreferences.Editor editor = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE).edit();
							Long stoptimestamp = System.currentTimeMillis() / 1000;
							Date date = Calendar.getInstance().getTime();
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
							String date1 = simpleDateFormat.format(date);
							editor.putLong("stoptime", stoptimestamp);
							editor.putLong("seconds", 0);
							editor.putString("breakin_time", date1);
							editor.commit();
							editor.apply();
							break;
						case 99:
							Helper.logInfo(errorMessage);
							new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							break;

						default:
							Log.e("ERROR", "Specific ServiceErrorCode not handled by app - will display error to user");
							if (errorMessage.isEmpty()) {
								LogMetricsService.LogException("Something went wrong during clock in or out");
								new AlertDlgBuilder().ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
							} else {
								new AlertDlgBuilder().ShowAlert(getActivity(), errorMessage);
							}
					}
				}
				// The break layout and the timer are shown on success, or when the server reports a
				// break already running (code 8).
				if (success || this.errorCode == 8) {
					btnBreak.setVisibility(View.GONE);
					clockin.setVisibility(View.GONE);
					clockout.setVisibility(View.GONE);
					end_btnBreak.setVisibility(View.VISIBLE);
					breaktext.setVisibility(View.VISIBLE);
					clockedintext.setVisibility(View.GONE);
					clockedouttext.setVisibility(View.GONE);
					duration_layout.setVisibility(View.VISIBLE);
					employeename.setVisibility(View.GONE);
					runTimer();
				}

				mbreakTask = null;
				mSpinnerDialog.dismiss();
			} catch (Exception ex) {
				mSpinnerDialog.dismiss();
				//Exception occured
				LogMetricsService.LogException("FILE: TimeClock_Fragment.onPostExecute2\nCLASS: " +
						ex.getClass().toString() + "\nMESSAGE: " + ex.getMessage() +
						"\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace()));
			}
		}

		@Override
		protected void onCancelled() {
			mbreakTask = null;
			mSpinnerDialog.dismiss();
			mOverrideLocationCheck = true;
		}
	}


	/**
	 * Break counter in seconds. runTimer shows and increments it, onPause saves it, and
	 * onCreateView restores it with the time spent away added.
	 */
	private long seconds = 0;
	/**
	 * Epoch seconds of the last save, read back from preferences in onCreateView.
	 */
	long stoptimestamp = 0;
	/**
	 * One-second ticker created in onCreateView and cancelled in onDestroyView.
	 */
	CountDownTimer newtimer;
	/**
	 * Runs the break counter loop started by runTimer.
	 */
	private final Handler timerHandler = new Handler();


	/**
	 * Each second this shows seconds as HH:MM:SS and then adds one; for example, 3725 shows
	 * 01:02:05. Each call stops any earlier loop and starts a self-rescheduling loop on
	 * timerHandler.
	 */
	private void runTimer() {
		// Stops any earlier loop
		timerHandler.removeCallbacksAndMessages(null);

		// Call the post() method,
		// passing in a new Runnable.
		// The post() method processes
		// code without a delay,
		// so the code in the Runnable
		// will run almost immediately.
		timerHandler.post(new Runnable() {
			@Override
			public void run() {
				// Integer division splits the count: with seconds 3725, hours = 1, minutes = 125 /
				// 60 = 2, secs = 5.
				long hours = seconds / 3600;
				long minutes = (seconds % 3600) / 60;
				long secs = seconds % 60;

				// Format the seconds into hours, minutes,
				// and seconds.
				String time = String
						.format(Locale.getDefault(),
								"%02d:%02d:%02d", hours,
								minutes, secs);
				counttime.setText(time);
				// The count is incremented after it is displayed, so the first frame shows the
				// restored value unchanged.
				seconds++;
				// Post the code again
				// with a delay of 1 second.
				timerHandler.postDelayed(this, 1000);
			}
		});
	}


	/**
	 * Saves the current count with the pause moment in epoch seconds, so the next onCreateView can
	 * add the time spent away. commit writes synchronously before apply.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("stoptime", Context.MODE_PRIVATE).edit();
		editor.putLong("stoptime", (System.currentTimeMillis() / 1000));
		editor.putLong("seconds", seconds);
		editor.commit();
		editor.apply();


	}

	/**
	 * Stops both repeating loops and unregisters the override receiver, so none of them touch
	 * views after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (newtimer != null) {
			newtimer.cancel();
		}
		timerHandler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mPromptForOverrideReceiver);
	}

	/**
	 * Clears any pending breakin or breakOut retry. The message appears only while a fix is still
	 * being awaited, which is when the user closed the spinner before a fix arrived.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialogInterface) {
		clockHandler.removeCallbacksAndMessages(null);
		if(mIsAcquiringLocation){
			Helper.showCustomAlertDialog(getActivity(), "Location has not been acquired, please try again in a few seconds");
		}
		mIsAcquiringLocation = false;
	}
}
