/*
 * Creates a new time-off request or shows an existing one, and lets the user approve, deny or
 * cancel it. onCreate fills the time-zone, employee and request-type spinners from fixed lists and
 * intent extras, then wires the listeners. If a "timeOffEntity" extra is present, the screen shows
 * that request read-only through enabled(false); otherwise setTime() fills in defaults for a new
 * request. The shared isAllDay flag decides whether the start and end text views hold dates
 * (MM/dd/yyyy) or clock times (hh:mm AM/PM), and that format must match every parser below. Each
 * server call sets mPrisaNixAsyncTask as a busy guard and, on a "Success" message, returns
 * RESULT_OK with a "str" tag and finishes.
 */
package com.prisanix.common.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.prisanix.common.CommanLibrary;
import com.prisanix.common.Employee;
import com.prisanix.common.LogMetricsService;
import com.prisanix.common.R;
import com.prisanix.common.TimeZoneString;
import com.prisanix.common.User;
import com.prisanix.common.model.TimeOffBody;
import com.prisanix.common.model.TimeOffEntity;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTimeoffFragment extends AppCompatActivity {
    Spinner spinner_employee_name, spinner_time_off_type;
    TextView cancel, save;
    TextView textView_start_time, textView_end_time;
    /**
     * Mirrors the all-day switch; setTime, the click handlers, save validation and addTimeOff all
     * read it to pick between date-only and time-of-day text formats.
     */
    boolean isAllDay;
    private ProgressDialog mSpinnerDialog;
    ArrayAdapter<String> mEmployeeNameAdapter, mRequestAdapter,mTimeZoneAdapter;
    List<String> employeeNames = new ArrayList<>();
    List<String> requestList = new ArrayList<>();
    /**
     * Non-null while a request is in flight; every server method returns early when it is set, so
     * repeated taps cannot start a second call until onPostExecute or the catch block clears it.
     */
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    Switch switch_enable_allDay;
    EditText editText_notes;
    EditText ed_hr_day;
    TextView title_hr_day;
    TextView text_start_date;
    LinearLayout status_layout;
    TextView time_off_status;
    View status_view;
    TextView deny, approve;
    LinearLayout bottom_btn,employee_name_layout;
    View empName_view;
    TextView cancel_bottom;
    Spinner spinner_time_zone;
    /**
     * Spinner items for the time zone; index 0 is replaced in onCreate with the device's own zone,
     * so the order of the rest only affects display and the first-match lookup in view mode.
     */
    ArrayList<TimeZoneString> timeZoneStrings = new ArrayList<TimeZoneString>();
    TextView title,selected_emp,selected_timeOffType,selected_time_zone;
    /**
     * Null in create mode; when the intent carries a JSON request it is parsed here, and its
     * presence switches the whole screen into view mode.
     */
    TimeOffEntity timeOffEntity = null;
    String timeOffEntity_str="";
    /**
     * Employees parsed from the "employeeList" extra; addTimeOff and view mode map between names
     * shown in the spinner and employee ids through this list.
     */
    List<Employee> employeeList = new ArrayList<>();
    /**
     * Singleton session user whose UserType, manager status, auth token and employer id drive
     * visibility, validation and request headers.
     */
    User mUser = User.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_timeoff);
        init();
        // Only employers or managers choose an employee; for everyone else the picker is hidden,
        // and addTimeOff later submits the user's own EmployeeID instead.
        if (!mUser.UserType.equalsIgnoreCase("employer") && !new CommanLibrary().isUserisManager()) {
            empName_view.setVisibility(View.GONE);
            employee_name_layout.setVisibility(View.GONE);
        } else {
            empName_view.setVisibility(View.VISIBLE);
            employee_name_layout.setVisibility(View.VISIBLE);
        }
        // Below API 26 the user cannot change the zone, so new requests use entry 0, the device
        // zone; the pre-26 branch of addTimeOff relies on that, because it parses the typed times
        // in the device zone.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            spinner_time_zone.setEnabled(false);
        }
        // Index 0 starts as an empty placeholder and is overwritten at the set(0, ...) call below
        // once the device zone is known.
        timeZoneStrings.clear();
        timeZoneStrings.add(0,new TimeZoneString("","")) ;
        timeZoneStrings.add(1,new TimeZoneString("Chamorrow Standard Time (Guam)","Pacific/Guam"));
        timeZoneStrings.add(2,new TimeZoneString("US Alaskan Time (Anchorage)","America/Anchorage"));
        timeZoneStrings.add(3,new TimeZoneString("Us Central Time (Chicago)","America/Chicago"));
        timeZoneStrings.add(4,new TimeZoneString("US Eastern Time (New York)","America/New_York"));
        timeZoneStrings.add(5,new TimeZoneString("US Hawaiian Time (Honolulu)","Pacific/Honolulu"));
        timeZoneStrings.add(6,new TimeZoneString("US Mountain Standard Time (Phoenix)","America/Phoenix"));
        timeZoneStrings.add(7,new TimeZoneString("US Mountain Time (Denver)","America/Denver"));
        timeZoneStrings.add(8,new TimeZoneString("US Pacific Time (Los Angeles)","America/Los_Angeles"));
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // For a device set to America/Chicago this builds the label "Automatic (America/Chicago)"
        // with server string "America/Chicago".
        TimeZoneString timeZoneString = new TimeZoneString("Automatic (" + tz.getID() + ")",tz.getID());
        timeZoneStrings.set(0,timeZoneString);
        // Nine entries are added above, so this check always passes.
        if (timeZoneStrings.size() > 0) {
            // Raw adapter over TimeZoneString items, so the spinner shows each item's toString()
            // text; unlike the other two spinners, every position, including 0, can be selected.
            mTimeZoneAdapter = new ArrayAdapter(this, R.layout.employee_spinner_layout, timeZoneStrings) {
                @Override
                public boolean isEnabled(int position) {
                    return true;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View spinnerView = super.getDropDownView(position, convertView, parent);
                    TextView spinnerTextView = (TextView) spinnerView;
                    spinnerTextView.setTextColor(Color.BLACK);
                    return spinnerView;
                }
            };
            mTimeZoneAdapter.setDropDownViewResource(R.layout.employee_spinner_dropdown_layout);
            spinner_time_zone.setAdapter(mTimeZoneAdapter);
        }
        // Position 0 is a disabled "Required" placeholder, and the order of the four real types
        // must stay in step with the setSelection indexes in view mode and the label switch in
        // addTimeOff.
        requestList.clear();
        requestList.add(0, "Required");
        requestList.add("Paid Pto");
        requestList.add("Paid Sick");
        requestList.add("Unpaid Time Off");
        requestList.add("Paid Holiday");

        Gson gson = new Gson();
        // A missing or empty extra leaves timeOffEntity null, which selects create mode further
        // down.
        timeOffEntity_str = getIntent().getStringExtra("timeOffEntity");
        if (!TextUtils.isEmpty(timeOffEntity_str)) {
            Type timeOffHeader = new TypeToken<TimeOffEntity>(){}.getType();
            timeOffEntity = gson.fromJson(timeOffEntity_str, timeOffHeader);
        }

        String employeeList_str = getIntent().getStringExtra("employeeList");
        Type employeeListType = null;
        employeeListType = new TypeToken<List<Employee>>() { }.getType();

        // Gson returns null for a null JSON string, so a missing extra leaves both mEmployees and
        // employeeList null.
        List<Employee> mEmployees= gson.fromJson(employeeList_str, employeeListType);
        employeeList=mEmployees;
        // With no employees, employeeNames stays empty, no adapter is set, and the save handler's
        // null check on getSelectedItem turns that into an empty selection.
        if (!(mEmployees == null || mEmployees.size() <=
                0)) {
            for (Employee employee: mEmployees){
                employeeNames.add(employee.name);
            }
            // The placeholder is inserted after the names so it lands at position 0 and shifts
            // each name up by one; the names otherwise keep the order they had in the intent.
            employeeNames.add(0, "Required");
        } else {
            Helper.logInfo("mEmployees is null or empty.");
        }

        if (employeeNames.size() > 0) {
            // Position 0 is greyed out and reports disabled, so "Required" can be shown as the
            // initial value but cannot be picked from the dropdown.
            mEmployeeNameAdapter = new ArrayAdapter<String>(this, R.layout.employee_spinner_layout, employeeNames) {
                @Override
                public boolean isEnabled(int position) {
                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View spinnerView = super.getDropDownView(position, convertView, parent);
                    TextView spinnerTextView = (TextView) spinnerView;
                    if (position == 0) {
                        spinnerTextView.setTextColor(Color.GRAY);
                    } else {
                        spinnerTextView.setTextColor(Color.BLACK);
                    }
                    return spinnerView;
                }
            };
            mEmployeeNameAdapter.setDropDownViewResource(R.layout.employee_spinner_dropdown_layout);
            spinner_employee_name.setAdapter(mEmployeeNameAdapter);
        }

        if (requestList.size() > 0) {
            // Same placeholder behaviour as the employee adapter: "Required" at position 0 is grey
            // and cannot be chosen.
            mRequestAdapter = new ArrayAdapter<String>(this, R.layout.employee_spinner_layout, requestList) {
                @Override
                public boolean isEnabled(int position) {
                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View spinnerView = super.getDropDownView(position, convertView, parent);
                    TextView spinnerTextView = (TextView) spinnerView;
                    if (position == 0) {
                        spinnerTextView.setTextColor(Color.GRAY);
                    } else {
                        spinnerTextView.setTextColor(Color.BLACK);
                    }
                    return spinnerView;
                }
            };
            mRequestAdapter.setDropDownViewResource(R.layout.employee_spinner_dropdown_layout);
            spinner_time_off_type.setAdapter(mRequestAdapter);
        }

        // Each toggle reruns setTime, which overwrites the date and time views with defaults (or
        // with the entity's values), so anything the user entered earlier is discarded.
        switch_enable_allDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAllDay = isChecked;
                setTime();
            }
        });
        // The single date field is shown only in timed mode, and the guard makes taps do nothing
        // in all-day mode; it passes itself as both targets, so the picked date is written only
        // here.
        text_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAllDay) {
                    datePicker(text_start_date.getText().toString(), text_start_date, "start", text_start_date);
                }
            }
        });
        // In all-day mode this view holds the start date and otherwise a start time; the end view
        // is passed as a second target so that picking a start also copies it to the end.
        textView_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAllDay) {
                    datePicker(textView_start_time.getText().toString(), textView_start_time, "start", textView_end_time);
                } else {
                    timePicker(textView_start_time.getText().toString(), textView_start_time, "start", textView_end_time);
                }
            }
        });

        // The end view is passed as both targets, and with the "end" tag the pickers write only
        // the end value.
        textView_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAllDay) {
                    datePicker(textView_end_time.getText().toString(), textView_end_time, "end", textView_end_time);
                } else {
                    timePicker(textView_end_time.getText().toString(), textView_end_time, "end", textView_end_time);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboardFrom(AddTimeoffFragment.this, view);
                finish();
            }
        });
        // Save checks, in order, the employee (only for employers and managers), the request type
        // and then the start/end order, and calls addTimeOff only when all three pass.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboardFrom( AddTimeoffFragment.this, view);
                // The employee spinner has no adapter when the intent held no employees, so
                // getSelectedItem can be null here and is treated as an empty selection.
                String empSelected = spinner_employee_name.getSelectedItem() == null ? "" : spinner_employee_name.getSelectedItem().toString();
                // The request spinner always has five items, so this call has a value to convert.
                String requestSelected = spinner_time_off_type.getSelectedItem().toString();
                if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                    if (TextUtils.isEmpty(empSelected) || empSelected.equalsIgnoreCase("Required")) {
                        Helper.showCustomAlertDialog(AddTimeoffFragment.this, "Employee field can not be empty.Please tap and select an employee");
                        return;
                    }
                }

                if (TextUtils.isEmpty(requestSelected) || requestSelected.equalsIgnoreCase("Required")) {
                    Helper.showCustomAlertDialog(AddTimeoffFragment.this, "Request Type field can not be empty.Please tap and select a time off type");
                    return;
                }
                // All-day compares whole dates with a strict greater-than, so the same start and
                // end date is accepted as a one-day request.
                if (isAllDay) {
                    try {
                        String targetStart = textView_start_time.getText().toString();
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        Date startDate = sdf.parse(targetStart);
                        String targetEnd = textView_end_time.getText().toString();
                        Date endDate = sdf.parse(targetEnd);
                        // For example, a start of 05/03 and an end of 05/02 in the same year is
                        // rejected, while 05/03 to 05/03 passes.
                        if (startDate.getTime() > endDate.getTime()) {
                            Helper.showCustomAlertDialog(AddTimeoffFragment.this, "The end date/time value must be late than the start value.");
                        } else {
                            addTimeOff();
                        }
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        // Timed requests join both clock times to the single text_start_date, so
                        // start and end always fall on the same day.
                        String targetStart = text_start_date.getText().toString() + " " + textView_start_time.getText().toString();
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US);
                        Date startDate = sdf.parse(targetStart);
                        String targetEnd = text_start_date.getText().toString() + " " + textView_end_time.getText().toString();
                        Date endDate = sdf.parse(targetEnd);
                        // Uses >= here, unlike the all-day check, so equal times are rejected:
                        // 09:00 AM to 09:00 AM fails, and 10:00 PM to 02:00 AM also fails because
                        // both are placed on one date.
                        if (startDate.getTime() >= endDate.getTime()) {
                            Helper.showCustomAlertDialog(AddTimeoffFragment.this, "The end date/time value must be late than the start value.");
                        } else {
                            addTimeOff();
                        }
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        // The approve, deny and bottom cancel buttons only become visible in view mode, where
        // timeOffEntity is set; their handlers send that entity back with a new status.
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveTimeOff();
            }
        });
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                denyTimeOff();
            }
        });
        cancel_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimeOff();
            }
        });
        // View mode: spinners are replaced by read-only labels, the save button is hidden, and the
        // request's own values are loaded into the fields below.
        if (timeOffEntity!= null) {
            title.setText("View Time Off");
            save.setVisibility(View.GONE);
            selected_emp.setVisibility(View.VISIBLE);
            spinner_employee_name.setVisibility(View.GONE);
            selected_timeOffType.setVisibility(View.VISIBLE);
            spinner_time_off_type.setVisibility(View.GONE);
            spinner_time_zone.setVisibility(View.GONE);
            selected_time_zone.setVisibility(View.VISIBLE);
            ed_hr_day.setTextColor(ContextCompat.getColor(AddTimeoffFragment.this, R.color.black));
            textView_start_time.setTextColor(ContextCompat.getColor(AddTimeoffFragment.this, R.color.black));
            textView_end_time.setTextColor(ContextCompat.getColor(AddTimeoffFragment.this, R.color.black));
            // Finds the employee by comparing the entity's employee id as text with each id, then
            // selects the first spinner entry whose name matches case-insensitively; if no id
            // matches, the label stays empty.
            for (int i = 0; i < employeeList.size();
                 i++) {
                if (timeOffEntity.getEmployeeId().toString().equalsIgnoreCase(employeeList.get(i).id)) {
                    Employee emp = employeeList.get(i);
                    for (int j = 0; j < employeeNames.size();
                         j++) {
                        if (employeeNames.get(j).equalsIgnoreCase(emp.name)) {
                            spinner_employee_name.setSelection(j);
                            selected_emp.setText(emp.name);
                            break;
                        }
                    }
                    break;
                }
            }
            // setChecked only fires the listener when the checked state changes, so isAllDay is
            // set and setTime is called directly to fill the fields even when the switch was
            // already in the right state.
            boolean allDay = timeOffEntity.getAllDay();
            switch_enable_allDay.setChecked(allDay);
            isAllDay = timeOffEntity.getAllDay();
            setTime();
            // Maps the server constant to the spinner index and label using the order of
            // requestList; an unknown value leaves the spinner on "Required" and the label
            // unchanged.
            switch (timeOffEntity.getRequestType()) {
                case "PAID_PTO":
                    spinner_time_off_type.setSelection(1);
                    selected_timeOffType.setText("Paid Pto");
                    break;
                case "PAID_SICK":
                    spinner_time_off_type.setSelection(2);
                    selected_timeOffType.setText("Paid Sick");
                    break;
                case "UNPAID_TIME_OFF":
                    spinner_time_off_type.setSelection(3);
                    selected_timeOffType.setText("Unpaid Time Off");
                    break;
                case "PAID_HOLIDAY":
                    spinner_time_off_type.setSelection(4);
                    selected_timeOffType.setText("Paid Holiday");
                    break;
            }
            if (!TextUtils.isEmpty(timeOffEntity.getNotes())) {
                editText_notes.setText(timeOffEntity.getNotes());
            }
            status_layout.setVisibility(View.VISIBLE);
            status_view.setVisibility(View.VISIBLE);
            time_off_status.setText(timeOffEntity.getRequestStatus());
            // The first entry whose server string matches wins, so if the device zone equals the
            // request's zone, the "Automatic (...)" entry at index 0 is chosen ahead of the named
            // entry.
            for (int i = 0; i < timeZoneStrings.size(); i++) {
                if (timeOffEntity.getRequestTimeZoneId().equalsIgnoreCase(timeZoneStrings.get(i).serverString)) {
                    spinner_time_zone.setSelection(i);
                    selected_time_zone.setText(timeZoneStrings.get(i).localString);
                    break;
                }
            }
            // Employers and managers get the opposite action for a settled request (approve after
            // DENIED or CANCELED, deny after APPROVED) and both actions for any other status;
            // cancel is never shown to them.
            if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                bottom_btn.setVisibility(View.VISIBLE);
                if (timeOffEntity.getRequestStatus().equalsIgnoreCase("DENIED") || timeOffEntity.getRequestStatus().equalsIgnoreCase("CANCELED")) {
                    deny.setVisibility(View.GONE);
                    approve.setVisibility(View.VISIBLE);
                    cancel_bottom.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        time_off_status.setTextColor(getColor(R.color.quantum_googred));
                    }
                } else if (timeOffEntity.getRequestStatus().equalsIgnoreCase("APPROVED")) {
                    deny.setVisibility(View.VISIBLE);
                    approve.setVisibility(View.GONE);
                    cancel_bottom.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        time_off_status.setTextColor(getColor(R.color.quantum_googgreen));
                    }
                } else {
                    deny.setVisibility(View.VISIBLE);
                    approve.setVisibility(View.VISIBLE);
                    cancel_bottom.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        time_off_status.setTextColor(getColor(R.color.darkGray));
                    }
                }
            } else {
                // Other users see no buttons once a request is DENIED, CANCELED or APPROVED; for
                // any other status they can only cancel it.
                if (timeOffEntity.getRequestStatus().equalsIgnoreCase("DENIED") || timeOffEntity.getRequestStatus().equalsIgnoreCase("CANCELED")) {
                    bottom_btn.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        time_off_status.setTextColor(getColor(R.color.quantum_googred));
                    }
                } else if (timeOffEntity.getRequestStatus().equalsIgnoreCase("APPROVED")) {
                    bottom_btn.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        time_off_status.setTextColor(getColor(R.color.quantum_googgreen));
                    }
                } else {
                    bottom_btn.setVisibility(View.VISIBLE);
                    deny.setVisibility(View.GONE);
                    approve.setVisibility(View.GONE);
                    cancel_bottom.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        time_off_status.setTextColor(getColor(R.color.darkGray));
                    }
                }
            }
            // Locks every input, including the switch, so the view-mode date and time text cannot
            // be changed or reparsed by the pickers.
            enabled(false);
        } else {
            title.setText("New Time Off");
            selected_emp.setVisibility(View.GONE);
            spinner_employee_name.setVisibility(View.VISIBLE);
            selected_timeOffType.setVisibility(View.GONE);
            spinner_time_off_type.setVisibility(View.VISIBLE);
            spinner_time_zone.setVisibility(View.VISIBLE);
            selected_time_zone.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
            status_layout.setVisibility(View.GONE);
            status_view.setVisibility(View.GONE);
            bottom_btn.setVisibility(View.GONE);
            // In create mode the switch's initial state from the layout decides which defaults
            // setTime writes.
            isAllDay = switch_enable_allDay.isChecked();
            setTime();
            enabled(true);
        }
    }
    /**
     * Enables or disables every editable input together; the time-zone spinner is not included.
     */
    private void enabled(boolean type){
        spinner_employee_name.setEnabled(type);
        spinner_time_off_type.setEnabled(type);
        switch_enable_allDay.setEnabled(type);
        ed_hr_day.setEnabled(type);
        text_start_date.setEnabled(type);
        textView_start_time.setEnabled(type);
        textView_end_time.setEnabled(type);
        editText_notes.setEnabled(type);
    }
    /**
     * Binds every view field by id; it must run after setContentView, or the lookups find nothing
     * and the fields stay null.
     */
    private void init() {
        cancel = (TextView) findViewById(R.id.cancel);
        save = (TextView) findViewById(R.id.save);
        textView_start_time = (TextView) findViewById(R.id.textView_start_time);
        textView_end_time = (TextView) findViewById(R.id.textView_end_time);
        spinner_employee_name = (Spinner) findViewById(R.id.spinner_employee_name);
        spinner_time_off_type = (Spinner) findViewById(R.id.spinner_time_off_type);
        switch_enable_allDay = (Switch) findViewById(R.id.switch_enable_allDay);
        editText_notes = (EditText) findViewById(R.id.editText_notes);
        title_hr_day = (TextView) findViewById(R.id.title_hr_day);
        ed_hr_day = (EditText) findViewById(R.id.ed_hr_day);
        text_start_date = (TextView) findViewById(R.id.text_start_date);
        status_layout = (LinearLayout) findViewById(R.id.status_layout);
        time_off_status = (TextView) findViewById(R.id.time_off_status);
        status_view = findViewById(R.id.status_view);
        deny = (TextView) findViewById(R.id.deny);
        approve = (TextView) findViewById(R.id.approve);
        bottom_btn = (LinearLayout) findViewById(R.id.bottom_btn);
        empName_view = findViewById(R.id.empName_view);
        employee_name_layout = (LinearLayout) findViewById(R.id.employee_name_layout);
        cancel_bottom = (TextView) findViewById(R.id.cancel_bottom);
        spinner_time_zone = (Spinner) findViewById(R.id.spinner_time_zone);
        title = (TextView) findViewById(R.id.title);
        selected_emp = (TextView) findViewById(R.id.selected_emp);
        selected_timeOffType = (TextView) findViewById(R.id.selected_timeOffType);
        selected_time_zone = (TextView) findViewById(R.id.selected_time_zone);
    }
    /**
     * Fills the hours field and the date/time views for four cases: all-day or timed, combined
     * with view or create mode. Each format written here must match the one the pickers and the
     * save handler parse.
     */
    private void setTime() {
        if (isAllDay) {
            ed_hr_day.setVisibility(View.VISIBLE);
            text_start_date.setVisibility(View.GONE);
            if (timeOffEntity != null) {
                title_hr_day.setText("Total Hours");
                ed_hr_day.setText("" + timeOffEntity.getTotalHours());
                try {
                    // The entity's ISO strings carry a numeric offset, such as -0500, and are
                    // formatted in the request's own zone, so the screen shows the wall-clock
                    // dates as they were submitted; an unknown zone id makes TimeZone fall back to
                    // GMT.
                    TimeZone tz = TimeZone.getTimeZone(timeOffEntity.getRequestTimeZoneId());
                    SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    sdfInput.setTimeZone(tz);
                    Date startDate = sdfInput.parse(timeOffEntity.getRequestStartDateIso());
                    SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
                    sdfOutput.setTimeZone(tz);
                    String startDateString = sdfOutput.format(startDate);

                    Date endDate = sdfInput.parse(timeOffEntity.getRequestEndDateIso());
                    String endDateString = sdfOutput.format(endDate);

                    textView_start_time.setText(startDateString);
                    textView_end_time.setText(endDateString);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // A new all-day request defaults to 8 hours per day, starting and ending on
                // today's date in the device zone.
                title_hr_day.setText("Hours Per Day");
                ed_hr_day.setText("8");
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String currentDate = sdf.format(new Date().getTime());
                textView_start_time.setText(currentDate);
                textView_end_time.setText(currentDate);
            }
        } else {
            // Timed requests in view mode show the full date and time in both views and hide the
            // separate date field, and the hours field shows the stored total instead of a date.
            if (timeOffEntity != null) {
                title_hr_day.setText("Total Hours");
                ed_hr_day.setText("" + timeOffEntity.getTotalHours());
                ed_hr_day.setVisibility(View.VISIBLE);
                text_start_date.setVisibility(View.GONE);
                try {
                    TimeZone tz = TimeZone.getTimeZone(timeOffEntity.getRequestTimeZoneId());
                    SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    sdfInput.setTimeZone(tz);
                    String s =timeOffEntity.getRequestStartDateIso();
                    Date startDate = sdfInput.parse(timeOffEntity.getRequestStartDateIso());
                    SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                    sdfOutput.setTimeZone(tz);
                    String startDateString = sdfOutput.format(startDate);

                    Date endDate = sdfInput.parse(timeOffEntity.getRequestEndDateIso());
                    String endDateString = sdfOutput.format(endDate);
                    textView_start_time.setText(startDateString);
                    textView_end_time.setText(endDateString);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // A new timed request defaults to today from 09:00 AM to 05:00 PM, which passes
                // the save check without edits; in this mode the hours field is hidden and the
                // title reads "Date".
                title_hr_day.setText("Date");
                ed_hr_day.setVisibility(View.GONE);
                text_start_date.setVisibility(View.VISIBLE);
                final Date date = new Date();
                final Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 9);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                final Date date2 = new Date();
                final Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date2);
                cal2.set(Calendar.HOUR_OF_DAY, 17);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String currentDate = sdf.format(new Date().getTime());
                text_start_date.setText(currentDate);
                // Locale.US keeps the AM/PM markers in English so that the save handler and
                // timePicker, which parse with Locale.US, can read them back.
                String startTime = new SimpleDateFormat("hh:mm aa", Locale.US).format(cal.getTime());
                String endTime = new SimpleDateFormat("hh:mm aa", Locale.US).format(cal2.getTime());
                textView_start_time.setText(startTime);
                textView_end_time.setText(endTime);
            }
        }
    }
    /**
     * Opens a date dialog seeded from the view's current MM/dd/yyyy text; the "start" tag writes
     * the chosen date to both targets, and any other tag writes only the second.
     */
    private void datePicker(String date, TextView textView_start, String click, TextView textView_end_time) {
        String currentDate = date;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Date date2 = null;
        try {
            date2 = format.parse(currentDate);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date2);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so month index 2 and day 7 become
                // "03/07/<year>", with both parts padded to two digits.
                String str = String.format("%s/%s/%d",
                        (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : Integer.toString(monthOfYear + 1),
                        dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth),
                        year);
                if (click.equalsIgnoreCase("start")) {
                    textView_start.setText(str);
                    textView_end_time.setText(str);
                } else {
                    textView_end_time.setText(str);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates before the current moment cannot be picked, so requests made through the dialog
        // cannot start in the past.
        mDatePicker.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        mDatePicker.show();
    }
    /**
     * Opens a 12-hour time dialog seeded from the view's hh:mm AM/PM text; parsing without a date
     * only serves to pull out the hour of day and the minute.
     */
    private void timePicker(String date, TextView textView_start, String click, TextView textView_end_time) {
        String currentDate = date;
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.US);
        Date date2 = null;
        try {
            date2 = format.parse(currentDate);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date2);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        String strDate = "";
                        if (hour < 12) {
                            strDate = "AM";
                        } else {
                            strDate = "PM";
                        }
                        String str = String.format("%s:%s %s",
                                Helper.makeTwoDigitString(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)),
                                Helper.makeTwoDigitString(calendar.get(Calendar.MINUTE)),
                                strDate);
                        // Picking a start time also sets the end to the same time, which save
                        // rejects, so the user has to pick an end afterwards; for "end" the first
                        // target is the end view itself.
                        if (click.equalsIgnoreCase("start")) {
                            textView_start.setText(str);
                            textView_end_time.setText(str);
                        } else {
                            textView_start.setText(str);
                        }
                    }
                }, hour, minute, false);
        mTimePicker.show();
    }
    /**
     * Resends the whole entity with status APPROVED as a PUT to the request's id; on a "Success"
     * message it returns "approve" to the caller and finishes, and otherwise shows the server's
     * message.
     */
    private void approveTimeOff() {
        if (mPrisaNixAsyncTask == null) {
            try {
                mSpinnerDialog = new ProgressDialog(this);
                mSpinnerDialog.setMessage("Please wait...");
                mSpinnerDialog.show();
                String tzString = TimeZone.getDefault().getID();
                // The target-time-zone-id query parameter uses the device's default zone, not the
                // request's stored zone.
                String apiUrl="https://api.example/api/v1/timeoff/" + timeOffEntity.getId() + "?target-time-zone-id=" + tzString;
                JSONObject jsonHeaders = new JSONObject();
                // Headers are collected in a JSONObject and passed to the task as a JSON string;
                // execute takes the URL, headers, HTTP method and body, in that order.
                jsonHeaders.put("x-prisanix-authtoken", mUser.AuthToken);
                int employerID = mUser.employer.getEmployerID();
                jsonHeaders.put("x-prisanix-employerid", String.valueOf(employerID));
                jsonHeaders.put("accept", "application/json");
                timeOffEntity.setRequestStatus("APPROVED");
                Gson gson = new Gson();
                String json = gson.toJson(timeOffEntity);
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String str) throws JSONException {
                        // Dismisses the progress dialog and clears the busy guard before parsing,
                        // so the user can retry after a failure message.
                        super.onPostExecute(str);
                        mSpinnerDialog.dismiss();
                        mPrisaNixAsyncTask = null;
                        Log.d("ContentValues", "onPostExecute: =================<><> " + str);
                        JSONObject jsonResponse = new JSONObject(str);
                        if (jsonResponse.getString("message").equalsIgnoreCase("Success")) {
                            Intent i = new Intent();
                            i.putExtra("str", "approve");
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            Helper.showCustomAlertDialog(AddTimeoffFragment.this, jsonResponse.getString("message"));
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(apiUrl, jsonHeaders.toString(), "PUT", json);
            } catch (Exception e) {
                mSpinnerDialog.dismiss();
                e.printStackTrace();
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n"
                        + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
                mPrisaNixAsyncTask = null;
            }
        }
    }
    /**
     * Same flow as approveTimeOff, but it sets the status to DENIED and returns "deny".
     */
    private void denyTimeOff() {
        if (mPrisaNixAsyncTask == null) {
            try {
                mSpinnerDialog = new ProgressDialog(this);
                mSpinnerDialog.setMessage("Please wait...");
                mSpinnerDialog.show();
                String tzString = TimeZone.getDefault().getID();
                String apiUrl="https://api.example/api/v1/timeoff/" + timeOffEntity.getId() + "?target-time-zone-id=" + tzString;
                JSONObject jsonHeaders = new JSONObject();
                jsonHeaders.put("x-prisanix-authtoken", mUser.AuthToken);
                int employerID = mUser.employer.getEmployerID();
                jsonHeaders.put("x-prisanix-employerid", String.valueOf(employerID));
                jsonHeaders.put("accept", "application/json");
                timeOffEntity.setRequestStatus("DENIED");
                Gson gson = new Gson();
                String json = gson.toJson(timeOffEntity);
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String str) throws JSONException {
                        super.onPostExecute(str);
                        mSpinnerDialog.dismiss();
                        mPrisaNixAsyncTask = null;
                        Log.d("ContentValues", "onPostExecute: =================<><> " + str);
                        JSONObject jsonResponse = new JSONObject(str);
                        if (jsonResponse.getString("message").equalsIgnoreCase("Success")) {
                            Intent i = new Intent();
                            i.putExtra("str", "deny");
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            Helper.showCustomAlertDialog(AddTimeoffFragment.this, jsonResponse.getString("message"));
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(apiUrl, jsonHeaders.toString(), "PUT", json);
            } catch (Exception e) {
                mSpinnerDialog.dismiss();
                e.printStackTrace();
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n"
                        + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
                mPrisaNixAsyncTask = null;
            }
        }
    }
    /**
     * Same flow as approveTimeOff, but it sets the status to CANCELED and returns "cancel"; the
     * button appears only for non-managers while a request has not yet been settled.
     */
    private void cancelTimeOff() {
        if (mPrisaNixAsyncTask == null) {
            try {
                mSpinnerDialog = new ProgressDialog(this);
                mSpinnerDialog.setMessage("Please wait...");
                mSpinnerDialog.show();
                String tzString = TimeZone.getDefault().getID();
                String apiUrl="https://api.example/api/v1/timeoff/" + timeOffEntity.getId() + "?target-time-zone-id=" + tzString;
                JSONObject jsonHeaders = new JSONObject();
                jsonHeaders.put("x-prisanix-authtoken", mUser.AuthToken);
                int employerID = mUser.employer.getEmployerID();
                jsonHeaders.put("x-prisanix-employerid", String.valueOf(employerID));
                jsonHeaders.put("accept", "application/json");
                timeOffEntity.setRequestStatus("CANCELED");
                Gson gson = new Gson();
                String json = gson.toJson(timeOffEntity);
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String str) throws JSONException {
                        super.onPostExecute(str);
                        mSpinnerDialog.dismiss();
                        mPrisaNixAsyncTask = null;
                        Log.d("ContentValues", "onPostExecute: =================<><> " + str);
                        JSONObject jsonResponse = new JSONObject(str);
                        if (jsonResponse.getString("message").equalsIgnoreCase("Success")) {
                            Intent i = new Intent();
                            i.putExtra("str", "cancel");
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            Helper.showCustomAlertDialog(AddTimeoffFragment.this, jsonResponse.getString("message"));
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(apiUrl, jsonHeaders.toString(), "PUT", json);
            } catch (Exception e) {
                mSpinnerDialog.dismiss();
                e.printStackTrace();
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n"
                        + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
                mPrisaNixAsyncTask = null;
            }
        }
    }
    /**
     * Builds a TimeOffBody from the form and POSTs it: the employee, status, start/end instants in
     * the selected zone, type, notes and submission year. On a "Success" message it returns "add"
     * and finishes.
     */
    private void addTimeOff() {
        if (mPrisaNixAsyncTask == null) {
            try {
                mSpinnerDialog = new ProgressDialog(this);
                mSpinnerDialog.setMessage("Please wait...");
                mSpinnerDialog.show();
                String tzString = TimeZone.getDefault().getID();
                // Creation posts to the collection URL with no id, again passing the device zone
                // as the target zone.
                String apiUrl="https://api.example/api/v1/timeoff/?target-time-zone-id=" + tzString;
                JSONObject jsonHeaders = new JSONObject();
                jsonHeaders.put("x-prisanix-authtoken", mUser.AuthToken);
                int employerID = mUser.employer.getEmployerID();
                jsonHeaders.put("x-prisanix-employerid", String.valueOf(employerID));
                jsonHeaders.put("accept", "application/json");
                // The selected item is a TimeZoneString, and its serverString is the zone used for
                // every conversion below and for the stored request zone.
                TimeZoneString selectedTimeZone = (TimeZoneString) spinner_time_zone.getSelectedItem();
                TimeOffBody timeOffBody = new TimeOffBody();
                String startDateIso = null;
                // The Z pattern writes a numeric offset, so a zone at UTC-5 produces strings
                // ending in -0500.
                SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                TimeZone tz = TimeZone.getTimeZone(selectedTimeZone.serverString);
                sdfOutput.setTimeZone(tz);
                // The submission timestamp is the current moment, written in the selected zone.
                startDateIso = sdfOutput.format(new Date());
                timeOffBody.setSubmittedDateTimeIso(startDateIso);
                if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                    String employeeName = spinner_employee_name.getSelectedItem().toString();
                    // The employee id is looked up by the first case-insensitive name match; if no
                    // name matches, the body keeps no employee id.
                    for (int empPosition = 0; empPosition < employeeList.size(); empPosition++) {
                        if (employeeName.equalsIgnoreCase(employeeList.get(empPosition).name)) {
                            timeOffBody.setEmployeeId(employeeList.get(empPosition).id);
                            break;
                        }
                    }
                } else {
                    timeOffBody.setEmployeeId(String.valueOf(mUser.EmployeeID));
                }
                // Requests made by employers or managers are approved on creation; everyone else's
                // start as PENDING.
                if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                    timeOffBody.setRequestStatus("APPROVED");
                } else {
                    timeOffBody.setRequestStatus("PENDING");
                }

                // All-day requests send the hours-per-day text as entered and turn each date into
                // midnight in the selected zone, for example yyyy-MM-ddT00:00:00-0500 for a zone
                // at UTC-5.
                if (isAllDay) {
                    timeOffBody.setHoursPerDay(ed_hr_day.getText().toString());
                    //yyyy-MM-dd'T'HH:mm:ssZ
                    try {
                        String imsString = textView_start_time.getText().toString();
                        SimpleDateFormat ims=new SimpleDateFormat("MM/dd/yyyy");
                        ims.setTimeZone(tz);
                        Date dt1 = ims.parse(imsString);
                        String s = sdfOutput.format(dt1);
                        timeOffBody.setRequestStartDateIso(s);

                        String end_time = textView_end_time.getText().toString();
                        Date dt2 = ims.parse(end_time);
                        String s2 = sdfOutput.format(dt2);
                        timeOffBody.setRequestEndDateIso(s2);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    // Timed requests send zero hours per day; both times share the one date from
                    // text_start_date.
                    timeOffBody.setHoursPerDay("0");

                    String startTime = text_start_date.getText().toString() + " " + textView_start_time.getText().toString();
                    String endTime = text_start_date.getText().toString() + " " + textView_end_time.getText().toString();
                    // Before API 26 the times are parsed in the device zone with no explicit zone
                    // set; because the zone spinner is locked to the device zone there, formatting
                    // in tz gives the same wall-clock time.
                    if (Build.VERSION.SDK_INT < 26) {
                        SimpleDateFormat imsString = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                        Date date = imsString.parse(startTime);
                        String s = sdfOutput.format(date);
                        Date dt2 = imsString.parse(endTime);
                        String endString = sdfOutput.format(dt2);
                        timeOffBody.setRequestStartDateIso(s);
                        timeOffBody.setRequestEndDateIso(endString);
                    } else {
                        String imsString = "";
                        String endString = "";
                        try {
                            // On API 26 and later the text is parsed as a local date-time and then
                            // placed in the selected zone, so 09:00 AM in America/Denver becomes
                            // T09:00:00-0700 in standard time or -0600 in daylight time.
                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);
                            LocalDateTime dateTime = LocalDateTime.parse(startTime, formatter);
                            ZoneId zoneId = ZoneId.of(selectedTimeZone.serverString);
                            ZonedDateTime zonedDateTime = dateTime.atZone(zoneId);
                            DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
                            imsString = formatter1.format(zonedDateTime);

                            LocalDateTime dateTime2 = LocalDateTime.parse(endTime, formatter);
                            ZonedDateTime zonedDateTime2 = dateTime2.atZone(zoneId);
                            endString = formatter1.format(zonedDateTime2);
                        } catch (Exception e) {
                            String error = e.getMessage();
                            // Rethrown to the outer catch, which dismisses the dialog, logs the
                            // error and clears the busy guard; no alert is shown.
                            throw e;
                        }
                        timeOffBody.setRequestStartDateIso(imsString);
                        timeOffBody.setRequestEndDateIso(endString);
                    }
                }
                timeOffBody.setRequestedByUserId(mUser.realUserId);
                timeOffBody.setEmployerId(String.valueOf(mUser.employer.getEmployerID()));
                // Maps the label to a position and then to the server constant; save has already
                // rejected "Required", so any label in requestList matches, and an unmatched one
                // would leave the type empty.
                String timeOffType = spinner_time_off_type.getSelectedItem().toString();
                int positionTimeOff = -1;
                switch (timeOffType) {
                    case "Paid Pto":
                        positionTimeOff = 0;
                        break;
                    case "Paid Sick":
                        positionTimeOff = 1;
                        break;
                    case "Unpaid Time Off":
                        positionTimeOff = 2;
                        break;
                    case "Paid Holiday":
                        positionTimeOff = 3;
                        break;
                }
                String requestType = "";
                switch (positionTimeOff) {
                    case 0:
                        requestType = "PAID_PTO";
                        break;
                    case 1:
                        requestType = "PAID_SICK";
                        break;
                    case 2:
                        requestType = "UNPAID_TIME_OFF";
                        break;
                    case 3:
                        requestType = "PAID_HOLIDAY";
                        break;
                }
                timeOffBody.setRequestTimeZoneId(selectedTimeZone.serverString);
                timeOffBody.setRequestType(requestType);
                timeOffBody.setAllDay(isAllDay);
                timeOffBody.setNotesString(editText_notes.getText().toString());
                // The submission year comes from the device clock in its default zone; Year is
                // used only where java.time is available, from API 26 up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int year = Year.now().getValue();
                    timeOffBody.setSubmittedYear(String.valueOf(year));
                } else {
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    timeOffBody.setSubmittedYear(String.valueOf(year));
                }
                Gson gson = new Gson();
                String json = gson.toJson(timeOffBody);
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String str) throws JSONException {
                        super.onPostExecute(str);
                        mSpinnerDialog.dismiss();
                        mPrisaNixAsyncTask = null;
                        Log.d("ContentValues", "onPostExecute: =================<><> " + str);
                        JSONObject jsonResponse = new JSONObject(str);
                        if (jsonResponse.getString("message").equalsIgnoreCase("Success")) {
                            Intent i = new Intent();
                            i.putExtra("str", "add");
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            Helper.showCustomAlertDialog(AddTimeoffFragment.this, jsonResponse.getString("message"));
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(apiUrl, jsonHeaders.toString(), "POST", json);
            } catch (Exception e) {
                mSpinnerDialog.dismiss();
                e.printStackTrace();
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n"
                        + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
                mPrisaNixAsyncTask = null;
            }
        }
    }
    /**
     * Only calls super; no extra pause handling is done here.
     */
    @Override
    public void onPause() {
        super.onPause();

    }
}
