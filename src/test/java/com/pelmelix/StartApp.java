/*
 * Drives the app under Robolectric as a scripted walkthrough. It resets the Backend, starts
 * InitialWizardActivity and taps through to the sign-in screen, then enters the employer's
 * credentials and waits until the employee list has rows. After each step, show lays the window
 * out at 1080x1920, lets the main looper run, writes a PNG and prints the visible texts. follow
 * stands in for Android's launching by building the activity that was started last.
 */
package com.pelmelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisanix.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (stubs/start.sh), not a test: launches the app's launcher activity as
 * Android would, follows the app's own routing, signs in as the seeded employer on the sign-in
 * screen, saves a PNG of each screen to target/screens and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Counts saved screens, so file names sort in visit order; the first is
     * 01-InitialWizardActivity.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // Restores the backend's seeded data, so every run starts from the same state.
        Backend.reset();
        // setup runs the create, start, resume and visible steps, as a real launch would.
        Activity activity = Robolectric.buildActivity(InitialWizardActivity.class).setup().get();
        show(activity);
        // The click records an activity start; follow then builds that activity.
        activity.findViewById(R.id.button_gotIt).performClick();
        activity = follow(activity);
        show(activity);
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(com.prisanix.common.R.id.email)).setText("owner@acme.example");
        ((EditText) root.findViewById(com.prisanix.common.R.id.password)).setText("secret123");
        root.findViewById(com.prisanix.common.R.id.sign_in_button).performClick();
        Activity signIn = activity;
        // The sign-in reply arrives in the background, so this waits until some activity start is
        // queued. peek leaves the start in the queue for follow to take.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        activity = follow(signIn);
        // Copied into a local that is never reassigned, because the lambda below cannot capture
        // activity, which is reassigned.
        Activity home = activity;
        // Waits until the list view exists and shows at least one row, meaning the employee list
        // reply has been drawn.
        Backend.await(() -> home.findViewById(com.prisanix.common.R.id.employee_listview) != null
                && ((ViewGroup) home.findViewById(com.prisanix.common.R.id.employee_listview)).getChildCount() > 0);
        show(activity);
    }

    /** Starts the activity that the current one started last, as Android would. */
    private Activity follow(Activity from) {
        // A start may be recorded on the application or on the activity, so the application's
        // queue is checked first. If neither has one, next is null and the lookup below throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent lets the new activity read the extras it was started with.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Lays the window out before pre-draw, so pre-draw listeners see final sizes.
        layOut(root);
        root.getViewTreeObserver().dispatchOnPreDraw();
        Canvas scratch = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Runs 50 steps of 20 ms each, about one second of both looper time and real time, and
        // draws on every tenth step, five draws in all.
        for (int i = 0; i < 50; i++) {
            // lets images that load in the background (Glide) arrive and fade in; a fade runs
            // from the first time it is drawn
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
            if (i % 10 == 0) root.draw(scratch);
        }
        // ++screen counts from 1 and is padded to two digits.
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        save(root, name);
        System.out.println("== Screen " + name + ": " + activity.getTitle());
        print(root);
        // Checks only the latest dialog, and only while it is showing, so a dismissed dialog is
        // skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name + "-dialog");
            System.out.println("-- dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Skips hidden subtrees entirely, because isShown is false when the view or any ancestor
        // is not visible.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "";
            // An empty field prints its hint in brackets, so an empty box with hint X prints [X].
            if (shown.isEmpty() && text.getHint() != null) shown = "[" + text.getHint() + "]";
            // Newlines become spaces, so each text stays on one output line.
            if (!shown.isEmpty()) System.out.println("   " + shown.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void layOut(View root) {
        // Exact specs force the view into a 1080x1920 portrait frame, whatever size the test
        // display has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void save(View root, String name) throws Exception {
        layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates target/screens and any missing parents; does nothing if the folder already
        // exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
