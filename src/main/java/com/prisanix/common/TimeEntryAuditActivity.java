/*
 * Shows the change history of one time entry, given by the "timeEntryId" extra, as HTML in a
 * WebView, with the latest clock-in and clock-out in a summary line. onCreate starts a
 * TimeEntryAuditTask that sends a GET request for the audits on a background thread while a
 * spinner dialog is shown. onPostExecute parses the JSON, builds the HTML, and clears the task
 * reference. In team mode, one minute without user input opens an 11 second countdown dialog that
 * switches to Team_modeActivity and closes this screen. Leaving the app in team mode also opens
 * Team_modeActivity.
 */
package com.prisanix.common;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisanix.util.Helper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TimeEntryAuditActivity extends BaseActivity {

    int mTimeEntryId;
    User mUser;

    WebView mWebViewTimeEntryAuditContent;
    TextView mTextViewTimeEntryAuditSummery;
    TextView mTextViewEmployeeName;

    /**
     * Non-null only while a fetch is running; onPostExecute sets it back to null.
     */
    TimeEntryAuditTask mTimeEntryAuditTask;

    SpinnerDialog mSpinnerDialog;
    /**
     * Set from the "teammode" extra; it turns on the idle timeout, the countdown and the
     * background switch to team mode.
     */
    boolean teammode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_entry_audit);

        getSupportActionBar().setTitle("Time Entry Audit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This instance is replaced in onPreExecute, and that replacement is the dialog that is
        // shown and later dismissed.
        mSpinnerDialog = SpinnerDialog.newInstance("Fetching Data. Please wait...");

        // After recreation, the fragment manager restores the old spinner under "some_tag". It is
        // removed here because onCreate starts a new task that shows its own spinner.
        if (savedInstanceState != null) {
            Fragment restoredSpinner = getSupportFragmentManager().findFragmentByTag("some_tag");
            if (restoredSpinner != null) {
                getSupportFragmentManager().beginTransaction().remove(restoredSpinner).commit();
            }
        }

        // If the extra is missing, 0 is used and the request URL contains id 0.
        mTimeEntryId = getIntent().getIntExtra("timeEntryId", 0);

        mUser = User.getInstance();

        mWebViewTimeEntryAuditContent = findViewById(R.id.webView_time_entry_audit_content);

        String employeeName = getIntent().getStringExtra("employee_name");

        // If no name was passed, the signed-in user's name is shown.
        if (TextUtils.isEmpty(employeeName)) {
            employeeName = mUser.empName;
        }

        teammode = getIntent().getBooleanExtra("teammode", false);

        mTextViewEmployeeName = findViewById(R.id.textView_employee_name);
        if (mTextViewEmployeeName != null) {
            mTextViewEmployeeName.setText(employeeName);
        }

        mTextViewTimeEntryAuditSummery = findViewById(R.id.textView_time_entry_audit_summery);

        getTimeEntryAuditData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem m0 = menu.add(Menu.NONE, 0, Menu.NONE, "CLOSE");
        m0.setIcon(R.drawable.ic_action_cancel_light);
        m0.setVisible(true);
        m0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 0 is the CLOSE action added in onCreateOptionsMenu. After finish(), control still
        // reaches the switch, where id 0 goes to the default branch and returns the superclass
        // result.
        if (item.getItemId() == 0) {
            finish();
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // cancel(false) lets doInBackground run to the end, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so no view is touched after destruction.
        if (mTimeEntryAuditTask != null) {
            mTimeEntryAuditTask.cancel(false);
        }
        super.onDestroy();
    }

    private void getTimeEntryAuditData() {
        // The null check stops a second fetch from starting while one is running.
        if (mTimeEntryAuditTask == null) {
            mTimeEntryAuditTask = new TimeEntryAuditTask();
            mTimeEntryAuditTask.execute("");
        }
    }

    public class TimeEntryAuditTask extends AsyncTask<String, String, String> {
        /**
         * Field initialisers run when the task is built on the main thread, so the URL and
         * employer id use the values from that moment.
         */
        String serviceUrl = "https://timetracker.example/api/v1/timeentry/" + mTimeEntryId + "/audits";
        String employerId = Integer.toString(mUser.employer.getEmployerID());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentManager fm = getSupportFragmentManager();
            mSpinnerDialog = SpinnerDialog.newInstance("Retrieving data. Please wait..");
            mSpinnerDialog.show(fm, "some_tag");
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                // Credentials and header values are collected in one JSON object and passed to
                // JSONWebService.requestWebService with the URL and the GET method.
                JSONObject requestToken = new JSONObject();
                requestToken.accumulate("authToken", mUser.AuthToken);
                requestToken.accumulate("employerId", employerId);
                requestToken.accumulate("Content-type", "application/json");
                requestToken.accumulate("Accept", "application/json");

                Object response = JSONWebService.requestWebService(serviceUrl, requestToken, "GET", null);

                // A null response or any exception gives "", which is still passed to parseFeed in
                // onPostExecute.
                String jsonResponseData = "";

                if (response != null) {
                    jsonResponseData = response.toString();
                }

                return jsonResponseData;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String jsonFeed) {
            // Each audit adds one block ended by a horizontal rule. Every value goes through
            // htmlEncode, so text from the server is shown as text and not read as markup.
            List<TimeEntryAudit> mTimeEntryAudits = new ArrayList<>();
            mTimeEntryAudits = TimeEntryAuditJSONParser.parseFeed(jsonFeed);

            Helper.logInfo(jsonFeed);

            StringBuilder stringBuilder = new StringBuilder();

            String modifiedDateTime;
            String clockInDateTime;
            String clockOutDateTime;
            String notes;

            if (mTimeEntryAudits != null) {
                for (TimeEntryAudit timeEntryAudit : mTimeEntryAudits) {
                    clockInDateTime = Helper.convertISO8601toRegularDateTime(timeEntryAudit.getClockInIso8601());
                    // A null clock-out becomes an empty string before it is encoded. Other null
                    // values become the text "null" through String.valueOf.
                    clockOutDateTime = (timeEntryAudit.getClockOutIso8601() == null) ? "" : Helper.convertISO8601toRegularDateTime(timeEntryAudit.getClockOutIso8601());
                    modifiedDateTime = Helper.convertISO8601toRegularDateTime(timeEntryAudit.getModifiedIso());

                    notes = timeEntryAudit.getNotes();
                    // When notes are null, empty or blank, the audit's log text is shown in their
                    // place.
                    if (Helper.isNullEmptyOrWhiteSpace(notes)) {
                        notes = timeEntryAudit.getLog();
                    }

                    stringBuilder.append("<b>ACTION DATE: ").append(TextUtils.htmlEncode(String.valueOf(modifiedDateTime))).append(" </b><br />");
                    stringBuilder.append("CHANGED BY: ").append(TextUtils.htmlEncode(String.valueOf(timeEntryAudit.getModifiedBy()))).append("<br /><br />");
                    stringBuilder.append("CLOCK IN  TIME: ").append(TextUtils.htmlEncode(String.valueOf(clockInDateTime))).append("<br />");
                    stringBuilder.append("CLOCK OUT TIME: ").append(TextUtils.htmlEncode(String.valueOf(clockOutDateTime))).append("<br />");
                    stringBuilder.append("<br />");

                    stringBuilder.append("<br />NOTES: " + TextUtils.htmlEncode(String.valueOf(notes)));

                    stringBuilder.append("<hr />");
                }

                // The summary uses the last audit in the list. A clock-out line is added only when
                // the value is non-null, non-empty and not the literal "null", so an open entry
                // shows only "Clocked In: …".
                if (mTimeEntryAudits.size() > 0) {
                    TimeEntryAudit tea = mTimeEntryAudits.get(mTimeEntryAudits.size() - 1);

                    StringBuilder clockStatus = new StringBuilder();

                    clockStatus.append("Clocked In: ").append(Helper.convertISO8601toRegularDateTime(tea.getClockInIso8601()));

                    String clockOutIso8601 = tea.getClockOutIso8601();
                    if (clockOutIso8601 != null && !clockOutIso8601.isEmpty() && !clockOutIso8601.equals("null")) {
                        clockStatus.append("\nClocked Out: ").append(Helper.convertISO8601toRegularDateTime(clockOutIso8601));
                    }

                    mTextViewTimeEntryAuditSummery.setText(clockStatus.toString());
                }

                // With a null base URL, the page has no origin to resolve relative links against;
                // the built HTML is loaded as UTF-8.
                mWebViewTimeEntryAuditContent.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8", null);
            }

            // Clearing the reference lets getTimeEntryAuditData start a new fetch, and the spinner
            // is closed even when the parse gave null.
            mTimeEntryAuditTask = null;
            mSpinnerDialog.dismiss();
        }
    }

    /**
     * Idle time before the countdown dialog: 60000 ms, or one minute.
     */
    public static final long DISCONNECT_TIMEOUT = 60000;

    CountDownTimer timer;
    Dialog countdownDialog;

    /**
     * The callback consumes any message. The handler is only used to post and remove
     * disconnectCallback, on the looper of the thread that builds the activity.
     */
    private Handler disconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    /**
     * Runs when the idle delay ends, but opens the countdown dialog only in team mode.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            if (teammode) {
                dialogeshow();
            }
        }
    };

    /**
     * Removing before posting keeps at most one pending callback, so each call pushes the deadline
     * a full minute ahead.
     */
    public void resetDisconnectTimer() {
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }

    public void stopDisconnectTimer() {
        disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending idle callbacks, the dialog and the countdown are all stopped, so none of them
        // fires after the screen is hidden.
        if (teammode) {
            stopDisconnectTimer();
            if (countdownDialog != null) {
                countdownDialog.dismiss();
            }
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (teammode) {
            // When the top task belongs to another package, the user has left the app, and team
            // mode is brought forward.
            if (isApplicationSentToBackground(this)) {
                Intent intent = new Intent(TimeEntryAuditActivity.this, Team_modeActivity.class);
                startActivity(intent);
            }
        }
    }

    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (teammode) {
            resetDisconnectTimer();
        }
    }

    /**
     * Builds the countdown dialog and keeps it and its timer in fields, so onStop can close both.
     */
    private void dialogeshow() {
        Dialog dialog = new Dialog(this);
        countdownDialog = dialog;
        dialog.setContentView(R.layout.countdown_timer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView counttime = dialog.findViewById(R.id.counttime);
        // An 11000 ms countdown with 1000 ms ticks shows about ten seconds before onFinish.
        timer = new CountDownTimer(11000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("0");
                long hour = (millisUntilFinished / 3600000) % 24;
                long min = (millisUntilFinished / 60000) % 60;
                // Only the seconds are shown; for example, 9400 ms left gives 9400 / 1000 = 9, and
                // 9 % 60 = 9.
                long sec = (millisUntilFinished / 1000) % 60;
                counttime.setText(f.format(sec));

            }

            @Override
            public void onFinish() {
                counttime.setText("0");
                // In team mode, Team_modeActivity is started and this screen is finished once the
                // countdown ends.
                if (teammode) {
                    Intent intent = new Intent(TimeEntryAuditActivity.this, Team_modeActivity.class);
                    startActivity(intent); // Start team mode finally closing the current screen
                }

                dialog.dismiss();
                finish();
            }
        }.start();
        TextView cancel = dialog.findViewById(R.id.cancel);
        // Cancel stops the countdown and restarts the one-minute idle delay, so the dialog can
        // come back after another idle minute.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                timer.cancel();
                resetDisconnectTimer();

            }
        });
        // Dismissing the dialog with back or an outside touch has the same effect as the cancel
        // button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                timer.cancel();
                resetDisconnectTimer();
            }
        });

        dialog.show();
    }
}
