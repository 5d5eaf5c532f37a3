/*
 * onCreate fills the form from the intent and locks views; the job code comes back from
 * ListTagCodeActivity through onActivityResult. save() checks the times, builds the JSON body, and
 * either POSTs a new entry or PUTs to the entry's id. Its listener finishes with RESULT_OK only
 * when the backend's message is Success. In team mode each user interaction restarts a one-minute
 * timer that sends the user back to Team_modeActivity, and onPause cancels it. mTimeEntryId also
 * acts as the edit flag in save(): null means create.
 */
package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.prisanix.common.model.DataTag;
import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adds ("Action" = "Create") or edits ("Edit", with "TimeEntryId", "ClockIn", "ClockOut",
 * "selectDataTag") one time entry of "employee_id": clock in, clock out, job code and notes. The
 * views in "NonEditableFieldIds" stay locked; without time-entry editing rights, and for paid time
 * off, only the notes can change. Returns RESULT_OK once the backend has saved the entry.
 */
public class TimeEntryActivity extends AppCompatActivity {
    /**
     * PUT appends "/" and the entry id to this endpoint.
     */
    private static final String TIME_ENTRY_URL = "https://timeclock.example/api/v2/timeentry";
    /**
     * Request code for the job code picker, checked again in onActivityResult.
     */
    private static final int REQUEST_JOB_CODE = 1;
    /**
     * Milliseconds: 60000 is one minute without interaction in team mode.
     */
    public static final long DISCONNECT_TIMEOUT = 60000;

    private EditText mClockIn, mClockOut, mNotes;
    private TextView mJobCode;
    /**
     * Current job code; null means none was chosen and is shown as none.
     */
    private DataTag mDataTag;
    /**
     * Set only when editing; save() PUTs when it is non-null.
     */
    private String mTimeEntryId;
    /**
     * Turns on the idle timer and sets the source to TABLET instead of ANDROID.
     */
    private boolean mTeamMode;
    /**
     * Runs on the main thread, so the callback can start an activity and finish this one.
     */
    private final Handler disconnectHandler = new Handler(Looper.getMainLooper());
    /**
     * CLEAR_TOP brings back an existing team mode screen and drops the activities above it.
     */
    private final Runnable disconnectCallback = () -> {
        startActivity(new Intent(this, Team_modeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_entry);
        Intent intent = getIntent();
        // Compared without letter case; any other value, or no extra, means add.
        boolean edit = "Edit".equalsIgnoreCase(intent.getStringExtra("Action"));
        mTeamMode = intent.getBooleanExtra("teammode", false);
        setTitle(edit ? "Edit Time Entry" : "Add Time Entry");
        mClockIn = findViewById(R.id.editText_clockIn);
        mClockOut = findViewById(R.id.editText_clockOut);
        mNotes = findViewById(R.id.editText_timeEntry_notes);
        mJobCode = findViewById(R.id.textView_timeEntry_jobCode);
        if (edit) {
            mTimeEntryId = intent.getStringExtra("TimeEntryId");
            mClockIn.setText(intent.getStringExtra("ClockIn"));
            String clockOut = intent.getStringExtra("ClockOut");
            // An open entry's clock-out is null or, as the backend answers it, its clock-in.
            if (clockOut != null && !clockOut.endsWith("null") && !clockOut.equals(mClockIn.getText().toString())) mClockOut.setText(clockOut);
            String selected = intent.getStringExtra("selectDataTag");
            // Gson writes a null object as the text null, so that text means no job code.
            if (selected != null && !selected.equals("null")) mDataTag = new Gson().fromJson(selected, DataTag.class);
        }
        showJobCode();
        mJobCode.setOnClickListener(v -> {
            Intent pick = new Intent(this, ListTagCodeActivity.class);
            // The list is read when tapped; a missing extra gives the picker an empty JSON array.
            String jobCodes = intent.getStringExtra("employee_jobcodelist");
            pick.putExtra("dataTagList", jobCodes == null ? "[]" : jobCodes);
            // The current choice goes along so the picker can mark it; a null choice becomes the
            // text null.
            pick.putExtra("selectDataTag", new Gson().toJson(mDataTag));
            startActivityForResult(pick, REQUEST_JOB_CODE);
        });
        // A listed id with no view finds null, which lock() skips.
        int[] locked = intent.getIntArrayExtra("NonEditableFieldIds");
        if (locked != null) {
            for (int id : locked) lock(findViewById(id));
        }
        String type = intent.getStringExtra("TimeEntryType");
        // Paid time off (a type starting with PAID_) or a user without rights may only add notes;
        // this is checked only for edits, so it never locks a new entry.
        if (edit && ((type != null && type.startsWith("PAID_")) || !mayEditTimes())) {
            lock(findViewById(R.id.layout_clockIn));
            lock(findViewById(R.id.layout_clockOut));
            mJobCode.setEnabled(false);
            ((TextView) findViewById(R.id.textView_timeEntry_message)).setText("You can only add notes");
        }
        findViewById(R.id.button_timeEntry_save).setOnClickListener(v -> save());
    }

    /**
     * True when any one of three rights holds: the user flag, payroll permission, or manager.
     */
    private boolean mayEditTimes() {
        CommanLibrary library = new CommanLibrary();
        return User.getInstance().TimeEntryEditingAllowed || library.userHasPayrollPermission() || library.isUserisManager();
    }

    /**
     * Disables the view and, recursively, every descendant, so locking a layout also locks the
     * fields inside it.
     */
    private static void lock(View view) {
        if (view == null) return;
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lock(((ViewGroup) view).getChildAt(i));
        }
    }

    private void showJobCode() {
        // A tag without a name is shown the same as no tag.
        mJobCode.setText(mDataTag == null || mDataTag.tagName == null ? "Job code: none" : "Job code: " + mDataTag.tagName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, leaves the job code unchanged.
        if (requestCode == REQUEST_JOB_CODE && resultCode == RESULT_OK && data != null) {
            // The chosen job code arrives as JSON under the "seleDataTag" extra.
            mDataTag = new Gson().fromJson(data.getStringExtra("seleDataTag"), DataTag.class);
            showJobCode();
        }
    }

    /** Reads "MM/dd/yyyy hh:mm a", with or without seconds. */
    private static Date parse(String text) {
        // The pattern with seconds is tried first; text without seconds fails it and falls to the
        // second. The method returns null when neither pattern matches.
        for (String pattern : new String[]{"MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy hh:mm a"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private void save() {
        Date clockIn = parse(mClockIn.getText().toString());
        String clockOutText = mClockOut.getText().toString();
        // An empty clock-out sends the clock-in time again, which onCreate later reads back as no
        // clock-out.
        Date clockOut = TextUtils.isEmpty(clockOutText.trim()) ? clockIn : parse(clockOutText);
        if (clockIn == null || clockOut == null) {
            new AlertDlgBuilder().ShowAlert(this, "Enter the times as MM/dd/yyyy hh:mm AM");
            return;
        }
        // Equal times pass, as in the open-entry case; only a clock-out before the clock-in is
        // refused.
        if (clockOut.before(clockIn)) {
            new AlertDlgBuilder().ShowAlert(this, "The clock out must be after the clock in.");
            return;
        }
        // Local times are written in UTC with a literal Z: 9:00 AM in a UTC-5 zone is sent as
        // T14:00:00Z.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        User user = User.getInstance();
        try {
            JSONObject body = new JSONObject();
            String userName = getIntent().getStringExtra("userName");
            // The userName extra, when given, replaces the logged-in user's name.
            body.put("modifiedBy", userName != null ? userName : user.empName);
            body.put("source", mTeamMode ? "TABLET" : "ANDROID");
            // Falls back to the logged-in employee when there is no employee_id extra.
            body.put("employeeId", getIntent().getIntExtra("employee_id", user.EmployeeID));
            body.put("targetTimeZone", TimeZone.getDefault().getID());
            // An edit keeps the entry's notes unless new ones are written.
            if (mTimeEntryId == null || mNotes.length() > 0) body.put("notes", mNotes.getText().toString());
            body.put("clockInIso8601", iso.format(clockIn));
            body.put("clockOutIso8601", iso.format(clockOut));
            // Without a known job code the entry keeps the one it has.
            if (mDataTag != null && mDataTag.id != null) {
                // Sends a one-element array holding the tag id.
                body.put("dataTagMaps", new JSONArray().put(new JSONObject().put("dataTagId", mDataTag.id)));
            }
            PrisaNixAsyncTask task = new PrisaNixAsyncTask(this);
            task.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                @Override
                public void onPostExecute(String result) throws JSONException {
                    super.onPostExecute(result);
                    // An empty reply has no message, so it shows the error dialog.
                    JSONObject reply = result.isEmpty() ? new JSONObject() : new JSONObject(result);
                    if ("Success".equalsIgnoreCase(reply.optString("message"))) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        new AlertDlgBuilder().ShowAlert(TimeEntryActivity.this, reply.optString("message", getString(R.string.dialog_message)));
                    }
                }
            });
            String headers = Const.headers(user.AuthToken, String.valueOf(user.employer.getEmployerID())).toString();
            // New entries POST to the base URL; edits PUT to the entry's own URL.
            if (mTimeEntryId == null) task.execute(TIME_ENTRY_URL, headers, "POST", body.toString());
            else task.execute(TIME_ENTRY_URL + "/" + mTimeEntryId, headers, "PUT", body.toString());
        } catch (JSONException e) {
            LogMetricsService.LogException("FILE: TimeEntryActivity " + e.getMessage());
        }
    }

    @Override
    public void onUserInteraction() {
        if (mTeamMode) {
            disconnectHandler.removeCallbacks(disconnectCallback);
            disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
        }
    }

    @Override
    protected void onPause() {
        // Stops the timeout from firing while the screen is in the background; the next
        // interaction schedules it again.
        disconnectHandler.removeCallbacks(disconnectCallback);
        super.onPause();
    }
}
