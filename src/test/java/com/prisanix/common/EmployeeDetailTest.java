/*
 * Tests the employer's screen for one employee, opened from a row of the employee list. setUp
 * resets the backend, gives the device a fix just off the shop's coordinates and signs in as the
 * employer. open() then taps a row and builds the detail screen from the intent that tap started.
 * Clock-ins go through the job-code picker; its result is handed back by hand while the detail
 * screen is paused, then the main looper runs past the screen's delay. Assertions read both the
 * screen and the backend's stored worked entries, and some tests set up clock state with
 * Backend.send before opening.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The employer's screen for one employee, opened from the employee list's row, with the device's
 * location fix given by the platform's location service.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeDetailTest {
    /**
     * The shop's coordinates; setUp puts the fix 0.0005 degrees of latitude north of them, and the
     * out-of-range test moves it a whole degree.
     */
    private static final double SHOP_LAT = 39.7990, SHOP_LNG = -89.6440;
    /**
     * home is built in setUp; detail and controller are set only by open(), so helpers that read
     * the screen need open() first.
     */
    private EmployeeListActivity home;
    private EmployeeDetailActivity detail;
    /**
     * Kept so that the picker flow can pause and resume the detail screen as the platform would.
     */
    private ActivityController<EmployeeDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The fix is given before sign-in and before any screen is built, so it is already there
        // when the app reads the location.
        Backend.locate(SHOP_LAT + 0.0005, SHOP_LNG);
        Backend.signIn("owner@acme.example", "secret123");
        home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    private void open(int row) throws Exception {
        ListView list = home.findViewById(R.id.employee_listview);
        // The seed has two employees; waiting for both rows means the list's request has been
        // delivered.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Empties the started-activity queue so that the read after the tap returns the detail
        // screen's intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in and the notification permission started
        }
        // Row 0 is the employee with id 201, as the clock-in tests' stored entries show; row 1 has
        // not accepted the invite.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EmployeeDetailActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent passes along the extras that the list put in for the
        // chosen employee.
        controller = Robolectric.buildActivity(EmployeeDetailActivity.class, started).setup();
        detail = controller.get();
        // A non-empty clock-in label marks the first load as done; settle and the looper idle then
        // deliver what that load started, so each test begins from a still screen.
        Backend.await(() -> text(R.id.textView_employeeDetail_clockIn).length() > 0);
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private View button(int id) {
        return detail.findViewById(id);
    }

    /** Taps clock-in, picks the first job code in the picker, and waits for the 1 s delay. */
    private void clockInWithJobCode() throws Exception {
        clockInWithJobCode(0);
    }

    /** Taps clock-in and picks the job code at the row, with the screen paused while the picker shows. */
    private void clockInWithJobCode(int row) throws Exception {
        // The tap may start other activities before the picker, so the loop passes over requests
        // until it finds ListTagCodeActivity.
        button(R.id.button_fragmentEmployeeDetail_clockIn).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        while (pick.getComponent() == null || !ListTagCodeActivity.class.getName().equals(pick.getComponent().getClassName())) {
            pick = shadowOf(detail).getNextStartedActivityForResult().intent; // passes over what was started before
        }
        // Pauses the detail screen while the picker is on top and resumes it once the result is
        // delivered, in the order the platform uses.
        controller.pause();
        Activity picker = Robolectric.buildActivity(ListTagCodeActivity.class, pick).setup().get();
        RecyclerView tags = picker.findViewById(R.id.rv_dataTag);
        // Measuring and laying out the picker's list creates its view holders; without this,
        // findViewHolderForAdapterPosition finds none to click.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 1000);
        tags.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Hands back the original request intent with the picker's result intent, as if the picker
        // had returned it on its own.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        controller.resume();
        // Runs the main looper 1100 ms ahead, past the 1 s delay before the clock-in request is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The worked entries that the stand-in keeps (the seed's paid time off aside). */
    private static JSONArray entries() throws Exception {
        // Keeps only NORMAL entries, in the store's order, so index 0 is the first worked entry
        // even with paid time off in the seed.
        JSONArray all = Backend.store().getJSONArray("timeEntries"), worked = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if ("NORMAL".equals(all.getJSONObject(i).getString("timeEntryType"))) worked.put(all.getJSONObject(i));
        }
        return worked;
    }

    @Test
    public void showsTheEmployeeAndTheirLastClockState() throws Exception {
        // Clocks employee 201 in on the backend with tag 301 before opening, so the screen shows
        // an open entry labelled with that job.
        Backend.send("POST", "/api/v2/timeentry/clock-in", "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-17T08:00:00Z\",\"dataTagMaps\":[{\"dataTagId\":301}]}");
        open(0);
        assertEquals("Jane Baker", text(R.id.pName));
        assertEquals("jane@acme.example", text(R.id.pEmail));
        assertEquals("Jane Baker has accepted the invite.", text(R.id.pInvite));
        assertTrue(text(R.id.textView_employeeDetail_clockIn).endsWith("(Front counter)"));
        // An open entry leaves clock-out enabled and the break button shown.
        assertTrue(button(R.id.button_fragmentEmployeeDetail_clockOut).isEnabled());
        assertEquals(View.VISIBLE, button(R.id.button_fragmentEmployeeDetail_breakIn).getVisibility());
    }

    @Test
    public void reinvitesAnEmployeeWhoHasNotAccepted() throws Exception {
        open(1);
        assertEquals("Sam Porter has not accepted the invite yet.", text(R.id.pInvite));
        button(R.id.invite_button).performClick();
        Backend.await(() -> text(R.id.pInvite).startsWith("An invitation email"));
        assertEquals("An invitation email to download the app has been sent to Sam Porter", text(R.id.pInvite));
        // The reinvite sends mail to the employee's address; the outbox holds it as the first
        // entry under "mail".
        JSONObject mail = Backend.outbox().getJSONArray("mail").getJSONObject(0);
        assertEquals("sam@acme.example", mail.getString("to"));
    }

    @Test
    public void clocksInWithAJobCodeAndTheFixThenOut() throws Exception {
        open(0);
        clockInWithJobCode();
        Backend.await(() -> text(R.id.textView_employeeDetail_clockIn).contains("(Front counter)")
                && button(R.id.button_fragmentEmployeeDetail_clockOut).isEnabled());
        JSONObject entry = entries().getJSONObject(0);
        assertEquals(201, entry.getInt("employeeId"));
        assertEquals(301, entry.getInt("dataTagId"));
        // The stored clock-in location is the fix given in setUp, compared to within 1e-9.
        assertEquals(SHOP_LAT + 0.0005, entry.getJSONObject("clockInLocation").getDouble("gpsLatitude"), 1e-9);
        assertTrue(entry.isNull("clockOutIso8601"));

        button(R.id.button_fragmentEmployeeDetail_clockOut).performClick();
        // Clock-out waits through the same 1 s delay as clock-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Backend.await(() -> !entries().getJSONObject(0).isNull("clockOutIso8601")
                && button(R.id.button_fragmentEmployeeDetail_clockIn).isEnabled());
        // The fix has not moved, so the clock-out longitude is still the shop's.
        assertEquals(SHOP_LNG, entries().getJSONObject(0).getJSONObject("clockOutLocation").getDouble("gpsLongitude"), 1e-9);
    }

    @Test
    public void theLabelKeepsTheJobPickedForANewClockIn() throws Exception {
        // A closed entry already exists, so the new clock-in makes a second entry, and picker row
        // 1 is expected to store tag 302.
        Backend.send("POST", "/api/v2/timeentry/clock-in", "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-17T08:00:00Z\",\"dataTagMaps\":[{\"dataTagId\":301}]}");
        Backend.send("POST", "/api/v2/timeentry/clock-out", "{\"employeeId\":201,\"clockOutIso8601\":\"2026-12-17T12:00:00Z\"}");
        open(0);
        clockInWithJobCode(1);
        Backend.await(() -> entries().length() == 2 && button(R.id.button_fragmentEmployeeDetail_clockOut).isEnabled());
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(302, entries().getJSONObject(1).getInt("dataTagId"));
        // The label is passed as the failure message, so a failing run shows what the screen had.
        assertTrue(text(R.id.textView_employeeDetail_clockIn), text(R.id.textView_employeeDetail_clockIn).endsWith("(Kitchen)"));
    }

    @Test
    public void clockingInTwiceGetsTheAlreadyClockedInMessage() throws Exception {
        open(0);
        clockInWithJobCode();
        // Waits for the first entry and settles its follow-up requests before the second tap, so
        // that the second clock-in is refused by the backend.
        Backend.await(() -> entries().length() == 1);
        Backend.settle();
        clockInWithJobCode();
        Backend.await(() -> Backend.latestMessage().contains("already clocked in"));
        // The refused clock-in adds no entry.
        assertEquals(1, entries().length());
    }

    @Test
    public void startsAndEndsAnUnpaidBreak() throws Exception {
        open(0);
        clockInWithJobCode();
        Backend.await(() -> button(R.id.button_fragmentEmployeeDetail_breakIn).getVisibility() == View.VISIBLE);
        button(R.id.button_fragmentEmployeeDetail_breakIn).performClick();
        Backend.await(() -> button(R.id.button_fragmentEmployeeDetail_breakEnd).getVisibility() == View.VISIBLE);
        // A running break is stored with a null end time.
        assertTrue(entries().getJSONObject(0).getJSONArray("breaks").getJSONObject(0).isNull("endIso8601"));

        button(R.id.button_fragmentEmployeeDetail_breakEnd).performClick();
        Backend.await(() -> !entries().getJSONObject(0).getJSONArray("breaks").getJSONObject(0).isNull("endIso8601"));
    }

    @Test
    public void endingABreakThatIsNoLongerRunningShowsTheRefusal() throws Exception {
        open(0);
        clockInWithJobCode();
        Backend.await(() -> button(R.id.button_fragmentEmployeeDetail_breakIn).getVisibility() == View.VISIBLE);
        button(R.id.button_fragmentEmployeeDetail_breakIn).performClick();
        Backend.await(() -> button(R.id.button_fragmentEmployeeDetail_breakEnd).getVisibility() == View.VISIBLE);
        // Ends the break on the backend directly, so the screen still offers break-end while no
        // break is running.
        Backend.send("POST", "/api/v2/timeentry/break-out", "{\"employeeId\":201}");

        button(R.id.button_fragmentEmployeeDetail_breakEnd).performClick();
        Backend.await(() -> Backend.latestMessage().equals("Jane Baker is not on a break"));
    }

    @Test
    public void aClockInOutOfRangeGetsTheOverridePromptAndTheOverrideClocksIn() throws Exception {
        // Makes the employer require a location for clock-in and clock-out.
        Backend.send("PUT", "/api/v1/employer/options", "[{\"optionName\":\"REQUIRE_LOCATION_FOR_CLOCKINOUT\",\"optionValue\":\"1\"}]");
        Thread.sleep(5);
        // Moves the fix a whole degree of latitude away from the shop, out of range.
        Backend.locate(SHOP_LAT + 1, SHOP_LNG);
        open(0);
        clockInWithJobCode();
        Backend.await(() -> Backend.latestMessage().contains("not within range"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.prompt_override_location_title), String.valueOf(shadowOf(prompt).getTitle()));
        // The negative button chooses the override: it shows a toast but stores no entry until the
        // next clock-in.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.toast_overriding_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries().length());

        // With the override chosen, the next clock-in is stored even though the fix is still out
        // of range.
        clockInWithJobCode();
        Backend.await(() -> entries().length() == 1);
    }
}
