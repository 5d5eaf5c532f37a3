/*
 * Shows the signed-in user's name and e-mail address, read once from the User singleton when the
 * screen is created; later changes appear only when it is opened again.
 */
package com.prisanix.common;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The signed-in employee's own details: name and e-mail address.
 */
public class EmployeePersonalInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_personal_info);
        User user = User.getInstance();
        ((TextView) findViewById(R.id.personal_name)).setText(user.empName);
        ((TextView) findViewById(R.id.personal_email)).setText(user.eMailAddress);
    }
}
