/*
 * Static helpers for an Android app, covering several areas. They parse and format dates between
 * fixed patterns and time zones, and keep a first-run flag in the "prisanix-Pref" preferences
 * file. They log messages tagged with the caller's class and line, and show toasts, snackbars and
 * dialogs. They read device and package details, hash passwords with salted PBKDF2, and register a
 * Firebase push token with a backend. Every date method builds its own SimpleDateFormat per call,
 * so no formatter instance is shared between threads. Outside state comes from the preferences
 * file and from the User singleton that registerNotificationToken reads. Strings from
 * hashPassword(String) are the input that passwordMatches splits and checks.
 */
package com.prisanix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.prisanix.common.Employee;
import com.prisanix.common.PrisaNixApp;
import com.prisanix.common.JSONWebService;
import com.prisanix.common.LogMetricsService;
import com.prisanix.common.R;
import com.prisanix.common.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("PointlessBooleanExpression")
public class Helper {

    public final static String INFO_LOG_FILENAME = "info.log";
    /**
     * Tag for the warning and debug lines in registerNotificationToken; logInfo does not use it
     * and builds its own tag from the call stack.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TAG = ">>> PrisaNix <<<";

    /**
     * Default pattern for getStringToDate(String), and the fallback when the pattern argument is
     * null or empty in getCurrentDateString(String, int) and getAdjustedDate(Date, int, String).
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats the current moment in the device's zone with Locale.US. A null or empty pattern
     * falls back to a 12-hour pattern, not DATE_FORMAT, so 3:05 PM prints as "03:05:00 PM".
     */
    public static String getCurrentDateString(String dateFormat) {
        Date date = new Date();
        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormat = "MM/dd/yyyy hh:mm:ss a";
        }
        String strDateFormat = dateFormat;
        SimpleDateFormat dateF2 = new SimpleDateFormat(strDateFormat, Locale.US);
        return dateF2.format(date);
    }

    /**
     * The Z pattern letter writes a numeric RFC 822 offset such as "+0000" or "-0500", never a
     * literal "Z" or "+05:00".
     */
    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        Date dateObj = new Date();
        return format.format(dateObj);
    }

    /**
     * Moves today by increase_day calendar days, going back for negative values, and keeps the
     * time of day. This formatter uses the device's default locale rather than Locale.US, so month
     * names and AM/PM text follow device settings.
     */
    public static String getCurrentDateString(String dateFormat, int increase_day) {
        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormat = DATE_FORMAT;
        }
        Calendar cal = Calendar.getInstance();
        // Skipping the add for zero is only a shortcut, since adding zero days leaves the Calendar
        // unchanged.
        if (increase_day != 0)
            cal.add(Calendar.DATE, increase_day); //minus number would decrement the days
        return new SimpleDateFormat(dateFormat).format(cal.getTime());
    }

    /**
     * A string that fails DATE_FORMAT yields the current moment instead of null. The failure only
     * reaches the stack trace and logInfo, so callers get a valid Date either way.
     */
    public static Date getStringToDate(String strDateValue) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date date = new Date();
        try {
            date = format.parse(strDateValue);
        } catch (ParseException e) {
            e.printStackTrace();
            logInfo("getStringToDate(...) error message: " + e.getMessage());
        }
        return date;
    }

    /**
     * Same as the overload above with a caller-chosen pattern; unparseable input again returns the
     * current moment.
     */
    public static Date getStringToDate(String strDateValue, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        Date date = new Date();
        try {
            date = format.parse(strDateValue);
        } catch (ParseException e) {
            e.printStackTrace();
            logInfo("getStringToDate(...) error message: " + e.getMessage());
        }
        return date;
    }

    /**
     * Calendar rolls across month and year ends, so adding 1 day to the 31st of a 31-day month
     * gives the 1st of the next month; a negative count moves backward.
     */
    public static Date getAdjustedDate(Date date, int increase_day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, increase_day);
        return calendar.getTime();
    }

    /**
     * The Calendar round trip returns the same instant as getAdjustedDate. As in
     * getCurrentDateString(String, int), the formatter uses the device's default locale.
     */
    public static String getAdjustedDate(Date date, int increase_day, String dateFormat) {
        String requestedFormat = dateFormat;
        if (requestedFormat == null || requestedFormat.isEmpty()) {
            requestedFormat = DATE_FORMAT;
        }
        Date dt = getAdjustedDate(date, increase_day);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return new SimpleDateFormat(requestedFormat).format(cal.getTime());
    }

    /**
     * Returns Date.toString(), a fixed "EEE MMM dd HH:mm:ss zzz yyyy" form in the default zone,
     * not text in dateFormat. Input that fails to parse prints the current time.
     */
    public static String getFormattedDateString(String strDateValue, String dateFormat) {
        Date date = getStringToDate(strDateValue, dateFormat);
        return date.toString();
    }

    /**
     * A null zone leaves that side on the device default zone. For example, "10:00" read in UTC
     * and written with a UTC-5 output zone becomes "05:00". Null input or a parse failure returns
     * "".
     */
    public static String getFormattedDateTimeString(String strDateTimeValue, String dateTimeFormat, TimeZone inputTZ,
                                                    String outputDateTimeFormat, TimeZone outputTZ) {
        SimpleDateFormat inputDateFormatObject = new SimpleDateFormat(dateTimeFormat, Locale.US);
        SimpleDateFormat outputDateFormatObject = new SimpleDateFormat(outputDateTimeFormat, Locale.US);
        if (inputTZ != null) {
            inputDateFormatObject.setTimeZone(inputTZ);
        }
        if (outputTZ != null) {
            outputDateFormatObject.setTimeZone(outputTZ);
        }
        String formattedDateTime = "";
        if (strDateTimeValue != null) {
            try {
                Date date = inputDateFormatObject.parse(strDateTimeValue);
                formattedDateTime = outputDateFormatObject.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedDateTime;
    }

    /**
     * Gives a local "hh:mm a" time. strDateValue must be non-null because contains dereferences
     * it. Parse failures are reported to LogMetricsService and return "".
     */
    public static String convertISO8601toRegular(String strDateValue) {
        // The Z pattern letter cannot parse a literal "Z", so it becomes "+0000". "...T14:30:00Z"
        // then parses as 14:30 UTC and prints "09:30 AM" on a UTC-5 device.
        if (strDateValue.contains("Z")) {
            strDateValue = strDateValue.replaceAll("Z", "+0000");
        }
        SimpleDateFormat dateFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        String formattedDate = "";
        try {
            Date date = dateFormatISO8601.parse(strDateValue);
            dateFormat.setTimeZone(TimeZone.getDefault());
            formattedDate = dateFormat.format(date.getTime());
        } catch (ParseException parseException) {
            LogMetricsService.LogException("Class: " + parseException.getClass().toString()
                    + "\n" + parseException.getMessage() + "\n"
                    + Arrays.toString(parseException.getStackTrace()));
            parseException.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Date-only local output can differ from the UTC date near midnight: "...T02:00:00Z" on a
     * UTC-5 device prints the previous day.
     */
    public static String convertISO8601toStringDate(String strDateValue) {
        strDateValue = strDateValue.replaceAll("Z", "+0000");
        SimpleDateFormat dateFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String formattedDate = "";
        try {
            dateFormatISO8601.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateFormatISO8601.parse(strDateValue);
            dateFormat.setTimeZone(TimeZone.getDefault());
            formattedDate = dateFormat.format(date.getTime());
        } catch (ParseException parseException) {
            LogMetricsService.LogException("Class: " + parseException.getClass().toString()
                    + "\n" + parseException.getMessage() + "\n"
                    + Arrays.toString(parseException.getStackTrace()));
            parseException.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Missing "isFirst" reads as true, so an install that never called setFirstTimeUser counts as
     * first time. A null context returns false without touching preferences.
     */
    public static boolean isFirstTimeUser(Context context) {
        boolean val = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "prisanix-Pref", Context.MODE_PRIVATE);
            val = prefs.getBoolean("isFirst", true);
        }
        return val;
    }

    /**
     * context must be non-null. commit writes to disk synchronously on the calling thread, and its
     * boolean result is ignored here.
     */
    public static void setFirstTimeUser(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "prisanix-Pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirst", val);
        editor.commit();
    }

    /**
     * Blank input returns "" before replaceAll, which would otherwise throw on null. Output is
     * "MM/dd/yyyy hh:mm:ss a" in the device zone.
     */
    public static String convertISO8601toRegularDateTime(String strDateValue) {
        if (isNullEmptyOrWhiteSpace(strDateValue)) {
            return "";
        }
        strDateValue = strDateValue.replaceAll("Z", "+0000");
        SimpleDateFormat dateFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        String formattedDate = "";
        try {
            Date date = dateFormatISO8601.parse(strDateValue);
            dateFormat.setTimeZone(TimeZone.getDefault());
            formattedDate = dateFormat.format(date.getTime());
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Accepts extended or basic UTC text. Stripping "-" and ":" turns "yyyy-MM-ddTHH:mm:ssZ" into
     * the basic "yyyyMMddTHHmmssZ" that the pattern below reads. The pattern needs a literal
     * trailing Z, so text ending in a numeric offset does not parse and returns "".
     */
    @SuppressWarnings("SimpleDateFormatWithoutLocale")
    public static String convertUtcIso8601BasicToRegularDateTime(String s) {
        if (isNullEmptyOrWhiteSpace(s)) {
            return "";
        }
        s = s.replace("-", "");
        s = s.replace(":", "");
        DateFormat dateFormatISO8601 = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        dateFormatISO8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = dateFormatISO8601.parse(s);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
        // A parse failure leaves date null, which maps to "" instead of a formatted time.
        if (date == null)
            return "";

        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String formattedDate = dateFormat.format(date);
        if (formattedDate != null)
            return formattedDate;
        else
            return "";
    }

    /**
     * Passes a null context, which writeToLogFile receives unchanged.
     */
    public static void logInfo(String strLogMessage) {
        logInfo(null, strLogMessage);
    }

    /**
     * The tag is "class: line" taken from frame index 3 of getStackTrace. Which caller that names
     * depends on the platform's stack layout and on how many helper layers sit above it, so adding
     * a wrapper shifts the frame.
     */
    public static void logInfo(Context context, String strLogMessage) {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        String strTag = traceElements[3].getClassName() + ": " + traceElements[3].getLineNumber();
        // A null or empty message is replaced by a placeholder, so the call site still leaves a
        // log line.
        if (!TextUtils.isEmpty(strLogMessage)) {
            Log.i(strTag, strLogMessage);
            writeToLogFile(context, strTag, strLogMessage);
        } else {
            Log.i(strTag, "logInfo needs a message");
            writeToLogFile(context, strTag, "logInfo needs a message");
        }
    }

    // Writing to the log file is disabled.
    private static void writeToLogFile(Context context, String tag, String info) {
    }



    /**
     * Null-safe text for logs; Time is Location.getTime(), milliseconds since the epoch.
     */
    public static String getLocationString(Location location) {
        if (location == null) {
            return "Lat: null Lon: null Acc: null Time: null";
        }
        else {
            return "Lat: " + location.getLatitude() + " Lon: " + location.getLongitude() +
                " Acc: " + location.getAccuracy() + " Time: " + location.getTime();
        }
    }

    /**
     * LENGTH_LONG toast; context must be non-null.
     */
    public static void showToast(Context context, String strMessage) {
        Toast.makeText(context, strMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Snackbar.make walks up from viewGroup to find a suitable parent to attach the bar to.
     */
    public static void showSnackbar(ViewGroup viewGroup, String strMessage) {
        Snackbar.make(viewGroup, strMessage, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A null listener on OK just dismisses the dialog. Showing a dialog window needs an Activity
     * context.
     */
    public static void showCustomAlertDialog(Context context, String strMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("prisaNix Alert");
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton("OK", null);
        alertDialog.show();
    }

    /**
     * Reads frame index 2, one frame shallower than logInfo's index 3, because there is no extra
     * overload between the caller and this method.
     */
    public static String getLineNumber() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        return traceElements[2].getClassName() + ": " + traceElements[2].getLineNumber();
    }

    /**
     * Checks the GPS provider alone, so a device with only network location on still returns
     * false.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * setCancelable(false) stops back or outside taps from closing the dialog, so the user must
     * pick one of the two buttons.
     */
    public static void showGPSDisabledAlert(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("GPS is disabled");
        alertDialog.setMessage("Would you like to enable it?").setCancelable(false).setPositiveButton("Enable GPS",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No FLAG_ACTIVITY_NEW_TASK is added, unlike goToAppDetailsSettings, so
                        // context must be an Activity for startActivity to succeed.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Returns "" when the package lookup fails; versionName itself can also be null if the
     * manifest sets none.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch ( PackageManager.NameNotFoundException nameNotFoundException ) {
            // Consume the exception
        }
        return version;
    }

    /**
     * Returns 0 when the package lookup fails, a value no installed build reports.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch ( PackageManager.NameNotFoundException nameNotFoundException ) {
            // Consume the exception
        }
        return versionCode;
    }

    /**
     * trim strips every character up to ' ', so null, "" and "  \t" all return true.
     */
    public static boolean isNullEmptyOrWhiteSpace(String strValue) {
        return (strValue == null || strValue.trim().length() == 0);
    }

    /**
     * Returns "salt:hash" in Base64: a PBKDF2 hash of the password with a new random salt, so
     * that the password itself is never stored.
     */
    public static String hashPassword(String password) {
        // A fresh 16-byte random salt makes two hashes of the same password differ, so stored
        // values cannot be compared with each other directly.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // NO_WRAP keeps the Base64 free of line breaks, and the Base64 alphabet has no ':'. As a
        // result, passwordMatches' split yields exactly salt and hash.
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + hashPassword(password, salt);
    }

    /**
     * True when the password gives the hash that hashPassword returned; false for no hash.
     */
    public static boolean passwordMatches(String password, String stored) {
        // A null stored value becomes an empty array, and a value with extra colons splits into
        // more than two parts; both return false.
        String[] parts = stored == null ? new String[0] : stored.split(":");
        // Re-derives the hash with the stored salt and compares text. A salt part that is not
        // valid Base64 makes Base64.decode throw IllegalArgumentException instead of returning
        // false.
        return parts.length == 2 && parts[1].equals(hashPassword(password, Base64.decode(parts[0], Base64.NO_WRAP)));
    }

    /**
     * PBKDF2-HMAC-SHA1 with 10000 iterations and a 256-bit key gives 32 bytes, which is 44 Base64
     * characters. Changing the algorithm, iteration count or key length stops every previously
     * stored hash from matching.
     */
    private static String hashPassword(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The checked GeneralSecurityException is rethrown unchecked, so the public callers
            // declare nothing.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any value below 10 gets a leading "0", so 7 gives "07" and 12 gives "12"; negatives also get
     * the prefix, so -3 gives "0-3".
     */
    public static String makeTwoDigitString(int value) {
        String output = "";
        output = String.valueOf(value);
        if (value < 10)
            output = "0" + value;
        return output;
    }

    /**
     * No active network returns false, and a connection still being set up already counts as
     * online.
     */
    public static boolean isOnline(final Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, start
     * the settings screen.
     */
    public static void goToAppDetailsSettings(Context context){ //go to settings permissions page
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Names follow the map's iteration order. An entry whose Employee is null throws inside the
     * loop, is caught and skipped, so the list can be shorter than the map. A null or empty map
     * returns an empty list after logging.
     */
    public static List<String> getEmployeeNames(final Map<String, Employee> employeeMap) {
        List<String> employeeNames = new ArrayList<>();
        if (employeeMap != null && employeeMap.size() > 0) {
            for (Map.Entry<String, Employee> entry : employeeMap.entrySet()) {
                try {
                    employeeNames.add(entry.getValue().name);
                } catch (Exception ex){
                    //if can't get name
                    ex.printStackTrace();
                }
            }
        } else { // Null or empty collection
            logInfo("Employee collection passed to this method is null or empty");
        }
        return employeeNames;
    }

    /**
     * Small method to convert an InputStream to a String
     */
    private static String convertInputStreamToString(InputStream istream) throws IOException {
        String str;
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
        String outgoingString = "";
        // readLine strips line terminators and nothing adds them back, so "a\nb" becomes "ab".
        while ((str = reader.readLine()) != null) {
            outgoingString += str;
        }
        // Closes the caller's stream after a full read; callers must not read it afterwards.
        istream.close();
        return outgoingString;
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getPrisaNixSharedPrefs(Context context){
        // The same "prisanix-Pref" file is opened by name in several methods here. Renaming it in
        // one place splits the stored values.
        return context.getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
    }

    /**
     * The case-sensitive prefix check avoids repeating the maker: manufacturer "Maker" with model
     * "Maker 5" gives "Maker 5", while model "5" gives "Maker 5".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static void registerNotificationToken(Context context) {
        // Initializes Firebase only when no app is registered yet, so repeat calls are harmless; a
        // null context skips this step.
        if(context != null && FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        final User theUser = User.getInstance();
        // Users without an AuthToken register nothing, and the method returns with no callback.
        if (theUser.AuthToken != null && theUser.AuthToken.length() > 0) {
            // The token arrives asynchronously. A listener added without an executor runs on the
            // main thread, which is why the network request below gets its own thread.
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token fetch is logged and dropped; there is no retry.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        logInfo("Token: " + token);

                        // Uses the application context because the caller's context may be gone by
                        // the time the callback runs.
                        Context ctx = PrisaNixApp.getAppContext();
                        SharedPreferences prefs = ctx.getSharedPreferences("prisanix-Pref"
                                , Context.MODE_PRIVATE);

                        // The stored token is only printed; this method neither compares it with
                        // the new token nor saves the new one.
                        String registationId = prefs.getString("FCMInstanceIDToken", "");
                        Log.d(TAG, registationId);

                        if (!TextUtils.isEmpty(token)) {
                            User theUser = User.getInstance();
                            // theUser.employer must be non-null here, and UserType must be
                            // non-null for the comparison below.
                            int employerID = theUser.employer.getEmployerID();
                            int employeeID = theUser.EmployeeID;
                            final String requestBody;
                            // Employer accounts send employeeId "-1". Every value, numbers and
                            // "true" included, is sent as a JSON string.
                            if (theUser.UserType.equalsIgnoreCase("employer")) {
                                requestBody = "{"  +
                                        "\"deviceId\":\"" + getDeviceName() + "\", " +
                                        "\"deviceToken\":\"" + token + "\", " +
                                        "\"employeeId\":\"-1" + "\", " +
                                        "\"employerId\":\"" + employerID + "\", " +
                                        "\"enabled\":\"true\", " +
                                        "\"platformId\":\"GCM\"" +
                                        "}";
                            } else {
                                requestBody = "{" +
                                        "\"deviceId\":\"" + getDeviceName() + "\", " +
                                        "\"deviceToken\":\"" + token + "\", " +
                                        "\"employeeId\":\"" + employeeID + "\", " +
                                        "\"employerId\":\"" + employerID + "\", " +
                                        "\"enabled\":\"true\", " +
                                        "\"platformId\":\"GCM\"" +
                                        "}";
                            }

                            logInfo("requestBody: " + requestBody);

                            // accumulate on a new object sets each header once. A JSONException is
                            // only printed, so the request can go out with fewer headers.
                            final JSONObject headerProps = new JSONObject();
                            try {
                                headerProps.accumulate("Accept", "application/json");
                                headerProps.accumulate("Content-type", "application/json");
                                headerProps.accumulate("x-prisanix-authToken", theUser.AuthToken);
                                headerProps.accumulate("x-prisanix-employerId", Integer.toString(theUser.employer.getEmployerID()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The POST runs on a separate thread to keep network I/O off the main
                            // thread. The response is only logged, and failures never reach the
                            // caller.
                            Thread dataThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Object responseData = JSONWebService
                                            .requestWebService("https://timeclock.example/api/v1/push",
                                                    headerProps, "POST", requestBody);
                                    if (responseData != null) {
                                        logInfo("responseData: " + responseData.toString());
                                    }
                                }
                            });
                            // The thread is not joined, so registration can still be in flight
                            // after the callback returns.
                            dataThread.start();
                        }
                    }
                });
        }
    }

    /**
     * deleteInstanceId blocks on network I/O, so call this off the main thread. An IOException is
     * printed and swallowed, leaving the caller unaware of failure.
     */
    public static void deleteNotificationToken() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        }
        catch(IOException ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * The soft keyboard is hidden for view's window, so view must be attached to a window.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Any result other than SUCCESS returns false. A user-resolvable error first shows Google's
     * resolution dialog, using the request code for the result, and the cast requires context to
     * be an Activity.
     */
    private boolean isGooglePlayServicesAvailable(Context context, int PLAY_SERVICES_RESOLUTION_REQUEST) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog((Activity)context, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}
