/*
 * Shows one week of the signed-in employee's schedule as an expandable list grouped by day, with a
 * next-shift line and a total-hours line above it. The shown week-start text is the shared state:
 * the arrow buttons shift it by seven days, the date picker replaces it, and every change calls
 * getlist to fetch again. The fetch callback clears the day lists, rebuilds them from the parsed
 * shifts and time off, sorts the day headers by date, and installs a fresh adapter with every
 * group expanded. Tapping a shift row opens LocationActivity with that shift.
 */
package com.prisanix.common.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisanix.common.EmployeeSchedule;
import com.prisanix.common.LocationActivity;
import com.prisanix.common.R;
import com.prisanix.common.ScheduleJSONParser;
import com.prisanix.common.ScheduleLocation;
import com.prisanix.common.Shift;
import com.prisanix.common.ShiftAndTimeoff;
import com.prisanix.common.ShiftExpandableListAdapter;
import com.prisanix.common.Timeoff;
import com.prisanix.common.User;
import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Day headers are strings in the "EEEE, MMM d, yyyy" pattern; mListDataHeader holds them in
 * display order and they key both maps. mListMerge is what the adapter displays, mapping each
 * header to its time-off and shift rows, while mListDataChild maps each header to the plain shifts
 * of that day.
 */
public class My_Schedule_Fragment extends Fragment {
    private ExpandableListView mExpandableListViewShifts;
    private RelativeLayout mRelativeLayoutWeekOf;
    private TextView mTextViewWeekOf;
    private TextView mTextViewNextShift;
    private TextView mTextViewTotalHours;
    private ImageButton mImageButtonNext;
    private ImageButton mImageButtonPrev;
    private ShiftExpandableListAdapter mShiftExpandableListAdapter;
    private List<String> mListDataHeader = new ArrayList<>();
    private List<ScheduleLocation> scheduleLocations = new ArrayList<>();
    private HashMap<String, List<Shift>> mListDataChild = new HashMap<>();
    private HashMap<String, List<ShiftAndTimeoff>> mListMerge = new HashMap<>();
    private ArrayList<Timeoff> timeoffs = new ArrayList<>();
    String weekOf;
    boolean team_mode = false;
    boolean employeenameshow = false;

    private String mDateFormat = "MM/dd/yyyy";

    /**
     * The user is read when the fragment is built, so mUserType holds the type set at that moment.
     */
    User mUser = User.getInstance();
    String mUserType = mUser.UserType;

    boolean mFetchData = false;

    ProgressDialog progressDialog;
    @Override
    public void onResume() {

        super.onResume();
    }

    public My_Schedule_Fragment() {
        // Required empty public constructor
    }

    /**
     * The progress dialog and the week-start text must both be set up before getlist runs, because
     * getlist shows that dialog and reads that text to build the request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my__schedule_, container, false);
        progressDialog = new ProgressDialog(requireContext());

        mRelativeLayoutWeekOf = view.findViewById(R.id.relativeLayout_week_of);
        mRelativeLayoutWeekOf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded from, and writes back to, the same week-start text that
                // getlist reads.
                showDatePickerDialog(mTextViewWeekOf);
            }
        });
        mTextViewNextShift = view.findViewById(R.id.textView_next_shift);
        mTextViewTotalHours = view.findViewById(R.id.textView_total_hours);


        mImageButtonNext = view.findViewById(R.id.imageButton_next);
        mImageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shown start date forward one week and reloads; the previous button
                // does the same with -7.
                setDate(7);
            }
        });

        mImageButtonPrev = view.findViewById(R.id.imageButton_prev);
        mImageButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(-7);
            }
        });

        mTextViewWeekOf = view.findViewById(R.id.textView_week_of);
        // Starts the view on today's date in mDateFormat, which getlist then turns into the
        // request's start date.
        mTextViewWeekOf.setText(Helper.getCurrentDateString(mDateFormat));

        employeenameshow = false;
        getlist();

        // Set up with the lists as they stand, which are empty at this point; the fetch callback
        // builds a new adapter once data arrives.
        mShiftExpandableListAdapter = new ShiftExpandableListAdapter(getActivity(), null,
                mUserType, mListDataHeader, mListMerge, timeoffs, scheduleLocations, team_mode,
                employeenameshow);
        mShiftExpandableListAdapter.notifyDataSetChanged();

        mExpandableListViewShifts = view.findViewById(R.id.expandableListView_shifts);
        mExpandableListViewShifts.setAdapter(mShiftExpandableListAdapter);

        mExpandableListViewShifts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, int childPosition, long id) {
                // Only shift rows react to a tap; time-off rows carry an empty Shift and are
                // ignored here.
                if ((mShiftExpandableListAdapter.getChild(groupPosition, childPosition)).isShift()) {
                    Shift shift = mShiftExpandableListAdapter.getChild(groupPosition, childPosition).getShift();
                    int locationId = shift.getLocationId();

                    Intent intent = new Intent(getActivity(), LocationActivity.class);
                    // The Shift travels as an Intent extra, so it must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("shift", shift);
                    startActivity(intent);
                }

                // Returning false leaves the click unconsumed, so the list keeps its default
                // handling.
                return false;
            }
        });


        return view;
    }

    /**
     * Parses the shown text with mDateFormat, passes it and the day offset to
     * Helper.getAdjustedDate, writes the result back, then reloads so the list matches the new
     * start date.
     */
    private void setDate(int days) {
        mTextViewWeekOf
                .setText(Helper.getAdjustedDate(Helper
                        .getStringToDate(mTextViewWeekOf.getText()
                                        .toString(),
                                mDateFormat), days, mDateFormat));

        getlist();
    }

    private void showDatePickerDialog(final View v) {
        final TextView textView = (TextView) v;

        final Calendar c = Calendar.getInstance();
        // Uses the same pattern as mDateFormat, so text written by setDate or the picker parses
        // here.
        c.setTime(Helper.getStringToDate(textView.getText().toString(),
                "MM/dd/yyyy"));

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _year, int monthOfYear,
                                  int dayOfMonth) {
                String monthStr = "";
                // DatePicker months are 0-based, so picker month 2 becomes 3 and is padded to
                // "03"; the day is not padded, so day 5 is written as "5".
                monthOfYear = monthOfYear + 1; // 0-based
                if (monthOfYear < 10) {
                    monthStr = "0" + monthOfYear;
                } else {
                    monthStr = Integer.toString(monthOfYear);
                }
                textView.setText(monthStr + "/" + dayOfMonth + "/" + _year);

                // The picked day becomes the new period start, not the start of its calendar week.
                getlist();
            }
        }, year, month, day).show();
    }

    /**
     * Requests 7 days of schedule starting at the shown date, in the device's time zone. The
     * progress dialog is dismissed once the response arrives.
     */
    private void getlist() {

        progressDialog.setMessage("Fetching Data. Please wait...");
        progressDialog.show();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The Date(String) constructor parses the shown MM/dd/yyyy text, and the result is
        // reformatted as yyyy-MM-dd for the periodStartDate query parameter.
        String currentDate = simpleDateFormat.format(new Date((mTextViewWeekOf.getText()).toString()));

        // The device time zone ID is sent so the server can work out the period's days in local
        // time.
        String tz = TimeZone.getDefault().getID();

        String url = "https://timeclock.example/employee/" + mUser.EmployeeID + "/schedules?days=7&periodStartDate=" + currentDate + "&timeZoneId=" + tz;

        mFetchData = false;

        // The auth token and employer ID go in a header object that is passed to the task as a
        // string next to the URL and the method.
        JSONObject jsonObject = Const.headers(mUser.AuthToken, mUser.employer.getEmployerID() + "");

        PrisaNixAsyncTask prisaNixAsyncTask = new PrisaNixAsyncTask(requireActivity());
        prisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
            @Override
            public void onPostExecute(String scheduleString) throws JSONException {
                super.onPostExecute(scheduleString);
                hideSpinner();

                // All three collections are cleared before refilling, so each response replaces
                // what the last week showed.
                mListDataHeader.clear();
                mListDataChild.clear();
                mListMerge.clear();

                EmployeeSchedule employeeSchedule =
                        ScheduleJSONParser.parseFeed(scheduleString);
                // When parsing yields null, the cleared lists are left as they are and the old
                // adapter stays in place.
                if (employeeSchedule != null) {
                    hideSpinner();

                    scheduleLocations.addAll(employeeSchedule.getScheduleLocations());
                    Shift nextShift = employeeSchedule.getNextShift();
                    if (nextShift != null) {
                        String startTime = Helper.convertISO8601toRegular(nextShift.getStartDateTimeIso8601());
                        String endTime = Helper.convertISO8601toRegular(nextShift.getEndDateTimeIso8601());

                        mTextViewNextShift.setText(String.format("Next Shift: %s\n%s - %s",
                                nextShift.getShiftDateString(),
                                startTime,
                                endTime));
                    }

                    mTextViewTotalHours.setText(String.format("Total Hours %s", employeeSchedule.getTotalTimeForPeriod()));

                    for (int i = 0; i < employeeSchedule.getShifts().size(); i++) {
                        // Only this employee's own shifts become rows; shifts for anyone else in
                        // the response are skipped.
                        if (mUser.EmployeeID == employeeSchedule.getShifts().get(i).getEmployeeId()) {
                            Shift shift = employeeSchedule.getShifts().get(i);

                            // Get header groups
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy");
                            // The pending shift date string becomes the day header; each shift on
                            // a day adds the same header only once.
                            String dateStr = simpleDateFormat.format(new Date(shift.getPendingShiftDateString()));
                            if (!mListDataHeader.contains(dateStr)) {
                                mListDataHeader.add(dateStr);
                            }

                            List<ShiftAndTimeoff> shiftandTimeList = new ArrayList<>();
                            List<Shift> shifts = new ArrayList<>();

                            // Gathers every shift of this employee on the same pending date into
                            // fresh lists. Each shift on that day reruns this scan, so the day's
                            // entry is rebuilt and overwritten with the same rows rather than
                            // duplicated.
                            for (Shift shift1 : employeeSchedule.getShifts()) {
                                if (shift1.getEmployeeId() == shift.getEmployeeId() &&
                                        shift1.getPendingShiftDateString()
                                                .equals(shift.getPendingShiftDateString())) {

                                    // Shift rows get an empty Timeoff and isShift true, so the
                                    // adapter and the click handler can tell them apart from
                                    // time-off rows.
                                    ShiftAndTimeoff shiftandTime = new ShiftAndTimeoff();
                                    Timeoff timeoff = new Timeoff();
                                    shiftandTime.setTimeoff(timeoff);
                                    shiftandTime.setShift(shift1);
                                    shiftandTime.setIsShift(true);
                                    shiftandTimeList.add(shiftandTime);

                                    shifts.add(shift1);

                                    mListDataChild.put(dateStr, shifts);

                                    mListMerge.put(dateStr, shiftandTimeList);

                                }

                            }

                        }
                    }

                    int timeS = employeeSchedule.getTimeoffs().size();
                    if (employeeSchedule.getTimeoffs().size() > 0) {
                        for (Timeoff timeoff : employeeSchedule.getTimeoffs()) {

                            //current day
                            SimpleDateFormat simpleDateFormat;
                            try {
                                simpleDateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                // The trailing Z is rewritten as +0000 so that the Z pattern
                                // letter, which expects a numeric offset, accepts UTC times; the
                                // instant is then formatted as a local day header.
                                String dateStr = simpleDateFormat.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse((timeoff.getRequestStartDateIso()).replaceAll("Z", "+0000")));
                                if (!mListDataHeader.contains(dateStr)) {
                                    mListDataHeader.add(dateStr);
                                }


                                List<ShiftAndTimeoff> shiftandTimeoff = new ArrayList<>();

                                List<ShiftAndTimeoff> shiftAndTime = new ArrayList<>();

                                // Of all time off, only the current one itself is used here, so
                                // each is added once.
                                for (Timeoff timeoff1 : employeeSchedule.getTimeoffs()) {

                                    String dates;

                                    SimpleDateFormat sdf;

                                    SimpleDateFormat sdf1;
                                    sdf1 = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                    try {
                                        dates = sdf1.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse((timeoff1.getRequestStartDateIso()).replaceAll("Z", "+0000")));

                                        sdf = new SimpleDateFormat("EEEE, MMM d, yyyy");

                                        String dateend = sdf.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse((timeoff1.getRequestEndDateIso()).replaceAll("Z", "+0000")));

                                        // Requests longer than one day get a row on each day they
                                        // cover; shorter ones only on their start day.
                                        if (timeoff1.getTotalDays() > 1) {
                                            if (timeoff1 == timeoff && dateStr.equals(dates)) {

                                                //Get number of days for leave occurrence
                                                Double days = timeoff1.getTotalDays();
                                                // k runs while k is below totalDays as a double, so
                                                // 2.5 days gives k = 0, 1 and 2, three day headers.
                                                for (int k = 0; k < days; k++) {
                                                    shiftAndTime = new ArrayList<>();
                                                    String monthStart = new SimpleDateFormat("MM").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse((timeoff1.getRequestStartDateIso()).replaceAll("Z", "+0000")));
                                                    Calendar calendar = Calendar.getInstance();
                                                    // Year, month and day are taken from the request
                                                    // start, and k is added to the day. Calendar is
                                                    // lenient by default, so a start on the 31st with k
                                                    // = 1 rolls over to the 1st of the next month.
                                                    calendar.set(Calendar.YEAR, Integer.parseInt(new SimpleDateFormat("yyyy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse((timeoff1.getRequestStartDateIso()).replaceAll("Z", "+0000")))));
                                                    calendar.set(Calendar.MONTH, Integer.parseInt(monthStart) - 1);
                                                    calendar.set(Calendar.DATE, Integer.parseInt(new SimpleDateFormat("dd").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse((timeoff1.getRequestStartDateIso()).replaceAll("Z", "+0000")))) + k);

                                                    //format date
                                                    String dateString = simpleDateFormat.format(calendar.getTimeInMillis());

                                                    //add leave days to group
                                                    if (!mListDataHeader.contains(dateString)) {
                                                        mListDataHeader.add(dateString);
                                                    }
                                                    ShiftAndTimeoff shiftandTime = new ShiftAndTimeoff();
                                                    shiftandTime.setTimeoff(timeoff1);
                                                    shiftandTime.setShift(new Shift());
                                                    shiftandTime.setIsShift(false);
                                                    shiftAndTime.add(shiftandTime);

                                                    // if key already has values, merge them
                                                    List<ShiftAndTimeoff> existing = mListMerge.get(dateString);
                                                    // When the day already holds rows, the new time-off
                                                    // rows are placed ahead of them. Map.replace needs
                                                    // API 24, so on older devices the merged list is
                                                    // stored with put.
                                                    if (existing != null && existing.size() > 0) {
                                                        List<ShiftAndTimeoff> shiftandTmpLoad = new ArrayList<>(shiftAndTime);

                                                        shiftandTmpLoad.addAll(existing);
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                            // The three-argument replace only swaps the value
                                                            // when the key still maps to existing, which holds
                                                            // here because it was read just above.
                                                            mListMerge.replace(dateString, existing, shiftandTmpLoad);
                                                        } else {
                                                            mListMerge.put(dateString, shiftandTmpLoad);
                                                        }
                                                    } else {
                                                        // A day with no rows yet gets a list holding just
                                                        // this time-off row.
                                                        mListMerge.put(dateString, shiftAndTime);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (timeoff1 == timeoff && dateStr.equals(dates)) {
                                                ShiftAndTimeoff shiftandtimeoff = new ShiftAndTimeoff();
                                                shiftandtimeoff.setTimeoff(timeoff1);
                                                shiftandtimeoff.setShift(new Shift());
                                                shiftandtimeoff.setIsShift(false);

                                                //Add to shift & timeoff list and map for leave days w/ 1 day duration
                                                shiftandTimeoff.add(shiftandtimeoff);
                                                // Rows already stored for this day, shifts included,
                                                // are appended after the time-off row, so time off
                                                // is listed first.
                                                List<ShiftAndTimeoff> dayRows = mListMerge.get(dateStr);
                                                if (dayRows != null) {
                                                    shiftandTimeoff.addAll(dayRows);
                                                }
                                                mListMerge.put(dateStr, shiftandTimeoff);
                                            }
                                        }
                                    } catch (ParseException e) {
                                        // A start or end string that does not fit the pattern is
                                        // rethrown unchecked, ending the callback before the list
                                        // is rebuilt.
                                        throw new RuntimeException(e);
                                    }
                                }

                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }

                        }
                    }


                    //Sort shifts by date
                    Collections.sort(mListDataHeader, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            // Headers are parsed back with the same pattern they were written in,
                            // giving chronological order; a header that fails to parse compares as
                            // equal to everything.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy");
                            try {
                                Date date1 = dateFormat.parse(s1);
                                Date date2 = dateFormat.parse(s2);
                                return date1.compareTo(date2);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });

                    // A new adapter is built over the refilled lists and set on the view, so the
                    // list shows the new week.
                    mShiftExpandableListAdapter = new ShiftExpandableListAdapter(
                            getActivity(), null,
                            mUserType, mListDataHeader,
                            mListMerge, timeoffs,
                            scheduleLocations,
                            team_mode, employeenameshow);

                    mShiftExpandableListAdapter.notifyDataSetChanged();
                    mExpandableListViewShifts.setAdapter(mShiftExpandableListAdapter);
                    // Every day group is expanded, so all rows are visible without tapping
                    // headers.
                    for (int i = 0; i < mListDataHeader.size(); i++) {
                        mExpandableListViewShifts.expandGroup(i);
                    }
                }
            }
        });

        // The request runs asynchronously; the list is only rebuilt when onPostExecute gets the
        // response string.
        prisaNixAsyncTask.execute(url, jsonObject.toString(), "GET");


    }

    /**
     * Called twice on a successful response; the isShowing check makes the second call do nothing.
     */
    private void hideSpinner() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
