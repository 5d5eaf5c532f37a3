package com.prisanix.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The employer's employee screen: hosts ActiveFragment, the list of active employees.
 */
public class EmployeesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ActiveFragment()).commit();
        }
    }
}
