/*
 * Runs a sign-in screen inside the host activity: it checks the typed email or phone and password,
 * then signs in through two chained network requests made by the inner UserLoginTask. The first
 * request checks the credentials and returns the user's accounts. The task then flips loginVerify
 * to true and starts a second task against an account-specific endpoint to get an auth token. That
 * token is stored on the shared User instance and in SharedPreferences, and the screen then moves
 * on according to the user's permissions. The fragment fields (mEmail, mPassword, loginVerify,
 * currentUser, userName) are shared between the fragment and the task. A separate dialog sends a
 * password-reset request through PrisaNixAsyncTask.
 */
package com.prisanix.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisanix.common.util.Const;
import com.prisanix.location.LocationEntityFields;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.prisanix.util.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement Callbacks, because onAttach rejects any other host. Every view
 * is found through the activity, because onCreate installs the login layout as the activity's
 * whole content view.
 */
public class Login_Fragment extends Fragment {

    /**
     * Log tag for the debug line written when a login response arrives.
     */
    private static final String TAG = "Login_Fragment";
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    /**
     * Tapping this opens an email chooser addressed to the support mailbox.
     */
    TextView link;
    /**
     * Picks the request phase: false means the next UserLoginTask sends the first authenticate
     * request, and true means the account-specific token request. It is set back to false in
     * attemptLogin and in the OK handler of the employee dialog.
     */
    boolean loginVerify = false;
    /**
     * Assigned from User.getInstance() in onPostExecute. It is read in onPreExecute only when
     * loginVerify is true, which first happens after a phase-one onPostExecute has assigned it.
     */
    private User currentUser;
    /**
     * Starts from the optional "email" argument. attemptLogin then replaces it with the trimmed
     * input, and removes dashes when the input has no "@".
     */
    private String mEmail = "";
    /**
     * Name of the selected account, passed to the next activity as the "employee_name" extra.
     */
    private String userName = "";
    /**
     * Comes from the "isDelete" argument. When true, the sign-up link is hidden and a successful
     * login only calls LoginSuccess, without starting another activity.
     */
    boolean isDelete= false;
    /**
     * Raw typed password, captured in attemptLogin and sent in the body of both login requests.
     */
    private String mPassword;
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private Callbacks mCallbacks;
    /**
     * Shows password-reset errors and text from SetMessage. It stays invisible until one of those
     * runs.
     */
    TextView mMessageResultView;
    /**
     * Shown while a password reset is in flight and dismissed first thing in that request's result
     * handler.
     */
    private ProgressDialog mSpinnerDialog;

    /**
     * Builds the screen in onCreate rather than onCreateView by replacing the activity's content
     * view. Every lookup below therefore goes through getActivity().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinnerDialog = new ProgressDialog(getActivity());

        // This must run before every findViewById below; until the layout is installed those
        // lookups find nothing.
        getActivity().setContentView(R.layout.fragment_login);
        mEmailView = (EditText) getActivity().findViewById(R.id.email);
        // Arguments are optional. Without them the email field starts empty and isDelete stays
        // false.
        if(getArguments() != null) {
            mEmail = getArguments().getString("email", "");
            isDelete = getArguments().getBoolean("isDelete", false);
        }
        mEmailView.setText(mEmail);

        mMessageResultView = getActivity().findViewById(R.id.message_result);
        mMessageResultView.setVisibility(View.INVISIBLE);

        TextView textView_forgotPwd = getActivity().findViewById(R.id.forgot_password_link);
        // add an underline under the forgot your password text view
        textView_forgotPwd.setPaintFlags(
                textView_forgotPwd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
        );
        // The underlined link opens the reset-password dialog.
        textView_forgotPwd.setOnClickListener(view -> showResetPasswordDlg());

        mPasswordView = (EditText) getActivity().findViewById(R.id.password);
        // Pressing the IME action whose id is R.id.login, or Enter (IME_NULL), submits the form.
        // Returning true consumes the event; any other action falls through to default handling.
        mPasswordView
                .setOnEditorActionListener((textView, id, keyEvent) -> {
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        attemptLogin();
                        return true;
                    } else {
                        return false;
                    }
                });

        mLoginFormView = getActivity().findViewById(R.id.login_form);
        mLoginStatusView = getActivity().findViewById(R.id.login_status);
        link = (TextView) getActivity().findViewById(R.id.link);
        mLoginStatusMessageView = (TextView) getActivity()
                .findViewById(R.id.login_status_message);

        // The keyboard is hidden before login starts, so it does not cover the progress view that
        // replaces the form.
        getActivity().findViewById(R.id.sign_in_button).setOnClickListener(
                view -> {
                    hideKeyboardFrom(getActivity(), view);
                    attemptLogin();
                });

        TextView switchSignUp = (TextView) getActivity().findViewById(R.id.textView_signUp_link);
        TextView linkText = (TextView) getActivity().findViewById(R.id.supportLink);
        LinearLayout linkLayout = (LinearLayout) getActivity().findViewById(R.id.linklayout);



        // For one specific package name, the sign-up link is removed and the support link row is
        // shown. For every other package, the support row is hidden and the sign-up link appears
        // unless the screen was opened with isDelete.
        if (getContext().getPackageName().equalsIgnoreCase("com.pelmelix")) {
            switchSignUp.setVisibility(View.GONE);
            linkText.setVisibility(View.VISIBLE);
            linkLayout.setVisibility(View.VISIBLE);
        }
        else {
            linkText.setVisibility(View.GONE);
            linkLayout.setVisibility(View.GONE);

            if (isDelete) {
                switchSignUp.setVisibility(View.GONE);
            }
            else{
                switchSignUp.setVisibility(View.VISIBLE);
            }
        }

        // mCallbacks is already set here, because onAttach runs before onCreate.
        switchSignUp.setOnClickListener(view -> {
            hideKeyboardFrom(getActivity(), view);
            mCallbacks.SwitchToSignUpScreen();
        });

        // Sends an ACTION_SEND intent with the support address as the only recipient, wrapped in a
        // chooser with an empty title.
        link.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { "support@service.example" });
            startActivity(Intent.createChooser(intent, ""));
        });

        // Only shows a warning once, when the screen is created; attemptLogin checks connectivity
        // again on every submit.
        if (!CommanLibrary.isNetworkAvailable(getContext())) {
            TextView wifiErrorInfo = (TextView) getActivity().findViewById(R.id.wifi_error_info);

            wifiErrorInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the tapped view's context to the app-level log sender.
     */
    private static void onSendLogClick(View view) {
        PrisaNixApp.sendLog(view.getContext());
    }

    /**
     * Passes the tapped view's context to the app-level log clearer.
     */
    private static void onClearLogClick(View view) {
        PrisaNixApp.clearLog(view.getContext());
    }

    /**
     * Throws IllegalStateException unless the host activity implements Callbacks. Later code can
     * therefore call mCallbacks without a type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    /**
     * Drops the activity reference so the fragment does not keep a detached activity alive.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * No menu items are handled here; everything goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog's buttons are built with null listeners, and real handlers are attached in the
     * OnShowListener. A button added that way does not close the dialog on its own, so a
     * validation error leaves it open for correction.
     */
    public void showResetPasswordDlg() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View myView = inflater.inflate(R.layout.reset_password, null);
        EditText emailOrPhone = myView.findViewById(R.id.email_to);
        final AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle("Forgot Password")
                .setView(myView)
                .setPositiveButton("Reset Password", null)
                .setNegativeButton("Cancel", null)
                .create();

        dlg.setOnShowListener( dialogInterface -> {
            final Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
            // The handler's parameter is named like the field but is only the clicked button; the
            // form view field is not used here.
            positiveButton.setOnClickListener(mLoginFormView-> {
                boolean cancel = false;
                View focusView = null;

                // Check if text was provided.
                if (TextUtils.isEmpty(emailOrPhone.getText().toString())) {
                    emailOrPhone.setError(getString(R.string.error_field_required));
                    focusView = emailOrPhone;
                    cancel = true;
                }
                else if (!Const.isValidEmailOrPhone(emailOrPhone.getText().toString())) {
                    if (emailOrPhone.getText().toString().contains("@")) {
                        if (!emailOrPhone.getText().toString().matches(Patterns.EMAIL_ADDRESS.pattern())) {
                            emailOrPhone.setError(getString(R.string.error_invalid_email));
                            focusView = emailOrPhone;
                            cancel = true;
                        }
                        else {
                            cancel = false;
                        }
                    }
                    else if (!emailOrPhone.getText().toString().matches(Const.PHONE1.pattern())
                            || !emailOrPhone.getText().toString().matches(Const.PHONE2.pattern())
                            || !emailOrPhone.getText().toString().matches(Const.PHONE3.pattern())){
                        emailOrPhone.setError("This email or phone number is invalid");
                        focusView = emailOrPhone;
                        cancel = true;
                    } else {
                        cancel = false;
                    }
                }

                // Every branch that sets cancel to true also sets focusView, so focusView is
                // non-null here.
                if (cancel) {
                    // There was an error, don't attempt to reset pwd and
                    // focus the first form field with an error.
                    focusView.requestFocus();
                } else {
                    try {
                        // The keyboard is hidden while the dialog is still showing, so its window
                        // token still exists. Then the dialog closes and the spinner message is
                        // set before attemptPasswordReset shows it.
                        hideKeyboardFrom(requireActivity(), dlg.getCurrentFocus());
                        dlg.dismiss();
                        mSpinnerDialog.setMessage("Please wait...");
                        attemptPasswordReset(emailOrPhone.getText().toString());
                    } catch (IllegalStateException e) {
                        LogMetricsService.LogException("Class: " + e.getClass() + "\n" +
                            "showResetPasswordDlg gave an IllegalStateException for " +
                                    emailOrPhone.getText().toString() + "\n" +
                                    e.getMessage() + "\n" +
                                    Arrays.toString(e.getStackTrace()));
                    }
                }
            });
            // close the dialog when cancel button is clicked.
            final Button cancelButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
            // A custom listener is needed here too, because the OnShowListener has taken over this
            // button's click handling.
            cancelButton.setOnClickListener(loginForm -> dlg.dismiss());
        });
        dlg.show();
    }

    /**
     * Runs a full sign-in attempt. It checks connectivity, captures and validates the input, and
     * then either focuses the field in error or shows progress and starts the first UserLoginTask.
     */
    public void attemptLogin() {
        boolean isNetworkAvailable = NetworkUtils.isConnected(requireContext());
        // When offline it alerts and returns before any field error is cleared or any value is
        // captured.
        if (!isNetworkAvailable)
        {
            AlertDlgBuilder uiAlertBuilder = new AlertDlgBuilder();
            uiAlertBuilder.ShowAlert(getActivity(), "Not connected to Internet");
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mEmail = mEmailView.getText().toString();
        mEmail = mEmail.trim();
        mPassword = mPasswordView.getText().toString();

        Context context = getActivity();
        // Writes a hash of the typed password to the "password" preferences file under the key
        // "password". This happens before the checks below, so whatever was typed is hashed and
        // stored, even input the checks then reject.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "password", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", Helper.hashPassword(mPassword));
        editor.apply();
        editor.commit();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // The email is checked after the password, so when both fail, focusView ends on the email
        // field, the first field in the form.
        if(TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        // Check for a valid email address or phone number
        else if (!Const.isValidEmailOrPhone(mEmail)) {
            if (!mEmail.matches(Patterns.EMAIL_ADDRESS.pattern())) {
                mEmailView.setError(getString(R.string.error_invalid_email));
                focusView = mEmailView;
                cancel = true;
            }
        }

        // Dashes are removed only from non-email input and only after validation, so the checks
        // see the text as typed. For example, "555-123-4567" is sent as "5551234567".
        if (!mEmail.contains("@"))
        {
            mEmail = mEmail.replace("-","");
        }

        if (cancel) {
            // There was an error, don't attempt login and
            // focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);

            // Records connectivity on the shared User singleton before the request starts.
            User user = User.getInstance();
            user.IsNetworkAvailable = NetworkUtils.isConnected(requireContext());
            // Starting at phase one lets a new attempt restart cleanly even after an earlier
            // attempt stopped between its two requests.
            loginVerify = false;
            // The "" argument is not read; doInBackground takes its inputs from the fragment
            // fields and serviceUrl.
            new UserLoginTask().execute("");
        }
    }

    /**
     * Shows the spinner, sends a form-encoded POST, and handles the JSON reply in the listener. A
     * "message" equal to "Success", compared without case, opens the confirmation dialog. Any
     * other message, or a reply that is not valid JSON, shows an error line in mMessageResultView.
     */
    private void attemptPasswordReset(String emailOrPhone) {
        mSpinnerDialog.show();
        PrisaNixAsyncTask emailTask = new PrisaNixAsyncTask(getActivity());
        emailTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
            @Override
            public void onPostExecute(String result) throws JSONException {
                super.onPostExecute(result);
                try {
                    String message = "";
                    // The spinner is closed before parsing, so it closes even when the reply fails
                    // to parse.
                    mSpinnerDialog.dismiss();

                    JSONObject response = new JSONObject(result);
                    message = response.getString("message");

                    if(message.equalsIgnoreCase("Success")) {
                       showPasswordResetDialog();
                    }
                    else{
                        mMessageResultView.setVisibility(View.VISIBLE);
                        mMessageResultView.setText("There was an error sending the request. " +
                                "Please try again later");
                    }
                } catch (JSONException e) {
                    mMessageResultView.setVisibility(View.VISIBLE);
                    mMessageResultView.setText("There was an error sending the request. " +
                            "Please try again later");
                    LogMetricsService.LogException("Class: " + e.getClass() + "\n" +
                            e.getMessage() + "\n" +
                            Arrays.toString(e.getStackTrace()));
                    e.printStackTrace();
                }
            }
        });

        try {

            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, which
            // is why this block is in a try.
            String theUrl = ("https://service.example/account/resetPassword");
            // Input containing "@" sends a developer token plus emailAddress. Any other input
            // sends only mobilePhoneNumber; dashes are not removed here.
            String postData =
                    emailOrPhone.contains("@")
                            ? "developerToken=" + URLEncoder.encode("YOUR_DEVELOPER_TOKEN","UTF-8") +
                            "&emailAddress=" + URLEncoder.encode(emailOrPhone, "UTF-8")
                            : "mobilePhoneNumber=" + URLEncoder.encode(emailOrPhone, "UTF-8");
            // The URL and the body go to the task as two separate execute arguments.
            emailTask.execute(new String[]{theUrl, postData});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain confirmation dialog from the password_reset_dialog layout; its OK button only closes
     * it.
     */
    public void showPasswordResetDialog() {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.password_reset_dialog);

        TextView ok = dialog.findViewById(R.id.ok1);
        ok.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Shows or hides the progress UI and the login form.
     */

    private void showProgress(final boolean show) {
        if (getActivity() != null) {
            // config_shortAnimTime is the platform's short animation length in milliseconds, used
            // for both fades.
            int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Public entry point that puts a message in the result line and makes it visible.
     */
    public void SetMessage(String msg) {
        mMessageResultView.setText(msg);
        mMessageResultView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows msg in an alert built by AlertDlgBuilder over the current activity.
     */
    private void showAlert( String msg ) {
        AlertDlgBuilder uiAlertBuilder = new AlertDlgBuilder();
        uiAlertBuilder.ShowAlert( getActivity(), msg );
    }

    /**
     * Hides the keyboard for view's window. view must be non-null, since its window token is read
     * directly.
     */
    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Inner, non-static task that reads and writes the fragment's fields. Phase one authenticates
     * and picks an account; its onPostExecute then starts a new instance for phase two, which gets
     * the auth token and finishes the login.
     */
    public class UserLoginTask extends AsyncTask<String, String, String> {

        /**
         * Chosen in onPreExecute on the UI thread and read by doInBackground. It stays "" if phase
         * two starts with a null UserType.
         */
        String serviceUrl = "";
        /**
         * Read only when the response is empty: if it is blank, the generic connection alert is
         * shown, and otherwise this text is shown.
         */
        private String errorMessage = "";
        /**
         * Filled from the response's "errorCode" when the message is not a success, and then
         * mapped to a specific alert.
         */
        private int errorCode = 0;

        /**
         * Phase one always uses the generic authenticate endpoint. Phase two adds an id to the
         * path: the employer id when UserType is "employer" (compared without case), and
         * EmployeeID for any other type.
         */
        @Override
        protected void onPreExecute() {
            if (!loginVerify) {
                serviceUrl = "https://service.example/api/v1/account/authenticate";
            } else {
                if (currentUser.UserType != null) {
                    if (currentUser.UserType.equalsIgnoreCase("employer")) {
                        serviceUrl = "https://service.example/api/v1/account/authenticate/employer/"
                                + currentUser.employer.getEmployerID();
                    } else {
                        serviceUrl = "https://service.example/api/v1/account/authenticate/employee/"
                                + currentUser.EmployeeID;
                    }
                }
            }
        }

        /**
         * Both phases send the same body (userName, password and source "Android") with the header
         * from Constance.signUpHeader; only the URL differs. It returns "" when the response is
         * null or building the JSON fails, and "" leads onPostExecute to its connection-error
         * branch.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String result = "";

            try {
                JSONObject json = Constance.signUpHeader();
                JSONObject jsonInnerObj;
                jsonInnerObj = new JSONObject();
                jsonInnerObj.put("userName", mEmail);
                jsonInnerObj.put("password", mPassword);
                jsonInnerObj.put("source", "Android");

                Object response = JSONWebService.
                        requestWebService(serviceUrl, json, "POST", jsonInnerObj.toString());

                if (response != null) {
                    result = response.toString();
                    // the response may carry auth tokens, so only its arrival is logged
                    Helper.logInfo(">>> response received");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Saves the login result to the "prisanix-Pref" file. Authorities are joined with a
         * trailing comma, so {"A","B"} becomes "A,B,". A null authorities array writes nothing for
         * that key. Any exception is logged and ignored, so navigation still goes ahead.
         */
        protected void saveToEditor() {
            try {

                Context context = getActivity();

                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "prisanix-Pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                User user = User.getInstance();

                editor.putInt("EmployerId", user.employer.getEmployerID());
                editor.putInt("EmployeeId", user.EmployeeID);
                editor.putString("AuthToken", user.AuthToken);
                editor.putString("EmailAddress", user.eMailAddress);
                editor.putString("UserType", user.UserType);

                StringBuilder authorities = new StringBuilder();
                if (user.userAuthorities != null) {
                    for (int i = 0; i < user.userAuthorities.length; i++) {
                        authorities.append(user.userAuthorities[i]).append(",");
                    }
                    editor.putString("userAuthorities", authorities.toString() );
                }

                // commit writes synchronously, so the values are on disk before the next activity
                // starts.
                editor.commit();

            } catch (Exception e) {
                Helper.logInfo("onStop >> Failed to save user info into shared pref. "
                        + e.getMessage());

                LogMetricsService.LogException("Class: " + e.getClass() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace()));

                e.printStackTrace();
            }
        }

        /**
         * Handles both phases: non-empty results are parsed as JSON and dispatched by phase, and
         * empty ones show a connection alert.
         */
        @Override
        protected void onPostExecute(String result) {

            // Phase two's onPreExecute reads currentUser, and this assignment during phase one is
            // what gives it a value.
            currentUser = User.getInstance();
            currentUser.eMailAddress = mEmail;

            if (result != null && !result.isEmpty()) {
                Log.d(TAG, "onPostExecute: ========>>> response received");

                try {
                    JSONObject response = new JSONObject(result);
                    String message = response.getString("message");

                    if (message.equalsIgnoreCase("Success")) {

                        // loginVerify is set before the second task starts, so that task's
                        // onPreExecute builds the account-specific URL.
                        if (loginVerify == false) {
                            loginVerify = true;

                            // fall back to the employee accounts when there is no employer account
                            JSONArray jsonArray_employerAccounts = response.getJSONArray("employerAccounts");
                            if (jsonArray_employerAccounts.length() == 0) {
                                jsonArray_employerAccounts = response.getJSONArray("employeeAccounts");
                            }

                            // get user info
                            JSONObject JSONObject_user = response.getJSONObject("user");
                            // A missing or null "userAuthorities" gives an empty array, so
                            // currentUser.userAuthorities ends up zero-length rather than null.
                            JSONArray jsonArray_userAuthorities = new JSONArray();
                            if (JSONObject_user.has("userAuthorities")) {
                                if (!JSONObject_user.isNull("userAuthorities")) {
                                    jsonArray_userAuthorities = JSONObject_user.getJSONArray("userAuthorities");
                                }
                            }
                            if (JSONObject_user.has("id")) {
                                if (!JSONObject_user.isNull("id")) {
                                    currentUser.realUserId = JSONObject_user.getString("id");
                                }
                            }
                            currentUser.userAuthorities = new String[jsonArray_userAuthorities.length()];
                            // Each authority entry is an object, and only its "authority" string
                            // is kept, in the same order.
                            for (int i = 0; i < jsonArray_userAuthorities.length(); i++) {
                                JSONObject JSONObject_userAuthority = jsonArray_userAuthorities.getJSONObject(i);
                                String authority = JSONObject_userAuthority.getString("authority");
                                currentUser.userAuthorities[i] = authority;
                            }

                            // Only the first account in the chosen list is used.
                            JSONObject json = jsonArray_employerAccounts.getJSONObject(0);

                            currentUser.UserType = json.getString("type");
                            userName = json.getString("name");
                            currentUser.eMailAddress = mEmail;
                            currentUser.empName = json.getString("name");

                            // For an employer account, the account id fills both the employer id
                            // and EmployeeID. The serviceUrl assigned here belongs to this
                            // finished task; the new task builds its own URL in onPreExecute.
                            if (currentUser.UserType.equalsIgnoreCase("employer")) {
                                currentUser.employer.setEmployerID(json.getInt("id"));
                                currentUser.EmployeeID = json.getInt("id");
                                serviceUrl = "https://service.example/account/getEmployerAuthTokens/"
                                        + json.getString("id");
                            } else {

                                // Each location that has both coordinates, an employer id or a
                                // name overwrites the matching employer value. With several
                                // locations, the last one that has a given key decides that value.
                                // Coordinates are read as strings and parsed to doubles.
                                if (json.has(LocationEntityFields.LOCATIONS)) {
                                    JSONArray locationsArray = json.getJSONArray(LocationEntityFields.LOCATIONS);

                                    for (int x = 0; x < locationsArray.length(); x++) {
                                        JSONObject locationJsonObject = locationsArray.getJSONObject(x);

                                        if (locationJsonObject != null) {

                                            if (locationJsonObject.has(LocationEntityFields.GPS_LATITUDE)
                                                    && locationJsonObject.has(LocationEntityFields.GPS_LONGITUDE)
                                            ) {
                                                Double lat = Double.valueOf(locationJsonObject
                                                        .getString(LocationEntityFields.GPS_LATITUDE));
                                                Double lng = Double.valueOf(locationJsonObject
                                                        .getString(LocationEntityFields.GPS_LONGITUDE));
                                                currentUser.employer.setLatLng(new LatLng(lat, lng));
                                            }
                                            if (locationJsonObject.has(LocationEntityFields.EMPLOYER_ID)) {
                                                currentUser.employer.setEmployerID(
                                                        locationJsonObject.getInt(LocationEntityFields.EMPLOYER_ID));
                                            }
                                            if (locationJsonObject.has(LocationEntityFields.LOCATION_NAME)) {
                                                currentUser.employer.setLocationName(
                                                        locationJsonObject.getString(LocationEntityFields.LOCATION_NAME));
                                            }
                                        }

                                    }

                                }

                                currentUser.EmployeeID = json.getInt("id");
                            }
                            if (!mEmail.contains("@")) {
                                mEmail = mEmail.replace("-", "");
                            }
                            // A new instance is needed because an AsyncTask can be executed only
                            // once.
                            new UserLoginTask().execute("");

                        } else {

                            // Phase two: the progress view is hidden before the token is read, so
                            // the form comes back on every path below.
                            showProgress(false);

                            // Only the first active token is used. For employee users, that
                            // token's employerId replaces the employer id taken from the
                            // locations.
                            JSONArray authTokenArray = response.getJSONArray("activeAuthTokens");
                            JSONObject jsonObject = authTokenArray.getJSONObject(0);
                            currentUser.AuthToken = jsonObject.getString("authToken");
                            if (currentUser.UserType.equalsIgnoreCase("employee")) {
                                currentUser.employer.setEmployerID(jsonObject.getInt("employerId"));
                            }

                            // Saves before navigating, so the next activity can read the stored
                            // login.
                            saveToEditor();
                            if (getActivity() != null) {
                                Helper.setFirstTimeUser(getActivity(), false);
                            }

                            // This local variable hides the field but refers to the same
                            // singleton, so the assignment below changes nothing.
                            final User currentUser = User.getInstance();
                            currentUser.UserType = currentUser.UserType;
                            // Without isDelete, the next screen depends on permissions. Payroll
                            // permission or manager status opens EmployeeListActivity. Otherwise
                            // the specific package shows a notice dialog and stays on this screen,
                            // and any other package opens EmployeeMainActivity. With isDelete,
                            // only LoginSuccess is called.
                            if(!isDelete) {
                                boolean isEtePayrollRolePresent = new CommanLibrary().userHasPayrollPermission();
                                boolean isUserManager = new CommanLibrary().isUserisManager();

                                if (isEtePayrollRolePresent || isUserManager) {
                                    Intent employeeMainActivity = new Intent(getActivity().getApplicationContext(),
                                            EmployeeListActivity.class);

                                    Helper.registerNotificationToken(getContext());
                                    employeeMainActivity.putExtra("employee_name", userName);
                                    startActivity(employeeMainActivity);
                                    mCallbacks.LoginSuccess();
                                } else if (getContext().getPackageName().equalsIgnoreCase("com.pelmelix")) {
                                    // The dialog gets a transparent window background. Its OK
                                    // button clears both fields and resets loginVerify, so the
                                    // next submit starts again at phase one.
                                    Dialog dialog = new Dialog(getActivity());
                                    dialog.setContentView(R.layout.employee_login_dialog);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    TextView ok = dialog.findViewById(R.id.ok1);
                                    ok.setOnClickListener(view -> {
                                        dialog.dismiss();
                                        mEmailView.getText().clear();
                                        mPasswordView.getText().clear();
                                        loginVerify = false;
                                    });

                                    dialog.show();
                                } else {
                                    Intent employeeActivityIntent = new Intent(
                                            getActivity().getApplicationContext(),
                                            EmployeeMainActivity.class);

                                    Helper.registerNotificationToken(getContext());
                                    employeeActivityIntent.putExtra("employee_name", userName);
                                    startActivity(employeeActivityIntent);
                                    mCallbacks.LoginSuccess();
                                }

                            }
                            else{

                                mCallbacks.LoginSuccess();
                            }
                        }
                    } else {
                        // errorCode is read as a required int, so a failure response without it
                        // throws a JSONException, which is caught below. 401, 504, 403 and 502
                        // each get their own alert; any other code is logged with the server's
                        // message and shown a generic alert.
                        showProgress(false);
                        errorCode = response.getInt("errorCode");

                        if (errorCode == 401) {
                            showAlert("Error Signing in. "
                                    + "Email and/or password is incorrect. "
                                    + "Please check the information and try again");
                            Helper.logInfo("Error Signing in. "
                                    + "Email and/or password is incorrect. "
                                    + "Please check the information and try again");
                        } else if (errorCode == 504) {
                            AlertDlgBuilder uiAlertBuilder = new AlertDlgBuilder();
                            uiAlertBuilder.ShowAlert(getActivity(), "The request timed out. " +
                                    "This might be due to a weak internet connection. " +
                                    "Please try again later or if this continues to happen please " +
                                    "contact support@service.example");
                        }  else if (errorCode == 403) {
                            AlertDlgBuilder uiAlertBuilder = new AlertDlgBuilder();
                            uiAlertBuilder.ShowAlert(getActivity(), "You are blocked from using prisaNix. "
                                    + "Please contact support@service.example to restore your access");
                        } else if (errorCode == 502) {
                            AlertDlgBuilder uiAlertBuilder = new AlertDlgBuilder();
                            uiAlertBuilder.ShowAlert(getActivity(), "prisaNix is temporary unavailable. "
                                    + "Please try later. If this continues to happen please contact support@service.example");
                        } else {
                            LogMetricsService.LogException("Class: " + "Login_Fragement," + "\n" +
                                    "Message back from server: " + response.getString("message"));

                            showAlert("Error Signing in. "
                                    + "Please try again later. " +
                                            "If this continues to happen please send email to support@service.example");
                            Helper.logInfo("Error Signing in. "
                                    + "Please try again later. " +
                                            "If this continues to happen please send email to support@service.example");
                        }
                    }

                } catch (JSONException e) {
                    showProgress(false);
                    LogMetricsService.LogException("Class: " + e.getClass() + "\n" +
                            e.getMessage() + "\n" +
                            Arrays.toString(e.getStackTrace()));
                    e.printStackTrace();
                }

            } else {
                // An empty result means doInBackground got no response or failed to build its
                // request.
                showProgress(false);

                try {
                    // A fresh task still has errorCode 0 and an empty errorMessage here, so this
                    // branch logs and shows the generic connection alert.
                    if (errorCode == 99 || TextUtils.isEmpty(errorMessage)) {

                        LogMetricsService.LogException(errorMessage);

                        AlertDlgBuilder uiAlertBuilder = new AlertDlgBuilder();
                        uiAlertBuilder.ShowAlert(getActivity(), "prisaNix is unable to connect to the server at this time. Please try again later");
                    } else {
                        AlertDlgBuilder uiAlertBuilder = new AlertDlgBuilder();
                        uiAlertBuilder.ShowAlert(getActivity(), errorMessage);
                    }
                } catch (Exception e) {
                    LogMetricsService.LogException("Class: " + e.getClass() + "\n" +
                            e.getMessage() + "\n" +
                            Arrays.toString(e.getStackTrace()));
                    e.printStackTrace();
                }
            }
        }

        /**
         * If the task is cancelled, the form is restored so the user can try again.
         */
        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * Implemented by the host activity. LoginSuccess is called when sign-in finishes in either
     * mode, and SwitchToSignUpScreen is called from the sign-up link.
     */
    public interface Callbacks {
        public void LoginSuccess();
        public void SwitchToSignUpScreen();
    }
}
