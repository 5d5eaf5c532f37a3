package com.prisanix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelix.MainActivity;

import com.prisanix.common.User;
import com.prisanix.common.network.RetrofitClient;
import com.prisanix.common.retrofit.Apiclient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import sun.misc.Unsafe;

/**
 * Test helpers around the backend stand-in (stubs/backend), which the test command starts.
 */
public final class Backend {
    private static final String HOST = "https://service.example";

    static {
        allowPatch();
    }

    private Backend() {
    }

    /**
     * The desktop JVM's HttpURLConnection refuses PATCH, which Android's accepts and the app sends
     * to change a location. The test host adds PATCH to the methods that the JVM allows.
     */
    private static synchronized void allowPatch() {
        try {
            Field methods = HttpURLConnection.class.getDeclaredField("methods");
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Object base = unsafe.staticFieldBase(methods);
            long offset = unsafe.staticFieldOffset(methods);
            String[] allowed = (String[]) unsafe.getObject(base, offset);
            if (!Arrays.asList(allowed).contains("PATCH")) {
                String[] more = Arrays.copyOf(allowed, allowed.length + 1);
                more[allowed.length] = "PATCH";
                unsafe.putObject(base, offset, more);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the stand-in's seed and signs the app's process-wide user out. */
    public static void reset() throws Exception {
        call("POST", "/stub/reset");
        User.releaseInstance();
    }

    /** What the stand-in sent to the outside so far: {"metrics": [...], "push": [...]}. */
    public static JSONObject outbox() throws Exception {
        return new JSONObject(call("GET", "/stub/outbox"));
    }

    /** What the stand-in keeps: {"employees": [...], "timeEntries": [...], ...}. */
    public static JSONObject store() throws Exception {
        return new JSONObject(call("GET", "/stub/store"));
    }

    /** Calls the stand-in with the signed-in session's token and a JSON body (or none), as the app would. */
    public static JSONObject send(String method, String path, String body) throws Exception {
        return new JSONObject(call(method, path, body));
    }

    private static String call(String method, String path) throws Exception {
        return call(method, path, null);
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(HOST + path).openConnection();
        connection.setRequestMethod(method);
        if (User.getInstance().AuthToken != null) {
            connection.setRequestProperty("x-prisanix-authtoken", User.getInstance().AuthToken);
        }
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Signs out, then signs in through the app's own start screen and sign-in form, as a user
     * would, and waits until the session is saved. Returns the start screen.
     */
    public static Activity signIn(String userName, String password) throws Exception {
        User.releaseInstance();
        RuntimeEnvironment.getApplication().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE).edit().clear().commit();
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) start.findViewById(com.prisanix.common.R.id.email)).setText(userName);
        ((EditText) start.findViewById(com.prisanix.common.R.id.password)).setText(password);
        start.findViewById(com.prisanix.common.R.id.sign_in_button).performClick();
        await(() -> User.getInstance().AuthToken != null);
        return start;
    }

    /**
     * Grants the location permission and gives the device a fresh GPS fix, as the platform's
     * location service would.
     */
    public static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    /**
     * Waits until the app's background requests (AsyncTasks and Retrofit calls) are done and
     * their results delivered, so that none reaches the next test.
     */
    public static void settle() throws Exception {
        // Quiet twice in a row, so that a request which a delivered result has just started (and
        // which has not reached a worker thread yet) is waited for as well.
        for (int quiet = 0; quiet < 2; ) {
            await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                    && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty()
                    && idle(RetrofitClient.getInstance()) && idle(Apiclient.getApiClient()));
            Thread.sleep(30);
            quiet = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                    && idle(RetrofitClient.getInstance()) && idle(Apiclient.getApiClient()) ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean idle(Retrofit retrofit) {
        return ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount() == 0;
    }

    /** The message of the newest alert on screen, passing over progress spinners; "" when none shows. */
    public static String latestMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            TextView message = dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog.findViewById(android.R.id.message) : null;
            if (message != null) return message.getText().toString();
        }
        return "";
    }

    /** Lays a list out on a tall screen, so that every row has a view holder. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            Thread.sleep(20);
        }
    }
}
