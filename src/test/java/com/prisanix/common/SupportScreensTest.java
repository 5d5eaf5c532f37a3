/*
 * Exercises support screens as the signed-in owner account: feedback and defect forms whose mail
 * appears in Backend.outbox(), the demo video player and grid, the plan screen reached from the
 * subscription menu, and the Firebase messaging services. Tests that start from
 * EmployeeListActivity first drain the activities its start-up launched, so that
 * getNextStartedActivity then yields the one the tapped control started. Outcomes that pass
 * through the backend are awaited. Local validation and view state are asserted right after the
 * click. Two helpers support the assertions: error reads an EditText's error text, and
 * findRecycler walks a view tree.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmelix.EzFirebaseInstanceIdService;
import com.pelmelix.MainActivity;
import com.prisanix.Backend;
import com.prisanix.util.HTML5WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Feedback, defect reports, demo videos, the plan screen and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Every test runs as this employer, whose address the feedback form is expected to
        // prefill.
        Backend.signIn("owner@acme.example", "secret123");
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    private static String error(android.app.Activity screen, int id) {
        // String.valueOf turns an absent error into the text "null" instead of throwing, so a
        // failing assert shows a readable value.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    @Test
    public void feedbackNeedsAMessageAndAValidSenderThenLandsInTheOutbox() throws Exception {
        SendFeedbackActivity form = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        EditText from = form.findViewById(R.id.editText_emailFrom);
        assertEquals("owner@acme.example", from.getText().toString());
        // With the message empty, the click is refused with the required-field error on the
        // message box.
        form.findViewById(R.id.email_button).performClick();
        assertEquals(form.getString(R.string.error_field_required), error(form, R.id.editText_message));

        ((EditText) form.findViewById(R.id.editText_message)).setText("The week view is great.");
        // An address with nothing after the @ must fail the sender check even though the message
        // is now filled.
        from.setText("owner@");
        form.findViewById(R.id.email_button).performClick();
        assertTrue(from.getError() != null);

        from.setText("owner@acme.example");
        form.findViewById(R.id.email_button).performClick();
        // Once both fields pass, exactly one mail is queued. The second await then waits for the
        // confirmation text view to become visible.
        Backend.await(() -> Backend.outbox().getJSONArray("mail").length() == 1);
        Backend.await(() -> form.findViewById(R.id.txt_message).getVisibility() == View.VISIBLE);
        JSONObject mail = Backend.outbox().getJSONArray("mail").getJSONObject(0);
        assertEquals("feedback@app.example", mail.getString("to"));
        // endsWith rather than equals, because the stored body carries more than the typed text
        // ahead of it.
        assertTrue(mail.getString("message").endsWith("The week view is great."));
    }

    @Test
    public void aDefectReportGoesToSupport() throws Exception {
        ReportDefectActivity form = Robolectric.buildActivity(ReportDefectActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.editText_message)).setText("The map does not zoom.");
        form.findViewById(R.id.email_button).performClick();
        Backend.await(() -> Backend.outbox().getJSONArray("mail").length() == 1);
        // Defect reports are addressed differently from feedback, which is what this assert tells
        // apart.
        assertEquals("support@helpdesk.example", Backend.outbox().getJSONArray("mail").getJSONObject(0).getString("to"));
    }

    @Test
    public void watchDemoPlaysTheVideoAndBackLeavesFullScreenFirst() throws Exception {
        EmployeeListActivity home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        // Settling first lets the sign-in and licence-check launches reach the queue before the
        // loop below drains it.
        Backend.settle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in and the licence check started
        }
        home.findViewById(R.id.watchdemo).performClick();
        // The demo button passes the video as a key in the videopath extra, and VideoActivity is
        // then built from that same intent.
        Intent demo = shadowOf(home).getNextStartedActivity();
        assertEquals("addemployee", demo.getStringExtra("videopath"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, demo).setup().get();
        // The player sits two FrameLayouts deep: the content frame, its first child frame, and
        // then the HTML5WebView as that frame's first child.
        HTML5WebView player = (HTML5WebView) ((FrameLayout) ((FrameLayout) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("https://player.vimeo.com/video/584370502?h=c5cb4eab44", shadowOf((WebView) player).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf((WebView) player).getWebChromeClient();
        // Calling onShowCustomView by hand makes the player enter full screen with a no-op hide
        // callback, without any page content.
        chrome.onShowCustomView(new View(video), () -> { });
        assertTrue(player.inCustomView());
        // Back while full screen must only leave the custom view; the activity stays open rather
        // than finishing.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!player.inCustomView() && !video.isFinishing());
    }

    @Test
    public void theDemoGridListsEveryVideo() {
        DemoVideosGridActivity grid = Robolectric.buildActivity(DemoVideosGridActivity.class).setup().get();
        // The search starts at the decor view, so the grid is found without knowing its id.
        RecyclerView cells = findRecycler(grid.getWindow().getDecorView());
        assertEquals(5, cells.getAdapter().getItemCount());
    }

    /**
     * Depth-first search that checks the view itself before its children. It returns the first
     * RecyclerView in child order, or null when the tree holds none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theSubscriptionMenuShowsTheRefusedPlanAndManageAnswersByProvider() throws Exception {
        EmployeeListActivity home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        Backend.settle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in and the licence check started
        }
        shadowOf(home).clickMenuItem(R.id.menu_subscription);
        // The plan screen starts only after a backend step, hence the await instead of an
        // immediate pop.
        Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent plan = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), plan.getComponent().getClassName());
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, plan).setup().get();
        ListView rows = screen.findViewById(R.id.plan_list);
        // getView with a null convertView inflates a fresh row, so rows can be read without laying
        // out the ListView.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Plan", ((TextView) first.findViewById(R.id.plan_line_title)).getText().toString());
        assertEquals("Free", ((TextView) first.findViewById(R.id.plan_line_value)).getText().toString());

        // The manage link lives in the adapter's last row, whose index is count − 1.
        View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        last.findViewById(R.id.manage_tv).performClick();
        // With no subscription provider recorded, manage shows the app's message dialog instead of
        // starting an activity.
        assertEquals(screen.getString(R.string.message), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Writing the provider on the User singleton switches the same click to the Google Play
        // branch.
        User.getInstance().subscriptionProvider = "GOOGLE_PLAY_SUBSCRIPTION";
        last.findViewById(R.id.manage_tv).performClick();
        // The manage screen is started for a result, so it is read from the for-result queue.
        assertEquals(ManageSubscriptionActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheApp() throws Exception {
        // The platform hands a message to the one service that the manifest declares for it.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
        // Exactly one service in this package answers the messaging action.
        assertEquals(1, handlers.size());
        // The service class is taken from the manifest entry by name, so the test follows
        // whichever class is declared.
        FirebaseMessagingService service = Robolectric.buildService(
                Class.forName(handlers.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class)).create().get();
        RemoteMessage message = new RemoteMessage("push@app.example", null,
                new RemoteMessage.Notification("Clock in reminder", "Your shift starts at 9:00"));
        // The handler runs directly on the service, and its notification is read back through the
        // shadow NotificationManager.
        service.onMessageReceived(message);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Clock in reminder", shadowOf(shown).getContentTitle().toString());
        // The notification's PendingIntent keeps the intent it wraps, and that intent must open
        // MainActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredAfterSignIn() throws Exception {
        EzFirebaseInstanceIdService service = Robolectric.buildService(EzFirebaseInstanceIdService.class).create().get();
        // A delivered token must be saved under FCMInstanceIDToken in the app's private
        // preferences.
        service.onNewToken("delivered-token");
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE)
                .getString("FCMInstanceIDToken", null);
        assertEquals("delivered-token", stored);
        // The sign-in in setUp registered this device's token with the backend.
        String registered = FirebaseInstanceId.getInstance().getToken();
        // Matching with contains on the serialized push list avoids depending on the shape of each
        // registration record.
        Backend.await(() -> Backend.outbox().getJSONArray("push").toString().contains(registered));
    }
}
