/*
 * Shows one week of schedule as an expandable list grouped by day. The week-of label holds an
 * MM/dd/yyyy date that the arrow buttons and a date picker change, and each change calls getlist
 * to request that week's schedules. GetEmployeeListAndUpdateExpandableList first reloads
 * mEmployeeList and then calls getlist, so the adapter is built with employees filled in. getlist
 * turns shifts and time offs into day headers (mListDataHeader) and per-day rows (mListMerge),
 * sorts the headers by date and installs a new ShiftExpandableListAdapter with every group
 * expanded. Tapping a shift row opens LocationActivity with that shift.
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

import com.prisanix.common.Employee;
import com.prisanix.common.EmployeeSchedule;
import com.prisanix.common.LocationActivity;
import com.prisanix.common.LogMetricsService;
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
import com.google.gson.Gson;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class All_Schedules_Fragment extends Fragment {

    /**
     * Passed unchanged to each new ShiftExpandableListAdapter; team_mode is never changed in this
     * class and employeenameshow is only ever set to true.
     */
    boolean team_mode = false, employeenameshow = true;
    String weekOf;
    private RelativeLayout mRelativeLayoutWeekOf;
    private ImageButton mImageButtonNext, mImageButtonPrev;
    private TextView mTextViewNextShift, mTextViewTotalHours, mTextViewWeekOf;
    private ExpandableListView mExpandableListViewShifts;
    private ShiftExpandableListAdapter mShiftExpandableListAdapter;
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    List<Employee> mEmployeeList = new ArrayList<>();
    User mUser = User.getInstance();
    /**
     * Read from the User singleton once, when the fragment object is constructed, so a later
     * change to UserType does not reach the adapter.
     */
    String mUserType = mUser.UserType;
    /**
     * Pattern of the week-of label; setDate parses and writes the label with it, and
     * showDatePickerDialog parses with the same literal pattern.
     */
    private String mDateFormat = "MM/dd/yyyy";
    /**
     * Day headers in the EEEE, MMM d, yyyy pattern; they are also the keys of mListDataChild and
     * mListMerge, so a header and its rows must be built with the same pattern to match.
     */
    private List<String> mListDataHeader = new ArrayList<>();
    private List<ScheduleLocation> scheduleLocations = new ArrayList<>();
    private HashMap<String, List<Shift>> mListDataChild = new HashMap<>();
    /**
     * Per-day rows handed to the adapter, each a ShiftAndTimeoff whose isShift flag tells a shift
     * row from a time-off row.
     */
    private HashMap<String, List<ShiftAndTimeoff>> mListMerge = new HashMap<>();
    private ArrayList<Timeoff> timeoffs = new ArrayList<>();
    /**
     * Created in onCreateView; setUserVisibleHint treats a non-null value as the sign that the
     * views exist.
     */
    ProgressDialog progressDialog;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refetches employees and schedules each time the fragment becomes visible, but only after
        // onCreateView has created progressDialog, so no request starts before the views it fills
        // have been found.
        if (isVisibleToUser && progressDialog != null) {
            GetEmployeeListAndUpdateExpandableList();

        }
    }

    public All_Schedules_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_all__schedules_, container, false);
        // Must exist before GetEmployeeListAndUpdateExpandableList runs below, because that method
        // shows it.
        progressDialog = new ProgressDialog(requireContext());
        mRelativeLayoutWeekOf = rootView.findViewById(R.id.relativeLayout_week_of);
        mRelativeLayoutWeekOf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(mTextViewWeekOf);
            }
        });

        mTextViewNextShift = rootView.findViewById(R.id.textView_next_shift);
        mTextViewTotalHours = rootView.findViewById(R.id.textView_total_hours);
        mImageButtonNext = rootView.findViewById(R.id.imageButton_next);
        mImageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(7);
            }
        });
        mImageButtonPrev = rootView.findViewById(R.id.imageButton_prev);
        mImageButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(-7);
            }
        });
        mTextViewWeekOf = rootView.findViewById(R.id.textView_week_of);

        // Starts on the current date; getlist sends whatever date is shown as dateInWeek, so the
        // label need not hold the first day of a week.
        mTextViewWeekOf.setText(Helper.getCurrentDateString(mDateFormat));
        // The response handler ends in getlist, whose handler uses mExpandableListViewShifts; that
        // field is only assigned further down, so the handler must not run before onCreateView
        // returns.
        GetEmployeeListAndUpdateExpandableList();
        employeenameshow = true;

        mExpandableListViewShifts = rootView.findViewById(R.id.expandableListView_shifts);
        // Only shift rows open LocationActivity; time-off rows do nothing. Returning false leaves
        // the click unconsumed. putExtra with an object compiles only if Shift is Parcelable or
        // Serializable.
        mExpandableListViewShifts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mShiftExpandableListAdapter.getChild(groupPosition, childPosition).isShift()) {
                    Shift shift = mShiftExpandableListAdapter.getChild(groupPosition, childPosition).getShift();
                    long scheduleLocationId = shift.getLocationId();
                    Intent i = new Intent(getActivity(), LocationActivity.class);
                    i.putExtra("shift", shift);
                    startActivity(i);
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Moves the week-of date by the offset passed to Helper.getAdjustedDate (the arrow buttons
     * pass 7 and -7), then reloads only the schedules; the employee list is kept.
     */
    private void setDate(int next) {
        String date = mTextViewWeekOf.getText().toString();
        String newDate = Helper.getAdjustedDate(Helper.getStringToDate(date, mDateFormat), next, mDateFormat);
        mTextViewWeekOf.setText(newDate);
        getlist();
    }

    private void showDatePickerDialog(View v) {
        final TextView textView = (TextView) v;
        String date = textView.getText().toString();
        // Seeds the picker with the date currently shown, so it opens on the selected week.
        Date currentDate = Helper.getStringToDate(date, "MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String monthPadded = "";
                // DatePicker months are zero-based, so 0 stands for January and is written as 01.
                month++;
                if (month < 10) {
                    monthPadded = "0" + month;
                } else {
                    monthPadded = Integer.toString(month);
                }

                // Only the month is zero-padded: picker month 2 and day 5 give 03/5/ followed by
                // the year, so any later parsing of this label must accept an unpadded day.
                textView.setText(monthPadded + "/" + day + "/" + year);
                getlist();
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(),
                onDateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void GetEmployeeListAndUpdateExpandableList() {
        // The finally block below clears this field right after execute is called, so each call to
        // this method starts a new request.
        if (mPrisaNixAsyncTask == null) {
            try {
                progressDialog.setMessage("Fetching Data. Please wait...");
                progressDialog.show();
                // Headers are packed into one JSON string and passed to PrisaNixAsyncTask after
                // the URL and before the method, the same argument order getlist uses.
                JSONObject headers = new JSONObject();
                headers.put("x-prisanix-authtoken", mUser.AuthToken);
                headers.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
                headers.put("accept", "application/json");
                String URL_GET_EMPLOYEE_LIST = "https://prisanix.com/api/v1/thin/employee";

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(requireActivity());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    // Rebuilds mEmployeeList from the employees array, then chains into getlist so
                    // schedules load after employees. A missing id, name, email or acceptedInvite
                    // field throws JSONException, which is logged, dismisses the dialog and skips
                    // getlist, leaving the list holding only the entries read before it.
                    public void onPostExecute(String s) throws JSONException {
                        super.onPostExecute(s);
                        Helper.logInfo(s);

                        try {

                            JSONObject employeeObject = new JSONObject(s);
                            JSONArray jEmployees = employeeObject.getJSONArray("employees");

                            Gson gson = new Gson();
                            mEmployeeList.clear();
                            for (int i = 0; i < jEmployees.length(); i++) {
                                JSONObject oEmployee = jEmployees.getJSONObject(i);
                                String employeeId = oEmployee.getString("id");
                                String employeeName = oEmployee.getString("employeeName");
                                String employeeContactEmail = oEmployee.getString("employeeContactEmail");
                                // isNull is true for both a JSON null and a missing key, so either
                                // counts as no active time entry.
                                boolean hasAnActiveTimeEntry = !oEmployee.isNull("activeTimeEntry");
                                boolean acceptedInvite = oEmployee.getBoolean("acceptedInvite");

                                mEmployeeList.add(new Employee(employeeId,
                                    employeeName,
                                    employeeContactEmail,
                                    acceptedInvite,
                                    hasAnActiveTimeEntry));
                            }
                            getlist();
                        } catch (JSONException e) {
                            LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                            Helper.logInfo(e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(URL_GET_EMPLOYEE_LIST, headers.toString(), "GET");
            } catch (org.json.JSONException e) {
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.getMessage());
            } finally {
                mPrisaNixAsyncTask = null;
            }

        }
    }

    private void getlist() {
        String weekOf = mTextViewWeekOf.getText().toString();
        // new Date(String) reads the label's MM/dd/yyyy text, which is re-sent as yyyy-MM-dd with
        // the device's time zone ID; a label of 03/05 plus a year becomes that year followed by
        // -03-05.
        Date start             = new Date(weekOf);
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd");
        String strDt = simpleDate.format(start);
        String url = "https://prisanix.com/api/v1/schedules?dateInWeek=" + strDt + "&timeZoneId=" + TimeZone.getDefault().getID();
        JSONObject header = Const.headers(mUser.AuthToken, String.valueOf(mUser.employer.getEmployerID()));
        PrisaNixAsyncTask getSchedules = new PrisaNixAsyncTask(requireActivity());
        getSchedules.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
            @Override
            public void onPostExecute(String result) throws JSONException {
                super.onPostExecute(result);
                // The collections are cleared in place before parsing, so each response replaces
                // the previous week instead of adding to it.
                mListDataHeader.clear();
                mListDataChild.clear();
                mListMerge.clear();
                EmployeeSchedule employeeSchedule = ScheduleJSONParser.parseFeed(result);
                // The progress dialog is dismissed whether or not the feed parses to a schedule.
                progressDialog.dismiss();
                // When the feed does not parse to a schedule, the collections stay empty and the
                // current adapter is not replaced.
                if (employeeSchedule != null) {
                    mTextViewTotalHours.setText(String.format("Total Hours %s", employeeSchedule.getTotalTimeForPeriod()));
                    // For each dated shift, every shift with an identical date string is gathered
                    // into fresh lists stored under that day's header, so a day with k shifts is
                    // rebuilt k times with the same result. With shifts A and B on one date and C
                    // on another, the headers are those two days and their rows are A, B and C.
                    for (int i = 0; i < employeeSchedule.getShifts().size(); i++) {
                        Shift shift = employeeSchedule.getShifts().get(i);
                        if (shift.getShiftDateString() != null) {
                            Format f = new SimpleDateFormat("EEEE, MMM d, yyyy");
                            String time = f.format(new Date(shift.getShiftDateString()));
                            if (!mListDataHeader.contains(time)) {
                                mListDataHeader.add(time);
                            }
                            List<ShiftAndTimeoff> children = new ArrayList<>();
                            List<Shift> ChildSubtitle = new ArrayList<>();
                            int count = employeeSchedule.getShifts().size();
                            for (Shift s : employeeSchedule.getShifts()) {
                                String sDateCompare = s.getShiftDateString();
                                String sDateStr = shift.getShiftDateString();
                                // sDateCompare is overwritten with the outer shift's date, so the
                                // test below matches shifts sharing the outer shift's date string.
                                sDateCompare = sDateStr;

                                if (s.getShiftDateString() != null) {
                                    if (s.getShiftDateString().equals(sDateCompare)) {
                                        ShiftAndTimeoff shiftAndTimeoff = new ShiftAndTimeoff();
                                        // Shift rows carry a new empty Timeoff and isShift true;
                                        // rows are told apart by that flag, as the child click
                                        // handler does.
                                        Timeoff timeoff = new Timeoff();
                                        shiftAndTimeoff.setTimeoff(timeoff);
                                        shiftAndTimeoff.setShift(s);
                                        shiftAndTimeoff.setIsShift(true);
                                        children.add(shiftAndTimeoff);
                                        ChildSubtitle.add(s);
                                        mListDataChild.put(time, ChildSubtitle);
                                        mListMerge.put(time, children);
                                    }
                                }
                            }
                        }
                    }
                    if (employeeSchedule.getTimeoffs().size() > 0) {
                        for (Timeoff timeoff : employeeSchedule.getTimeoffs()) {
                            try {
                                Format f = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                // Every Z is replaced with +0000 because the Z pattern letter
                                // takes a numeric offset: a value ending 09:00:00Z parses as
                                // 09:00:00+0000. The header is then formatted in the device's time
                                // zone, which decides the day it falls on.
                                Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeoff.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                final String requestStartDate = f.format(startDate);
                                if (!mListDataHeader.contains(requestStartDate)) {
                                    mListDataHeader.add(requestStartDate);
                                }
                                // Fresh for each outer time off; only the single-day branch below
                                // fills it.
                                List<ShiftAndTimeoff> children = new ArrayList<>();
                                // Of all time-offs, only the outer one itself is used here, so
                                // each is added once.
                                for (Timeoff s : employeeSchedule.getTimeoffs()) {
                                    try {
                                        f = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                        startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                        String requestStartDate1 = f.format(startDate);
                                        f = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                        startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s.getRequestEndDateIso().replaceAll("Z", "+0000"));
                                        String requestEndDate = f.format(startDate);

                                        // A getTotalDays value above 1 spreads the time off over
                                        // several day headers; 1 or less adds one row under its
                                        // start day.
                                        if (s.getTotalDays() > 1) {
                                            if (requestStartDate.equals(requestStartDate1) && s == timeoff) {
                                                double totalDays = s.getTotalDays();
                                                // One header entry per day of a multi-day time off
                                                for (int i = 0; i < totalDays; i++) {
                                                    // The loop runs while i is below a double, so a
                                                    // fractional total rounds up: 2.5 days gives i = 0,
                                                    // 1 and 2, three days.
                                                    List<ShiftAndTimeoff> childLists = new ArrayList<>();
                                                    f = new SimpleDateFormat("MM");
                                                    startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                                    String requestStartMonth = f.format(startDate);
                                                    // The day is rebuilt from the start date's year,
                                                    // month and day of month plus i. Calendar is lenient
                                                    // by default, so day 30 plus 3 in a 31-day month
                                                    // becomes the 2nd of the next month. The time of day
                                                    // stays at the current time, which the header
                                                    // pattern ignores.
                                                    Calendar calendar = Calendar.getInstance();
                                                    f = new SimpleDateFormat("yyyy");
                                                    startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                                    calendar.set(Calendar.YEAR, Integer.parseInt(f.format(startDate)));
                                                    calendar.set(Calendar.MONTH, Integer.parseInt(requestStartMonth) - 1);

                                                    f = new SimpleDateFormat("dd");
                                                    startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s.getRequestStartDateIso().replaceAll("Z", "+0000"));
                                                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(f.format(startDate)) + i);
                                                    f = new SimpleDateFormat("EEEE, MMM d, yyyy");
                                                    final String requestStartDate2 = f.format(calendar.getTimeInMillis());
                                                    if (!mListDataHeader.contains(requestStartDate2)) {
                                                        mListDataHeader.add(requestStartDate2);
                                                    }
                                                    ShiftAndTimeoff shiftAndTimeoff = new ShiftAndTimeoff();
                                                    Shift shift = new Shift();
                                                    shiftAndTimeoff.setTimeoff(s);
                                                    shiftAndTimeoff.setShift(shift);
                                                    shiftAndTimeoff.setIsShift(false);
                                                    childLists.add(shiftAndTimeoff);
                                                    List<ShiftAndTimeoff> children1 = new ArrayList<>();
                                                    children1 = mListMerge.get(requestStartDate2);
                                                    // The time-off row is placed ahead of any rows
                                                    // already stored for that day, such as shifts from
                                                    // the first loop.
                                                    if (children1 != null && children1.size() > 0) {
                                                        List<ShiftAndTimeoff> listMerge = new ArrayList<>(childLists);
                                                        listMerge.addAll(children1);
                                                        // Both branches store the merged list under the same
                                                        // key; replace succeeds because children1 is the
                                                        // value just read from the map.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                            mListMerge.replace(requestStartDate2, children1, listMerge);
                                                        } else {
                                                            mListMerge.put(requestStartDate2, listMerge);
                                                        }
                                                    } else {
                                                        mListMerge.put(requestStartDate2, childLists);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Single-day time off: its row goes first, followed by
                                            // any rows already stored for its start day.
                                            if (requestStartDate.equals(requestStartDate1) && s == timeoff) {
                                                ShiftAndTimeoff shiftAndTimeoff = new ShiftAndTimeoff();
                                                Shift shift = new Shift();
                                                shiftAndTimeoff.setTimeoff(s);
                                                shiftAndTimeoff.setShift(shift);
                                                shiftAndTimeoff.setIsShift(false);
                                                children.add(shiftAndTimeoff);
                                                List<ShiftAndTimeoff> dayRows = mListMerge.get(requestStartDate);
                                                if (dayRows != null) {
                                                    children.addAll(dayRows);
                                                }
                                                mListMerge.put(requestStartDate, children);
                                            }
                                        }
                                    } catch (ParseException e) {
                                        // A malformed start or end date stops the whole response
                                        // handler with a RuntimeException.
                                        throw new RuntimeException(e);
                                    }
                                }
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                    // Headers are sorted by parsing them back with the pattern that built them, so
                    // days appear in calendar order whether they came from shifts or time offs. A
                    // header that fails to parse compares as equal.
                    Collections.sort(mListDataHeader, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy");
                            int retVal = 0;

                            try {
                                retVal = sdf.parse(o1).compareTo(sdf.parse(o2));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return retVal;
                        }
                    });
                    // Cleared and refilled in place, so the adapter always receives the same list
                    // object.
                    scheduleLocations.clear();
                    scheduleLocations.addAll(employeeSchedule.getScheduleLocations());
                    // A new adapter is built on every response from the current employees, the
                    // sorted headers and the merged per-day rows.
                    mShiftExpandableListAdapter = new ShiftExpandableListAdapter(getActivity(), mEmployeeList, mUserType, mListDataHeader, mListMerge, timeoffs, scheduleLocations, team_mode, employeenameshow);
                    mShiftExpandableListAdapter.notifyDataSetChanged();
                    mExpandableListViewShifts.setAdapter(mShiftExpandableListAdapter);
                    // Every day group is expanded so all rows show without tapping a header.
                    for (int i = 0; i < mListDataHeader.size(); i++) {
                        mExpandableListViewShifts.expandGroup(i);
                    }
                }
            }
        });
        getSchedules.execute(url, header.toString(),"GET");
    }
}
