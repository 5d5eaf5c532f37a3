/*
 * Serves as the entry screen. It either forwards a user who is already signed in to the right next
 * activity, or lets the user open the sign-in, sign-up or info screens. onCreate wires three
 * buttons; sign-in and sign-up swap a fragment into the content root, and that fragment's
 * callbacks (SwitchToSignUpScreen, LoginSuccess, UserRegistered, dismissPasswordDialog) drive what
 * happens next. onStart refreshes the shared User's network flag and calls UserRegistered when an
 * employer ID is set, which picks a destination and finishes this activity. Password reset runs
 * ResetPasswordTask off the main thread, sharing the email and outcome with it through fields, and
 * reports the outcome through the stored login fragment.
 */
package com.pelmelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisanix.common.BaseActivity;
import com.prisanix.common.EmployeeListActivity;
import com.prisanix.common.JSONWebService;
import com.prisanix.common.LogMetricsService;
import com.prisanix.common.LoginActivity;
import com.prisanix.common.Login_Fragment;
import com.prisanix.common.RegisterStep2_Fragment;
import com.prisanix.common.ResetPasswordDialog;
import com.prisanix.common.SpinnerDialog;
import com.prisanix.common.Team_modeActivity;
import com.prisanix.common.User;
import com.prisanix.common.infoActivity;
import com.prisanix.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends BaseActivity implements Login_Fragment.Callbacks, RegisterStep2_Fragment.Callbacks, ResetPasswordDialog.Callbacks {

    /**
     * Created in dismissPasswordDialog and dismissed by ResetPasswordTask, so the task must only
     * be started after this is assigned.
     */
    private SpinnerDialog mSpinnerDialog;
    /**
     * Set on the main thread before the task starts, then read by doInBackground on a worker
     * thread to build the request body.
     */
    String mResetPasswordEmail;
    /**
     * Written by doInBackground and read by onPostExecute; it ends up false whenever the reply's
     * message is not "Success" or reading it throws.
     */
    private boolean ResetPasswordVerify = false;
    LinearLayout signin, signup,here;
    /**
     * Holds the value last read by getteam.
     */
    boolean team;

    Fragment mloginFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // After recreation the fragment manager puts the fragment back in the content root, so
        // keeping this reference lets reset messages still reach the login screen.
        Fragment restoredFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (restoredFragment instanceof Login_Fragment) mloginFragment = restoredFragment;
        // Portrait is locked only when the package is com.prisanix. Other packages that use this
        // class keep free rotation.
        if (getApplicationContext().getPackageName().equalsIgnoreCase("com.prisanix")) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        // Keeps the keyboard hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        signin = (LinearLayout) findViewById(R.id.signin);
        signup = (LinearLayout) findViewById(R.id.signup);

        here = (LinearLayout) findViewById(R.id.here);

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = new Login_Fragment();
                Bundle bundle = new Bundle();
                // Login_Fragment receives an explicit null under the "email" key rather than a
                // missing argument.
                bundle.putString("email", null);
                fragment.setArguments(bundle);
                // kept so password reset results can be shown on the login screen
                mloginFragment = fragment;
                transaction.replace(android.R.id.content, fragment);
                // Commit the transaction
                try {
                    // commit throws IllegalStateException once state has been saved; catching it
                    // keeps a late click from crashing the activity.
                    transaction.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(android.R.id.content, new RegisterStep2_Fragment());
                // Commit the transaction
                try {
                    transaction.commit();
                } catch (Exception ex) {
                    // Logs the class, message and stack trace to the metrics service before
                    // printing it locally.
                    LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                    ex.printStackTrace();
                }

            }

        });

        here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens infoActivity on top; this activity is not finished.
                startActivity(new Intent(MainActivity2.this, infoActivity.class));

            }

        });
    }
    public void incrementAppOpenCounter() {
        // Private preferences file "app_review"; the count survives restarts.
        SharedPreferences prefs = this.getSharedPreferences("app_review", Context.MODE_PRIVATE);
        // Defaults to 0, so the first call ever stores 1, and each later foreground entry adds
        // one.
        int counter = prefs.getInt("appLaunchCounter", 0);
        counter++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appLaunchCounter", counter);
        // commit writes synchronously, so the new count is on disk before the log line.
        editor.commit();
        System.out.println("============================>>>>>>>>>>>>>>>>> COUNTER : " +counter);
    }

    @Override
    public void onApplicationEnterForeground(Activity activity) {

        super.onApplicationEnterForeground(activity);

        // Counts each time the app comes to the foreground, not each time this screen is created.
        incrementAppOpenCounter();

    }
    @Override
    protected void onStart() {
        super.onStart();

        boolean UserLoggedIn = false;

        User usr = User.getInstance();
        // Forces the shared user into "business" mode on every start.
        usr.appMode = "business";
        int employerID = usr.employer.getEmployerID();

        // The result is copied onto the shared User so other screens can read it without querying
        // again.
        boolean isConnected = isNetworkAvailable();

        if (!isConnected) {

            usr.IsNetworkAvailable = false;
        } else {


            usr.IsNetworkAvailable = true;
        }


        // A nonzero employer ID is taken as proof of an existing sign-in; 0 leaves the user on
        // this screen.
        if (employerID != 0)
            UserLoggedIn = true;

        if (UserLoggedIn)
            UserRegistered();

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that exists but
        // is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void SwitchToSignUpScreen() {

        // Same result as the sign-up button, but through showFragment, which only logs commit
        // failures.
        showFragment(new RegisterStep2_Fragment());
    }
    private void showFragment(Fragment fragment) {
        // A null fragment is ignored rather than passed to replace.
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, fragment);

        try {
            transaction.commit();
        } catch (Exception ex) {

            LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
        }
    }
    @Override
    public void LoginSuccess() {
        // Only closes this screen; the caller is expected to have started whatever comes next.
        finish();
    }
    private boolean getteam() {
        SharedPreferences prefs = getSharedPreferences("teamactivity", MODE_PRIVATE);
        // Returns false when the "teamactivity" key has never been written.
        team = prefs.getBoolean("teamactivity", false);

        return team;
    }

    @Override
    public void UserRegistered() {
        User usr = User.getInstance();

        // A null user skips all routing and just finishes.
        if (usr != null) {

            // The team flag takes precedence; when set, the user type and authorities are not
            // checked.
            if (getteam()) {

                JSONObject obj = new JSONObject();
                try {
                    obj.put("User email", usr.eMailAddress);
                } catch (JSONException ex) {
                    LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                    ex.printStackTrace();
                }

                Intent intent = new Intent(getApplicationContext(), Team_modeActivity.class);
                // Passes the signed-in email so the team screen knows whose session it is.
                intent.putExtra("email", usr.eMailAddress);
                startActivity(intent);
            } else {

                if (usr.UserType != null) {

                    // Matching ignores case, so "Employer" or "EMPLOYER" both lead to the employee
                    // list.
                    if (usr.UserType.equalsIgnoreCase("employer")) {

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("User email", usr.eMailAddress);
                        } catch (JSONException ex) {
                            LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                            ex.printStackTrace();
                        }

                        // Registers the notification token before moving on; every branch except
                        // team mode does this.
                        Helper.registerNotificationToken(this);
                        startActivity(new Intent(getApplicationContext(), EmployeeListActivity.class));
                    } else {

                        // Non-employers with the "ROLE_MANAGER" authority also get the employee
                        // list; null authorities fall through to LoginActivity.
                        if (usr.userAuthorities != null && Arrays.asList(usr.userAuthorities).contains("ROLE_MANAGER")) {


                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("User email", usr.eMailAddress);
                            } catch (JSONException ex) {
                                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                                ex.printStackTrace();
                            }

                            Helper.registerNotificationToken(this);
                            startActivity(new Intent(getApplicationContext(), EmployeeListActivity.class));
                        } else {

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("User email", usr.eMailAddress);
                            } catch (JSONException ex) {
                                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                                ex.printStackTrace();
                            }

                            Helper.registerNotificationToken(this);
                            // Users who are neither employers nor managers are sent to
                            // LoginActivity.
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    }
                } else {

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("User email", usr.eMailAddress);
                    } catch (JSONException ex) {
                        LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                        ex.printStackTrace();
                    }

                    Helper.registerNotificationToken(this);
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }

            // Every path finishes this activity, so Back from the next screen does not return
            // here.
            finish();
        } else
            finish();

    }
    @Override
    public void dismissPasswordDialog(String emailAddress) {
        // Stored before the task starts because doInBackground reads it from its own thread.
        mResetPasswordEmail = emailAddress;

        FragmentManager fragmentManager = getSupportFragmentManager();
        mSpinnerDialog = SpinnerDialog.newInstance("Sending email..");

        // Shown before the task runs and dismissed by the task when it finishes.
        mSpinnerDialog.show(fragmentManager, "some_tag");

        // Runs the reset request on a background thread; the single null argument is ignored by
        // doInBackground.
        new ResetPasswordTask().execute((Void) null);
    }
    /**
     * Requires mloginFragment to hold the Login_Fragment stored by the sign-in button, or the one
     * restored in onCreate after the activity is recreated.
     */
    private void showPasswordResetFailedMessage() {

        ((Login_Fragment)mloginFragment).SetMessage("Error sending the email. Please try again later");
    }
    /**
     * Relies on the same mloginFragment precondition as showPasswordResetFailedMessage.
     */
    public void showResetPasswordSuccessMessage() {

        ((Login_Fragment)mloginFragment).SetMessage("An email has been sent with instructions on how to reset your password");
    }
    /**
     * Inner class, so it reads and writes the activity's fields directly.
     */
    public class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            String postData = "";

            try {
                postData = "developerToken=" + URLEncoder.encode("YOUR_DEVELOPER_TOKEN", "UTF-8") + "&emailAddress=" + URLEncoder.encode(mResetPasswordEmail, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                ex.printStackTrace();
            }

            JSONObject jsonPasswordReset = (JSONObject) JSONWebService.requestWebService("https://timeclock.example/account/resetPassword", postData);

            try {

                // If the call returned no object or the reply lacks "message", this throws and the
                // catch below records a failure.
                String theStatus = jsonPasswordReset.getString("message");

                // Case-insensitive, so "success" or "SUCCESS" also count as a successful reset.
                ResetPasswordVerify = theStatus.equalsIgnoreCase("Success") ? true : false;
            } catch (Exception ex) {
                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                ex.printStackTrace();
                ResetPasswordVerify = false;
            }

            // The result passed on is fixed; onPostExecute decides from ResetPasswordVerify.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Runs on the main thread after doInBackground, so it can touch the dialog and
            // fragment.
            mSpinnerDialog.DismissDialog();

            // Either flag being false shows the failure message on the login fragment.
            if (!success || !ResetPasswordVerify) {
                showPasswordResetFailedMessage();
            } else {
                showResetPasswordSuccessMessage();
            }
        }

        @Override
        protected void onCancelled() {
            // When the task is cancelled, onPostExecute is not called, so the spinner is closed
            // here and no message is shown.
            mSpinnerDialog.dismiss();
        }
    }
}
