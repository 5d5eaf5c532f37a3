/*
 * Shows one week of an employee's schedule as an expandable list with one group per day, lets the
 * user move between weeks, and offers to publish pending changes before leaving to add or open a
 * shift. onCreateView wires the controls and then requests the employer's employees; when that
 * request returns, UpdateExpandableList requests the week's shifts and time off and rebuilds the
 * day headers and the day-to-rows map that the adapter holds by reference. Week changes set
 * mFetchData and call UpdateExpandableList again. A tap on a day or a shift asks whether to
 * publish; PublishShifts sends the changed and queued-for-deletion schedule ids, and on success
 * setOptions carries out the navigation that was asked for. Queued deletions live in
 * EmployeeListFragment.deletedScheduleListIds, which this screen adds to, reads and clears.
 */
package com.prisanix.common;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment {

    /**
     * Task for the employee-list request; GetEmployeeListAndUpdateExpandableList only builds a
     * request while this is null, and resets it to null in its finally block.
     */
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    /**
     * Gates the schedule request in UpdateExpandableList: week changes set it true, and
     * UpdateExpandableList sets it false as soon as it starts a request, so a later call without a
     * week change makes no new request.
     */
    public boolean mFetchData = true;
    TextView textView_next_shift;
    /**
     * Read from the "team_mode" fragment argument and passed to the adapter as both of its last
     * two flags.
     */
    boolean team_mode;
    private TextView mTextViewWeekOf;
    private RelativeLayout mRelativeLayoutWeekOf;
    private ImageButton mImageButtonNext;
    private ImageButton mImageButtonPrev;
    private TextView textView_total_hours;
    private ExpandableListView mExpandableListViewShifts;
    private ShiftExpandableListAdapter mShiftExpandableListAdapter;
    /**
     * Filled by the employee request and shared with the adapter; getEmployeeName and the intents
     * built in setOptions read it.
     */
    List<Employee> mEmployeeList = new ArrayList<>();
    SpinnerDialog mSpinnerDialog;
    User mUser = User.getInstance();
    /**
     * These three are copied from the User singleton once, when the fragment is constructed; the
     * requests below read mUser's fields at call time instead.
     */
    String mUserType = mUser.UserType;
    int mEmployerID = mUser.employer.getEmployerID();
    String mAuthToken = mUser.AuthToken;
    boolean isBack = false;
    /**
     * Day headers in "EEEE, MMM d, yyyy" form. This list, mListMerge and scheduleLocations are
     * handed to the adapter, so they are cleared and refilled in place and never reassigned.
     */
    private List<String> mListDataHeader = new ArrayList<>();
    private List<ScheduleLocation> scheduleLocations = new ArrayList<>();
    /**
     * Holds shifts only, keyed by day header; PublishShifts reads its values to find unpublished
     * or changed shifts.
     */
    private HashMap<String, List<Shift>> mListDataChild = new HashMap<>();
    /**
     * Rows the adapter shows for each day header, with shifts and time off mixed in one list.
     */
    private HashMap<String, List<ShiftAndTimeoff>> mListMerge = new HashMap<>();
    private String mDateFormat = "MM/dd/yyyy";
    /**
     * Schedule id from the launching intent's "deleted" extra, 0 when the extra is absent.
     */
    private int isDelete = 0;
    private ArrayList<Timeoff> timeoffs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        textView_next_shift = (TextView) view.findViewById(R.id.textView_next_shift);
        FragmentManager fm = this.requireActivity().getSupportFragmentManager();
        mSpinnerDialog =
                SpinnerDialog.newInstance("Fetching Data. Please wait..");
        //the tag is a string value
        // to show in case this dialog needs to be recalled.
        Log.e("Spinner", mSpinnerDialog.isAdded() + ", " + mSpinnerDialog.isHidden());
        // Shown at creation; it is dismissed when a schedule response arrives, or in the employee
        // request's finally block if it is visible by then.
        mSpinnerDialog.show(fm, "some tag");

        Bundle args = getArguments();
        // Defaults to false when the arguments carry no "team_mode" key.
        team_mode = args.getBoolean("team_mode", false);
        mRelativeLayoutWeekOf = (RelativeLayout) view.findViewById(R.id.relativeLayout_week_of);
        // The listener reads mTextViewWeekOf at click time, so assigning that field a few lines
        // below is enough.
        mRelativeLayoutWeekOf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(mTextViewWeekOf);
            }
        });
        mImageButtonNext = (ImageButton) view.findViewById(R.id.imageButton_next);
        mImageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(7);
            }
        });
        mImageButtonPrev = (ImageButton) view.findViewById(R.id.imageButton_prev);
        mImageButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(-7);
            }
        });
        mTextViewWeekOf = (TextView) view.findViewById(R.id.textView_week_of);
        textView_total_hours = (TextView) view.findViewById(R.id.textView_total_hours);
        // Starts on today's date; this text is the only record of which week to fetch, read by
        // setDate, the date picker and UpdateExpandableList.
        mTextViewWeekOf.setText(Helper.getCurrentDateString(mDateFormat));
        mShiftExpandableListAdapter = new ShiftExpandableListAdapter(this.requireActivity(),
                mEmployeeList,
                mUserType,
                mListDataHeader,
                mListMerge,
                timeoffs,
                scheduleLocations,
                team_mode,
                team_mode);

        mExpandableListViewShifts = (ExpandableListView) view.findViewById(R.id.expandableListView_shifts);
        mExpandableListViewShifts.setAdapter(mShiftExpandableListAdapter);
        // A tap on a day adds a shift and a tap on a shift opens it, each after the publish prompt.
        mExpandableListViewShifts.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            showLeaveMessage("add", null);
            return true;
        });
        mExpandableListViewShifts.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            ShiftAndTimeoff row = mShiftExpandableListAdapter.getChild(groupPosition, childPosition);
            // Time-off rows are ignored; only shift rows lead to the detail prompt.
            if (row.isShift()) showLeaveMessage("detail", row.getShift());
            return true;
        });
        // Ensures that the first UpdateExpandableList call, made when the employee request
        // returns, requests the schedule.
        mFetchData = true;

        isDelete = requireActivity().getIntent().getIntExtra("deleted", 0);

        // A deleted schedule id passed in by the launching intent is queued so that the next
        // publish sends it.
        if (isDelete > 0) {
            EmployeeListFragment.deletedScheduleListIds.add(isDelete);
        }

        GetEmployeeListAndUpdateExpandableList();

        return view;
    }

    /**
     * Moves the shown date by amount through Helper.getAdjustedDate (the buttons pass 7 and -7)
     * and refetches. Clearing deletedScheduleListIds first means deletions queued for the old week
     * are not sent by a later publish.
     */
    private void setDate(int amount) {

        EmployeeListFragment.deletedScheduleListIds.clear();

        // Parsing with mDateFormat also accepts the unpadded day that the date picker writes.
        String nextWeek = Helper.getAdjustedDate(Helper.getStringToDate(mTextViewWeekOf.getText().toString(), mDateFormat), amount, mDateFormat).toString();
        mTextViewWeekOf.setText(nextWeek);
        mFetchData = true;
        UpdateExpandableList();
    }

    /**
     * Opens a date picker at the shown date and, on a choice, writes it back and refetches.
     * mFetchData is set before the dialog opens, so even a cancelled picker leaves the next
     * UpdateExpandableList call requesting data.
     */
    private void showDatePickerDialog(View view) {

        TextView textView = (TextView) view;
        mFetchData = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Helper.getStringToDate(textView.getText().toString(), "MM/dd/yyyy"));

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month;
                // monthOfYear is zero-based, so 2 becomes "03". Only the month is zero-padded: day
                // 5 is written as "5".
                if (monthOfYear + 1 < 10) {
                    month = "0" + (monthOfYear + 1);
                } else {
                    month = Integer.toString((monthOfYear + 1));
                }
                textView.setText(month + "/" + dayOfMonth + "/" + year);
                UpdateExpandableList();
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                date,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Requests the employer's employees, appends them to mEmployeeList, then hands over to
     * UpdateExpandableList whether or not parsing succeeded, so the schedule is always requested
     * after the employee response.
     */
    private void GetEmployeeListAndUpdateExpandableList() {
        if (mPrisaNixAsyncTask == null) {
            try {
                // The auth token and employer id travel as headers; the task receives them as a
                // JSON string alongside the URL and the method.
                JSONObject headers = new JSONObject();
                headers.put("x-prisanix-authtoken", mUser.AuthToken);
                headers.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
                headers.put("accept", "application/json");
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(requireActivity());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        Helper.logInfo(result);
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            JSONArray employees = resultObject.getJSONArray("employees");
                            Gson gson = new Gson();
                            // Employees are appended without clearing the list first. id,
                            // employeeName, employeeContactEmail and acceptedInvite are all
                            // required. A missing key ends the loop; the schedule is still fetched.
                            for (int i = 0; i < employees.length(); i++) {
                                JSONObject employeeObject = employees.getJSONObject(i);
                                String id = employeeObject.getString("id");
                                String name = employeeObject.getString("employeeName");
                                String employeeContactEmail = employeeObject.getString("employeeContactEmail");
                                // isNull is true for a missing key or a JSON null, so
                                // activeTimeEntry is true only when the key holds a value.
                                boolean activeTimeEntry = !employeeObject.isNull("activeTimeEntry");
                                boolean acceptedInvite = employeeObject.getBoolean("acceptedInvite");
                                mEmployeeList.add(new Employee(id, name, employeeContactEmail, acceptedInvite, activeTimeEntry));
                            }
                            mShiftExpandableListAdapter.setEmployeeList(mEmployeeList);
                            // The schedule request is chained here so getEmployeeName can match
                            // shift owners; shifts whose employee is not in the list get no row.
                            UpdateExpandableList();
                        } catch (JSONException e) {
                            LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                            Helper.logInfo(e.getMessage());
                            // A parse error still leads to a schedule fetch, using whatever
                            // employees were added before the failing entry.
                            UpdateExpandableList();
                        }
                    }
                });
                // The task takes the URL, the header JSON and the HTTP method as its three string
                // parameters.
                mPrisaNixAsyncTask.execute(new String[]{"https://timeclock.example/api/v1/thin/employee", headers.toString(), "GET"});
            } catch (JSONException e2) {
                LogMetricsService.LogException("Class: " + e2.getClass().toString() + "\n" + e2.getMessage() + "\n" + Arrays.toString(e2.getStackTrace()));
                Helper.logInfo(e2.getMessage());
                if (mSpinnerDialog.isVisible()) {
                    mSpinnerDialog.dismiss();
                }
            } finally {
                // Runs as soon as execute returns or the headers fail to build, so the next call
                // always builds a fresh task.
                mPrisaNixAsyncTask = null;
                if (mSpinnerDialog.isVisible()) {
                    mSpinnerDialog.dismiss();
                }
            }
        }
    }

    /**
     * Ensures the spinner is shown and, only when mFetchData is set, requests seven days of
     * schedule starting at the shown date, then rebuilds the headers and rows from the response.
     * The fetch is split this way so callers can ask for a refresh freely and only week changes
     * cost a request.
     */
    private void UpdateExpandableList() {
        FragmentManager fm = this.requireActivity().getSupportFragmentManager();
        //Show the dialog
        Log.e("Spinner", mSpinnerDialog.isVisible() + "");
        Log.e("Spinner", mSpinnerDialog.isAdded() + ", " + mSpinnerDialog.isHidden());
        // isAdded guards against showing the same dialog fragment twice, which the fragment
        // manager rejects.
        if(!mSpinnerDialog.isAdded()) {
            mSpinnerDialog.show(fm, "Some tag");
        }

        if (mFetchData) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String periodStartDate = formatter.format(
                    new Date(mTextViewWeekOf.getText().toString()));
            TimeZone tz = TimeZone.getDefault();
            // The device's time zone id is sent with the query.
            String timeZoneId = tz.getID();

            // Cleared before the request is built, so repeated calls do not start another request
            // until a week change sets it again.
            mFetchData = false;
            String ENDPOINT =
                    "https://timeclock.example/employee/"
                            + Team_modeActivity.employeeId
                            + "/schedules?days=7&periodStartDate="
                            + periodStartDate
                            + "&timeZoneId="
                            + timeZoneId;
            JSONObject headers = Const.headers(mUser.AuthToken, "" + mUser.employer.getEmployerID());
            PrisaNixAsyncTask scheduleTask = new PrisaNixAsyncTask(requireActivity());

            scheduleTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                @Override
                public void onPostExecute(String result) throws JSONException {
                    super.onPostExecute(result);

                    //and the result will give schedule
                    mListDataHeader.clear();
                    // All three are cleared in place before parsing; the adapter is only notified
                    // further down, when parsing yields a schedule.
                    mListDataChild.clear();
                    mListMerge.clear();
                    EmployeeSchedule schedule = ScheduleJSONParser.parseFeed(result);

                    if (schedule != null) {

                        for (Shift shift : schedule.getShifts()) {

                            if (shift.getPendingShiftDateString() != null) {
                                if (shift.isPublished() && !shift.isModified() && !shift.isDeleted()) {
                                }
                            }

                            // Deleted shifts are queued for the next publish and get no row.
                            if (shift.isDeleted()) {
                                EmployeeListFragment.deletedScheduleListIds.add(shift.getId());
                                continue;
                            }

                            // Only shifts with a pending date and a known employee get a day
                            // header; getEmployeeName's placeholder text marks an unknown
                            // employee.
                            if (shift.getPendingShiftDateString() != null && !getEmployeeName(shift.getEmployeeId()).equalsIgnoreCase("-- Name unavailable --")) {
                                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                // Date(String) parses the pending date string; the header is
                                // formatted in the device's default locale and time zone.
                                Date date1 = new Date(shift.getPendingShiftDateString());
                                String date = sdf.format(date1);

                                if (!mListDataHeader.contains(date)) {
                                    mListDataHeader.add(date);
                                }

                                List<ShiftAndTimeoff> listMerge = new ArrayList<>();
                                List<Shift> shiftList = new ArrayList<>();

                                // Rebuilds the day's rows from every shift whose pending date
                                // string equals this one exactly, so each later shift on the same
                                // day rebuilds the same lists again. Each row wraps the shift with
                                // an empty Timeoff and isShift true.
                                for (Shift shift1 : schedule.getShifts()) {
                                    if (shift1.getPendingShiftDateString() != null && !getEmployeeName(shift1.getEmployeeId()).equalsIgnoreCase("-- Name unavailable --")) {
                                        if (shift1.getPendingShiftDateString().equals(shift.getPendingShiftDateString())) {
                                            ShiftAndTimeoff shiftAndTimeoff = new ShiftAndTimeoff();
                                            shiftAndTimeoff.setTimeoff(new Timeoff());
                                            shiftAndTimeoff.setShift(shift1);
                                            shiftAndTimeoff.setIsShift(true);
                                            listMerge.add(shiftAndTimeoff);

                                            shiftList.add(shift1);
                                            mListDataChild.put(date, shiftList);
                                            mListMerge.put(date, listMerge);
                                        }
                                    }
                                }
                            }
                        }

                        // Each time off is placed by its UTC start: the trailing Z is replaced
                        // with +0000 because the Z pattern letter parses numeric offsets, and the
                        // header day is then formatted in the device's time zone.
                        if (schedule.getTimeoffs().size() > 0) {
                            for (Timeoff timeoff : schedule.getTimeoffs()) {
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                    Date date1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeoff.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                    String strDate = sdf.format(date1);
                                    if (!mListDataHeader.contains(strDate)) {
                                        mListDataHeader.add(strDate);
                                    }

                                    List<ShiftAndTimeoff> listMerge = new ArrayList<>();
                                    // The inner loop only adds rows for the entry that is the same
                                    // object as the outer timeoff; for the others it just parses
                                    // their start and end dates, and any date that fails to parse
                                    // is rethrown as a RuntimeException.
                                    for (Timeoff timeoff1 : schedule.getTimeoffs()) {
                                        try {
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                            Date date11 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeoff1.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                            String strDate1 = sdf1.format(date11);

                                            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                            Date date12 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeoff1.getRequestEndDateIso().replaceAll("Z", "+0000"));
                                            String endDate = sdf2.format(date12);


                                            // Multi-day time off gets one row per day, counted
                                            // from the start date.
                                            if (timeoff1.getTotalDays() > 1) {
                                                if (timeoff1 == timeoff) {
                                                    double totalDays = timeoff1.getTotalDays();

                                                    // totalDays is a double, so a partial day counts as
                                                    // a whole one: 2.5 runs j = 0, 1 and 2 and covers
                                                    // three days.
                                                    for (int j = 0; j < totalDays; j++) {
                                                        List<ShiftAndTimeoff> listTimeoff = new ArrayList<>();
                                                        SimpleDateFormat sdf11 = new SimpleDateFormat("MM");
                                                        Date date111 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeoff1.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                                        String month = sdf11.format(date111);

                                                        Calendar calendar = Calendar.getInstance();
                                                        sdf11 = new SimpleDateFormat("yyyy");
                                                        date111 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeoff1.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                                        calendar.set(Calendar.YEAR, Integer.parseInt(sdf11.format(date111)));

                                                        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                                                        sdf11 = new SimpleDateFormat("dd");
                                                        date111 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeoff1.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                                        // A default Calendar is lenient, so a day past the
                                                        // month's end rolls over: day 30 with j = 2 in a
                                                        // 31-day month becomes the 1st of the next month.
                                                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sdf11.format(date111)) + j);

                                                        // The header text uses the same pattern as the shift
                                                        // headers, so a time-off day and a shift day on the
                                                        // same date share one group.
                                                        String dayAdded = new SimpleDateFormat("EEEE, MMM d, yyyy").format(calendar.getTimeInMillis());
                                                        if (!mListDataHeader.contains(dayAdded)) {
                                                            mListDataHeader.add(dayAdded);
                                                        }

                                                        ShiftAndTimeoff shiftAndTimeoff = new ShiftAndTimeoff();
                                                        shiftAndTimeoff.setTimeoff(timeoff1);
                                                        shiftAndTimeoff.setShift(new Shift());
                                                        shiftAndTimeoff.setIsShift(false);
                                                        listTimeoff.add(shiftAndTimeoff);

                                                        // The new time off entries go in front of the day's
                                                        // existing entries. Map.replace needs API 24, so
                                                        // older devices write the merged list with put.
                                                        List<ShiftAndTimeoff> previousData = mListMerge.get(dayAdded);
                                                        if (previousData != null && previousData.size() > 0) {
                                                            List<ShiftAndTimeoff> mergedData = new ArrayList<>(listTimeoff);
                                                            mergedData.addAll(previousData);
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                mListMerge.replace(dayAdded, previousData, mergedData);
                                                            } else {
                                                                mListMerge.put(dayAdded, mergedData);
                                                            }
                                                        } else {
                                                            mListMerge.put(dayAdded, listTimeoff);
                                                        }
                                                    }
                                                }
                                            } else if (timeoff1 == timeoff) {
                                                // Single-day time off (totalDays of 1 or less) is
                                                // appended after any rows the day already has, the
                                                // reverse of the multi-day case, which puts time off
                                                // in front.
                                                ShiftAndTimeoff shiftAndTimeoff = new ShiftAndTimeoff();
                                                shiftAndTimeoff.setTimeoff(timeoff1);
                                                shiftAndTimeoff.setShift(new Shift());
                                                shiftAndTimeoff.setIsShift(false);
                                                List<ShiftAndTimeoff> dayData = mListMerge.get(strDate);
                                                if (dayData != null) {
                                                    listMerge.addAll(dayData);
                                                }
                                                listMerge.add(shiftAndTimeoff);
                                                mListMerge.put(strDate, listMerge);
                                            }


                                        } catch (ParseException e) {
                                            throw new RuntimeException(e);
                                        }

                                    }
                                } catch (ParseException e) {
                                    throw new RuntimeException(e);
                                }

                            }
                        }


                        // Headers were added in the order they were found; sorting parses them
                        // back with the same pattern so days run by date. A header that fails to
                        // parse compares as equal.
                        Collections.sort(mListDataHeader, new Comparator<String>() {
                            public int compare(String source, String destination) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                Date result1 = null;
                                try {
                                    result1 = dateFormat.parse(source);
                                    Date result2 = dateFormat.parse(destination);
                                    return result1.compareTo(result2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                        // Locations are replaced on every fetch.
                        scheduleLocations.clear();
                        scheduleLocations.addAll(schedule.getScheduleLocations());

                        if (isDelete > 0) {
                            // The intent's deleted id is reset once a schedule has loaded; it was
                            // already queued in onCreateView.
                            isDelete = 0;
                        }

                        mShiftExpandableListAdapter.notifyDataSetChanged();

                        // Every day group is expanded after each rebuild.
                        for (int i = 0; i < mShiftExpandableListAdapter.getGroupCount(); i++)
                            mExpandableListViewShifts.expandGroup(i);
                        Shift nextShift = schedule.getNextShift();

                        if (nextShift != null) {
                            // Both times are converted from ISO 8601 by Helper for display under
                            // the next shift's date.
                            final String startDateString = Helper.convertISO8601toRegular(nextShift.getStartDateTimeIso8601());
                            final String endDateString = Helper.convertISO8601toRegular(nextShift.getEndDateTimeIso8601());
                            textView_next_shift
                                    .setText(
                                            String.format(
                                                    "Next Shift: %s\n%s - %s",
                                                    nextShift.getShiftDateString(),
                                                    startDateString,
                                                    endDateString));
                        }
                        // The period total comes straight from the parsed schedule.
                        textView_total_hours.setText("Total Hours : " + schedule.getTotalTimeForPeriod());
                    }
                    // Dismissed here even when the response did not parse to a schedule.
                    if (mSpinnerDialog.isAdded()) {
                        mSpinnerDialog.dismiss();
                    }

                }
            });

            scheduleTask.execute(new String[]{ENDPOINT, headers.toString(), "GET"});
        }
    }

    /**
     * Asks whether to publish before navigating. type names the deferred action for setOptions and
     * shift is the tapped shift, null for an add. Publish runs PublishShifts, which calls
     * setOptions only after a successful publish; No calls it at once; dismissing the dialog does
     * neither.
     */
    void showLeaveMessage(String type, Shift shift) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireActivity());
        builder1.setTitle("");
        builder1.setMessage("Do you wish to publish before you leave this screen?");
        builder1.setPositiveButton("Publish ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new PublishShifts(type, shift).execute();
            }
        });
        builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setOptions(type, shift);
            }
        });
        builder1.show();
    }

    /**
     * Performs the action named by type, compared without case: moving a week, finishing the
     * activity, or opening ShiftDetailsActivity for a new or an existing shift. An empty type
     * returns early, and an unknown type matches no branch.
     */
    private void setOptions(String type, Shift shift) {

        if (type.equalsIgnoreCase("")) return;

        if (type.equalsIgnoreCase("next")) {
            setDate(7);
        }

        if (type.equalsIgnoreCase("prev")) {
            setDate(-7);
        }

        if (type.equalsIgnoreCase("back")) {
            requireActivity().finish();
        }

        if (type.equalsIgnoreCase("add")) {
            Intent intent1 = new Intent(requireActivity(), ShiftDetailsActivity.class);
            List<Employee> list = this.mEmployeeList;
            // mEmployeeList is created as an ArrayList, so the cast holds; the extra is left out
            // when no employees were loaded.
            if (list != null && list.size() > 0) {
                intent1.putExtra("employees", (ArrayList<Employee>) list);
            }
            startActivityForResult(intent1, 100);
            requireActivity().finish();
        }

        if (type.equalsIgnoreCase("detail")) {

            // A detail request without a shift does nothing.
            if (shift != null) {
                Intent intent1 = new Intent(requireActivity(), ShiftDetailsActivity.class);
                List<Employee> list = this.mEmployeeList;

                intent1.putExtra("shift", shift);
                if (list != null && list.size() > 0) {
                    intent1.putExtra("employees", (ArrayList<Employee>) list);
                }
                startActivity(intent1);
                requireActivity().finish();
            }
        }

    }

    /**
     * Publishes, in one PUT, every shift in the day lists that is unpublished, modified or
     * deleted, plus the queued deletions, then runs the deferred action on success. The
     * constructor only stores the action and shift for setOptions.
     */
    public class PublishShifts extends AsyncTask<String, String, String> {

        String type;
        Shift shift;
        List<List<Shift>> shiftLists;

        public PublishShifts(String type, Shift shift) {
            this.type = type;
            this.shift = shift;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Snapshots the day lists before the background step, so doInBackground works on its
            // own list rather than the live map that each schedule response clears.
            shiftLists = new ArrayList<>(mListDataChild.values());
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            // A new spinner replaces mSpinnerDialog, so later isAdded checks and the dismiss in
            // onPostExecute apply to this one.
            mSpinnerDialog = SpinnerDialog.newInstance("Please wait...");
            mSpinnerDialog.show(fm, "some_tag");
        }

        @Override
        protected String doInBackground(String... params) {
            String resultToDisplay = "";

            try {


                JSONObject headers = Const.headers(mUser.AuthToken, "" + mUser.employer.getEmployerID());
                JSONArray entityArray = new JSONArray();

                List<Long> scheduleIds = new ArrayList<>();
                Iterator<List<Shift>> it = shiftLists.iterator();

                while (it.hasNext()) {
                    List<Shift> s = it.next();
                    for (int i = 0; i < s.size(); i++) {
                        Shift shift = s.get(i);
                        // Shifts that are published, unmodified and not deleted are skipped; every
                        // other shift id is sent.
                        if (shift.isPublished() && !shift.isModified() && !shift.isDeleted()) {
                        } else {
                            scheduleIds.add(Long.valueOf(s.get(i).getId()));
                        }
                    }
                }

                for (int i = 0; i < EmployeeListFragment.deletedScheduleListIds.size(); i++) {
                    scheduleIds.add(Long.valueOf(EmployeeListFragment.deletedScheduleListIds.get(i)));
                }

                // Duplicates are dropped: ids 12 and 15 from the day lists plus a queued 15 send
                // 12 and 15, in HashSet order rather than the order found.
                Set<Long> uniqueScheduleIds = new HashSet<>(scheduleIds);
                scheduleIds.clear();
                scheduleIds.addAll(uniqueScheduleIds);

                entityArray = new JSONArray(scheduleIds);
                JSONObject body = new JSONObject();
                // employerId is sent as a string and entities as the array of schedule ids.
                body.put("employerId", "" + mUser.employer.getEmployerID());
                body.put("entities", entityArray);

                Object responseBody =
                        JSONWebService.requestWebService(
                                "https://timeclock.example/api/v1/schedules/publish",
                                headers,
                                "PUT",
                                body.toString());
                if (responseBody != null) {
                    resultToDisplay = responseBody.toString();
                }
            } catch (Exception e) {
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.getMessage());
            }
            return resultToDisplay;
        }

        @Override
        protected void onPostExecute(String result) {
            Helper.logInfo("Result >>> " + result);
            // The spinner is dismissed before the result is examined, so it closes on success and
            // on failure alike.
            mSpinnerDialog.dismiss();
            try {

                JSONObject object = new JSONObject(result);

                // Only errorCode 0 counts as success. On success the pending deletions are cleared
                // and the deferred navigation runs. If errorCode is missing, a JSONException is
                // thrown, which is caught below and reported to the user.
                int status = object.getInt("errorCode");
                // A nonzero errorCode only closes the spinner: no message is shown and no
                // navigation runs.
                if (status == 0) {
                    showDialogMessage();

                    // Cleared before setOptions runs, so a week move or a new screen starts with
                    // no queued deletions.
                    EmployeeListFragment.deletedScheduleListIds.clear();
                    setOptions(type, shift);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                new AlertDialog.Builder(requireActivity())
                        .setMessage("Schedules could not be published. Please try again.")
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }
    }

    private void showDialogMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage("Schedules were successfully published!");
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Returns the name of the last employee whose string id equals id, or the placeholder text
     * that UpdateExpandableList uses to drop shifts of unknown employees. The scan is linear and
     * does not stop at the first match.
     */
    private String getEmployeeName(int id) {

        String name = "-- Name unavailable --";
        for (Employee employee : mEmployeeList) {
            if (employee.id.equals(Integer.toString(id))) {
                name = employee.name;
            }
        }
        Log.e("Name", name);
        return name;
    }
}
