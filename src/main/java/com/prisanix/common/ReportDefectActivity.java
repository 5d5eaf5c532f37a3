package com.prisanix.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.prisanix.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Form that posts a defect report, with app and account details added, to the feedback service and
 * shows the result.
 */
public class ReportDefectActivity extends AppCompatActivity {

    // UI references.
    Activity current = this;
    // FROM WHOEVER IS LOGGED IN OR LEFT ALONE, THIS FIELD MAY BE BLANK.
    private EditText mEmailFromView;
    private String mFromEmailAddress;
    // REPLACING THE 'TO' FIELD SO THAT IT CANNOT BE UPDATED.  JUST PUT THE SUPPORT ADDRESS IN IT.
    private EditText mEmailView;
    private EditText mMessageView;
    private Button mSendButton;
    TextView txt_message;
    User user = User.getInstance();
    boolean sentfeedbackalready = false;
    private SpinnerDialog mSpinnerDialog;
    private boolean mEmailSentVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock applies only when the package name equals "com.prisanix", ignoring
        // case.
        if (getApplicationContext().getPackageName().equalsIgnoreCase("com.prisanix")) {
            // To Set The Orientation For Android Phones Portrait Only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_report_defect);
        setTitle("Report a Defect");

        // Set up the send form.
        mEmailFromView = (EditText) findViewById(R.id.editText_emailFrom);
        txt_message = (TextView)findViewById(R.id.txt_message);
        // The field is prefilled from the logged-in user unless the address is the empty string.
        // Otherwise a hint asks for one.
        if(user!=null && !"".equals(user.eMailAddress)) {
            mEmailFromView.setText(user.eMailAddress);
        } else {
            mEmailFromView.setHint("Please enter your email address");
        }

        mEmailView = (EditText) findViewById(R.id.editText_emailTo);
        // THIS FIELD MUST BE THE SUPPORT ADDRESS
        mEmailView.setText("support@helpdesk.example");
        // THIS FIELD SHOULD NOT BE CHANGED.
        mEmailView.setKeyListener(null);

        mMessageView = (EditText) findViewById(R.id.editText_message);

        mSendButton = (Button) findViewById(R.id.email_button);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once any JSON response has arrived, later taps are ignored, even if the server
                // did not report Success.
                if(sentfeedbackalready == false) {
                    attemptSendFeedback();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_view_cancel) {
            // A MENU ITEM WAS SELECTED (SINCE THERE IS JUST THE ONE, IT'S THE MENU ITEM
            setResult(Activity.RESULT_CANCELED);
            // DESTROY THIS ACTIVITY
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAlert() {
        // Every failure shown to the user is also logged.
        LogMetricsService.LogException("Error sending Report a Defect to the server");
        AlertDlgBuilder alt_bld = new AlertDlgBuilder();
        alt_bld.ShowAlert(this, "There was an error sending the email. Please try again later");
    }

    /**
     * Attempts to send email.  If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual feedback request is attempted.
     */
    public void attemptSendFeedback() {
        // RESET ERROR
        mMessageView.setError(null);
        // CHECK MESSAGE FOR REQUIRED TEXT
        boolean cancelSend = false;
        View focusView = null;

        // TextUtils.isEmpty checks only null or zero length, so a message made of spaces passes.
        if (TextUtils.isEmpty(mMessageView.getText().toString())) {
            mMessageView.setError(getString(R.string.error_field_required));
            focusView = mMessageView;
            cancelSend = true;
        }

        // RESET ERROR
        mEmailFromView.setError(null);
        // STORE VALUES AT THE TIME OF THE SEND ATTEMPT.
        mFromEmailAddress = mEmailFromView.getText().toString().trim();

        // EVEN THOUGH THIS FIELD IS OPTIONAL, ONLY ALLOW A VALID EMAIL ADDRESS TO BE ENTERED BY THE USER
        // IT CAN BE EMPTY
        if (!Validation.isEmailAddressValid(mEmailFromView, true)) {
            // This overwrites focusView, so when both fields fail the email field gets focus.
            focusView = mEmailFromView;
            cancelSend = true;
        }

        if (cancelSend) {
            // THERE WAS AN ERROR; DON'T ATTEMPT TO SEND FEEDBACK AND FOCUS THE FIRST FORM FIELD WITH AN ERROR.
            focusView.requestFocus();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // The spinner stays up until onPostExecute or onCancelled dismisses it.
            mSpinnerDialog = SpinnerDialog.newInstance("Sending email..");
            mSpinnerDialog.show(fm, "some_tag");

            // KICK OFF AN ASYNC. TASK TO ATTEMPT TO SEND THE FEEDBACK REPORT DEFECT FORM.
            SendReportDefectTask sendReportDefectTask = new SendReportDefectTask();
            sendReportDefectTask.execute((Void) null);
        }
    }
	
    @SuppressWarnings("deprecation")
    public void hideProgressBar() {
	mSpinnerDialog.dismiss();
    }

    /**
     * Builds the report and posts it. doInBackground always returns true, so the outcome is judged
     * by mEmailSentVerify.
     */
    public class SendReportDefectTask extends AsyncTask<Void, Void, Boolean> {
        String mMessage = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message text is captured on the UI thread before doInBackground runs.
            mMessage = mMessageView.getText().toString();
        }
        @Override
        protected Boolean doInBackground(Void... params) {

                User user = User.getInstance();

                // THIS URL IS THE FEEDBACK SERVLET THAT DO THE ACTUAL SENDING OF THE EMAIL VIA HTTP POST.
                String strURL = "https://api.example/feedback/send";
                // THIS IS THE TOKEN FOR THE SUPPORT ACCOUNT
                String developerToken = "YOUR_DEVELOPER_TOKEN";
                // THIS STRING WILL HOLD THE DATA TO BE SENT
                String sendFeedbackData = "";

                String toEmailAddress = "support@helpdesk.example";
                // This is the trimmed address stored in attemptSendFeedback, and it may be empty.
                String fromEmailAddress = mFromEmailAddress;

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = new Date();

                    String strDate= sdf.format(date);
                    // JUST APPEND EMPLOYEE AND EMPLOYER INFO TO THE USER GENERATED MESSAGE FOR THE SERVER TO SEND
		    String employeeName = "";
		    // With a name, the sender line is the name followed by the typed address in
		    // parentheses. Without a name, it is only the account address.
		    if (!Helper.isNullEmptyOrWhiteSpace(user.empName)) { 
		    	employeeName = user.empName + " (" + mEmailFromView.getText().toString().trim() + ")";
		    }
		    else {
			employeeName = user.eMailAddress;
		    }
                    // Header lines go first, then a blank line, then the user's text. Each form
                    // value is URL-encoded as UTF-8 and joined with &.
                    mMessage = "From: " + employeeName
				+ "\nDate: " + strDate
                            + "\nPackage Name: " + getApplicationContext().getPackageName()
                            + "\nVersion Code: " + Helper.getVersionCode(ReportDefectActivity.this)
                            + "\nVersion Name: " + Helper.getVersionName(ReportDefectActivity.this)
                            + "\nEmployer ID: " + user.employer.getEmployerID()
                            + "\nEmployee ID: " + user.EmployeeID
                            + "\n\n"
                            + mMessage;

                    // ENCODE THE PARAMETER VALUES
                    sendFeedbackData = "developerToken=" + URLEncoder.encode(developerToken, "UTF-8")
                            + "&toEmail=" + URLEncoder.encode(toEmailAddress, "UTF-8")
                            + "&fromEmail=" + URLEncoder.encode(fromEmailAddress, "UTF-8")
                            + "&source=" + URLEncoder.encode("ANDROID", "UTF-8")
                            + "&message=" + URLEncoder.encode(mMessage, "UTF-8");
                } catch (UnsupportedEncodingException exc) {
                    // On an encoding failure the body becomes empty, and the request below still
                    // goes out with it.
                    sendFeedbackData = "";
                    LogMetricsService.LogException("Class: " + exc.getClass().toString() + "\n" +
                            exc.getMessage() + "\n" +
                            Arrays.toString(exc.getStackTrace()));
                }
                // EXECUTE THE FORM SERVICE
                JSONObject jsonResponse = null;
                try {
                    // The caught ParseException is android.net.ParseException, from the imports.
                    // The cast needs the service to return a JSONObject.
                    jsonResponse = (JSONObject) JSONWebService.requestWebService(strURL, sendFeedbackData);

                    System.out.println("##########" +mMessage);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A null response leaves mEmailSentVerify false and sentfeedbackalready false, so
                // the user can try again.
                if (jsonResponse != null) {
                    try {
                        String site = jsonResponse.getString("message");
                        // AVOID MULTIPLE SENDS.
                        sentfeedbackalready = true;
                        // Only a "message" equal to Success, ignoring case, counts as sent.
                        mEmailSentVerify = site.equalsIgnoreCase("Success") ? true : false;
                    } catch (Exception exc) {
                        LogMetricsService.LogException("Class: " + exc.getClass().toString() + "\n" +
                                exc.getMessage() + "\n" +
                                Arrays.toString(exc.getStackTrace()));
                        mEmailSentVerify = false;
                    }
                }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            hideProgressBar();

            // success is always true here, so the result depends on mEmailSentVerify alone.
            if (success && mEmailSentVerify) {
                mSendButton.setBackgroundResource(R.drawable.background_invite);
                txt_message.setVisibility(View.VISIBLE);
            } else {
                showAlert();
                txt_message.setVisibility(View.GONE);
            }
        }


        @Override
        protected void onCancelled() {
            // Cancelling still dismisses the spinner.
            hideProgressBar();
        }
    }
}
