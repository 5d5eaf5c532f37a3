/*
 * Collects a name, email and password, validates them on the UI thread, then creates an individual
 * account on the server in a background task while a spinner dialog shows. attemptCreate marks
 * every invalid field and starts CreatePersonalTask only when all three pass. The task sends the
 * shared User's generated credentials together with the new values in a PUT request. On success it
 * copies the returned email and name into User, and the activity finishes. On failure it shows the
 * server's message, or a default text, in an alert.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.prisanix.common.util.Const;
import com.prisanix.util.Helper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePersonalAccount extends AppCompatActivity {
	private EditText mNameView;
	private EditText mEmailView;
	private EditText mPasswordView;
	private Button mCreateButton;
	private String error = "There was an error setting up your personal account. Pleas try again later.";
	private boolean createVerify;
	private SpinnerDialog mSpinnerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		// Portrait is locked only when the package name equals this value, ignoring case.
		if(context.getPackageName().equalsIgnoreCase("com.prisanix")) {
		     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
		setContentView(R.layout.activity_create_personal_account);

		Helper.logInfo("onCreate");
		mNameView = (EditText) findViewById(R.id.name);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);

		mCreateButton = (Button) findViewById(R.id.create_button);
		mCreateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attemptCreate();
			}
		});
	}

	public void attemptCreate() {

		// Reset errors.
		mNameView.setError(null);
		mPasswordView.setError(null);
		mEmailView.setError(null);

		// Store values at the time of the create attempt.
		String nameStr = mNameView.getText().toString();
		String passwordStr = mPasswordView.getText().toString();
		String emailStr = mEmailView.getText().toString();

		boolean cancel = false;
		// All three checks run even after one fails, so each bad field gets its own error. Focus
		// lands on the last failing field in name, password, email order; for example, an empty
		// name and a bad email focus the email field.
		View focusView = null;

		// Name is required
		if (TextUtils.isEmpty(nameStr)) {
			mNameView.setError(getString(R.string.error_field_required));
			focusView = mNameView;
			cancel = true;
		}

		// Password must be at least 4 chars
		if (TextUtils.isEmpty(passwordStr)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (passwordStr.length() < 4) {
			mPasswordView.setError("4 characters minimum");
			focusView = mPasswordView;
			cancel = true;
		}

		if (TextUtils.isEmpty(emailStr)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!Const.isValidEmail(emailStr)) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}


		if (cancel) {
			focusView.requestFocus();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// The spinner must exist before the task starts, since both onPostExecute and
			// onCancelled dismiss it.
			mSpinnerDialog = SpinnerDialog.newInstance("Generating personal account..");
			mSpinnerDialog.show(fm, "some_tag");
			new CreatePersonalTask().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_account, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_view_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Async Task for Create User
	 */
	public class CreatePersonalTask extends AsyncTask<Void, Void, Boolean> {
		String mName;
		String mPassword;
		String mEmail;
		int mErrorCode;
		String mErrorMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reads the fields again on the UI thread, so the task sends the values present when
			// it starts.
			mName = mNameView.getText().toString();
			mPassword = mPasswordView.getText().toString();
			mEmail = mEmailView.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			User user = User.getInstance();
			// This default text is what the alert shows after a null response or an exception;
			// only a non-Success server message replaces it.
			mErrorMessage = "There was an error setting up your personal account. Pleas try again later.";
			try {
				JSONObject header = new JSONObject();

				// The auth token, employer id and developer token travel as headers, and the
				// account values go in the request body.
				header.accumulate("x-prisanix-authToken", user.AuthToken);
				header.accumulate("x-prisanix-employerId", Integer.toString(user.employer.getEmployerID()));
				header.accumulate("Accept", "application/json");
				header.accumulate("Content-type","application/json");
				header.accumulate("x-prisanix-developertoken", "YOUR_DEVELOPER_TOKEN");


				JSONObject jsonObjectRequest = new JSONObject();

					// The stored generated credentials are sent with the new values, and the email
					// is sent as the new user name.
					jsonObjectRequest.accumulate("currentUserName", user.UsernameGenerate);
					jsonObjectRequest.accumulate("currentPassword", user.PasswordGenerate);
					jsonObjectRequest.accumulate("individualName", mName);
					jsonObjectRequest.accumulate("newUserName", mEmail);
					jsonObjectRequest.accumulate("newPassword", mPassword);
					jsonObjectRequest.accumulate("source", "ANDROID");

				Object obj = JSONWebService.requestWebService("https://timeclock.example/api/v1/account/individual", header, "PUT", jsonObjectRequest.toString());

				if(obj == null)
				{
					return false;
				}
				else {

					String response = obj.toString();

					JSONObject jsonObjectResponse = new JSONObject(response);

					// This writes the outer activity's error field. The comparison below is
					// case-sensitive, so only an exact "Success" counts.
					error = jsonObjectResponse.getString("message");

					if (!error.equals("Success")) {
						//get error values
						mErrorCode = jsonObjectResponse.getInt("errorCode");
						mErrorMessage = jsonObjectResponse.getString("message");
						return false;
					}
					else {

						JSONArray returnNodeArray = jsonObjectResponse.getJSONArray("updateIndividualUserNameResponses");

						// Only the first response entry is read. An empty array or a missing
						// employee node throws, and the catch returns false.
						JSONObject innerObject = returnNodeArray.getJSONObject(0);
						JSONObject employeeNode = innerObject.getJSONObject("employee");

						String eMail = employeeNode.getString("employeeContactEmail");
						// getString throws if userId is missing, but its value is not kept.
						employeeNode.getString("userId");
						String empName = employeeNode.getString("employeeName");

						// Sets UsernameGenerate to "accountCreated" in place of the generated name
						// and stores the returned email and name in User.
						user.UsernameGenerate = "accountCreated";
						user.eMailAddress = eMail;
						user.empName = empName;

						return true;

					}
				}
			} catch (Exception e) {
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + java.util.Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			mSpinnerDialog.dismiss();
			// Success closes the screen with no result set; a failure keeps it open and shows
			// mErrorMessage in an alert.
			if (success) {
				finish();
			} else {
				if(mErrorCode == 99){
					showAlert(mErrorMessage);
				}else {
					showAlert(mErrorMessage);
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Dismissing here keeps the spinner from staying on screen when the task is cancelled.
			mSpinnerDialog.dismiss();
		}
	}

	private void showAlert(String strError){
		// Every failure alert first logs a fixed message to LogMetricsService, then shows the
		// given text.
		LogMetricsService.LogException("Error creating personal account");
		AlertDlgBuilder alertDlg = new AlertDlgBuilder();
		alertDlg.ShowAlert(this, strError);
	}
}
