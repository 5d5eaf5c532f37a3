/*
 * Runs the first sign-up step by asking a web service whether an account already exists for the
 * entered email, then routes the host activity through its Callbacks. onCreate replaces the
 * activity's layout and wires the views it contains. attemptRegister checks connectivity and the
 * email, then starts UserRegisterTask. The task reads the email on the UI thread, performs a GET
 * in the background that yields the raw response text, and on completion parses it to choose
 * between the login screen, an alert, or step two. A non-null mAuthTask blocks new attempts until
 * a result arrives, and onAttach rejects hosts that do not implement Callbacks.
 */
package com.prisanix.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisanix.common.util.Const;
import com.prisanix.util.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class Register_Fragment extends Fragment
{
    private RadioButton mRbEmployerYes;
    /**
     * Of the two radio buttons, only the "No" choice is read, in onPostExecute, where it refuses
     * sign-up when no account exists.
     */
    private RadioButton mRbEmployerNo;
    private EditText mNameView;
    private EditText mPasswordView;
    /**
     * Filled from the intent extra in onCreate, overwritten from the field in attemptRegister, and
     * stored into the User singleton when a new account proceeds to step two.
     */
    private String mEmail;
    private String mName;
    private String mPassword;
    SpinnerDialog mSpinnerDialog;

    boolean registerVerify = false;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to a Callbacks host.
     */
    private Callbacks mCallbacks;

    /**
     * SwitchToLoginScreen receives the checked email when an existing account should sign in, and
     * null otherwise; MoveToRegister_Step2 is called only when no account exists and the "No"
     * option is not checked.
     */
    public interface Callbacks {
        void SwitchToLoginScreen(String parameter);
        void MoveToRegister_Step2();
    }

    /**
     * The default email to populate the email field with.
     */
    public static final String EXTRA_EMAIL =
            "com.example.android.authenticatordemo.extra.EMAIL";

    // UI references.
    private EditText mEmailView;
    private View mRegisterFormView;
    private View mRegisterStatusView;
    private TextView mRegisterStatusMessageView;

    /**
     * Acts as the in-flight guard: attemptRegister returns early while it is non-null, and
     * onPostExecute clears it.
     */
    private UserRegisterTask mAuthTask = null;
    private String mErrorMessage = "";


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Register_Fragment() {
    }
    /**
     * No view is supplied here because the form lives in the activity content view set in
     * onCreate, so the fragment adds nothing to a container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below searches the activity, so this layout must be set first or the
        // lookups return null.
        getActivity().setContentView(R.layout.activity_register);

        // Set up the register form.
        mEmail = getActivity().getIntent().getStringExtra(EXTRA_EMAIL);
        // The extra may be absent, so the field can start empty.
        mEmailView = (EditText)getActivity().findViewById(R.id.email);
        mEmailView.setText(mEmail);

        mNameView = (EditText)getActivity().findViewById(R.id.name);
        mPasswordView= (EditText)getActivity().findViewById(R.id.password);

        mRbEmployerYes = (RadioButton)getActivity().findViewById(R.id.rb_employer_yes);
        mRbEmployerNo = (RadioButton)getActivity().findViewById(R.id.rb_employer_no);

        mRegisterFormView = getActivity().findViewById(R.id.register_form);
        mRegisterStatusView = getActivity().findViewById(R.id.register_status);
        mRegisterStatusMessageView = (TextView)getActivity().findViewById(
                R.id.register_status_message);
        View button = getActivity().findViewById(R.id.register_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        TextView tv = (TextView)getActivity().findViewById(R.id.signin_link);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes null because no email has been checked on this path.
                mCallbacks.SwitchToLoginScreen(null);
            }
        });
    }

    /**
     * The cast below depends on this check, and failing fast here keeps mCallbacks from being null
     * while the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    /**
     * Checks whether the account specified by the register form already exists.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual check is made.
     */
    public void attemptRegister() {
        // Only one check runs at a time, so repeated taps on the register button do nothing until
        // the current task finishes.
        if (mAuthTask != null) {
            return;
        }

        // Connectivity is checked before validation, so when offline only the alert appears and no
        // field errors are set.
        if (CommanLibrary.isNetworkAvailable(getContext()) == false)
        {
            AlertDlgBuilder alertDlgBuilder =new AlertDlgBuilder();
            alertDlgBuilder.ShowAlert(getActivity(), "Not connected to Internet");
            return;
        }

        // Reset errors.
        mEmailView.setError(null);

        // Store values at the time of the register attempt.
        mEmail = mEmailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            // Only the email is validated, so when cancel is true focusView is always the email
            // field.
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        else if (!Const.isValidEmail(mEmail)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't check the account and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // check whether the account exists.
            mRegisterStatusMessageView.setText(R.string.register_progress_checkingAccount);
            // getCurrentFocus returns null when nothing is focused, so the keyboard is hidden only
            // when a focused view exists.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // call AsynTask to perform network operation on separate thread
            mAuthTask = new UserRegisterTask();
            // onPreExecute runs on this UI thread before doInBackground, so the spinner appears
            // and the email is captured before the request starts.
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Represents an asynchronous task that checks whether an account
     * already exists for the entered email address.
     */
    public class UserRegisterTask extends AsyncTask<Void, Void, String> {
        /**
         * Captured in onPreExecute so the background thread never reads the EditText.
         */
        String mUserEmail;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUserEmail = mEmailView.getText().toString();
            showProgress(true);
        }

        /**
         * Returns the response as text, or an empty string when the call returns null or throws,
         * and onPostExecute treats both as an empty response.
         */
        @Override
        protected String doInBackground(Void... params) {

            String message = "";
            JSONObject jsonResponseObj = null;

            try {
                String prisaNixWebServiceUrl = "https://service.example/api/v1/account/exists" +
                        "?" + "emailAddress=" + URLEncoder.encode(mUserEmail, "UTF-8") + "&source=" + "Android";

                // Collects header-style name and value pairs, which are handed to
                // requestWebService along with the GET method.
                JSONObject holder = new JSONObject();
                holder.accumulate("Content-type", "application/json");
                holder.accumulate("Accept", "application/json");
                holder.accumulate("x-prisanix-developertoken", "YOUR_DEVELOPER_TOKEN");

                Object responseObj = JSONWebService.requestWebService(prisaNixWebServiceUrl,
                        holder, "GET", null);

                if (responseObj != null)
                {
                    Helper.logInfo(responseObj.toString());
                    message = responseObj.toString();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        protected void onPostExecute(final String jsonObjResult) {
            // A fragment that the recreated activity has replaced shows nothing.
            if (!isAdded()) return;
            // Hiding the spinner and clearing mAuthTask both run before parsing, so the form comes
            // back and a new attempt is allowed even when parsing fails.
            showProgress(false);
            mAuthTask = null;

            try {
                if(jsonObjResult != null && !jsonObjResult.isEmpty())
                {
                    JSONObject responseObject = new JSONObject(jsonObjResult);
                    // A response without "message" is ignored after the spinner has been hidden.
                    // For example, {"message":"Success","exists":true,"accountTypes":["employer"]}
                    // sends the email to the login screen.
                    if(responseObject.has("message"))
                    {
                        String string = responseObject.getString("message");
                        if(string.equalsIgnoreCase("Success"))
                        {
                            if(responseObject.getBoolean("exists"))
                            {
                                JSONArray jsonArray = responseObject.getJSONArray("accountTypes");

                                // Only the first account type is checked. An empty array makes
                                // getString(0) throw a JSONException, which the catch below
                                // swallows, so nothing is shown.
                                if(jsonArray.getString(0).equalsIgnoreCase("employer"))
                                {
                                    mCallbacks.SwitchToLoginScreen(mUserEmail);
                                }
                                else if(!responseObject.getBoolean("employeeAcceptedInvite"))
                                {
                                    ShowAlert(getActivity(), "Invite Email", "Your account seems to be an employee account where you have not accepted the invite email from your employer.\n\nPlease find the invite email, open it and click the Accept Invite button. After setting your password come back to the app and sign in.");
                                    mCallbacks.SwitchToLoginScreen(null);
                                }
                                else
                                {
                                    mCallbacks.SwitchToLoginScreen(mUserEmail);
                                }
                            }
                            else
                            {
                                // No account exists: with "No" checked the user is refused,
                                // otherwise the email goes into the User singleton before step two
                                // begins.
                                if(mRbEmployerNo.isChecked())
                                {
                                    ShowAlert(getActivity(), "Employee Signup", "You can not sign up as an employee, you have to get an email invite from your employer to join their account in order to use prisaNix.");
                                    mCallbacks.SwitchToLoginScreen(null);
                                }
                                else {
                                    User.getInstance().eMailAddress = mEmail;
                                    mCallbacks.MoveToRegister_Step2();
                                }
                            }
                        }
                        else
                        {
                            String blockerMessage = responseObject.getString("message");
                            // A missing errorCode throws a JSONException, which is swallowed
                            // below.
                            int errorCode = responseObject.getInt("errorCode");

                            // Only errorCode 99 shows the server's own message. Any other code
                            // shows a fixed text and is also logged.
                            if(errorCode != 99)
                            {
                                ShowAlert(getActivity(), "Error", "Register_Fragment: message returned from server was not success");
                                LogMetricsService.LogException("Register_Fragment: message returned from server was not success");
                            } else {
                                ShowAlert(getActivity(), "Error", blockerMessage);
                            }
                        }
                    }
                }
                else
                {
                    Helper.logInfo("Empty JSON response");
                }
            }catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both views are made visible before animating so the fade-in can be seen, and each end
     * listener then sets the final state, hiding the faded-out view with GONE.
     */
    private void showProgress(final boolean show) {
        // Fade the progress spinner in and the form out, or the reverse.
        int shortAnimTime = getActivity().getResources().getInteger(android.R.integer.config_shortAnimTime);

        mRegisterStatusView.setVisibility(View.VISIBLE);
        mRegisterStatusView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRegisterStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        mRegisterFormView.setVisibility(View.VISIBLE);
        mRegisterFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Logs the message first, then substitutes a default connection-error text when it is empty,
     * and shows it through AlertDlgBuilder.
     */
    private void showAlert(){
        LogMetricsService.LogException(mErrorMessage);
        if(mErrorMessage.isEmpty())
        {
            mErrorMessage = "There was an error connecting to the server. Please try again later";
        }

        AlertDlgBuilder alertDlgBuilder =new AlertDlgBuilder();
        alertDlgBuilder.ShowAlert(getActivity(), mErrorMessage);
    }

    /**
     * Builds a non-cancelable dialog whose only button is OK; the title and icon are set on the
     * created dialog before it is shown.
     */
    private void ShowAlert(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(
                false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }
}
