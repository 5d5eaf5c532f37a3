/*
 * Drives the time-clock tab of EmployeeMainActivity for employee 201, with the device location
 * fixed in setUp. show() opens the activity with the employee's name and waits until the tab shows
 * one loaded state. Running entries, breaks, permissions and options are created through
 * Backend.send before the screen opens, so each test starts in the state it needs. Results are
 * read back from Backend.store() through entry(). Helpers pick the job code in ListTagCodeActivity
 * and tap overflow items, returning whatever each item started.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.Backend;
import com.prisanix.common.Fragments.BreakFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The employee's own time clock, the first tab of EmployeeMainActivity, for an employee signed
 * in through the app, with the device's location fix.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeClockTest {
    /**
     * %s is filled with the items of dataTagMaps. "{\"dataTagId\":301}" attaches job 301, and an
     * empty string gives an entry with no job code.
     */
    private static final String CLOCK_IN = "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-17T08:00:00Z\",\"dataTagMaps\":[%s]}";
    /**
     * Kept so tests can pause, resume and recreate the same activity.
     */
    private ActivityController<EmployeeMainActivity> controller;
    private EmployeeMainActivity home;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.locate(39.7990, -89.6440);
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    private void open() throws Exception {
        // Tests that seed data sign in before seeding, and open() then signs in again before
        // showing.
        Backend.signIn("jane@acme.example", "secret123");
        show();
    }

    private void show() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeMainActivity.class)
                .putExtra("employee_name", "Jane Baker");
        controller = Robolectric.buildActivity(EmployeeMainActivity.class, intent).setup();
        home = controller.get();
        // && binds tighter than ||, so this waits for any of three loaded states: a real job code
        // shown, clock-out disabled, or the break fragment up.
        Backend.await(() -> text(R.id.txt_jobCode).length() > 0 && !"Job code".equals(text(R.id.txt_jobCode))
                || view(R.id.btnClockOut) != null && !view(R.id.btnClockOut).isEnabled() || shown() instanceof BreakFragment);
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.layout);
    }

    private View view(int id) {
        // Assumes a fragment is already in the layout container.
        return shown().getView() == null ? null : shown().getView().findViewById(id);
    }

    private String text(int id) {
        // A missing view reads as an empty string, so the await above can poll before the tab
        // exists.
        return view(id) == null ? "" : ((TextView) view(id)).getText().toString();
    }

    /** The message of the newest alert on screen, passing over progress spinners. */
    /** The newest worked entry that the stand-in keeps (the seed's paid time off aside). */
    private static JSONObject entry() throws Exception {
        JSONArray entries = Backend.store().getJSONArray("timeEntries");
        JSONObject last = entries.getJSONObject(entries.length() - 1);
        return "NORMAL".equals(last.getString("timeEntryType")) ? last : null;
    }

    /** Picks the only job code in the picker that the time clock opened. */
    private void pickJobCode() {
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        while (pick.getComponent() == null || !ListTagCodeActivity.class.getName().equals(pick.getComponent().getClassName())) {
            // Each call pops one for-result launch, so the loop discards earlier launches until
            // the picker's.
            pick = shadowOf(home).getNextStartedActivityForResult().intent; // passes over what was started before
        }
        Activity picker = Robolectric.buildActivity(ListTagCodeActivity.class, pick).setup().get();
        RecyclerView tags = picker.findViewById(R.id.rv_dataTag);
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 1000);
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's result intent is handed back to home by hand, which is what applies the
        // picked job code.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void showsTheStateAndRefreshesItOnResume() throws Exception {
        open();
        assertTrue(view(R.id.btnClockIn).isEnabled());
        // The clock-in is made after the screen loaded, so only the resume refresh can show it.
        Backend.send("POST", "/api/v2/timeentry/clock-in", String.format(CLOCK_IN, "{\"dataTagId\":301}"));

        controller.pause().resume();
        Backend.await(() -> view(R.id.btnClockOut).isEnabled() && text(R.id.clockin_textview).startsWith("Clock In"));
        assertEquals("Front counter", text(R.id.txt_jobCode));
    }

    @Test
    public void clocksInWithAJobCodeAndTheFixThenOut() throws Exception {
        open();
        view(R.id.btnClockIn).performClick();
        pickJobCode();
        Backend.await(() -> entry() != null && view(R.id.btnClockOut).isEnabled());
        assertEquals(301, entry().getInt("dataTagId"));
        // The stored clock-in location must equal the latitude given to Backend.locate in setUp.
        assertEquals(39.7990, entry().getJSONObject("clockInLocation").getDouble("gpsLatitude"), 1e-9);

        view(R.id.btnClockOut).performClick();
        Backend.await(() -> !entry().isNull("clockOutIso8601") && view(R.id.btnClockIn).isEnabled());
    }

    @Test
    public void anEmployeeBarredFromMobileClockInGetsTheAppsMessage() throws Exception {
        // The employer signs in only to bar employee 201; open() then signs in as Jane.
        Backend.signIn("owner@acme.example", "secret123");
        Backend.send("PUT", "/api/v1/employer/employee/201", "{\"permissions\":[\"DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY\"]}");
        open();
        view(R.id.btnClockIn).performClick();
        // The refusal appears during the click and no entry is stored.
        assertEquals(home.getString(R.string.label_block_user_message), Backend.latestMessage());
        assertEquals(null, entry());
    }

    @Test
    public void startsABreakWithItsTimerAndEndsIt() throws Exception {
        Backend.signIn("jane@acme.example", "secret123");
        Backend.send("POST", "/api/v2/timeentry/clock-in", String.format(CLOCK_IN, "{\"dataTagId\":301}"));
        open();
        view(R.id.btnBreak).performClick();
        // The break timer must be showing a time in hh:mm:ss form, while the break on the entry is
        // still open.
        Backend.await(() -> shown() instanceof BreakFragment && text(R.id.counttime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(entry().getJSONArray("breaks").getJSONObject(0).isNull("endIso8601"));

        view(R.id.btnendBreak).performClick();
        Backend.await(() -> shown() instanceof TimeClock_Fragment && view(R.id.btnBreak) != null);
        assertTrue(!entry().getJSONArray("breaks").getJSONObject(0).isNull("endIso8601"));
    }

    @Test
    public void aBreakRunningWhenTheAppsProcessRestartsShowsTheBreakScreenThatEndsIt() throws Exception {
        Backend.signIn("jane@acme.example", "secret123");
        Backend.send("POST", "/api/v2/timeentry/clock-in", String.format(CLOCK_IN, "{\"dataTagId\":301}"));
        Backend.send("POST", "/api/v2/timeentry/break-in", "{\"employeeId\":201}");
        // Dropping the User singleton and restoring the session reproduces a fresh process. The
        // running break must then come from the backend, not from memory.
        User.releaseInstance();
        PrisaNixApp.restoreSession(RuntimeEnvironment.getApplication());
        show();
        Backend.await(() -> shown() instanceof BreakFragment && text(R.id.counttime).matches("\\d\\d:\\d\\d:\\d\\d"));
        view(R.id.btnendBreak).performClick();
        Backend.await(() -> !entry().getJSONArray("breaks").getJSONObject(0).isNull("endIso8601"));
    }

    @Test
    public void clockingOutWhenAlreadyOutGetsTheRefusal() throws Exception {
        Backend.signIn("jane@acme.example", "secret123");
        Backend.send("POST", "/api/v2/timeentry/clock-in", String.format(CLOCK_IN, "{\"dataTagId\":301}"));
        open();
        // Clocking out behind the screen's back leaves it showing clock-out, so the click meets
        // the backend's refusal.
        Backend.send("POST", "/api/v2/timeentry/clock-out", "{\"employeeId\":201}");
        view(R.id.btnClockOut).performClick();
        Backend.await(() -> Backend.latestMessage().equals("Jane Baker is already clocked out"));
    }

    @Test
    public void endingABreakThatIsNoLongerRunningReturnsToTheTimeClock() throws Exception {
        Backend.signIn("jane@acme.example", "secret123");
        Backend.send("POST", "/api/v2/timeentry/clock-in", String.format(CLOCK_IN, "{\"dataTagId\":301}"));
        open();
        view(R.id.btnBreak).performClick();
        Backend.await(() -> shown() instanceof BreakFragment && view(R.id.btnendBreak) != null);
        // The break is ended on the backend while the screen still shows it running.
        Backend.send("POST", "/api/v2/timeentry/break-out", "{\"employeeId\":201}");
        view(R.id.btnendBreak).performClick();
        Backend.await(() -> shown() instanceof TimeClock_Fragment && view(R.id.btnBreak) != null);
        assertTrue(!User.getInstance().isBreakIn);
        // The stale end-break returns to the time clock quietly, with no message.
        assertEquals("", Backend.latestMessage());
    }

    @Test
    public void changesTheJobCodeAndTheNotesOfTheRunningEntry() throws Exception {
        Backend.signIn("jane@acme.example", "secret123");
        Backend.send("POST", "/api/v2/timeentry/clock-in", String.format(CLOCK_IN, ""));
        open();
        view(R.id.txt_jobCode).performClick();
        pickJobCode();
        Backend.await(() -> entry().optInt("dataTagId") == 301);
        Backend.settle();

        view(R.id.menu_notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by its fragment tag, after the looper has run the show
        // transaction.
        NotesBottomSheet sheet = (NotesBottomSheet) home.getSupportFragmentManager().findFragmentByTag("NotesBottomsheet");
        ((EditText) sheet.getView().findViewById(R.id.notes)).setText("Covered the morning rush");
        sheet.getView().findViewById(R.id.save).performClick();
        Backend.await(() -> "Covered the morning rush".equals(entry().getString("notes")));
        assertTrue(entry().isNull("clockOutIso8601"));

        // The sheet is open again when the activity is recreated, and it must not come back
        // afterwards.
        view(R.id.menu_notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("NotesBottomsheet"));
    }

    @Test
    public void movesTheRunningEntrysClockInLaterAndKeepsItsNotes() throws Exception {
        Backend.signIn("jane@acme.example", "secret123");
        Backend.send("POST", "/api/v2/timeentry/clock-in", String.format(CLOCK_IN, "{\"dataTagId\":301}"));
        // Notes are put on the seeded entry first, using the id the store gave it, so the edit
        // below can be checked to keep them.
        Backend.send("PUT", "/api/v2/timeentry/" + entry().getInt("id"), "{\"notes\":\"Opened the shop\"}");
        open();
        view(R.id.tableRow_clockIn).performClick();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("Edit", edit.getStringExtra("Action"));
        TimeEntryActivity editor = Robolectric.buildActivity(TimeEntryActivity.class, edit).setup().get();
        // Clock-out cannot be edited while the entry is still running.
        assertTrue(!editor.findViewById(R.id.editText_clockOut).isEnabled());
        EditText clockIn = editor.findViewById(R.id.editText_clockIn);
        // Replaces the first time of day, with or without seconds, by 11:30; a date followed by "
        // 08:00:00 " becomes " 11:30 ".
        clockIn.setText(clockIn.getText().toString().replaceFirst(" \\d\\d:\\d\\d(:\\d\\d)? ", " 11:30 "));
        editor.findViewById(R.id.button_timeEntry_save).performClick();
        // The editor finishes once the backend accepts the change.
        Backend.await(editor::isFinishing);

        JSONArray audits = Backend.store().getJSONArray("audits");
        assertEquals("Changed clock in", audits.getJSONObject(audits.length() - 1).getString("log"));
        assertTrue(entry().isNull("clockOutIso8601"));
        assertTrue(!"2026-12-17T08:00:00Z".equals(entry().getString("clockInIso8601")));
        assertEquals("Opened the shop", entry().getString("notes"));
    }

    @Test
    public void aClockInOutOfRangeShowsTheOverridePrompt() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        // The employer turns on the location requirement before Jane opens the clock.
        Backend.send("PUT", "/api/v1/employer/options", "[{\"optionName\":\"REQUIRE_LOCATION_FOR_CLOCKINOUT\",\"optionValue\":\"1\"}]");
        Thread.sleep(5);
        // One degree of latitude north of the setUp fix, far enough to be reported out of range.
        Backend.locate(40.7990, -89.6440);
        open();
        view(R.id.btnClockIn).performClick();
        pickJobCode();
        Backend.await(() -> Backend.latestMessage().contains("not within range"));
        assertEquals(home.getString(R.string.prompt_override_location_title),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(null, entry());
    }

    /** Opens the toolbar's overflow popup and taps one of its items. */
    private Intent overflow(int item) {
        // The toolbar item only opens the popup, so its click listener is invoked directly for the
        // chosen item. The method returns the launch that item caused, or null when it started
        // nothing.
        shadowOf(home).clickMenuItem(R.id.menu_timeSheet_overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theOverflowMenuOpensItsScreensAndLogsOut() throws Exception {
        open();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in started
        }
        assertEquals(SendFeedbackActivity.class.getName(), overflow(R.id.menu_send_feedback).getComponent().getClassName());
        assertEquals(EmployeePersonalInfo.class.getName(), overflow(R.id.menu_userInfo).getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, overflow(R.id.menu_timeSheet_log).getAction());

        // Time off starts nothing; it shows a gate whose message mentions a purchase, and its
        // neutral button opens a video.
        assertEquals(null, overflow(R.id.timeOff));
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Backend.latestMessage().contains("purchase"));
        gate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Logging out clears the auth token, starts LoginActivity and finishes this screen.
        assertEquals(LoginActivity.class.getName(), overflow(R.id.menu_logout).getComponent().getClassName());
        assertEquals(null, User.getInstance().AuthToken);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPersonalAccountTakesTheNewLoginAndSignsInWithIt() throws Exception {
        open();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in started
        }
        Intent create = overflow(R.id.menu_createPersonal);
        assertEquals(CreatePersonalAccount.class.getName(), create.getComponent().getClassName());
        CreatePersonalAccount screen = Robolectric.buildActivity(CreatePersonalAccount.class, create).setup().get();
        ((EditText) screen.findViewById(R.id.name)).setText("Jane B. Baker");
        ((EditText) screen.findViewById(R.id.email)).setText("not-an-address");
        ((EditText) screen.findViewById(R.id.password)).setText("newpass1");
        screen.findViewById(R.id.create_button).performClick();
        // The invalid address is refused locally, before any request.
        assertEquals(screen.getString(R.string.error_invalid_email), String.valueOf(((EditText) screen.findViewById(R.id.email)).getError()));

        ((EditText) screen.findViewById(R.id.email)).setText("jane.baker@home.example");
        screen.findViewById(R.id.create_button).performClick();
        Backend.await(screen::isFinishing);
        assertEquals("jane.baker@home.example", User.getInstance().eMailAddress);
        // Signing in with the new login must reach the same employee record, 201.
        Backend.signIn("jane.baker@home.example", "newpass1");
        assertEquals(201, User.getInstance().EmployeeID);
    }
}
