package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in screen that the logouts and expired sessions open. It hosts Login_Fragment, which routes
 * a successful sign-in on by itself; this activity then closes.
 */
public class LoginActivity extends AppCompatActivity implements Login_Fragment.Callbacks, RegisterStep2_Fragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Login_Fragment()).commit();
        }
    }

    @Override
    public void LoginSuccess() {
        finish();
    }

    @Override
    public void SwitchToSignUpScreen() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new RegisterStep2_Fragment()).commit();
    }

    /** A new employer account goes to its employee list. */
    @Override
    public void UserRegistered() {
        startActivity(new Intent(this, EmployeeListActivity.class));
        finish();
    }
}
