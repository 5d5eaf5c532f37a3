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
 * Activity that lets the user send a feedback message to the server.
 */

public class SendFeedbackActivity extends AppCompatActivity
{
	/**
	 * Set only after the server answers with a "message" field, whether or not it reports success;
	 * once true, taps on the send button are ignored.
	 */
	boolean sentfeedbackalready = false;
	private boolean mEmailSentVerify;
	private String mFromEmailAddress;
	TextView txt_message;
	private EditText mMessageView;
	private EditText mSubjectView;
	private EditText mEmailView;
	private EditText mEmailFromView;
	private Button mSendButton;
	Activity current = this;
	private SpinnerDialog mSpinnerDialog;
	User user = User.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Portrait is locked only when the package name matches this value, ignoring case; other
        // packages keep the default orientation.
        if (getApplicationContext().getPackageName().equalsIgnoreCase("com.prisanix")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		setContentView(R.layout.activity_send_feedback);

		mEmailFromView = (EditText) findViewById(R.id.editText_emailFrom);
		txt_message = (TextView) findViewById(R.id.txt_message);

		if (user != null && !TextUtils.isEmpty(user.eMailAddress))
		{
			mEmailFromView.setText(user.eMailAddress);
		}
		else
		{
			mEmailFromView.setHint("Please enter your email address");
		}

		mEmailView = (EditText) findViewById(R.id.editText_emailTo);
		mEmailView.setText("feedback@app.example");
		// A null key listener makes the recipient field read-only while still showing the fixed
		// address.
		mEmailView.setKeyListener(null);
		
		mSubjectView = (EditText)findViewById(R.id.send_subject);
		mMessageView = (EditText)findViewById(R.id.editText_message);

		// Setup the button to send the email
		mSendButton = (Button)findViewById(R.id.email_button);
		mSendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!sentfeedbackalready)
				{
					attemptSendFeedback();
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.menu_view_cancel)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Logs the failure and shows an alert to the user
	 * when the feedback could not be sent.
	 */
	private void showAlert()
	{
		// Every failed send is logged before the user sees the alert.
		LogMetricsService.LogException("Error sending feedback to the server");
		AlertDlgBuilder alertDialogBuilder = new AlertDlgBuilder();
		alertDialogBuilder.ShowAlert(SendFeedbackActivity.this, "There was an error sending the email. Please try again later");

	}

	/**
	 * Attempts to send the feedback email.  To do this we obtain the user email address and
	 * message text that was entered in the UI, validate them and start the send task.
	 */
	public void attemptSendFeedback()
	{
		// Reset errors.
		mMessageView.setError(null);

		// Store the message text.
		String message = mMessageView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(message))
		{
			mMessageView.setError(getString(R.string.error_field_required));
			focusView = mMessageView;
			cancel = true;
		}

		// Reset errors.
		mEmailFromView.setError(null);

		// The background task sends this trimmed value as fromEmail.
		mFromEmailAddress = mEmailFromView.getText().toString().trim();

		// Determine if email address is entered and formatted correctly
		if (!Validation.isEmailAddressValid(mEmailFromView, true))
		{
			focusView = mEmailFromView;
			cancel = true;
		}

		// When both fields fail, the email field takes focus because it was assigned last.
		if (cancel)
		{
			// There was an error, don't attempt to send
			// and focus the form field with an error
			focusView.requestFocus();
		}
		else
		{
			// The spinner is dismissed by hideProgressBar from either onPostExecute or
			// onCancelled.
			SpinnerDialog dlg = SpinnerDialog.newInstance("Sending email..");
			FragmentManager transaction = getSupportFragmentManager();
			mSpinnerDialog = dlg;
			mSpinnerDialog.show(transaction, "some_tag");

			// Execute task to send the email
			SendFeedbackTask sendFeedbackTask = new SendFeedbackTask();
			sendFeedbackTask.execute((Void)null);
		}
	}

	public class SendFeedbackTask extends AsyncTask<Void, Void, Boolean>
	{
		String mMessage = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread, so the message text is read before the background work
			// starts.
			mMessage = mMessageView.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			//  This prepares the parameters that will be sent to the feedback service
			User currentUser = User.getInstance();

			String fromEmail = mFromEmailAddress;
			String toEmail = "feedback@app.example";

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();

			// Determine who it is from
			String senderEmail = mEmailFromView.getText().toString().trim();
			String sender = !Helper.isNullEmptyOrWhiteSpace(currentUser.empName) ? currentUser.empName + " (" + senderEmail + ")" : senderEmail;
			mMessage = "From: " + sender
					+ "\nDate: " + sdf.format(date)
					+ "\nPackage Name: " + getApplicationContext().getPackageName()
					+ "\nVersion Code: " + Helper.getVersionCode(SendFeedbackActivity.this)
					+ "\nVersion Name: " + Helper.getVersionName(SendFeedbackActivity.this)
					+ "\nEmployer ID: " + currentUser.employer.getEmployerID()
					+ "\nEmployee ID: " + currentUser.EmployeeID
					+ "\n\n" + mMessage;


			String parameters = "";

            // If encoding fails, the parameters are cleared and the request is still made with an
            // empty body.
            try {
                // Developer Token
                parameters = "developerToken=" + URLEncoder.encode("YOUR_DEVELOPER_TOKEN", "UTF-8");

                // To Email Address
                parameters += "&toEmail=" + URLEncoder.encode(toEmail, "UTF-8");

                // From Email Address
                parameters += "&fromEmail=" + URLEncoder.encode(fromEmail, "UTF-8");

                //Source
                parameters += "&source=" + URLEncoder.encode("ANDROID", "UTF-8");

                // Message
                parameters += "&message=" + URLEncoder.encode(mMessage, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogMetricsService.LogException(
                    "Class: " + e.getClass().toString() + "\n"
                        + e.getMessage() + "\n"
                        + Arrays.toString(e.getStackTrace()));
                parameters = "";
            }

			//  Invoke the API to send the email
			JSONObject jsonObject = null;
			try
			{
				jsonObject = (JSONObject)JSONWebService
						.requestWebService("https://app.example/feedback/send",parameters);
				System.out.println("##########"+mMessage);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			// Parse the results
			if (jsonObject != null)
			{
				try
				{
					// Retrieve the result message from the response
					String result = jsonObject.getString("message");
					// Any parsed reply counts as sent, so a non-"Success" reply also blocks
					// further attempts.
					sentfeedbackalready = true;

					// Ignore the case of the text.. react if something matches
					if (result.equalsIgnoreCase("Success"))
					{
						mEmailSentVerify = true;
					}
                    else {
                        mEmailSentVerify = false;
                    }
				}
				catch (Exception e)
				{
                    LogMetricsService.LogException(
                        "Class: " + e.getClass().toString() + "\n"
                        + e.getMessage() + "\n"
                        + Arrays.toString(e.getStackTrace()));
					mEmailSentVerify = false;
				}
			}

			// Always true; the real outcome is in mEmailSentVerify, which stays false when no JSON
			// comes back.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			hideProgressBar();

			// If received OK value, then it should be success,
			// otherwise consider as failure.
			if (success && mEmailSentVerify)
			{
				mSendButton.setBackgroundResource(R.drawable.background_invite);

				// Display sent message to the user.
				txt_message.setVisibility(View.VISIBLE);


			}
			else
			{
				showAlert();// Display an error message to the user
				txt_message.setVisibility(View.GONE);
			}

		}

		@Override
		protected void onCancelled()
		{
			hideProgressBar();
		}
	}

	/**
	 * Hides the progress spinner.
	 */
	public void hideProgressBar()
	{
		mSpinnerDialog.dismiss();

	}
}
