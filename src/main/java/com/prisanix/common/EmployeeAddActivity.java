/*
 * Reads the add-employee form, checks it, and sends the employee to the backend through the
 * Retrofit client with the signed-in user's employer id and auth token. Only a name and a
 * well-formed e-mail address are required; phone and team PIN go as typed, trimmed. On success it
 * raises the employee-list reload flags and closes with RESULT_OK; a backend error shows the
 * backend's message, and a failed call a generic one.
 */
package com.prisanix.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.common.model3.Addempdata;
import com.prisanix.common.retrofit.Apiclient;
import com.prisanix.common.retrofit.Apiinterface;
import com.prisanix.common.util.Const;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds an employee to the employer's account: name, e-mail and phone. Returns RESULT_OK once the
 * backend has added the employee.
 */
public class EmployeeAddActivity extends AppCompatActivity {
    private EditText mName, mEmail, mPhone, mTeamPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_add);
        mName = findViewById(R.id.editText_employee_name);
        mEmail = findViewById(R.id.editText_employee_email);
        mPhone = findViewById(R.id.editText_employee_phone);
        mTeamPin = findViewById(R.id.editText_employee_team_pin);
        findViewById(R.id.button_add_employee).setOnClickListener(v -> addEmployee());
    }

    private void addEmployee() {
        String name = mName.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        // Checks run in order and stop at the first failure, marking only that field; a name of
        // only spaces is empty after the trim.
        if (TextUtils.isEmpty(name)) {
            mName.setError(getString(R.string.error_field_required));
            return;
        }
        if (!Const.isValidEmail(email)) {
            mEmail.setError(getString(R.string.error_invalid_email));
            return;
        }
        EmpBody body = new EmpBody();
        body.setName(name);
        body.setEmailAddress(email);
        // Phone and team PIN are optional and may be sent as empty strings.
        body.setPhone(mPhone.getText().toString().trim());
        body.setTeamPin(mTeamPin.getText().toString().trim());
        User user = User.getInstance();
        Apiinterface api = Apiclient.getApiClient().create(Apiinterface.class);
        api.getemp("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, body)
                .enqueue(new Callback<Addempdata>() {
                    @Override
                    public void onResponse(Call<Addempdata> call, Response<Addempdata> response) {
                        if (response.isSuccessful()) {
                            // Raises the static reload flags of both employee lists before this
                            // screen closes.
                            EmployeeListFragment.isReloadEmployee = true;
                            ActiveFragment.isactiveReloadEmployee = true;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A non-2xx reply is parsed by ErrorUtils into an APIError whose
                            // message is shown, and the screen stays open for corrections.
                            new AlertDlgBuilder().ShowAlert(EmployeeAddActivity.this, ErrorUtils.parseError(response).message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Addempdata> call, Throwable t) {
                        // Reached when no reply arrives, such as on a network error, so only a
                        // generic message is available.
                        new AlertDlgBuilder().ShowAlert(EmployeeAddActivity.this, getString(R.string.dialog_message));
                    }
                });
    }
}
