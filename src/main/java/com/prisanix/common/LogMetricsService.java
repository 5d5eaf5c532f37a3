/*
 * Reports exceptions and metric events to a remote endpoint as form-encoded POSTs run on an
 * AsyncTask. LogException and LogMetricInfo store the detail text and an event key in shared
 * static fields, picking the PERSONAL or BUSINESS key from the flag set by setPersonal, then start
 * a LogMetricsTask. The task copies those fields when constructed, builds the body in
 * doInBackground and passes it to metricRequestWebService, which parses the reply into JSON. The
 * task discards that parsed value. Failures along the way are fed back into LogException, which
 * starts another task.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogMetricsService {
    /**
     * HttpURLConnection treats a timeout of zero as no limit, so connecting and reading may wait
     * indefinitely.
     */
    private static final int CONNECTION_TIMEOUT = 0;
    private static final int DATARETRIEVAL_TIMEOUT = 0;
    /**
     * Read inside each logging call when the key is chosen, so setPersonal affects only tasks
     * started after it.
     */
    private static boolean personalApp = false;
    /**
     * Each task copies these when it is created, so a later call does not change what an earlier
     * task sends.
     */
    private static String mDetailEvent;
    private static String mKeyEvent;

    public static void LogException(String details) {
        mDetailEvent = details;
        if (personalApp) {
            mKeyEvent = "EXCEPTION.ANDROID.PERSONAL";
        } else {
            mKeyEvent = "EXCEPTION.ANDROID.BUSINESS";

        }
        try {
            // A failure to start the task is itself reported by calling LogException with that
            // exception's class, message and stack trace.
            new LogMetricsService.LogMetricsTask().execute((Void) null);
        } catch (Exception ex) {
            LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
            ex.printStackTrace();
        }
    }

    public static void setPersonal(boolean is) {
        personalApp = is;
    }

    /**
     * Same flow as LogException, differing only in the METRIC key prefix.
     */
    public static void LogMetricInfo(String details) {
        mDetailEvent = details;
        if (personalApp) {
            mKeyEvent = "METRIC.ANDROID.PERSONAL";
        } else {
            mKeyEvent = "METRIC.ANDROID.BUSINESS";

        }
        try {
            new LogMetricsService.LogMetricsTask().execute((Void) null);
        } catch (Exception ex) {
            LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
            ex.printStackTrace();
        }
    }

    public static class LogMetricsTask extends AsyncTask<Void, Void, Boolean> {
        private final String mKey = mKeyEvent;
        private final String mDetail = mDetailEvent;

        @Override
        protected Boolean doInBackground(Void... args) {
            // The user's email address is read from the User singleton when the task runs, not
            // when the event was logged.
            User mUser = User.getInstance();
            String endpoint = "https://service.example/metric/write";
            String token = "YOUR_DEVELOPER_TOKEN";
            // Example: with no package info this becomes "ANDROID (App version name: Not
            // available, App version code: 0)".
            String appInfo = "ANDROID (" + getVersionInformation() + ")";
            String paramString = "";
            System.out.println("******(())))()()()" + appInfo);
            try {
                // Each value is UTF-8 URL-encoded and joined as key=value pairs with "&"; if
                // encoding throws, paramString stays empty and an empty body is still posted.
                paramString = "developerToken=" + URLEncoder.encode(token, "UTF-8")
                        + "&event=" + URLEncoder.encode(mKey, "UTF-8")
                        + "&details=" + URLEncoder.encode(mDetail, "UTF-8")
                        + "&userName=" + URLEncoder.encode(mUser.eMailAddress, "UTF-8")
                        + "&instance=" + URLEncoder.encode("Mobile", "UTF-8")
                        + "&source=" + URLEncoder.encode(appInfo, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                ex.printStackTrace();

            }
            try {
                metricRequestWebService(endpoint, paramString);
            } catch (Exception ex) {
                LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                ex.printStackTrace();
            }
            // The result is true on every path and onPostExecute ignores it, so callers get no
            // signal of success or failure.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    private static String getResponseText(InputStream inStream) {
        // "\\A" matches only the start of input, so the whole stream is read as one token
        return new java.util.Scanner(inStream).useDelimiter("\\A").next();
    }

    private static Object metricRequestWebService(String serviceUrl, String urlParameters) {
        Object jObject = null;
        HttpURLConnection connection = null;
        try {
            // Create connection
            URL url = new URL(serviceUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The length is counted in bytes; after URL encoding the body is pure ASCII, so it
            // equals the character count.
            connection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Send request
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(urlParameters);
            out.close();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(DATARETRIEVAL_TIMEOUT);
            // getResponseCode completes the exchange and reads the status; getInputStream then
            // throws IOException for an error status.
            connection.getResponseCode();
            // An empty body makes Scanner.next throw NoSuchElementException, which ends in the
            // last catch below.
            InputStream inStream = new BufferedInputStream(connection.getInputStream());
//Checks to see if the top of the stream is a JSON object "{" or an array
            String responseText = getResponseText(inStream);
            // Example: "[1,2]" becomes a JSONArray and "{"errorCode":0}" a JSONObject.
            if (!responseText.substring(0, 1).equals("{")) {
                jObject = new JSONArray(responseText);
            } else {
                try {
                    jObject = new JSONObject(responseText);
                    if (jObject instanceof JSONObject) {
                        // getInt throws if errorCode is missing or not numeric; the inner catch
                        // reports that while jObject keeps the parsed object.
                        int errorcode = ((JSONObject) jObject).getInt("errorCode");
                    }
                } catch (Exception ex) {
                    LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                    ex.printStackTrace();
                }
//json might contain an error code
            }
        } catch (MalformedURLException e1) {
            LogException("Class: " + e1.getClass().toString() + "\n" + e1.getMessage() + "\n" + Arrays.toString(e1.getStackTrace()));
            e1.printStackTrace();
        } catch (SocketTimeoutException e2) {
            LogException("Class: " + e2.getClass().toString() + "\n" + e2.getMessage() + "\n" + Arrays.toString(e2.getStackTrace()));
            e2.printStackTrace();
        } catch (IOException e3) {
            // IOException is only printed, while the other caught failures are also reported
            // through LogException.
            e3.printStackTrace();
        } catch (JSONException je) {
            LogException("Class: " + je.getClass().toString() + "\n" + je.getMessage() + "\n" + Arrays.toString(je.getStackTrace()));
            je.printStackTrace();
        } catch (Exception ex) {
            LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
            ex.printStackTrace();
        } finally {
            //Close REST connection
            if (connection != null) connection.disconnect();
        }
        // Null when any step fails before a parse succeeds.
        return jObject;
    }
    private static String getVersionInformation() {
        String appVersionName;
        int appVersionCode;
        try {
            Context context = PrisaNixApp.getAppContext();
            // Package info is looked up once per field; on NameNotFoundException the code falls
            // back to 0 and "Not available".
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            appVersionCode = 0;
            appVersionName = "Not available";
        }
        return (appVersionName = "App version name: " + appVersionName + ", App version code: " + appVersionCode);
    }
}
