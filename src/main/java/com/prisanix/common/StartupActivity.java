/*
 * Routes the user at launch and hosts the sign-in, registration and password-reset screens.
 * onCreate shows registration to a first-time user, opens LoginActivity when there is no network,
 * and otherwise calls UserRegistered, which picks the next screen by role and finishes this
 * activity. The fragment callbacks and menu items swap fragments into android.R.id.content. A
 * password reset runs in ResetPasswordTask, which takes its email from mResetPasswordEmail, leaves
 * its outcome in ResetPasswordVerify, and reports through the login fragment held in
 * mloginFragment.
 */
package com.prisanix.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisanix.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends BaseActivity implements
		Login_Fragment.Callbacks, Register_Fragment.Callbacks,
		ResetPasswordDialog.Callbacks, RegisterStep2_Fragment.Callbacks {

	/**
	 * Written by doInBackground and read in onPostExecute; it is true only when the service's
	 * "message" equals "Success", ignoring case.
	 */
	private boolean ResetPasswordVerify = false;
	/**
	 * Set by dismissPasswordDialog before the task starts, so doInBackground can URL-encode it
	 * into the request body.
	 */
	String mResetPasswordEmail;
	/**
	 * Shown while the reset request runs and dismissed by the task when it completes or is
	 * cancelled.
	 */
	private SpinnerDialog mSpinnerDialog;

	/**
	 * The last Login_Fragment put on screen; the reset-result messages are written into it.
	 */
	Fragment mloginFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		// Portrait is locked only when the package name matches this exact string, ignoring case.
		if (this.getApplicationContext().getPackageName()
				.equalsIgnoreCase("com.prisanix"))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Obtains the User singleton before UserRegistered reads its fields.
		User.getInstance();

		// A first-time user goes straight to registration and skips both the network check and the
		// role-based routing.
		if (Helper.isFirstTimeUser(this)) {

			showCreateAccountFragment();
			return;
		}

		// Without a connection the stored user cannot be used, so fall back to the login screen
		if (!CommanLibrary.isNetworkAvailable(this)) {
			// Unlike the path through UserRegistered, this path does not call finish().
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		UserRegistered();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.startup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A transaction is begun for every item, but only the two known ids commit it; any other
		// item still returns true.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		int itemId = item.getItemId();
		if (itemId == R.id.menu_create_account) {
			ft.replace(android.R.id.content, new Register_Fragment());

			try {
				ft.commit();
				return true;
			} catch (Exception e) {
				// A failed commit is logged, and the item is still reported as handled.
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
				return true;
			}
		}
		if (itemId == R.id.menu_signin) {
			// Keeping this reference lets the reset-result messages reach this login screen.
			mloginFragment = new Login_Fragment();
			ft.replace(android.R.id.content, mloginFragment);
			try {
				ft.commit();
				return true;
			} catch (Exception e) {
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}

	@Override
	public void SwitchToSignUpScreen() {
		Fragment signupfragment = new Register_Fragment();
		showFragment(signupfragment);
	}

	@Override
	public void LoginSuccess() {
		// A successful sign-in only closes this activity; no next screen is started here.
		finish();
	}

	private void showFragment(Fragment f) {
		// A null fragment is ignored, so no transaction is committed.
		if (f == null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// No addToBackStack is called, so the previous fragment is replaced rather than stacked.
		ft.replace(android.R.id.content, f);
		try {
			ft.commit();
		} catch (Exception e) {
			LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));

		}
	}

	private void showCreateAccountFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(android.R.id.content, new Register_Fragment());
		try {
			ft.commit();
		} catch (Exception e) {
			LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
			e.printStackTrace();
		}
	}

	/**
	 * Employers and managers go to EmployeeListActivity, and everyone else goes to
	 * EmployeeMainActivity. For example, UserType "Employer" matches because the check ignores
	 * case. A user of another type whose authorities include "ROLE_MANAGER" also goes to the list.
	 * A user with null authorities and type "employee" goes to the main screen.
	 */
	public void UserRegistered() {
		User currentUser = User.getInstance();
		if (currentUser.UserType.equalsIgnoreCase("employer")
				|| (currentUser.userAuthorities != null && Arrays.asList(
				currentUser.userAuthorities).contains("ROLE_MANAGER"))) {
			JSONObject data = new JSONObject();
			try {
				data.put("User email", currentUser.eMailAddress);
			} catch (JSONException e) {
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
			}

			Intent intent = new Intent(this.getApplicationContext(),
					EmployeeListActivity.class);
			startActivity(intent);
		} else {
			JSONObject data = new JSONObject();
			try {
				data.put("User email", currentUser.eMailAddress);
			} catch (JSONException e) {
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
			}

			Intent intent = new Intent(this.getApplicationContext(),
					EmployeeMainActivity.class);
			startActivity(intent);
		}

		// Finishing on both branches takes the startup screen off the stack once a destination has
		// been launched.
		finish();

	}

	@Override
	public void dismissPasswordDialog(String emailAddress) {
		// Stored before the task runs, because doInBackground reads this field and takes no
		// parameters.
		mResetPasswordEmail = emailAddress;

		FragmentManager fragmentManager = getSupportFragmentManager();
		mSpinnerDialog = SpinnerDialog.newInstance("Sending email..");
		mSpinnerDialog.show(fragmentManager, "some_tag");
		// The spinner is created before execute, so it exists when onPostExecute or onCancelled
		// dismisses it.
		new ResetPasswordTask().execute();
	}

	@Override
	public void SwitchToLoginScreen(String email) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment loginfragment = new Login_Fragment();
		mloginFragment = loginfragment;
		// A null email leaves the login fragment with no arguments, so it gets no prefilled
		// address.
		if (email != null) {
			Bundle args = new Bundle();
			args.putString("email", email);
			loginfragment.setArguments(args);
		}
		ft.replace(android.R.id.content, loginfragment);

		try {
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the reset request off the main thread and reports the outcome on the main thread
	 * through the login fragment.
	 */
	public class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {

		public ResetPasswordTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// If encoding fails, the payload stays empty and the request is still sent.
			String payload = "";
			try {
				payload = "developerToken="
						+ URLEncoder.encode(
						"DEVELOPER_TOKEN_PLACEHOLDER", "UTF-8")
						+ "&emailAddress="
						+ URLEncoder.encode(mResetPasswordEmail, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
			}
			JSONObject jresp = (JSONObject) JSONWebService
					.requestWebService(
							"https://timeclock-service.example/account/resetPassword",
							payload);

			try {
				// Any exception here, such as a missing "message" key or no response object,
				// counts as a failed reset.
				ResetPasswordVerify = jresp.getString("message")
						.equalsIgnoreCase("Success");
			} catch (Exception e) {
				LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
				ResetPasswordVerify = false;
			}
			// The task always returns true, so the outcome shown in onPostExecute depends only on
			// ResetPasswordVerify.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			mSpinnerDialog.DismissDialog();
			// The success text appears only when the service confirmed the reset; every other case
			// shows the failure text.
			if (success && ResetPasswordVerify)
				showResetPasswordSuccessMessage();
			else
				showPasswordResetFailedMessage();
		}

		@Override
		protected void onCancelled() {
			mSpinnerDialog.dismiss();
		}

	}

	/**
	 * Expects mloginFragment to hold a Login_Fragment; it is assigned when sign-in is chosen
	 * from the options menu or the login screen is shown.
	 */
	private void showPasswordResetFailedMessage() {
		((Login_Fragment) mloginFragment)
				.SetMessage("Error sending the email. Please try again later");

	}

	/**
	 * Has the same requirement on mloginFragment as the failure message.
	 */
	public void showResetPasswordSuccessMessage() {
		((Login_Fragment) mloginFragment)
				.SetMessage("An email has been sent with instructions on how to reset your password");

	}

	@Override
	public void MoveToRegister_Step2() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(android.R.id.content, new RegisterStep2_Fragment());

		try {
			ft.commit();
		} catch (Exception e) {
			LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
			e.printStackTrace();
		}
	}

}
