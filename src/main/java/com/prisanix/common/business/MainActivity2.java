/*
 * Acts as a sign-in hub that a signed-in user passes straight through. onStart checks whether the
 * shared User singleton holds a nonzero employer ID and, if so, calls UserRegistered, which routes
 * to an employee or list screen and finishes. Otherwise, three buttons either swap the login or
 * registration fragment into the window's content area or open the info screen. The fragments and
 * the reset-password dialog call back into this activity. A password reset runs ResetPasswordTask
 * off the main thread; the task stores its outcome in a field that onPostExecute reads, and the
 * result text goes to the Login_Fragment if one is still showing.
 */
package com.prisanix.common.business;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisanix.common.BaseActivity;
import com.prisanix.common.CommanLibrary;
import com.prisanix.common.EmployeeListActivity;
import com.prisanix.common.EmployeeMainActivity;
import com.prisanix.common.JSONWebService;
import com.prisanix.common.LogMetricsService;
import com.prisanix.common.Login_Fragment;
import com.prisanix.common.R;
import com.prisanix.common.RegisterStep2_Fragment;
import com.prisanix.common.ResetPasswordDialog;
import com.prisanix.common.SpinnerDialog;
import com.prisanix.common.User;
import com.prisanix.common.infoActivity;
import com.prisanix.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends BaseActivity implements
        Login_Fragment.Callbacks,
        RegisterStep2_Fragment.Callbacks,
        ResetPasswordDialog.Callbacks
{

    Fragment mloginFragment;
    String mResetPasswordEmail;
    LinearLayout signin, signup,here;
    private boolean ResetPasswordVerify = false;
    private SpinnerDialog mSpinnerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The portrait lock applies only under the package name "com.prisanix". Other packages
        // built from this code keep the default orientation.
        if(getApplicationContext().getPackageName().equalsIgnoreCase("com.prisanix")) {
            int orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
             setRequestedOrientation(orientation);
        }
        // Keeps the soft keyboard closed on entry even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        signin = (LinearLayout) findViewById(R.id.signin);

        signup = (LinearLayout) findViewById(R.id.signup);

        here = (LinearLayout) findViewById(R.id.here);

        signin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment mSettingsFragment = new Login_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("email", null);
                mSettingsFragment.setArguments(bundle);
                // android.R.id.content is the window's root container, so the fragment covers the
                // whole activity layout rather than a slot inside it.
                ft.replace(android.R.id.content, mSettingsFragment);

                try {
                    // commit throws IllegalStateException if called after the activity has saved
                    // its state; here the exception is only printed.
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });


        signup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment mSettingsFragment = new RegisterStep2_Fragment();

                // Unlike the sign-in button, this sets no arguments on the registration fragment.
                ft.replace(android.R.id.content, mSettingsFragment);

                try {
                    ft.commit();
                } catch (Exception e) {

                    LogMetricsService.LogException(
                            "Class: " + e.getClass().toString() + "\n" +
                                    e.getMessage() + "\n" +
                                    Arrays.toString( e.getStackTrace() )
                    );
                    e.printStackTrace();
                }


            }

        });


        here.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity2.this, infoActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Do not show the settings menu on the login activity
        return false;
    }


    /**
     * Called by Login_Fragment to switch to registration. It goes through showFragment, so a
     * failed commit is logged instead of thrown.
     */
    @Override
    public void SwitchToSignUpScreen() {

        Fragment mSettingsFragment = new RegisterStep2_Fragment();
        showFragment(mSettingsFragment);

    }


    @Override
    public void LoginSuccess() {
        // Finishes this activity without starting another screen from here.
        MainActivity2.this.finish();
    }



    private void showFragment(Fragment mFragment) {

        // A null fragment is ignored, so callers need not check for one.
        if (mFragment == null)
            return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        //Clear the current view and show this new fragment
        ft.replace(android.R.id.content, mFragment);

        try {
            ft.commit();
        } catch (Exception exception) {
            LogMetricsService.LogException(
                    "Class: " + exception.getClass().toString() + "\n" +
                            exception.getMessage() + "\n" +
                            Arrays.toString( exception.getStackTrace() )
            );
        }
    }

    /**
     * Reads, increments and writes back appLaunchCounter in the same app_review preferences file
     * where InitialWizardActivity stores the install date. A missing key starts at 0, so the first
     * call stores 1.
     */
    public void incrementAppOpenCounter() {

        SharedPreferences pref = getSharedPreferences("app_review", MODE_PRIVATE);

        int appOpenCount = pref.getInt("appLaunchCounter", 0);
        appOpenCount = appOpenCount + 1;

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("appLaunchCounter", appOpenCount);
        editor.commit();

        System.out.println("============================>>>>>>>>>>>>>>>>> COUNTER : " + appOpenCount);
    }

    @Override
    public void onApplicationEnterForeground(Activity activity) {
        super.onApplicationEnterForeground(activity);
        // Counts each time BaseActivity reports the application entering the foreground, not each
        // creation of this activity.
        incrementAppOpenCounter();
    }


    @Override
    protected void onStart() {
        super.onStart();

        User user = User.getInstance();
        // The mode is set on every start before any routing, so any screen opened from here sees
        // the business mode.
        user.appMode = "business";
        int employerId = user.employer.getEmployerID();
        user.IsNetworkAvailable = CommanLibrary.isNetworkAvailable(this);
        // An employer ID of 0 means no stored sign-in, which leaves the sign-in buttons in place.
        boolean userDataFound = (employerId != 0);

        //Skip the sign-in screen when the user is already signed in
        if(userDataFound) {
            // UserRegistered finishes this activity, so a signed-in user never sees the buttons.
            this.UserRegistered();
        }
    }

    /**
     * Routes by user type and permissions. With a null UserType, the user goes to
     * EmployeeMainActivity. With a type set, users who have neither payroll permission nor manager
     * status also go there, and all others go to EmployeeListActivity. Each path registers the
     * push token before starting the next screen.
     */
    @Override
    public void UserRegistered() {
        User user = User.getInstance();

        //Send the user to the proper activity upon sign-in / sign-up
        if(null != user)
        {
            if(null != user.UserType) {
                if(!new CommanLibrary().userHasPayrollPermission() && !new CommanLibrary().isUserisManager()) {

                    JSONObject params = new JSONObject();
                    try {
                        params.put("User email", user.eMailAddress);
                    } catch (JSONException e) {
                        LogMetricsService.LogException(
                                "Class: " + e.getClass().toString() + "\n" +
                                        e.getMessage() + "\n" +
                                        Arrays.toString( e.getStackTrace() )
                        );
                        e.printStackTrace();
                    }

                    Helper.registerNotificationToken(this);
                    startActivity(new Intent(getApplicationContext(), EmployeeMainActivity.class));
                }
                else {

                    JSONObject params = new JSONObject();
                    try {
                        params.put("User email", user.eMailAddress);
                    } catch (JSONException e) {
                        LogMetricsService.LogException(
                                "Class: " + e.getClass().toString() + "\n" +
                                        e.getMessage() + "\n" +
                                        Arrays.toString( e.getStackTrace() )
                        );
                        e.printStackTrace();
                    }

                    Intent mainActIntent = new Intent(getApplicationContext(), EmployeeListActivity.class);
                    //save the token to the server for push notification
                    Helper.registerNotificationToken(this);
                    startActivity(mainActIntent);
                }
            }
            else {

                JSONObject params = new JSONObject();
                try {
                    params.put("User email", user.eMailAddress);
                } catch (JSONException e) {
                    LogMetricsService.LogException(
                            "Class: " + e.getClass().toString() + "\n" +
                                    e.getMessage() + "\n" +
                                    Arrays.toString( e.getStackTrace() )
                    );
                    e.printStackTrace();
                }

                //save the token to the server for push notification
                Helper.registerNotificationToken(this);
                startActivity(new Intent(getApplicationContext(), EmployeeMainActivity.class));
            }
        }
        // This runs whatever the branch, including when getInstance yields null, in which case the
        // activity closes with nothing started.
        finish();

    }


    /**
     * Called by ResetPasswordDialog with the address to reset. The address is kept in a field
     * because the background task reads it from there instead of taking parameters.
     */
    @Override
    public void dismissPasswordDialog(String EmailAddress) {

        mResetPasswordEmail = EmailAddress;

        FragmentManager fm = getSupportFragmentManager();
        // The spinner stays up until onPostExecute or onCancelled dismisses it.
        mSpinnerDialog = SpinnerDialog.newInstance("Sending email..");
        mSpinnerDialog.show(fm, "some_tag");

        new ResetPasswordTask().execute();

    }


    /**
     * A non-static inner class, so it reads mResetPasswordEmail and writes ResetPasswordVerify on
     * the activity. doInBackground returns true on every path, so the real outcome travels in that
     * field.
     */
    public class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            String dataParameters;

            try {

                dataParameters = "developerToken=" + URLEncoder.encode("YOUR_DEVELOPER_TOKEN", "UTF-8") + "&emailAddress=" + URLEncoder.encode(mResetPasswordEmail, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                LogMetricsService.LogException(
                        "Class: " + e.getClass().toString() + "\n" +
                                e.getMessage() + "\n" +
                                Arrays.toString( e.getStackTrace() )
                );
                e.printStackTrace();
                // The request is still sent with an empty body; the response check below then
                // decides the outcome.
                dataParameters = "";
            }

            JSONObject serverResponse = (JSONObject) JSONWebService.requestWebService("https://api.example/account/resetPassword", dataParameters);

            try {
                // A null response or a missing message key throws here and is caught below as a
                // failure.
                String message = serverResponse.getString("message");

                // The comparison is case-insensitive, so "SUCCESS" or "success" both count as
                // success.
                if (message.equalsIgnoreCase("Success")) {
                    ResetPasswordVerify = true;
                } else {
                    ResetPasswordVerify = false;
                }

            } catch (Exception e) {
                LogMetricsService.LogException(
                        "Class: " + e.getClass().toString() + "\n" +
                                e.getMessage() + "\n" +
                                Arrays.toString( e.getStackTrace() )
                );
                e.printStackTrace();
                ResetPasswordVerify = false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Runs on the main thread after doInBackground completes, so the ResetPasswordVerify
            // value read below is the one the task set.
            mSpinnerDialog.DismissDialog();

            if (success && ResetPasswordVerify) {
                showResetPasswordSuccessMessage();
            }
            else {
                showPasswordResetFailedMessage();
            }
        }

        @Override
        protected void onCancelled() {
            mSpinnerDialog.dismiss();
        }
    }

    /**
     * The message is dropped if the user has left the login screen, because only a Login_Fragment
     * in the content container can show it.
     */
    private void showPasswordResetFailedMessage() {

        CharSequence text = "Error sending the email. Please try again later";
        mloginFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(mloginFragment instanceof Login_Fragment)) return;
        Login_Fragment fr = (Login_Fragment)mloginFragment;
        fr.SetMessage(text.toString());

    }

    /**
     * Same lookup as the failure case. If the content container holds anything but a
     * Login_Fragment, the success text is not shown.
     */
    public void showResetPasswordSuccessMessage() {
        mloginFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(mloginFragment instanceof Login_Fragment)) return;
        Login_Fragment fr = (Login_Fragment)mloginFragment;
        fr.SetMessage("An email has been sent with instructions on how to reset your password");

    }
}
