/*
 * Sends HTTP requests to a service URL and turns each reply into an org.json JSONObject or
 * JSONArray, or into a made-up JSONObject holding a message and an errorCode. Constructing an
 * instance stores the Context in a static field and installs a process-wide TLSv1.2 socket
 * factory. Both request methods are static, read User's network and production flags, and return
 * null straight away when no network is reported. Each request ends in one of three ways: a parsed
 * body, a canned error object for selected status codes and exceptions, or a last-resort parse of
 * the static JSONStr when nothing else was produced.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;

import com.prisanix.util.Helper;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ContextWrapper so an instance can serve as a Context, while the static request methods
 * rely only on the static context field that the constructor fills.
 */
public class JSONWebService extends ContextWrapper {

    private static final int DATARETRIEVAL_TIMEOUT      =    0;
    private static final int CONNECTION_TIMEOUT         =    0;

    /**
     * Fallback text that both request methods parse when they end with no result; it is public and
     * static, so any caller can change it and the change applies to every later request.
     */
    public static String JSONStr = "";
    /**
     * Overwritten by every constructor call, so the most recently built instance wins; the first
     * requestWebService passes it to ProviderInstaller and skips that step while it is null.
     */
    public static Context context;
    public JSONWebService(Context base) {
        super(base);
        context = base;
        // The factory is set on HttpsURLConnection as the default, so it applies to every HTTPS
        // connection opened afterwards anywhere in the process, not only to this instance.
        installDefaultTrust();
    }

    // Installs a TLSv1.2 socket factory that uses the platform's default certificate checks.
    private static void installDefaultTrust() {

        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make the context use the platform's default managers;
            // any failure is only logged, leaving the previous default factory in place.
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch(Exception e){
            LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
        }

    }


    /**
     * Posts poststring as a form-encoded body and returns an Object that callers must test with
     * instanceof, since it can be a JSONObject, a JSONArray or null.
     */
    public static Object requestWebService(String serviceUrl, String poststring) {

        Object end = null;
        if (!User.getInstance().IsNetworkAvailable) {
            return null;
        }

        // Setting the system property turns off connection reuse for all later connections in the
        // process; the prefix test matches release strings such as "4.1.2".
        if(Build.VERSION.RELEASE.startsWith("4.1")){
            System.setProperty("http.keepAlive", "false");
        }

        try {

            // Updates the security provider through Google Play services before any connection is
            // opened; both failure types are only printed, so the request still goes ahead with
            // the current provider.
            if ( context != null ) ProviderInstaller.installIfNeeded(context);

        } catch (GooglePlayServicesRepairableException e) {

            e.printStackTrace();

        } catch (GooglePlayServicesNotAvailableException e) {

            e.printStackTrace();
        }

        // Production uses HttpsURLConnection; the other branch uses plain HttpURLConnection, so
        // there a non-https URL also works.
        if (User.isProduction()) {

            try {

                // Repeats the constructor's factory setup on every call, so the TLSv1.2 default is
                // in place even if no instance was ever constructed.
                SSLContext mySSLContext = SSLContext.getInstance("TLSv1.2");
                mySSLContext.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(mySSLContext.getSocketFactory());

            } catch (Exception e) {

                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));

            }

            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(serviceUrl);
                // The cast requires an https URL; a plain http URL raises ClassCastException,
                // which falls to the last catch and yields the "Null returned from server" object.
                urlConnection =(HttpsURLConnection) url.openConnection();

                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The declared length counts bytes in the default charset, which is also what
                // PrintWriter writes, so both agree; for example "a=é" is 3 characters but 4 bytes
                // in UTF-8.
                urlConnection.setFixedLengthStreamingMode(poststring.getBytes().length);
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                try {
                    out.print(poststring);
                } finally {
                    out.close();
                }
                // The request body has already been flushed by close, so reading the status
                // completes the exchange.
                int nResponseCode = ((HttpURLConnection) urlConnection).getResponseCode();

                // The range stops below 400, so a 400 is read from the error stream.
                if (nResponseCode >=  200 && nResponseCode <  400 ) {

                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer response = new StringBuffer();
                    String line = "";
                    // readLine drops line terminators, so a body of "{" then "\"a\":1}" on two
                    // lines becomes "{\"a\":1}".
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String retText = response.toString();
                    if ( retText != null )
                    {
                        // The first character picks the parser: "{" gives a JSONObject, anything
                        // else a JSONArray. An empty body makes substring throw, which ends in the
                        // last catch; a failed object parse is only logged and leaves end null for
                        // the JSONStr fallback, while a failed array parse reaches the last catch.
                        if ( retText.substring(0,1).equals("{")) {
                            try {
                                end = new JSONObject(retText);
                            } catch (Exception excep) {

                                LogMetricsService.LogException("Error connecting to server. Class: " + excep.getClass().toString() + "\n" + excep.getMessage() + "\n" + Arrays.toString(excep.getStackTrace()));

                            }
                        } else {

                            end = new JSONArray(retText);

                        }
                    }
                }
                else
                {
                    //Now read the error int he data stream
                    if(nResponseCode == 504 || nResponseCode == 408){

                        try{
                            return new JSONObject("{message:\"Time Out\", errorCode:504}");
                        }catch (Exception e){

                        }

                    } else if (nResponseCode == 403) {

                        try{
                            return new JSONObject("{message:\"Forbidden\", errorCode:403}");
                        }catch (Exception e){

                        }

                    } else if (nResponseCode == 502 ) {

                        try{
                            return new JSONObject("{message:\"website down\", errorCode:502}");
                        }catch (Exception e){

                        }

                    } else if ( nResponseCode == 401){

                        try{
                            return new JSONObject("{message:\"unauthorized\", errorCode:401}");
                        }catch (Exception e){
                        }

                    } else {

                        // Other status codes are logged together with the URL, and the body is
                        // then read from the error stream below.
                        LogMetricsService.LogException("Response code we are not handling: "  + nResponseCode + " urlCalled: " + serviceUrl);
                    }

                    InputStream in = urlConnection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer response = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String retText = response.toString();
                    if ( retText != null )
                    {
                        // The error body must be a JSON object; an array or plain text throws
                        // JSONException, which the last catch turns into "Null returned from
                        // server".
                        end = new JSONObject(retText);
                    }
                }

            } catch (MalformedURLException e) {

                try {
                    // Every exception reply in this method uses errorCode 99, so callers can tell
                    // them apart only by message.
                    end = new JSONObject("{message:\"URL is invalid\", errorCode: 99}");
                } catch (Exception excep) {}

            } catch (SocketTimeoutException e) {

                try {
                    end = new JSONObject("{message:\"SocketTimeoutException\", errorCode: 99}");
                } catch (Exception excep) {}

            } catch (IOException e) {

                try {
                    String msg;
                    // The exception message text decides the reply: a connect failure gets the
                    // user-facing "unable to connect" text, and any other IOException, for example
                    // one raised while reading, gets "Could not read response body".
                    if (e.getMessage() != null && e.getMessage().contains("failed to connect")) msg = "{message:\"prisaNix is unable to connect to the server at this time. Please try again later.\", errorCode: 99}";
                    else  msg = "{message:\"Could not read response body\", errorCode: 99}";
                    end = new JSONObject(msg);
                } catch (Exception excep) {

                }
            } catch (Exception e) {

                try {
                    // Catches everything else, including JSONException and runtime exceptions such
                    // as ClassCastException and StringIndexOutOfBoundsException.
                    end = new JSONObject("{message:\"Null returned from server\", errorCode: 99}");
                } catch (Exception excep) {

                }
            } finally {
                if (urlConnection != null) {
                    // Runs on the early returns above as well, so the connection is released on
                    // every path.
                    urlConnection.disconnect();
                }

            }
        } else {

            // Mirrors the production branch with three differences: a plain HttpURLConnection, a
            // success range that includes 400, and one fixed message for every IOException.
            try {

                SSLContext mySSLContext = SSLContext.getInstance("TLSv1.2");
                mySSLContext.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(mySSLContext.getSocketFactory());

            } catch (Exception e) {

                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));

            }

            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(serviceUrl);
                urlConnection =(HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setFixedLengthStreamingMode(poststring.getBytes().length);

                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                try {
                    out.print(poststring);
                } finally {
                    out.close();
                }

                int nResponseCode = ((HttpURLConnection) urlConnection).getResponseCode();

                // Because 400 is included, a 400 is read through getInputStream; HttpURLConnection
                // throws IOException there for codes of 400 and up, so the caller gets the "unable
                // to connect" object rather than the server's error body.
                if (nResponseCode >=  200 && nResponseCode <=  400 )
                {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer response = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String retText = response.toString();
                    if ( retText != null )
                    {
                        if ( retText.substring(0,1).equals("{")) {
                            try {
                                end = new JSONObject(retText);
                            } catch (Exception excep) {

                                LogMetricsService.LogException("Error connecting to server. Class: " + excep.getClass().toString() + "\n" + excep.getMessage() + "\n" + Arrays.toString(excep.getStackTrace()));

                            }
                        } else {

                            end = new JSONArray(retText);

                        }
                    }
                }
                else
                {
                    //Now read the error int he data stream
                    if(nResponseCode == 504 || nResponseCode == 408){

                        try{
                            return new JSONObject("{message:\"Time Out\", errorCode:504}");
                        }catch (Exception e){

                        }

                    } else if (nResponseCode == 403) {

                        try{
                            return new JSONObject("{message:\"Forbidden\", errorCode:403}");
                        }catch (Exception e){

                        }

                    } else if (nResponseCode == 502 ) {

                        try{
                            return new JSONObject("{message:\"website down\", errorCode:502}");
                        }catch (Exception e){

                        }

                    } else if ( nResponseCode == 401){

                        try{
                            return new JSONObject("{message:\"unauthorized\", errorCode:401}");
                        }catch (Exception e){
                        }

                    } else {

                        LogMetricsService.LogException("Response code we are not handling: "  + nResponseCode + " urlCalled: " + serviceUrl);
                    }

                    InputStream in = urlConnection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer response = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String retText = response.toString();
                    if ( retText != null )
                    {
                        end = new JSONObject(retText);
                    }
                }

            } catch (MalformedURLException e) {
                try {
                    end = new JSONObject("{message:\"URL is invalid\", errorCode: 99}");
                } catch (Exception excep) {}
            } catch (SocketTimeoutException e) {
                try {
                    end = new JSONObject("{message:\"SocketTimeoutException\", errorCode: 99}");
                } catch (Exception excep) {}
            } catch (IOException e) {
                try {
                    // Unlike the production branch, the exception message is not inspected here.
                    end = new JSONObject("{message:\"prisaNix is unable to connect to the server at this time. Please try again later.\", errorCode: 99}");
                } catch (Exception excep) {}
            } catch (Exception e) {
                try {
                    end = new JSONObject("{message:\"Null returned from server\", errorCode: 99}");
                } catch (Exception excep) {}
            } finally {

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }
        }
        // Reached when no branch set end, for example when a JSONObject parse failed and was only
        // logged; if JSONStr does not parse either, null is returned.
        if (end == null ) {
            try {
                end = new JSONObject(JSONStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return end;
    }

    /**
     * Sends a request with any method and with caller-supplied headers, sending body as JSON for
     * POST, PUT and PATCH; it returns the same kinds of result as the form-post variant.
     */
    public static Object requestWebService(String url, JSONObject headers, String method, String body) {
        Object end = null;
        if (!User.getInstance().IsNetworkAvailable) {
            return null;
        }
        if(Build.VERSION.RELEASE.startsWith("4.1")){
            System.setProperty("http.keepAlive", "false");
        }
        HttpURLConnection connection = null;
        try {
            URL myUrl = new URL(url);
            // In production the cast requires an https URL; otherwise ClassCastException reaches
            // the last catch.
            if (User.isProduction()) connection = (HttpsURLConnection) myUrl.openConnection();
            else connection = (HttpURLConnection) myUrl.openConnection();

            System.out.println("//////////////" + connection);

            // Headers are applied before the method-specific setup, so the Content-Type set below
            // for body methods replaces any Content-Type given here.
            if (headers != null && headers.length() > 0) {
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    connection.setRequestProperty(key, headers.getString(key));
                }
            }

            int nResponseCode;
            connection.setInstanceFollowRedirects(true);
            // An unsupported method name raises ProtocolException, an IOException, so it gets the
            // IOException reply.
            connection.setRequestMethod(method);
            connection.setDefaultUseCaches(false);
            // GET and DELETE never send a body; a method outside the listed five keeps the
            // connection's default output setting.
            if (method.toUpperCase().equals("GET")) {
                connection.setDoOutput(false);
            }
            if (method.toUpperCase().equals("DELETE")) {
                connection.setDoOutput(false);
            }
            if (method.toUpperCase().equals("POST") || method.toUpperCase().equals("PUT") || method.toUpperCase().equals("PATCH")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // With an empty body nothing is written, and the request goes out with no content.
                if (!TextUtils.isEmpty(body)) {
                    OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                    wr.write(body);
                    wr.flush();
                    wr.close();
                }
            }

            nResponseCode = connection.getResponseCode();
            Helper.logInfo("responseCode: " + nResponseCode);

            // Here 400 falls into the error branch, as in the production form post.
            if (nResponseCode >= 200 && nResponseCode < 400) {

                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String retText = response.toString();
                // An empty body leaves end null, which leads to the JSONStr fallback rather than
                // an exception.
                if (!TextUtils.isEmpty(retText)) {
                    if (retText.substring(0, 1).equals("{")) {
                        try {
                            end = new JSONObject(retText);
                        } catch (Exception excep) {
                            excep.printStackTrace();
                        }
                    } else {
                        end = new JSONArray(retText);
                    }
                }

            } else {

                if (nResponseCode == 504 || nResponseCode == 408) {

                    try {
                        return new JSONObject("{message:\"Time Out\", errorCode:504}");
                    } catch (Exception e) {

                    }

                } else if (nResponseCode == 403) {

                    try {
                        return new JSONObject("{message:\"Forbidden\", errorCode:403}");
                    } catch (Exception e) {

                    }

                } else if (nResponseCode == 502) {

                    try {
                        return new JSONObject("{message:\"website down\", errorCode:502}");
                    } catch (Exception e) {

                    }

                } else if (nResponseCode == 401) {

                    try {
                        return new JSONObject("{message:\"unauthorized\", errorCode:401}");
                    } catch (Exception e) {
                    }

                } else {

                    LogMetricsService.LogException("Response code we are not handling: "  + nResponseCode + " urlCalled: " + url);
                }

                // Reached for the canned codes only if building their literal failed, and for
                // every other code after logging.
                InputStream in = connection.getErrorStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer response = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String retText = response.toString();
                if (!TextUtils.isEmpty(retText)) {
                    // A non-object error body throws JSONException and ends in the last catch.
                    end = new JSONObject(retText);
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();

            try {
                end = new JSONObject("{message:\"URL is invalid\", errorCode: 99}");
            } catch (Exception excep) {
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();

            try {
                end = new JSONObject("{message:\"SocketTimeoutException\", errorCode: 99}");
            } catch (Exception excep) {
            }

        } catch (IOException e) {
            e.printStackTrace();

            try {
                // The default message is replaced only when the exception text shows a connect
                // failure.
                String msg = "{message:\"Could not read response body\", errorCode: 99}";
                if (e.getMessage() != null && e.getMessage().contains("failed to connect")) msg = "{message:\"prisaNix is unable to connect to the server at this time. Please try again later.\", errorCode: 99}";
                end = new JSONObject(msg);
            } catch (Exception excep) {

            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                end = new JSONObject("{message:\"Null returned from server\", errorCode: 99}");
            } catch (Exception excep) {

            }
        } finally {
            if (connection != null) connection.disconnect();

        }

        // Same last resort as the form-post variant: parse the shared JSONStr, else return null.
        if (end == null) {
            try {
                end = new JSONObject(JSONStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return end;
    }

    private static String getResponseText(InputStream inStream ) {
        // The \A delimiter matches only at the start of input, so next returns the whole stream as
        // one token; an empty stream makes Scanner throw NoSuchElementException.
        return new Scanner( inStream ).useDelimiter( "\\A" ).next();
    }

}
