/*
 * Shows one employee's time entries for a chosen date range as an expandable list, with one group
 * per day, a total for each day and a total for the whole range. UpdateTimeSheet reads the two
 * date labels, saves them to shared preferences and starts TimeSheet2Task. That task posts the
 * range to the server in the background, and its onPostExecute calls readJSONResponse to rebuild
 * the static timeEntryList that the adapter draws. Long-pressing a row opens a context menu that
 * leads to the map, the edit screen, a confirmed DeleteTimeEntryTask or the audit screen. A
 * RESULT_OK from the add or edit screen, or a successful delete, calls UpdateTimeSheet again. For
 * users of type "employer", every refresh also runs the in-app review checks against a separate
 * preferences file.
 */
package com.prisanix.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisanix.common.adapter.Expand_list2_Adapter;
import com.prisanix.common.model.DataTag;
import com.prisanix.common.util.Const;
import com.prisanix.location.EZLocationConfig;
import com.prisanix.location.EZMapActivity;
import com.prisanix.location.LocationEntityFields;
import com.prisanix.util.Helper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;

import java.text.DateFormat;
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

/**
 * Fragment holding the date range, the list view and the two background tasks. Each task is
 * started only while its field is null, so at most one fetch and one delete are in flight from
 * this fragment.
 */
public class TimeSheet2_Fragment extends Fragment {

    private static final String TAG = "TimeSheet_Fragment";
    /**
     * Static list of day groups, shared by every instance of this class. readJSONResponse clears
     * and refills it, the adapter is built over this same object, and onContextItemSelected
     * indexes into it by group position, so its order must match what the list view shows.
     */
    public static ArrayList<ExpandListGroup> timeEntryList = new ArrayList<ExpandListGroup>();
    /**
     * Range bounds as "MM/dd/yyyy" text. onCreateView loads them from preferences, and
     * UpdateTimeSheet replaces them from the labels just before doInBackground reads them on the
     * worker thread.
     */
    public static String mStartDate = "";
    public static String mEndDate = "";
    SpinnerDialog mSpinnerDialog;
    public User mUser;
    public TextView mTextViewDateStart;
    public TextView mTextViewDateEnd;
    public LinearLayout mLayoutDateStart;
    public LinearLayout mLayoutDateEnd;
    public String mEmployeeJobCodes;
    /**
     * Zero means not yet chosen. onCreateView then takes the id from the arguments and, if that is
     * also zero, from the signed-in user.
     */
    public int mEmployeeId = 0;
    ArrayList<ExpandListChild> list2;
    ReviewManager manager;
    private ExpandableListView mExpandList;
    private Expand_list2_Adapter mExpAdapter;
    private TimeSheet2Task mTimeSheetTask;
    /**
     * Last successful reply, a JSON array of day objects. It is written on the worker thread and
     * read by readJSONResponse on the main thread once onPostExecute runs.
     */
    private JSONArray response;
    private TextView mTotalHoursTextView;
    /**
     * Keeps the last formatted total so that a recreated view shows it at once, before a new fetch
     * completes.
     */
    private String mTotalHoursMinutes = "";
    private DeleteTimeEntryTask mDeleteTimeEntryTask;
    /**
     * Result flags written by the background tasks and read in their onPostExecute, because
     * doInBackground always returns true and these flags carry the real outcome.
     */
    boolean deleteVerify;
    boolean timeEntriesVerify = false;
    boolean timeEntriesEmpty = false;
    /**
     * Request code for both the create and the edit screens; onActivityResult refreshes the list
     * when either returns RESULT_OK.
     */
    private static final int STATIC_INTEGER_VALUE = 0;
    ImageView emailreport;
    ImageView add;
    String employeeName;
    Boolean allowEditing = true;
    ReviewInfo reviewInfo;
    SharedPreferences app_review_preference;

    public int getEmployeeId() {
        return mEmployeeId;
    }

    public void setEmployeeId(int empId) {
        mEmployeeId = empId;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String date) {
        mStartDate = date;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String date) {
        mEndDate = date;
    }

    /**
     * In a pager this runs when the page becomes visible. getView() is null before onCreateView
     * has run, and UpdateTimeSheet reads the date TextViews, so the refresh waits until the view
     * exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refresh only once the view has been created
            if (getView() != null) {

                UpdateTimeSheet();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline users get an alert instead of a fetch. UpdateTimeSheet checks the network flag
        // again on its own.
        if (!mUser.getInstance().IsNetworkAvailable) {
            AlertDlgBuilder alertDlgBuilder = new AlertDlgBuilder();
            alertDlgBuilder.ShowAlert(getActivity(), "Not connected to Internet");
        } else {

            UpdateTimeSheet();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // getInstance is called as a static method, so it works even though mUser is still null at
        // this point.
        mUser = mUser.getInstance();

        // Separate preferences file holding the review state: launch counter, install date, last
        // prompt date and the rating flag.
        app_review_preference = this.getActivity().getSharedPreferences("app_review", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            View view = inflater.inflate(R.layout.fragment_time_sheet2_, container, false);

            mLayoutDateStart = (LinearLayout) view.findViewById(R.id.layout_start_date);
            mLayoutDateEnd = (LinearLayout) view.findViewById(R.id.layout_end_date);
            emailreport = view.findViewById(R.id.emailreport);
            add = view.findViewById(R.id.add);
            employeeName = getArguments().getString("employee_name");

            mTextViewDateStart = (TextView) view.findViewById(R.id.textView_start_date);
            mTextViewDateEnd = (TextView) view.findViewById(R.id.textView_end_date);

            // Turned into a list so that contains() can be used; a null authorities array stays
            // null and is treated as having no roles.
            List userAuthoritiesList = mUser.userAuthorities == null ? null : Arrays.asList(mUser.userAuthorities);

            // Employers and users holding ROLE_MANAGER always see the add button. Anyone else sees
            // it only when not blocked and when time entry editing is allowed.
            if (!mUser.UserType.equalsIgnoreCase("employer") && (userAuthoritiesList == null || !userAuthoritiesList.contains("ROLE_MANAGER"))) {
                if (!User.getInstance().isBlocked && mUser.TimeEntryEditingAllowed) {

                    add.setVisibility(View.VISIBLE);
                } else {
                    add.setVisibility(View.GONE);
                }

            } else {
                add.setVisibility(View.VISIBLE);
            }


            // Opens the create screen for the employee shown here. Const.EmpJobCode is used when
            // no job code list came in the arguments. The result comes back under request code 0,
            // so saving an entry triggers a refresh.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TimeSheet2_Fragment.this.getActivity(), TimeEntryActivity.class);
                    intent.putExtra("employee_id", mEmployeeId);
                    intent.putExtra("Action", "Create");
                    if (mEmployeeJobCodes == null) {
                        intent.putExtra("employee_jobcodelist", Const.EmpJobCode);
                    } else {
                        intent.putExtra("employee_jobcodelist", mEmployeeJobCodes);
                    }
                    intent.putExtra("teammode", true);
                    intent.putExtra("userName", mUser.employer.getEmployerName());

                    TimeSheet2_Fragment.this.startActivityForResult(intent, STATIC_INTEGER_VALUE);
                }
            });

            // Opens the email screen for this single employee's time sheet. It reads the
            // "employeeid" and "email" arguments and sets the all-sheets flag to false.
            emailreport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(requireActivity(), EmailTimeSheetActivity.class);
                    intent.putExtra("timesheet_selected", "timesheet_of_current_employee");
                    intent.putExtra("employee_id", getArguments().getInt("employeeid"));
                    intent.putExtra("employee_email", getArguments().getString("email"));
                    intent.putExtra(ProgramConstants.EMAIL_ALL_TIME_SHEETS, false);
                    intent.putExtra("teammode", true);
                    startActivity(intent);


                }
            });

            SharedPreferences sharedPrefs = TimeSheet2_Fragment.this.getActivity().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
            String currentDate = Helper.getCurrentDateString("MM/dd/yyyy");
            String endDateOfSeven = Helper.getCurrentDateString("MM/dd/yyyy", 7);

            // The range persists in "prisanix-Pref" across screens and launches. The defaults
            // from Helper, today and an offset of 7, apply only when nothing was saved.
            mStartDate = sharedPrefs.getString("timesheet_begin_date", currentDate);
            mEndDate = sharedPrefs.getString("timesheet_get_end_date", endDateOfSeven);
            // An id set through setEmployeeId before the view was created takes priority.
            // Otherwise the arguments supply the id and the job code list.
            if (mEmployeeId == 0) {
                mEmployeeId = getArguments().getInt("employee_id");
                mEmployeeJobCodes = getArguments().getString("employee_jobcodelist");
                Log.d(TAG, "onCreateView: --------------------<><><> " + mEmployeeJobCodes);
                if (mEmployeeId == 0)
                    mEmployeeId = mUser.EmployeeID;
            }
            // From here on the labels are the source of the range. The pickers write to them, and
            // UpdateTimeSheet reads them back.
            mTextViewDateStart.setText(mStartDate);
            mTextViewDateEnd.setText(mEndDate);

            mLayoutDateStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog(mTextViewDateStart);
                }
            });

            mLayoutDateEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog(mTextViewDateEnd);
                }
            });

            mExpandList = (ExpandableListView) view.findViewById(R.id.list_times);
            // A long press on a row opens the menu built in onCreateContextMenu. The child click
            // listener returns true, which consumes plain taps, so every row action goes through
            // the long-press menu.
            registerForContextMenu(mExpandList);
            mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    return true;
                }
            });

            mTotalHoursTextView = (TextView) view.findViewById(R.id.total_hours_value);
            mTotalHoursTextView.setText(mTotalHoursMinutes);

            // The adapter wraps the static list itself. Later refreshes change that same object
            // and call notifyDataSetChanged, so no new adapter is needed.
            mExpAdapter = new Expand_list2_Adapter(getActivity(), timeEntryList, mUser);
            mExpandList.setAdapter(mExpAdapter);
            return view;
        } catch (Exception ex) {
            LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +
                    ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
            return null;
        }
    }

    /**
     * Opens a date picker preset to the date currently in the given label. The chosen date is
     * written back into that label, and a refresh starts at once.
     */
    private void showDatePickerDialog(View v) {
        final TextView textView = (TextView) v;
        String date_selected = textView.getText().toString();
        Calendar c = Calendar.getInstance();
        Date d = Helper.getStringToDate(date_selected, "MM/dd/yyyy");
        c.setTime(d);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. The month is padded to
                        // two digits but the day is not, so picking day 5 of the third month gives
                        // "03/5/" followed by the year. The "MM/dd/yyyy" parsers still accept
                        // this, because slashes separate the fields.
                        int pMonth = monthOfYear + 1;
                        String gMonth = pMonth < 10 ? "0" + pMonth : Integer.toString(pMonth);

                        String selectedDate = gMonth + "/" + dayOfMonth + "/" + year;
                        textView.setText(selectedDate);
                        UpdateTimeSheet();
                    }
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    /**
     * Decides what to show for one row. A disabled GPS status for that row's own mode gives a
     * toast. Otherwise the map opens only for a non-null position that is not exactly 0,0, because
     * parseLocationData leaves 0.0 for missing coordinates. Every other case gets the
     * location-not-available toast.
     */
    private void showOnMap(ExpandListChild child) {
        Log.d(EZLocationConfig.DEBUG_TAG, "showing map");

        if (child.getMode().equals("IN") && child.getClockInGpsStatus().equals("DISABLED")) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.toast_gps_disabled, Toast.LENGTH_LONG).show();
        } else if (child.getMode().equals("OUT") && child.getClockOutGpsStatus().equals("DISABLED")) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.toast_gps_disabled, Toast.LENGTH_LONG).show();
        } else if (child.getLatLng() != null && (child.getLatLng().latitude != 0 || child.getLatLng().longitude != 0)) {
            Intent i = new Intent(getActivity().getApplicationContext(), EZMapActivity.class);
            i.putExtra("employee_name", child.getName());
            i.putExtra("employee_lat", String.valueOf(child.getLatLng().latitude));
            i.putExtra("employee_lon", String.valueOf(child.getLatLng().longitude));
            i.putExtra("employee_accuracy", String.valueOf(child.getAccuracy()));
            i.putExtra("clock_mode", child.getMode());
            i.putExtra("teammode", true);

            startActivity(i);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.toast_location_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a refresh. For employers it first runs the review checks. When the user is offline it
     * does nothing, and while a fetch is still running the call is dropped, so a range changed
     * during a fetch is only requested on a later refresh.
     */
    public void UpdateTimeSheet() {
        User user = User.getInstance();
        if (user.UserType.equalsIgnoreCase("employer")) {
            ReviewDialog();
        }

        if (user.IsNetworkAvailable) {
            try {
                if (mTimeSheetTask == null) {

                    mStartDate = mTextViewDateStart.getText().toString();
                    mEndDate = mTextViewDateEnd.getText().toString();

                    // Saving the range here lets onCreateView restore it the next time the screen
                    // is built.
                    SharedPreferences sharedPrefs = TimeSheet2_Fragment.this.getActivity().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                    prefsEditor.putString("timesheet_begin_date", mStartDate);
                    prefsEditor.putString("timesheet_get_end_date", mEndDate);
                    prefsEditor.apply();

                    // An AsyncTask can run only once, so every refresh creates a new task. The
                    // field is cleared in onPostExecute.
                    mTimeSheetTask = new TimeSheet2Task();
                    mTimeSheetTask.execute((Void) null);
                }
            } catch (Exception ex) {
                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +
                        ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches the entries for mEmployeeId over the range and, back on the main thread, rebuilds
     * the list and the totals. errorMessage starts as a generic text and is replaced by the
     * server's message when the reply is an error object.
     */
    public class TimeSheet2Task extends AsyncTask<Void, Void, Boolean> {
        int errorCode;
        String errorMessage = "Error getting time sheet back from server. Please try again later.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner blocks the screen while the request runs, and onPostExecute dismisses
            // it.
            FragmentManager fragmentManager = getFragmentManager();
            mSpinnerDialog = SpinnerDialog.newInstance("Fetching Data. Please wait...");
            mSpinnerDialog.show(fragmentManager, "some_tag");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Object response2;

            // The device's zone ID is sent along with the UTC range bounds.
            String timeZoneId = TimeZone.getDefault().getID();

            String webServiceUrl = "https://worktime.example/api/v1/timeentry/query/" + mEmployeeId;
            JSONObject makeHeader = Constance.addHeader(mUser, mUser.employer.getEmployerID());

            // Each bound becomes the local midnight of that day, written in UTC. For example, in a
            // zone five hours behind UTC the chosen day becomes that day at "T05:00:00Z". An
            // unparseable label gives an empty string.
            String clockStartDate = getDateTimeIso8601(mStartDate);
            String clockEndDate = getDateTimeIso8601(mEndDate);

            JSONObject payload = new JSONObject();
            try {
                payload.put("startDateIso8601", clockStartDate);
                payload.put("endDateIso8601", clockEndDate);
                payload.put("timeZoneId", timeZoneId);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // params is never null here, because execute((Void) null) passes a one-element array.
            // When no header can be built, no request is made.
            if (params != null && makeHeader != null) {
                try {
                    response = null;
                    // The service returns either a JSON array of days or a JSON object carrying
                    // errorCode and message. The cast below tells the two apart.
                    response2 = JSONWebService.requestWebService(webServiceUrl, makeHeader, "POST", payload.toString());

                    if (response2 != null) {
                        Log.d(TAG, "doInBackground: ========================<><>>< " + new Gson().toJson(response2));
                        Helper.logInfo(response2.toString());

                        try {
                            response = (JSONArray) response2;
                        } catch (ClassCastException ce) {
                            JSONObject errorException = (JSONObject) response2;
                            errorCode = errorException.getInt("errorCode");
                            errorMessage = errorException.getString("message");
                        }
                    }

                    // After a good array reply, timeEntriesVerify is true and timeEntriesEmpty
                    // records whether any day came back. When the reply was an error object or
                    // nothing, response is still null here, so response.length() throws. The catch
                    // then sets timeEntriesVerify false, and onPostExecute shows errorMessage.
                    timeEntriesVerify = true;
                    timeEntriesEmpty = false;
                    if (response.length() > 0) {
                        timeEntriesVerify = true;
                    } else {
                        timeEntriesEmpty = true;
                    }
                } catch (Exception e) {
                    LogMetricsService.LogException("FILE: TimeSheet_Fragment.doInBackground.UnsupportedEncodingException\n" +
                            "CLASS: " + e.getClass().toString() + "\n" +
                            "MESSAGE: " + e.getMessage() + "\n" +
                            "SERVICE URL: " + webServiceUrl + "\n" +
                            "PARAM SENT: " + payload.toString() + "\n" +
                            "STACK TRACE: " + Arrays.toString(e.getStackTrace()));
                    timeEntriesVerify = false;
                    e.printStackTrace();
                }
            }
            // Always true; onPostExecute decides from timeEntriesVerify and timeEntriesEmpty.
            return true;
        }

        /**
         * Splits milliseconds into whole hours and the remaining whole minutes; seconds are
         * dropped. For example, 27,000,000 ms is 7 h 30 min and gives "07hrs:30mins". %02d is only
         * a minimum width, so 100 hours prints as "100hrs".
         */
        private String formatInterval(final long l) {
            final long hr = TimeUnit.MILLISECONDS.toHours(l);
            final long min = TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.HOURS.toMillis(hr));
            return String.format(Locale.US, "%02dhrs:%02dmins", hr, min);
        }

        /**
         * Turns the server's UTC timestamp into a 12-hour clock time in the device zone. The
         * pattern letter Z needs a numeric offset, so a trailing "Z" is first rewritten as
         * "+0000". For example, "T13:05:00Z" with a UTC device zone gives "01:05:00 PM". Parse
         * failures are logged and give "".
         */
        private String convertISO8601toRegular(String iso8601DateTime) {
            iso8601DateTime = iso8601DateTime.replaceAll("Z", "+0000");

            SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            SimpleDateFormat regularDate = new SimpleDateFormat("hh:mm:ss a", Locale.US);
            try {
                Date date = iso8601.parse(iso8601DateTime);
                regularDate.setTimeZone(TimeZone.getDefault());
                iso8601DateTime = regularDate.format(date.getTime());
            } catch (ParseException e) {
                LogMetricsService.LogException("FILE: TimeSheet_Fragment.convertISO8601toRegular\n" +
                        "CLASS: " + e.getClass().toString() + "\n" +
                        "MESSAGE: " + e.getMessage() + "\n" +
                        "iso8601DateTime Value: " + iso8601DateTime + "\n" +
                        "STACK TRACE: " + Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
                iso8601DateTime = "";
            }

            return iso8601DateTime;
        }

        /**
         * Scans every location of the entry for one whose flag key (clock-in or clock-out) is true
         * and that has both coordinates. Each match overwrites the child's position, so the last
         * flagged location wins. Empty or "null" coordinate text stays 0.0, and accuracy also
         * treats "undefined" as 0.0.
         */
        private void parseLocationData(ExpandListChild child, JSONObject timeEntry, String locationType) throws JSONException {
            if (timeEntry.has(LocationEntityFields.LOCATIONS)) {
                JSONArray locations = timeEntry.getJSONArray(LocationEntityFields.LOCATIONS);

                for (int i = 0; i < locations.length(); i++) {
                    JSONObject locationJson = locations.getJSONObject(i);

                    if (locationJson != null) {
                        Double lat = 0.0;
                        Double lon = 0.0;
                        Double accuracy = 0.0;
                        String latStr = "";
                        String lonStr = "";
                        String accuracyStr = "";

                        if (locationJson.has(locationType) && locationJson.getBoolean(locationType)) {
                            if (locationJson.has(LocationEntityFields.GPS_LATITUDE) && locationJson.has(LocationEntityFields.GPS_LONGITUDE)) {
                                latStr = locationJson.getString(LocationEntityFields.GPS_LATITUDE);
                                lonStr = locationJson.getString(LocationEntityFields.GPS_LONGITUDE);
                                accuracyStr = locationJson.getString(LocationEntityFields.GPS_ACCURACY);

                                if (latStr != null && !latStr.isEmpty() && !latStr.equals("null")) {
                                    lat = Double.valueOf(locationJson.getString(LocationEntityFields.GPS_LATITUDE));
                                }

                                if (lonStr != null && !lonStr.isEmpty() && !lonStr.equals("null")) {
                                    lon = Double.valueOf(locationJson.getString(LocationEntityFields.GPS_LONGITUDE));
                                }

                                if (accuracyStr != null && !accuracyStr.isEmpty() && !accuracyStr.equals("null") && !accuracyStr.equals("undefined")) {
                                    accuracy = Double.valueOf(locationJson.getString(LocationEntityFields.GPS_ACCURACY));
                                }

                                child.setLatLng(new LatLng(lat, lon));
                                child.setAccuracy(accuracy);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs on the main thread from onPostExecute. It rebuilds timeEntryList from the reply:
         * one group per day object, with an IN row and usually an OUT row for each entry, the
         * day's summed duration in the title and the range total in the footer.
         */
        private void readJSONResponse() {
            try {
                timeEntryList.clear();

                double totalHoursMilliSec = 0;
                for (int i = 0; i < response.length(); i++) {
                    JSONObject object = response.getJSONObject(i);

                    String dateString = object.getString("date");
                    // No locale is passed, so the device default locale is used. The weekday is
                    // then taken from the parsed date, and any parse failure leaves it blank.
                    DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

                    String finalWeekDay = "";
                    try {
                        Date dt = sdf.parse(dateString);
                        Calendar c = Calendar.getInstance();
                        c.setTime(dt);
                        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                        finalWeekDay = getWeekofDay(dayOfWeek);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "readJSONResponse: =====================>>> " + object.getString("day"));
                    Log.d(TAG, "readJSONResponse: =====================>>> " + object.getString("date"));
                    String groupDate = object.getString("date");
                    String groupName = finalWeekDay + " " + object.getString("date").trim();
                    ExpandListGroup gru1 = new ExpandListGroup();

                    JSONArray jArray = object.getJSONArray("timeEntries");

                    double totalHoursPerDayMilliSec = 0;

                    list2 = new ArrayList<ExpandListChild>();

                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject objectID = jArray.getJSONObject(j);

                        // The IN row and the OUT row of one entry share this id, so edit, delete
                        // and audit can find the entry from either row.
                        String id = Integer.toString(objectID.getInt("id"));

                        String clockInTimeStr = convertISO8601toRegular(objectID.getString("clockInIso8601"));
                        String timeEntryType = objectID.getString("timeEntryType");
                        timeEntryType = timeEntryType == null ? "NORMAL" : timeEntryType;

                        String clockInGpsStatus = objectID.getString("clockInGpsDataStatus");

                        ExpandListChild child1 = new ExpandListChild();
                        child1.setName(clockInTimeStr);
                        child1.setMode("IN");
                        child1.setTag(null);
                        child1.setId(id);
                        child1.setClockInGpsStatus(clockInGpsStatus);
                        child1.setTimeEntryType(timeEntryType);

                        // Every tag overwrites the previous one, so the row keeps the last tag in
                        // the array. Only the IN row receives a data tag.
                        if (objectID.has(("dataTags"))) {
                            JSONArray dataTags = objectID.getJSONArray("dataTags");
                            for (int k = 0; k < dataTags.length(); k++) {
                                JSONObject anObject = dataTags.getJSONObject(k);
                                DataTag dataTag = new Gson().fromJson(anObject.toString(), DataTag.class);
                                child1.setDataTag(dataTag);
                            }
                        }

                        parseLocationData(child1, objectID, LocationEntityFields.CLOCK_IN_LOCATION);
                        list2.add(child1);

                        String clockOutGpsStatus;
                        // The OUT row is added only when its formatted time differs from the IN
                        // time, so an entry whose two times render the same appears as a single
                        // row.
                        String clockOutTimeStr = convertISO8601toRegular(objectID.getString("clockOutIso8601"));
                        clockOutGpsStatus = objectID.getString("clockOutGpsDataStatus");

                        if (!clockInTimeStr.equals(clockOutTimeStr)) {
                            ExpandListChild child2 = new ExpandListChild();
                            child2.setName(clockOutTimeStr);
                            child2.setTag(null);
                            child2.setMode("OUT");
                            child2.setId(id);
                            child2.setClockOutGpsStatus(clockOutGpsStatus);
                            child2.setTimeEntryType(timeEntryType);

                            parseLocationData(child2, objectID, LocationEntityFields.CLOCK_OUT_LOCATION);
                            list2.add(child2);
                        }

                        // Day and range totals come from the server's totalMilliseconds, not from
                        // the difference of the displayed clock times.
                        double totalHoursPerEntryMlliSec = objectID.getDouble("totalMilliseconds");
                        totalHoursPerDayMilliSec += totalHoursPerEntryMlliSec;
                    }

                    gru1.setDate(groupDate);
                    String totalMinutesPerDay = formatInterval((long) totalHoursPerDayMilliSec);
                    groupName = groupName + "  " + totalMinutesPerDay;
                    totalHoursMilliSec += totalHoursPerDayMilliSec;
                    gru1.setName(groupName);
                    if (list2.size() > 0) {
                        gru1.setItems(list2);
                    }

                    // Inserting at index 0 reverses the reply order, so the last day in the reply
                    // appears first in the list.
                    if (object.length() > 0) {
                        timeEntryList.add(0, gru1);
                    }
                }

                mTotalHoursMinutes = formatInterval((long) totalHoursMilliSec);
                mTotalHoursTextView.setText(mTotalHoursMinutes);
            } catch (Exception ex) {
                LogMetricsService.LogException("FILE: TimeSheet_Fragment.readJSONResponse\n" +
                        "CLASS: " + ex.getClass().toString() + "\n" +
                        "MESSAGE: " + ex.getMessage() + "\n" +
                        "STACK TRACE: " + Arrays.toString(ex.getStackTrace()));
                timeEntriesVerify = false;
            }

        }

        /**
         * Dismisses the spinner and clears the task field so that the next UpdateTimeSheet can
         * start a fetch. An empty range still runs readJSONResponse, which empties the list and
         * writes the zero total. A non-empty result expands every group so the rows show without a
         * tap.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (mSpinnerDialog != null) {
                mSpinnerDialog.DismissDialog();
            }
            mTimeSheetTask = null;

            if (success && timeEntriesVerify) {
                if (timeEntriesEmpty) {
                    mTotalHoursTextView.setText("00hrs:00mins");
                    readJSONResponse();
                    mExpAdapter.notifyDataSetChanged();

                } else {
                    readJSONResponse();
                    mExpAdapter.notifyDataSetChanged();

                    for (int i = 0; i < timeEntryList.size(); i++) {
                        mExpandList.expandGroup(i);
                    }
                }
            } else {
                showAlert(errorMessage);
            }
        }

        @Override
        protected void onCancelled() {
            mSpinnerDialog.dismiss();
        }
    }

    /**
     * Builds the long-press menu. In "personal" app mode the map and audit items are removed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_time_sheet, menu);

        if (mUser.appMode.toLowerCase().equals("personal")) {
            menu.removeItem(R.id.menu_time_showOnMap);
            menu.removeItem(R.id.menu_time_history_and_audit);
        }
    }

    /**
     * Turns the packed list position into a group index into timeEntryList and a child index
     * within that group, then runs the chosen action on that row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)
                    item.getMenuInfo();

            long packedPos = info.packedPosition;
            int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
            ExpandListGroup group = timeEntryList.get(groupPos);

            int childPos = ExpandableListView.getPackedPositionChild(packedPos);

            ArrayList<ExpandListChild> children = group.getItems();
            String date = group.getDate();
            ExpandListChild child = children.get(childPos);

            int id = item.getItemId();

            if (id == R.id.menu_time_showOnMap) {
                showOnMap(child);
                return true;
            } else if (id == R.id.menu_time_edit) {
                try {
                    String selTimeEntryId = "";
                    String clockIn = null;
                    String clockOut = null;
                    boolean clockInFound = false;
                    // Collects the rows of the selected entry by id. The first match is taken as
                    // the clock-in time and a later match as the clock-out time, which relies on
                    // readJSONResponse adding IN before OUT.
                    for (ExpandListChild grp : group.getItems()) {
                        if (grp.getId().equals(child.getId())) {
                            selTimeEntryId = child.getId();
                            if (!clockInFound) {
                                clockIn = grp.getName();
                                clockInFound = true;
                            } else {
                                clockOut = grp.getName();
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), TimeEntryActivity.class);
                    intent.putExtra("Date", date);
                    // Each extra is the group date, a space and the "hh:mm:ss a" time text shown
                    // in the row.
                    intent.putExtra("ClockIn", date + ' ' + clockIn);
                    intent.putExtra("ClockOut", date + ' ' + clockOut);
                    intent.putExtra("Action", "Edit");
                    intent.putExtra("TimeEntryId", selTimeEntryId);
                    intent.putExtra("employee_id", mEmployeeId);
                    intent.putExtra("selectDataTag", new Gson().toJson(child.getDataTag()));
                    intent.putExtra("teammode", true);
                    intent.putExtra("userName", mUser.employer.getEmployerName());

                    if (mEmployeeJobCodes == null) {
                        intent.putExtra("employee_jobcodelist", Const.EmpJobCode);
                    } else {
                        intent.putExtra("employee_jobcodelist", mEmployeeJobCodes);
                    }


                    TimeSheet2_Fragment.this.startActivityForResult(intent, STATIC_INTEGER_VALUE);
                } catch (Exception ex) {
                    LogMetricsService.LogException("FILE: TimeSheet_Fragment.onContextItemSelected\n" +
                            "CLASS: " + ex.getClass().toString() + "\n" +
                            "MESSAGE: " + ex.getMessage() + "\n" +
                            Arrays.toString(ex.getStackTrace()));
                    alert(ex.getMessage());
                }

                return true;
            } else if (id == R.id.menu_time_delete) {
                // hasEditPermission shows its own dialog when it refuses. The task is only
                // prepared here; it runs when the user confirms in showDeleteConfirmDialog.
                if (hasEditPermission()) {
                    if (mDeleteTimeEntryTask == null) {
                        mDeleteTimeEntryTask = new DeleteTimeEntryTask();
                        mDeleteTimeEntryTask.selTimeEntryId = child.getId();
                        mDeleteTimeEntryTask.childPosition = childPos;
                        mDeleteTimeEntryTask.groupPosition = groupPos;

                        showDeleteConfirmDialog();
                    }
                }
                return true;

            } else if (id == R.id.menu_time_history_and_audit) {
                // The id was built from an integer in readJSONResponse, so parsing it back always
                // yields a number.
                int timeEntryId = Integer.parseInt(child.getId());

                startActivity(new Intent(getActivity().getApplicationContext(), TimeEntryAuditActivity.class)
                        .putExtra("timeEntryId", timeEntryId)
                        .putExtra("employee_name", employeeName)
                        .putExtra("teammode", true));

                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            LogMetricsService.LogException("FILE: TimeSheet_Fragment.onContextItemSelected\n" +
                    "CLASS: " + e.getClass().toString() + "\n" +
                    "MESSAGE: " + e.getMessage() + "\n" +
                    "STACK TRACE: " + Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
            alert(e.getMessage());
            return true;
        }
    }

    /**
     * Both the create and the edit screens use request code 0; only RESULT_OK triggers a refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case STATIC_INTEGER_VALUE:
                if (resultCode == Activity.RESULT_OK) {
                    UpdateTimeSheet();
                }
                break;
        }
    }

    /**
     * Logs the message through the metrics service and shows it in an alert.
     */
    private void showAlert(String message) {
        LogMetricsService.LogException(message);
        AlertDlgBuilder alertDlgBuilder = new AlertDlgBuilder();
        alertDlgBuilder.ShowAlert(getActivity(), message);
    }

    /*
        **************************************************************
        *************** START OF DELETE TIME ENTRY EVENT *************
        **************************************************************
     */
    public class DeleteTimeEntryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set by onContextItemSelected before the task is executed.
         */
        public String selTimeEntryId;
        public int childPosition;
        public int groupPosition;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentManager fragmentManager = getFragmentManager();
            mSpinnerDialog = SpinnerDialog.newInstance("Deleting time entry item..");
            mSpinnerDialog.show(fragmentManager, "some_tag");

        }

        /**
         * Sends a DELETE for the selected entry id. The modifiedBy query parameter carries the
         * user's name, or the email address when the name is empty, URL-encoded by Uri.encode.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            String url = "https://worktime.example/api/v2/timeentry/";
            String authToken = User.getInstance().AuthToken;

            JSONObject makeHeader = Constance.addHeader(mUser, mUser.employer.getEmployerID());
            String currEmpNameForDeletedBy = TextUtils.isEmpty(mUser.empName) ? mUser.eMailAddress : mUser.empName;
            url += selTimeEntryId + "?modifiedBy=" + Uri.encode(currEmpNameForDeletedBy);


            JSONObject response = (JSONObject) JSONWebService.requestWebService(url, makeHeader, "DELETE", null);

            try {
                Helper.logInfo(response.toString());
                // The delete counts only when the reply's "message" equals "Success", ignoring
                // case. A missing reply or missing field ends in the catch, which sets it false.
                deleteVerify = response.getString("message").equalsIgnoreCase("Success");
            } catch (Exception e) {
                LogMetricsService.LogException("FILE: TimeSheet_Fragment.doInBackground DELETE Operation\n" +
                        "CLASS: " + e.getClass().toString() + "\n" +
                        "MESSAGE: " + e.getMessage() + "\n" +
                        "SERVICE URL: " + url + "\n" +
                        "STACK TRACE: " + Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
                deleteVerify = false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSpinnerDialog.dismiss();
            mDeleteTimeEntryTask = null;
            // After a delete the list is fetched again rather than having the row removed locally.
            if (success && deleteVerify) {
                UpdateTimeSheet();
            } else {
                showAlert("Error deleting time entry. Please try again.");
            }
        }
    }

    /**
     * Yes runs the prepared task. No and cancel both clear the field, so a later delete can create
     * a fresh task; an AsyncTask cannot be executed twice.
     */
    private void showDeleteConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Delete Confirmation");
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        alertDialogBuilder
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDeleteTimeEntryTask.execute((Void) null);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDeleteTimeEntryTask = null;
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mDeleteTimeEntryTask = null;
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    void alert(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK", null);
        alertDialog.create().show();
    }

    /**
     * Returns false and shows an explanatory dialog when the user may not edit time entries.
     */
    private boolean hasEditPermission() {
        boolean hasPermission = true;

        if (!mUser.TimeEntryEditingAllowed) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setTitle("Disabled");
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            alertDialogBuilder
                    .setMessage("Your employer has turned off the edit feature. You can only add notes.")
                    .setPositiveButton("OK", null);

            alertDialogBuilder.show();

            hasPermission = false;
        }

        return hasPermission;
    }

    /*
        **************************************************************
        *************** END OF DELETE TIME ENTRY EVENT ***************
        **************************************************************
     */

    /*
        In app review section code
     */
    private void initInAppReview() {
        // Requests review info from the Play Core review API without blocking. reviewInfo is
        // filled in later, and the yes button in reviewAlert does nothing until it is set.
        manager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Issue while accessing in app review", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private boolean get_gaveRating_flag() {

        return app_review_preference.getBoolean("userGaveUsRatingFeedback", false);
    }

    /**
     * The install date is stored as Date.toString() text and parsed with the Date(String)
     * constructor. The default is the current time, which never counts as 14 days ago. Text that
     * cannot be parsed throws IllegalArgumentException and gives false. A compareTo result of -1
     * means install date plus 14 days is already in the past.
     */
    private boolean num_of_day_installed_more_than_14() {
        Boolean install_date_before_14days = false;
        try {
            String app_install_date_string = app_review_preference.getString("appInstallDate", new Date().toString());
            Date app_install_date = new Date(app_install_date_string);
            Calendar app_install_date_calender = Calendar.getInstance();
            app_install_date_calender.setTime(app_install_date);
            app_install_date_calender.add(Calendar.DATE, 14);
            Calendar current_date_calender = Calendar.getInstance();
            Date current_date = new Date();
            current_date_calender.setTime(current_date);
            if (app_install_date_calender.compareTo(current_date_calender) == -1) {
                install_date_before_14days = true;
            }
        } catch (IllegalArgumentException e) {
            install_date_before_14days = false;
        }
        return install_date_before_14days;

    }


    private int get_app_open_counter() {
        return app_review_preference.getInt("appLaunchCounter", 0);

    }

    private String getReviewDatePreference() {

        return app_review_preference.getString("Review_Date", "no_date");

    }

    /**
     * commit writes synchronously, so the new date is stored before the review flow starts.
     */
    private void setReviewDatePreference(Date review_date) {

        SharedPreferences.Editor editor = app_review_preference.edit();
        editor.putString("Review_Date", review_date.toString());
        editor.commit();

    }

    /**
     * Prompts only after more than 10 launches and more than 14 days since install. With no stored
     * prompt date it saves today's date and prompts. Otherwise it prompts again only once four
     * months have passed since the stored date, and then saves the new date.
     */
    private void inAppReview() throws java.text.ParseException {


        if (get_app_open_counter() > 10) {
            if (num_of_day_installed_more_than_14()) {
                String old_review_date_string = getReviewDatePreference();
                if (old_review_date_string == "no_date") {
                    setReviewDatePreference(new Date());
                    initInAppReview();
                    reviewAlert();
                    System.out.println("Saving in app review date");
                    System.out.println(new Date());
                } else {
                    Date old_review_date = new Date(old_review_date_string);
                    Calendar old_review_date_calender = Calendar.getInstance();
                    old_review_date_calender.setTime(old_review_date);
                    // The stored prompt date plus four calendar months must be earlier than now
                    // for the prompt to repeat.
                    old_review_date_calender.add(Calendar.MONTH, 4);
                    Calendar current_date_calender = Calendar.getInstance();
                    Date current_date = new Date();
                    current_date_calender.setTime(current_date);
                    System.out.println("Comparing dates");
                    System.out.println(old_review_date_calender.getTime());
                    System.out.println(current_date_calender.getTime());

                    if (old_review_date_calender.compareTo(current_date_calender) == -1) {

                        setReviewDatePreference(new Date());
                        initInAppReview();
                        reviewAlert();

                    }
                }
            }
        }


    }


    /**
     * Custom yes/no dialog. Yes launches the Play review flow with the cached reviewInfo, stores
     * the rating flag on success and closes the dialog either way. No closes it and opens
     * feedbackAlert.
     */
    private void reviewAlert() {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.review_alertbox);
        Button yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (reviewInfo != null) {
                    System.out.println(200);

                    Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(getActivity().getApplicationContext(), "Review Successful", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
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

        Button not = dialog.findViewById(R.id.not);
        not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                feedbackAlert();
                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Offers to open the feedback screen; declining only closes the dialog.
     */
    private void feedbackAlert() {


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Would you mind giving us some feedback?")
                .setPositiveButton("Ok, Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                        startActivity(intent);

                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();

    }


    /**
     * Entry point used by UpdateTimeSheet. A ParseException from inAppReview is only printed, so
     * the refresh goes on.
     */
    public void ReviewDialog() {
        try {
            inAppReview();
        } catch (java.text.ParseException e) {
            System.out.println("Issue in in app review date parsing");
        }
    }

    /**
     * Parses "MM/dd/yyyy" as local midnight and formats it in UTC with a literal Z. For example,
     * in a zone two hours ahead of UTC the result is the previous day at "T22:00:00Z". A parse
     * failure returns "".
     */
    private String getDateTimeIso8601(String strDate) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

        String newDate = "";

        Date date;
        try {
            date = sdf1.parse(strDate);
            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
            newDate = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Maps Calendar.SUNDAY through Calendar.SATURDAY (1 to 7) to English weekday names; any other
     * value gives "".
     */
    public String getWeekofDay(int dayofweek) {
        String weekDay = "";
        switch (dayofweek) {
            case Calendar.SUNDAY:
                weekDay = "Sunday";
                break;

            case Calendar.MONDAY:
                weekDay = "Monday";
                break;

            case Calendar.TUESDAY:
                weekDay = "Tuesday";
                break;

            case Calendar.WEDNESDAY:
                weekDay = "Wednesday";
                break;

            case Calendar.THURSDAY:
                weekDay = "Thursday";
                break;

            case Calendar.FRIDAY:
                weekDay = "Friday";
                break;

            case Calendar.SATURDAY:
                weekDay = "Saturday";
                break;
            default:
                weekDay = "";
                break;
        }

        return weekDay;

    }

}
