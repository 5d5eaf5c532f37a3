/*
 * Acts as the entry screen that either shows login, sign-up and password-reset fragments or routes
 * an already known user to the right activity. onStart reads the shared User singleton: an
 * employer ID of 0 means logged out and shows Login_Fragment, while any other ID goes through
 * UserRegistered, which picks Team_modeActivity, EmployeeListActivity or LoginActivity and then
 * finishes this activity. The fragment callbacks swap fragments into android.R.id.content, and
 * onStop removes every attached fragment, so each onStart rebuilds the screen. A password reset
 * runs as an AsyncTask that posts the email to a web service and reports the outcome on the
 * current login fragment.
 */
package com.pelmelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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
import com.prisanix.common.Register_Fragment;
import com.prisanix.common.ResetPasswordDialog;
import com.prisanix.common.SpinnerDialog;
import com.prisanix.common.Team_modeActivity;
import com.prisanix.common.User;
import com.prisanix.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        Login_Fragment.Callbacks,
        Register_Fragment.Callbacks,
        RegisterStep2_Fragment.Callbacks,
        ResetPasswordDialog.Callbacks{

    private static final String TAG = "MainActivity";

    /**
     * Progress dialog shown by dismissPasswordDialog and dismissed by ResetPasswordTask when the
     * request ends or is cancelled.
     */
    private SpinnerDialog mSpinnerDialog;

    /**
     * Email captured in dismissPasswordDialog and read by ResetPasswordTask on its background
     * thread.
     */
    String mResetPasswordEmail;

    /**
     * Written in ResetPasswordTask.doInBackground and read in onPostExecute; true only when the
     * server's "message" equals "Success", ignoring case.
     */
    private boolean ResetPasswordVerify = false;

    /**
     * Most recent Login_Fragment created here; the reset-result messages cast this field back to
     * Login_Fragment to display text.
     */
    Fragment mloginFragment;

    boolean team;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup);
    }

    /**
     * Reads, increments and writes "appLaunchCounter" in "app_review"; a missing key counts as 0,
     * so the first call stores 1.
     */
    public void incrementAppOpenCounter() {

        SharedPreferences prefs = getSharedPreferences("app_review", Context.MODE_PRIVATE);
        int appLaunchCounter = prefs.getInt("appLaunchCounter", 0);
        appLaunchCounter++;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appLaunchCounter", appLaunchCounter);
        editor.commit();

        System.out.println("============================>>>>>>>>>>>>>>>>> COUNTER : " + appLaunchCounter);
    }

    /**
     * Counts one app open each time this callback fires, after the base class has handled it.
     */
    public void onApplicationEnterForeground(Activity activity) {
        super.onApplicationEnterForeground(activity);
        incrementAppOpenCounter();
    }

    protected void onStart() {
        super.onStart();

        User user = User.getInstance();
        user.appMode = "business";

        // An employer ID of 0 is taken as logged out; any other value sends the user down the
        // signed-in route.
        int userId = user.employer.getEmployerID();
        boolean loggedOut = (userId == 0);

        // The current connectivity is recorded on the shared User on every start.
        boolean isNetworkAvailable = isNetworkAvailable();

        if (!isNetworkAvailable) {
            user.IsNetworkAvailable = false;
        } else {
            user.IsNetworkAvailable = true;
        }

        if (loggedOut) {
            SwitchToLoginScreen(null);
        } else {
            UserRegistered();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes every attached fragment, using commitAllowingStateLoss because onStop runs after
        // state has been saved, when a plain commit can throw.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

        Fragment itemToRemove = null;

        for (Fragment f : getSupportFragmentManager().getFragments()) {
            itemToRemove = f;
            tx.remove(itemToRemove);
        }

        tx.commitAllowingStateLoss();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the create-account and sign-in items swap a fragment; any other item is still
        // reported as handled by returning true.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment;

        int itemId = item.getItemId();

        if (itemId == R.id.menu_create_account) {
            fragment = new Register_Fragment();
            tx.replace(android.R.id.content, fragment);
            try {
                tx.commit();
            } catch (Exception e) {
                String exception = "Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace());

                LogMetricsService.LogException(exception);

                e.printStackTrace();
            }
        } else if (itemId == R.id.menu_signin) {
            fragment = new Login_Fragment();
            // Kept so reset-password results can be shown on this login fragment.
            mloginFragment = fragment;
            tx.replace(android.R.id.content, fragment);
            try {
                tx.commit();
            } catch (Exception e) {
                String exception = "Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace());

                LogMetricsService.LogException(exception);

                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void SwitchToSignUpScreen() {
        Fragment fragment = new Register_Fragment();

        showFragment(fragment);
    }

    /**
     * Null is ignored; a commit failure is logged to LogMetricsService instead of propagating,
     * leaving the current fragment in place.
     */
    private void showFragment(Fragment fragment) {

        if (fragment == null)
            return;

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(android.R.id.content, fragment);

        // Since the transaction is only for the fragment replacement, we can use try catch and just release the exceptions.
        try {
            tx.commit();
        } catch (Exception e) {
            String exception = "Class: " + e.getClass().toString() + "\n" +
                    e.getMessage() + "\n" +
                    Arrays.toString(e.getStackTrace());

            LogMetricsService.LogException(exception);
        }
    }

    private void showCreateAccountFragment() {

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new Register_Fragment();

        tx.replace(android.R.id.content, fragment);

        // Since the transaction is only for the fragment replacement, we can use try catch and just release the exceptions.
        try {
            tx.commit();
        } catch (Exception e) {
            String exception = "Class: " + e.getClass().toString() + "\n" +
                    e.getMessage() + "\n" +
                    Arrays.toString(e.getStackTrace());

            LogMetricsService.LogException(exception);

            e.printStackTrace();

        }
    }

    /**
     * Reads the "teamactivity" flag from the preferences file of the same name, defaulting to
     * false, and caches it in the team field.
     */
    private boolean getteam(){
        SharedPreferences prefs = getSharedPreferences("teamactivity", 0);
        team=prefs.getBoolean("teamactivity",false);

        return team;
    }

    @Override
    public void UserRegistered() {
        User user = User.getInstance();

        if (user == null) {
            finish();
            return;
        }

        // Routing order: the team flag is checked first and skips notification-token registration;
        // otherwise a UserType of "employer" in any case or a ROLE_MANAGER authority leads to
        // EmployeeListActivity, and every other user, including one with no UserType, goes to
        // LoginActivity.
        if (getteam()){
            JSONObject jsonData5 = new JSONObject();

            try {
                jsonData5.put("User email", user.eMailAddress);
            } catch (JSONException e) {
                String exception = "Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace());

                LogMetricsService.LogException(exception);

                e.printStackTrace();
            }

            // Passes the user's email to Team_modeActivity under the "email" extra.
            Intent mainActivity = new Intent(getApplicationContext(), Team_modeActivity.class);
            mainActivity.putExtra("email",user.eMailAddress);
            startActivity(mainActivity);
        }else if(user.UserType != null) {
            if (user.UserType.equalsIgnoreCase("employer") || (user.userAuthorities != null  && Arrays.asList(user.userAuthorities).contains("ROLE_MANAGER"))) {

                JSONObject jsonData5 = new JSONObject();

                try {
                    jsonData5.put("User email", user.eMailAddress);
                } catch (JSONException e) {
                    String exception = "Class: " + e.getClass().toString() + "\n" +
                            e.getMessage() + "\n" +
                            Arrays.toString(e.getStackTrace());

                    LogMetricsService.LogException(exception);

                    e.printStackTrace();
                }

                Helper.registerNotificationToken(this);


                Intent mainActivity = new Intent(getApplicationContext(), EmployeeListActivity.class);
                startActivity(mainActivity);
            } else {
                JSONObject jsonData5 = new JSONObject();

                try {
                    jsonData5.put("User email", user.eMailAddress);
                } catch (JSONException e) {
                    String exception = "Class: " + e.getClass().toString() + "\n" +
                            e.getMessage() + "\n" +
                            Arrays.toString(e.getStackTrace());

                    LogMetricsService.LogException(exception);

                    e.printStackTrace();
                }

                Helper.registerNotificationToken(this);

                Intent mainActivity = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(mainActivity);
            }
        }else {
            JSONObject jsonData5 = new JSONObject();

            try {
                jsonData5.put("User email", user.eMailAddress);
            } catch (JSONException e) {
                String exception = "Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace());

                LogMetricsService.LogException(exception);

                e.printStackTrace();
            }

            Helper.registerNotificationToken(this);

            Intent mainActivity = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(mainActivity);
        }
        // Every routed path ends here, so this activity does not stay under the one just started.
        finish();
    }

    @Override
    public void dismissPasswordDialog(String email){
        // The email must be stored before the task starts, because doInBackground reads this
        // field.
        mResetPasswordEmail = email;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        mSpinnerDialog = SpinnerDialog.newInstance("Sending email..");
        mSpinnerDialog.show(fragmentManager, "some_tag");

        // Runs with no parameters; the outcome comes back through onPostExecute on the main
        // thread.
        ResetPasswordTask mResetPasswordTask = (ResetPasswordTask) new ResetPasswordTask().execute((Void) null);
    }

    @Override
    public void SwitchToLoginScreen(String message) {

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new Login_Fragment();
        mloginFragment = fragment;

        // Pass the email on to the login fragment.
        if (message != null) {
            Bundle args = new Bundle();
            args.putString("email", message);
            fragment.setArguments(args);
        }

        tx.replace(android.R.id.content, fragment);
        // Unlike the other fragment swaps, a commit failure here is only printed, not sent to
        // LogMetricsService.
        try {
            tx.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void LoginSuccess() {
        // Only closes this activity once login succeeds; no other activity is started from this
        // callback.
        finish();
    }

    public class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Builds a form-encoded body of developerToken and emailAddress, each URL-encoded as
         * UTF-8; if encoding fails the body stays empty and the request is still sent.
         */
        protected Boolean doInBackground(Void... urls) {

            String postBody = "";

            try {
                postBody = "developerToken=" + URLEncoder.encode("YOUR_DEVELOPER_TOKEN", "UTF-8") + "&emailAddress=" + URLEncoder.encode(mResetPasswordEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                String exception = "Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace());

                LogMetricsService.LogException(exception);

                e.printStackTrace();
            }

            // The response is cast to JSONObject; a null result or a missing "message" key throws
            // inside the next try, which records the reset as failed.
            JSONObject jsonData = (JSONObject)JSONWebService.requestWebService("https://timeclock.example/account/resetPassword", postBody);

            try {
                ResetPasswordVerify = jsonData.getString("message").equalsIgnoreCase("Success");
            } catch (Exception e) {
                String exception = "Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace());

                LogMetricsService.LogException(exception);

                e.printStackTrace();
                ResetPasswordVerify = false;
            }

            // Always returns true, so onPostExecute decides success from ResetPasswordVerify
            // alone.
            return true;
        }
        protected void onPostExecute(Boolean result) {
            // Dismisses the spinner before either message is shown on the login fragment.
            mSpinnerDialog.DismissDialog();

            if (result && ResetPasswordVerify){
                showResetPasswordSuccessMessage();
                return;
            } else {
                showPasswordResetFailedMessage();
            }
        }

        /**
         * Cancellation dismisses the spinner without showing any message.
         */
        protected void onCancelled() {
            mSpinnerDialog.dismiss();
        }

    }

    @Override
    public void MoveToRegister_Step2() {
        // Same commit-and-log pattern as showFragment, used for the second registration step.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new RegisterStep2_Fragment();

        tx.replace(android.R.id.content, fragment);
        try {
            tx.commit();
        } catch (Exception e) {
            String exception = "Class: " + e.getClass().toString() + "\n" +
                    e.getMessage() + "\n" +
                    Arrays.toString(e.getStackTrace());

            LogMetricsService.LogException(exception);
            e.printStackTrace();
        }
    }

    /**
     * Both result messages depend on mloginFragment holding the Login_Fragment created by
     * SwitchToLoginScreen or the sign-in menu item.
     */
    private void showPasswordResetFailedMessage() {
        ((Login_Fragment)mloginFragment).SetMessage("Error sending the email. Please try again later");
    }

    public void showResetPasswordSuccessMessage(){
        ((Login_Fragment)mloginFragment).SetMessage("An email has been sent with instructions on how to reset your password");
    }
}
