/*
 * Checks the sign-up form and posts the new employer as JSON through PrisaNixAsyncTask. On a reply
 * whose message is "Success", it fills the User singleton and the "prisanix-Pref" preferences with
 * the new session, then calls the host's UserRegistered. The e-mail field is prefilled from the
 * User singleton.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up, step 2: creates the employer account with its business name, e-mail and password,
 * signs the new employer in and hands over to the host's UserRegistered().
 */
public class RegisterStep2_Fragment extends Fragment {

    public interface Callbacks {
        void UserRegistered();
    }

    private Callbacks mCallbacks;
    private EditText mBusinessName, mEmail, mPassword;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking at attach time makes a host without the interface fail as soon as the fragment
        // is added, not after a network round trip.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement RegisterStep2_Fragment.Callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_step2, container, false);
        mBusinessName = view.findViewById(R.id.business_name);
        mEmail = view.findViewById(R.id.email);
        mPassword = view.findViewById(R.id.password);
        mEmail.setText(User.getInstance().eMailAddress);
        view.findViewById(R.id.create_account_button).setOnClickListener(v -> attemptCreateAccount());
        return view;
    }

    private void attemptCreateAccount() {
        String businessName = mBusinessName.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // Checks run in field order and stop at the first failure, so only one error shows at a
        // time. The password is not trimmed and needs at least 4 characters: "abc" fails, "abcd"
        // passes.
        if (TextUtils.isEmpty(businessName)) {
            mBusinessName.setError(getString(R.string.error_field_required));
            return;
        }
        if (!Const.isValidEmail(email)) {
            mEmail.setError(getString(R.string.error_invalid_email));
            return;
        }
        if (password.length() < 4) {
            mPassword.setError(getString(R.string.error_invalid_password));
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("employerName", businessName);
            body.put("emailAddress", email);
            body.put("password", password);
            body.put("source", "Android");
            // The listener passes the raw reply text to accountCreated, together with the e-mail
            // captured when the form was sent.
            PrisaNixAsyncTask task = new PrisaNixAsyncTask(getActivity());
            task.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                @Override
                public void onPostExecute(String result) throws JSONException {
                    super.onPostExecute(result);
                    accountCreated(email, result);
                }
            });
            task.execute("https://service.example/api/v1/account/employer", Constance.signUpHeader().toString(), "POST", body.toString());
        } catch (JSONException e) {
            LogMetricsService.LogException("FILE: RegisterStep2_Fragment " + e.getMessage());
        }
    }

    private void accountCreated(String email, String result) throws JSONException {
        // The fragment may be detached when the reply arrives; with no activity there is no
        // context for the alert or preferences, so the reply is dropped.
        if (getActivity() == null) return;
        // An empty reply becomes an empty object whose message is "", which fails the success
        // test, so the default text is shown.
        JSONObject reply = result.isEmpty() ? new JSONObject() : new JSONObject(result);
        if (!"Success".equalsIgnoreCase(reply.optString("message"))) {
            new AlertDlgBuilder().ShowAlert(getActivity(), reply.optString("message", "The account could not be created. Please try again later."));
            return;
        }
        User user = User.getInstance();
        // getJSONObject and getInt throw JSONException if "employer" or its "id" is missing, and
        // that propagates out of onPostExecute.
        int employerId = reply.getJSONObject("employer").getInt("id");
        user.employer.setEmployerID(employerId);
        user.EmployeeID = employerId;
        user.AuthToken = reply.getString("authToken");
        user.eMailAddress = email;
        user.UserType = "employer";
        // Writes the keys PrisaNixApp.restoreSession reads. userAuthorities is not written, so it
        // restores as null. commit writes synchronously, so the session is saved before
        // UserRegistered runs.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE).edit();
        editor.putInt("EmployerId", employerId);
        editor.putInt("EmployeeId", employerId);
        editor.putString("AuthToken", user.AuthToken);
        editor.putString("EmailAddress", email);
        editor.putString("UserType", user.UserType);
        editor.commit();
        mCallbacks.UserRegistered();
    }
}
