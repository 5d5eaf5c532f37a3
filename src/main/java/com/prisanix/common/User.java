/*
 * Process-wide holder for the signed-in user's session: identity, tokens, clock and break state,
 * permissions and subscription details, all stored as public mutable fields. getInstance creates
 * the single instance on first use and links it to the Employer singleton. releaseInstance drops
 * both singletons, so the next getInstance starts empty, and it deletes the Firebase instance ID
 * on a background thread.
 */
package com.prisanix.common;

import com.prisanix.util.Helper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class User {
    public String LastClockIn;
    public String LastClockInTime;

    public String LastClockOut;
    public String LastClockOutTime;

    public String LastBreakinTime;

    public String[] userAuthorities;
    public int EmployeeID;
    public String Token;

    public ArrayList<Employee> mEmployeeList;

    public Employer employer;

    public String empName;
    /**
     * Starts as an empty string, not null, so it can be read before any value is assigned.
     */
    public String eMailAddress = "";
    public String AuthToken;
    public String appMode = "business";
    public String UsernameGenerate;
    public String PasswordGenerate;
    public String UserType;
    public String UserPin;
    public String SubscriptionID;

    public boolean isBlocked = false;

    public int currentClockMode;

    public boolean isClockedIn;
    public boolean isBreakIn;

    public boolean TimeEntryEditingAllowed;
    public boolean SeeCoworkersScheduleAllowed;
    public boolean AllowRecordingOfUNPaidBreaks;
    public boolean TimeSheetZeroScreenShown = false;
    /**
     * Subscription expiry in milliseconds; 0 until a value is set.
     */
    public long SubscriptionExpireMilliSeconds = 0;
    public String PackageName;
    public String ClockInReminder;
    public String ClockOutReminder;
    public boolean RequireLocationForClockInOut = false;

    public String realUserId;

    public List<String> subscription_enabledFeatures;
    public String subscriptionProvider;

    /**
     * The shared instance; null until the first getInstance call and again after releaseInstance.
     */
    private static User instance;
    public boolean IsNetworkAvailable = true;

    public static User getInstance() {
        if (instance == null) {
            // The Employer singleton is attached only when a new User is created, so the two are
            // released together in releaseInstance.
            instance = new User();
            instance.employer = Employer.getInstance();
        }

        return instance;
    }

    /**
     * Returns true on every call.
     */
    public static boolean isProduction() {
        return true;
    }

    public static void releaseInstance() {
        instance = null;
        Employer.releaseInstance();

        // deleteInstanceId is a blocking network call, so it runs on its own thread. An
        // IOException is only printed, and the local singletons are already cleared at that point.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Helper.logInfo("Calling deleteInstanceId()");
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        t.start();
    }
}
