package com.prisanix.common;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's signed-in screens: tells each screen when the app comes to the foreground.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        PrisaNixApp app = (PrisaNixApp) getApplication();
        if (app.startedActivities++ == 0) {
            onApplicationEnterForeground(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((PrisaNixApp) getApplication()).startedActivities--;
    }

    /**
     * Called when this screen is the first of the app to start after the app was in the
     * background, or at launch.
     */
    public void onApplicationEnterForeground(Activity activity) {
    }

    /**
     * Sets the session up again from what is saved, after the user was released.
     */
    protected void initialize() {
        PrisaNixApp.restoreSession(this);
    }
}
