/*
 * onCreate fills the shift form from the intent extras, and each button then sends one request
 * through PrisaNixAsyncTask: POST for a new shift, or PUT or DELETE against the shift's id. save()
 * checks the inputs and builds the JSON body, while send() adds the auth headers. Its listener
 * either shows the backend's message or opens the schedule screen and finishes this one. The four
 * formatters are static and shared, and save() resets ISO's time zone to the device default each
 * time it runs.
 */
package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Creates, edits or deletes one shift ("shift" extra, absent for a new one) for one of the
 * employees in the "employees" extra, then goes back to the schedule, which the caller closed.
 * After a delete the schedule gets the shift's id as "deleted", so that publishing sends it.
 */
public class ShiftDetailsActivity extends AppCompatActivity {
    /**
     * Endpoint for creating; PUT and DELETE append "/" and the shift id.
     */
    private static final String SCHEDULES_URL = "https://timeclock.example/api/v1/schedules";
    /**
     * Reads the date field and a 24-hour time joined by one space, for example a start time of
     * 09:30.
     */
    private static final SimpleDateFormat INPUT = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
    /**
     * Pattern letter Z reads and writes a numeric offset such as +0000 rather than the letter Z,
     * which is why onCreate rewrites Z before parsing.
     */
    private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private static final SimpleDateFormat DATE = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Null when creating; it decides between POST and PUT and whether delete is enabled.
     */
    private Shift mShift;
    /**
     * Starts empty, so a missing extra gives an empty spinner and save() stops at its first check.
     */
    private List<Employee> mEmployees = new ArrayList<>();
    private Spinner mEmployeeSpinner;
    private EditText mDate, mStart, mEnd, mNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_details);
        mShift = (Shift) getIntent().getSerializableExtra("shift");
        if (getIntent().getSerializableExtra("employees") != null) {
            mEmployees = (List<Employee>) getIntent().getSerializableExtra("employees");
        }
        mEmployeeSpinner = findViewById(R.id.spinner_shift_employee);
        mDate = findViewById(R.id.editText_shift_date);
        mStart = findViewById(R.id.editText_shift_start);
        mEnd = findViewById(R.id.editText_shift_end);
        mNotes = findViewById(R.id.editText_shift_notes);
        List<String> names = new ArrayList<>();
        // Spinner index of the shift's employee; it stays 0, the first employee, for a new shift
        // or when no id matches.
        int selected = 0;
        for (Employee employee : mEmployees) {
            // Employee ids are text, so the shift's int id is compared as a string.
            if (mShift != null && String.valueOf(mShift.getEmployeeId()).equals(employee.id)) selected = names.size();
            names.add(employee.name);
        }
        mEmployeeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        mEmployeeSpinner.setSelection(selected);
        if (mShift != null) {
            try {
                // A parse failure or a null pending time is logged and leaves the date and times
                // blank, while the notes are still filled.
                Date start = ISO.parse(mShift.getPendingStartDateTimeIso8601().replace("Z", "+0000"));
                mDate.setText(DATE.format(start));
                mStart.setText(TIME.format(start));
                // Only the end's time of day is kept; save() joins it to the same date field as
                // the start.
                mEnd.setText(TIME.format(ISO.parse(mShift.getPendingEndDateTimeIso8601().replace("Z", "+0000"))));
            } catch (ParseException | NullPointerException e) {
                LogMetricsService.LogException("FILE: ShiftDetailsActivity " + e.getMessage());
            }
            mNotes.setText(mShift.getNotes());
        } else {
            // A new shift defaults to today's date, with both times left blank.
            mDate.setText(DATE.format(new Date()));
        }
        findViewById(R.id.button_shift_save).setOnClickListener(v -> save());
        // Delete is enabled only for an existing shift, so mShift is non-null whenever the
        // listener below runs.
        findViewById(R.id.button_shift_delete).setEnabled(mShift != null);
        // The shift id is passed as deletedId so the schedule screen receives it back.
        findViewById(R.id.button_shift_delete).setOnClickListener(v ->
                send(SCHEDULES_URL + "/" + mShift.getId(), "DELETE", null, mShift.getId()));
    }

    private void save() {
        // Without employees the spinner lookup below has no item to read.
        if (mEmployees.isEmpty()) {
            new AlertDlgBuilder().ShowAlert(this, "There are no employees to schedule.");
            return;
        }
        try {
            // Sets the shared formatter to the device zone, the same zone whose id is sent as
            // timeZoneId below.
            ISO.setTimeZone(TimeZone.getDefault());
            Date start = INPUT.parse(mDate.getText() + " " + mStart.getText());
            Date end = INPUT.parse(mDate.getText() + " " + mEnd.getText());
            // Equal times are refused too, and both times use one date, so a shift cannot cross
            // midnight: 22:00 to 02:00 is rejected.
            if (!end.after(start)) {
                new AlertDlgBuilder().ShowAlert(this, "The shift must end after it starts.");
                return;
            }
            JSONObject body = new JSONObject();
            // parseInt needs the selected employee's id to be numeric text.
            body.put("employeeId", Integer.parseInt(mEmployees.get(mEmployeeSpinner.getSelectedItemPosition()).id));
            body.put("employerId", User.getInstance().employer.getEmployerID());
            body.put("startDateTimeIso8601", ISO.format(start));
            body.put("endDateTimeIso8601", ISO.format(end));
            body.put("notes", mNotes.getText().toString());
            body.put("timeZoneId", TimeZone.getDefault().getID());
            // deletedId 0 means no "deleted" extra is passed back.
            if (mShift == null) send(SCHEDULES_URL, "POST", body.toString(), 0);
            else send(SCHEDULES_URL + "/" + mShift.getId(), "PUT", body.toString(), 0);
        } catch (ParseException e) {
            new AlertDlgBuilder().ShowAlert(this, "Enter the date as MM/dd/yyyy and the times as HH:mm.");
        } catch (JSONException e) {
            LogMetricsService.LogException("FILE: ShiftDetailsActivity " + e.getMessage());
        }
    }

    /**
     * deletedId above 0 is put on the schedule intent; saves pass 0.
     */
    private void send(String url, String method, String body, int deletedId) {
        User user = User.getInstance();
        PrisaNixAsyncTask task = new PrisaNixAsyncTask(this);
        task.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
            @Override
            public void onPostExecute(String result) throws JSONException {
                super.onPostExecute(result);
                // An empty reply becomes an object with no message, so it takes the error branch.
                JSONObject reply = result.isEmpty() ? new JSONObject() : new JSONObject(result);
                // Only a message equal to Success, in any letter case, counts as success;
                // otherwise that message is shown, or the default dialog text when there is none.
                if (!"Success".equalsIgnoreCase(reply.optString("message"))) {
                    new AlertDlgBuilder().ShowAlert(ShiftDetailsActivity.this, reply.optString("message", getString(R.string.dialog_message)));
                    return;
                }
                // Starts a fresh schedule screen and then finishes, so this form leaves the back
                // stack.
                Intent intent = new Intent(ShiftDetailsActivity.this, ScheduleManagementActivity.class);
                if (deletedId > 0) intent.putExtra("deleted", deletedId);
                startActivity(intent);
                finish();
            }
        });
        // Parameters are url, headers as text, method and body; body is null for DELETE.
        task.execute(url, Const.headers(user.AuthToken, String.valueOf(user.employer.getEmployerID())).toString(), method, body);
    }
}
