/*
 * Lets a user email a time-sheet report for a chosen date range. onCreate fills the form from
 * intent extras and the "prisanix-Pref" store, two date pickers edit the range, and the send
 * button checks the recipient before starting EmailTimeSheetTask. The task reads the form on the
 * main thread, builds the header, JSON body and endpoint through getJsonHeader, getJsonObject and
 * getUrl in the background, and posts them with JSONWebService. It then either finishes the
 * activity or shows an alert. In team mode an idle timer, restarted on each user interaction and
 * on resume, opens a countdown dialog that ends in Team_modeActivity.
 */
package com.prisanix.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.amplitude.api.Amplitude;
import com.prisanix.common.util.Const;
import com.prisanix.util.Helper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailTimeSheetActivity extends AppCompatActivity {

    /**
     * Idle time in milliseconds (one minute) before disconnectCallback runs; resetDisconnectTimer
     * reposts the callback with this delay.
     */
    public static final long DISCONNECT_TIMEOUT = 60000L;

    private EditText mMessageView;
    private Switch switch_convert_total_to_decimal;
    TextView fromdate;
    TextView todate;
    /**
     * Start date as year, zero-based month and day, seeded from mBeginDate and updated by the
     * from-date picker so reopening the picker starts at the last choice.
     */
    int  myear, mMonth, mday;
    /**
     * End date in the same zero-based form, seeded from mEndDate and updated by the to-date
     * picker.
     */
    int mEYear, mEMonth, mEDay;
    /**
     * Taken from the "teammode" extra; gates the idle timer, the countdown dialog's redirect and
     * the redirect in onPause.
     */
    boolean teammode = false;
    /**
     * Last saved state of the decimal switch, read from the store here and written back by
     * doInBackground on each send.
     */
    boolean switch_converter=false;
    /**
     * Kept in a field so the dialog's cancel handlers can stop the running countdown.
     */
    CountDownTimer timer;
    private LinearLayout switch_layout;


    private EditText mEmailView;
    /**
     * Non-null while a send is running; attemptEmailTimeSheet starts a task only when this is
     * null, so repeated taps do not send twice. Cleared in onPostExecute and onCancelled.
     */
    private EmailTimeSheetTask mEmailTimeSheetTask;
    private String mBeginDate;
    private String mEndDate;
    private int mEmployeeId;
    private String mTimeSheetSelected;
    /**
     * Set by the background task from the server reply and read in onPostExecute to choose between
     * finishing and alerting.
     */
    private boolean mEmailSentVerify;
    /**
     * From the EMAIL_ALL_TIME_SHEETS extra; decides switch visibility, whether employeeId and
     * totalsAsDecimal go in the body, and which endpoint getUrl returns.
     */
    private boolean mEmailAllTimeSheets;
    /**
     * Holds the server's "message" text after a failed reply so showAlert can log it; stays ""
     * when no reply object came back.
     */
    private String mErrorMessage = "";
    private SpinnerDialog mSpinnerDialog;

    /**
     * Asks ActivityManager for the single most recent task and returns true only when its top
     * activity belongs to another package; an empty task list yields false.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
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
    protected void onCreate(final Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_email_time_sheet);


        fromdate = (TextView) findViewById(R.id.fromdate);
        todate = (TextView) findViewById(R.id.todate);
        switch_convert_total_to_decimal = (Switch) findViewById(R.id.switch_convert_total_to_decimal);
        switch_layout = (LinearLayout) findViewById(R.id.switch_layout);


        // Disable Landscape Mode for Android Only
        if (getApplicationContext().getPackageName().equalsIgnoreCase("com.prisanix")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        User currentUser = User.getInstance();
        // Because && binds tighter than ||, this reads as (employer with no employee_id extra) or
        // manager, and the whole test is skipped when UserType is null.
        if (currentUser.UserType != null && (currentUser.UserType.equalsIgnoreCase("employer") && getIntent().getIntExtra("employee_id",0) == 0
                || new CommanLibrary().isUserisManager())) {
            setTitle("Email Time Sheet");
        }

        // The computed defaults are used only when the store holds no saved begin or end date.
        SharedPreferences pref = getSharedPreferences("prisanix-Pref",0);
        String beginDate = Helper.getCurrentDateString("MM/dd/yyyy");
        String endDate = Helper.getCurrentDateString("MM/dd/yyyy", 7);
        mEmailAllTimeSheets = getIntent().getBooleanExtra(ProgramConstants.EMAIL_ALL_TIME_SHEETS, false);
        mBeginDate = pref.getString("timesheet_begin_date", beginDate );
        mEndDate = pref.getString("timesheet_get_end_date", endDate);
        mEmployeeId = getIntent().getIntExtra("employee_id",0);
        mTimeSheetSelected = getIntent().getStringExtra("timesheet_selected");

        teammode = getIntent().getBooleanExtra("teammode",false);


        switch_converter = pref.getBoolean("switch_converter",false);

        // The decimal switch is shown only in all-time-sheets mode, matching getJsonObject, which
        // sends totalsAsDecimal only in that mode.
        if(mEmailAllTimeSheets){
            switch_layout.setVisibility(View.VISIBLE);
        }else{
            switch_layout.setVisibility(View.GONE);
        }

        if(switch_converter){
            switch_convert_total_to_decimal.setChecked(true);
        }else{
            switch_convert_total_to_decimal.setChecked(false);
        }

        fromdate.setText(mBeginDate);
        // Expects MM/dd/yyyy: index 2 is the year, and the month field is reduced by one because
        // DatePickerDialog months are zero-based, so a month field of 03 becomes 2. Text in any
        // other shape makes parseInt or the index throw here.
        String[] splitStartDate = mBeginDate.split("/");
        myear = Integer.parseInt(splitStartDate[2]);
        mMonth = Integer.parseInt(splitStartDate[0])-1;
        mday = Integer.parseInt(splitStartDate[1]);

        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener doListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        myear = year;
                        mMonth = month;
                        mday = dayOfMonth;

                        // Adds one back to the zero-based month and zero-pads month and day so the
                        // label stays in MM/dd/yyyy, which getJsonObject parses; month 0, day 5
                        // starts the text with "01/05/".
                        String StrDdt = String.format("%02d/%02d/%d",month+1,dayOfMonth,year);
                        fromdate.setText(StrDdt);
                    }
                };
                // Opens at the last chosen start date, not today.
                DatePickerDialog picker = new DatePickerDialog(EmailTimeSheetActivity.this,doListener,myear,mMonth,mday);
                picker.show();
            }
        });

        todate.setText(mEndDate);
        String[] splitEndDate = mEndDate.split("/");
        // Same split and zero-based month adjustment as the start date.
        mEYear = Integer.parseInt(splitEndDate[2]);
        mEMonth = Integer.parseInt(splitEndDate[0])-1;
        mEDay = Integer.parseInt(splitEndDate[1]);
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener doListener= new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mEYear = year;
                        mEMonth = month;
                        mEDay = dayOfMonth;
                        String StrDdt = String.format("%02d/%02d/%d",month+1,dayOfMonth,year);
                        todate.setText(StrDdt);
                    }
                };
                DatePickerDialog picker = new DatePickerDialog(EmailTimeSheetActivity.this,doListener,mEYear,mEMonth,mEDay);
                picker.show();
            }
        });
        mEmailView = (EditText) findViewById(R.id.email_to);
        // An employee_email extra takes precedence over the remembered last recipient.
        String recipientEmail = getIntent().getStringExtra("employee_email");
        if (!TextUtils.isEmpty(recipientEmail)) {
            mEmailView.setText(recipientEmail);
        } else {
            mEmailView.setText(getLastRecipientEmail());
        }

        mMessageView = (EditText) findViewById(R.id.send_message);
        Button sendButton = (Button) findViewById(R.id.button_emailTimeSheet_send);
        Button cancelButton = (Button) findViewById(R.id.button_emailTimeSheet_cancel);

        // The buttons are null-checked, so a layout without them leaves the screen usable through
        // the menu only.
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptEmailTimeSheet();
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.email_time_sheet, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cancel item finishes with RESULT_CANCELED, and the event is still passed to the
        // superclass.
        if (item.getItemId() == R.id.menu_view_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Logs the stored server message, then shows a fixed generic text; BadTokenException is caught
     * because showing a dialog throws it when the activity's window token is no longer valid.
     */
    private void showAlert() {
        LogMetricsService.LogException(mErrorMessage);
        AlertDlgBuilder alert = new AlertDlgBuilder();
        try {
            alert.ShowAlert(EmailTimeSheetActivity.this, "There was an error sending the email. Please try again later.");
        } catch (WindowManager.BadTokenException e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }


    /**
     * Only the recipient is validated (empty first, then format); the message may be empty. On
     * failure the error is shown on the field and it takes focus.
     */
    public void attemptEmailTimeSheet() {

        // Reset errors.
        mMessageView.setError(null);
        mEmailView.setError(null);

        // Store values at the time of the send attempt.
        String emailTo = mEmailView.getText().toString();
        String message = mMessageView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailTo)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!Const.isValidEmail(emailTo)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt send email and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the email request.
            if (mEmailTimeSheetTask == null) {
                mEmailTimeSheetTask = new EmailTimeSheetTask();
                mEmailTimeSheetTask.execute((Void) null);
            }
        }
    }



    /**
     * Shares the "prisanix-Pref" store with the date range and the decimal switch. Returns ""
     * when nothing was saved yet.
     */
    private String getLastRecipientEmail() {
        SharedPreferences sharedPreferences = getSharedPreferences("prisanix-Pref",Context.MODE_PRIVATE);
        String lastRecipientEmail = sharedPreferences.getString("last_recipient_email_address", "");
        return lastRecipientEmail;
    }

    /**
     * commit() writes synchronously; it is called from onPreExecute, so only addresses that passed
     * validation are remembered.
     */
    private void setLastRecipientEmail(String emailAddress) {
        SharedPreferences sharedPreferences = getSharedPreferences("prisanix-Pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_recipient_email_address", emailAddress);
        editor.commit();
    }



    /**
     * Reads the dates from the on-screen labels, not from mBeginDate/mEndDate, and converts
     * MM/dd/yyyy to yyyy-MM-dd in the device's default zone. A JSONException is printed and the
     * partly filled object is still returned.
     */
    public JSONObject getJsonObject(User user, String message, String subject, String toEmail){

        TimeZone timeZone = TimeZone.getDefault();

        String startDate= fromdate.getText().toString();
        String endDate=todate.getText().toString();
        String startDateCnv = Helper.getFormattedDateTimeString(startDate,"MM/dd/yyyy",timeZone,"yyyy-MM-dd",timeZone);
        String endDateCnv = Helper.getFormattedDateTimeString(endDate,"MM/dd/yyyy",timeZone,"yyyy-MM-dd",timeZone);

        JSONObject jObjPram = new JSONObject();
        try {
            jObjPram.put("employerId",user.employer.getEmployerID());
            // employeeId is added only for a single-employee send with a nonzero id; otherwise the
            // server receives no employee field.
            if(mEmailAllTimeSheets || mEmployeeId == 0){
            }else {
                jObjPram.put("employeeId", mEmployeeId);
            }

            if(mEmailAllTimeSheets){
                jObjPram.put("totalsAsDecimal", switch_convert_total_to_decimal.isChecked());
            }
            jObjPram.put("endDateIso8601",endDateCnv);
            jObjPram.put("message",message);
            jObjPram.put("senderName",user.empName);
            jObjPram.put("startDateIso8601",startDateCnv);
            jObjPram.put("subject",subject);
            // Sends the same device zone ID that was used to convert the dates, so both sides
            // agree on day boundaries.
            jObjPram.put("targetTimeZone",timeZone.getID());

            // showEstimatedPay is added only for users with payroll permission; otherwise the key
            // is absent rather than false.
            if(new CommanLibrary().userHasPayrollPermission()){
                jObjPram.put("showEstimatedPay",true);
            }
            jObjPram.put("toEmail",toEmail);

            // The sender's own address is always copied, as the only cc entry.
            List ccArrList = new ArrayList<String>();
            ccArrList.add(user.eMailAddress);
            jObjPram.put("ccEmails",new JSONArray(ccArrList));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjPram;
    }

    /**
     * Picks the employer-wide path only in all-time-sheets mode for an employer or manager; every
     * other case appends mEmployeeId. For employer 12 and employee 34, a single send ends in
     * "/12/34" while an employer's all-sheets send ends in "/12".
     */
    public String getUrl(User user, String employerId){
        String url;
        if(!mEmailAllTimeSheets){
            url = "https://reports.example/api/v1/email/report/"+employerId+"/"+mEmployeeId;
        }else if("employer".equalsIgnoreCase(user.UserType) || new CommanLibrary().isUserisManager()){
            url = "https://reports.example/api/v1/email/report/"+employerId;
        }else{
            url = "https://reports.example/api/v1/email/report/"+employerId+"/"+mEmployeeId;
        }
        return  url;
    }

    /**
     * Builds the request headers: auth token, employer id as a string, and a JSON accept type; a
     * JSONException is swallowed and the partial header object returned.
     */
    public JSONObject getJsonHeader(User user){
        JSONObject jsonHeader = new JSONObject();
        try {
            jsonHeader.put("x-prisanix-authtoken", user.AuthToken);
            jsonHeader.put("x-prisanix-employerid", String.valueOf(user.employer.getEmployerID()));
            jsonHeader.put("accept", "application/json");
        } catch (JSONException e) {
        }
        return jsonHeader;
    }

    // Create handler for inactivity:
    private Handler disconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    // Create runnable for posting
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Shows the countdown dialog when the user hasn't interacted for DISCONNECT_TIMEOUT milliseconds
            if(teammode){
                dialogeshow();
            }
        }
    };

    // Reset handler if needed:
    public void resetDisconnectTimer(){
        // Removing before posting keeps at most one pending callback, so each interaction pushes
        // the deadline a full minute out.
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }



    // Stop handler when activity not visible:
    public void stopDisconnectTimer(){
        disconnectHandler.removeCallbacks(disconnectCallback);
    }

    // User interaction:
    @Override
    public void onUserInteraction(){
        // Called for every touch or key event, so any activity on the screen postpones the
        // countdown dialog.
        resetDisconnectTimer();
    }

    // Stop handler:
    @Override
    public void onStop() {
        super.onStop();
        // Stops the idle timer so the dialog cannot open while the activity is not visible.
        if (teammode) {
            stopDisconnectTimer();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if(teammode) {
            // In team mode, if another app's activity is now on top, Team_modeActivity is started
            // right away.
            if(isApplicationSentToBackground(this)){
                Intent in = new Intent(this, Team_modeActivity.class);
                startActivity(in);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(teammode) {
            // Restarts the one-minute idle window whenever the screen returns in team mode.
            resetDisconnectTimer();
        }
    }

    /**
     * Shows a transparent-background countdown dialog; finishing the countdown ends the screen,
     * while cancelling it restarts the idle timer.
     */
    private void dialogeshow(){
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.countdown_timer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView counttime = (TextView)dialog.findViewById(R.id.counttime);



        // Runs 11000 ms with 1000 ms ticks; each tick shows whole seconds left, so 9400 ms
        // remaining displays "9".
        timer = new CountDownTimer(11000L, 1000) {

            public void onTick(long millisUntilFinished) {
                DecimalFormat dc = new DecimalFormat("0");
                long millis = millisUntilFinished;

                int hour=(int)(millis/(60*60*1000)%24);
                int min=(int)(millis/(60*1000)%60);
                int sec=(int)(millis/1000%60);
                counttime.setText(dc.format(sec));


            }

            public void onFinish() {

                // Forces the last display to 0, since onFinish runs without a final tick.
                counttime.setText("0");



                if(teammode){
                    Intent intent_submitover = new Intent(EmailTimeSheetActivity.this, Team_modeActivity.class);
                    startActivity(intent_submitover);
                }

                    // finish() runs whether or not team mode started Team_modeActivity.
                    finish();




            }
        }.start();


        // The cancel link and a back-press cancel both stop the countdown and restart the idle
        // timer, so the dialog can appear again after another idle minute.
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
                timer.cancel();
                resetDisconnectTimer();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                timer.cancel();
                resetDisconnectTimer();
            }
        });
        dialog.show();

    }

    /**
     * Sends the report off the main thread; results flow back through mEmailSentVerify and
     * mErrorMessage rather than through the returned Boolean.
     */
    public class EmailTimeSheetTask extends AsyncTask<Void, Void, Boolean> {

        String mToEmail;
        String mSubject;
        String mMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread, so all view reads happen here and are stored for
            // doInBackground.
            FragmentManager fm = getSupportFragmentManager();
            mSpinnerDialog = SpinnerDialog.newInstance("Sending email...");
            mSpinnerDialog.show(fm, "some_tag");
            mToEmail = mEmailView.getText().toString();
            // The subject repeats the label text, e.g. "TimeSheet Report: 01/05/yyyy - 01/12/yyyy"
            // for the chosen range.
            mSubject = String.format("TimeSheet Report: %s - %s", fromdate.getText().toString(), todate.getText().toString());
            mMessage = mMessageView.getText().toString();
            setLastRecipientEmail(mToEmail);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            User user = User.getInstance();
            String employerId = Integer.toString(user.employer.getEmployerID());
            String prisaNixAuthTokenValue = user.AuthToken;

            JSONObject jsonHeader = getJsonHeader(user);
            JSONObject jsonObjectPram = getJsonObject(user, mMessage, mSubject, mToEmail);

            // Saves the switch state for the next visit; apply() writes asynchronously.
            SharedPreferences.Editor editor = getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE).edit();

            if(switch_convert_total_to_decimal.isChecked()){
                editor.putBoolean("switch_converter", true);
            }else{
                editor.putBoolean("switch_converter", false);
            }
            editor.apply();

            String urlStr = getUrl(user, employerId);
            JSONObject jsonResponse = null;

            if( jsonHeader != null && jsonObjectPram != null && urlStr != null){
                // The response is cast to JSONObject, so the web service must return an object for
                // this endpoint.
                jsonResponse = (JSONObject) JSONWebService.requestWebService(urlStr, jsonHeader, "POST", jsonObjectPram.toString());

                try {
                    // Success requires a "message" equal to "Success" ignoring case; getString
                    // throws when the key is missing, which the catch turns into a failure.
                    if(jsonResponse != null && jsonResponse.getString("message") != null && jsonResponse.getString("message").equalsIgnoreCase("Success")){
                        mEmailSentVerify = true;
                    }else{
                        if (jsonResponse != null) {
                            mErrorMessage = jsonResponse.getString("message");
                        }
                        mEmailSentVerify = false;
                    }
                } catch (JSONException e) {
                    LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                    mEmailSentVerify = false;
                }
            }
            // The return value is always true; the real outcome is carried in mEmailSentVerify.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // new Handler() binds to the current thread's looper, the main thread here, so the UI
            // work runs on a later pass of the main queue.
            Handler handlerMainThread = new Handler();
            handlerMainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpinnerDialog != null) {
                        mSpinnerDialog.dismiss();
                    }
                    mEmailTimeSheetTask = null;
                    // On success logs the Amplitude event and closes the screen; otherwise the
                    // spinner is gone and the generic alert is shown.
                    if (success && mEmailSentVerify) {
                        Amplitude.getInstance().logEvent("Email all timesheets");
                        finish();
                    } else {
                        showAlert();
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            if (mSpinnerDialog != null) {
                mSpinnerDialog.dismiss();
            }
            mEmailTimeSheetTask = null;
        }
    }

}
