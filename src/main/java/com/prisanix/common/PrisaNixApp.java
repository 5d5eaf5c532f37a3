package com.prisanix.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prisanix.util.Helper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The application: keeps the application context for code that has none of its own, and restores
 * the session that sign-in saved in "prisanix-Pref" when the process starts.
 */
public class PrisaNixApp extends Application {
    private static Context appContext;
    // Started BaseActivity screens; 0 means the app is in the background.
    int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        restoreSession(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Fills the User and Employer singletons from the saved session, unless a session is already
     * held in memory.
     */
    static void restoreSession(Context context) {
        User user = User.getInstance();
        SharedPreferences prefs = Helper.getPrisaNixSharedPrefs(context);
        if (user.employer.getEmployerID() == 0 && prefs.getInt("EmployerId", 0) != 0) {
            user.employer.setEmployerID(prefs.getInt("EmployerId", 0));
            user.EmployeeID = prefs.getInt("EmployeeId", 0);
            user.AuthToken = prefs.getString("AuthToken", "");
            user.eMailAddress = prefs.getString("EmailAddress", "");
            user.UserType = prefs.getString("UserType", null);
            user.empName = "";
            String userAuthorities = prefs.getString("userAuthorities", "");
            user.userAuthorities = userAuthorities.isEmpty() ? null : userAuthorities.split(",");
        }
    }

    private static File getLogFile(Context context) {
        return new File(context.getFilesDir(), Helper.INFO_LOG_FILENAME);
    }

    /**
     * Hands the info log to an e-mail app, addressed to support.
     */
    public static void sendLog(Context context) {
        String log = "";
        try {
            File file = getLogFile(context);
            if (file.exists()) log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@service.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, Helper.INFO_LOG_FILENAME);
        intent.putExtra(Intent.EXTRA_TEXT, log);
        context.startActivity(Intent.createChooser(intent, "Send log"));
    }

    public static void clearLog(Context context) {
        getLogFile(context).delete();
    }
}
