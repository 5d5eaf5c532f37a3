/*
 * Runs the team-mode flow on the employer's device. setUp signs in the employer, opens the
 * employee list, drains its start-up launches and follows the team_mode menu item into the PIN
 * pad. A test then types a PIN, builds Employee_team_detailActivity from the launch it causes, and
 * drives the fragment in team_container, reading results back from Backend.store(). The fields pad
 * and screen carry the two activities between helpers. signInAs must therefore run before any
 * helper that reads the detail screen.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisanix.Backend;
import com.prisanix.common.TimezoneClass.DataTag_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Team mode on the employer's shared device: turned on from the employee list, then an employee
 * signs in with their PIN and works their time clock and time sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamModeTest {
    /**
     * Set in setUp; every test starts on this PIN pad.
     */
    private Team_modeActivity pad;
    /**
     * Set only by signInAs; null until an employee has signed in.
     */
    private Employee_team_detailActivity screen;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.locate(39.7990, -89.6440);
        Backend.signIn("owner@acme.example", "secret123");
        EmployeeListActivity list = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        Backend.settle();
        while (shadowOf(list).getNextStartedActivity() != null) {
            // drops what the sign-in and the notification permission started
        }
        // The menu item starts the pad synchronously, so the intent is popped without awaiting.
        shadowOf(list).clickMenuItem(R.id.team_mode);
        Intent started = shadowOf(list).getNextStartedActivity();
        pad = Robolectric.buildActivity(Team_modeActivity.class, started).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    /**
     * For each digit in order, clicks every keyboard child whose label equals it; "1234" gives
     * four clicks. Every child of numberkeyboard is cast to Button, and a digit with no matching
     * key clicks nothing.
     */
    private void typePin(String pin) {
        ViewGroup keys = pad.findViewById(R.id.numberkeyboard);
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                Button key = (Button) keys.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(digit))) key.performClick();
            }
        }
    }

    private void signInAs(String pin) throws Exception {
        typePin(pin);
        // The PIN is resolved through the backend, so the detail screen's launch is awaited.
        Backend.await(() -> shadowOf(pad).peekNextStartedActivity() != null);
        Intent started = shadowOf(pad).getNextStartedActivity();
        assertEquals(Employee_team_detailActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(Employee_team_detailActivity.class, started).setup().get();
        // view() returns null until the fragment has a view, and the null check keeps text() from
        // being reached before then. A non-empty name marks the end of the screen's own load.
        Backend.await(() -> view(R.id.employee_name) != null && !text(R.id.employee_name).isEmpty());
        Backend.settle();
        // Idling the main looper runs UI work the load posted, such as button visibility changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.team_container);
    }

    private View view(int id) {
        // Null while team_container holds no fragment or that fragment has no view yet.
        return shown() == null || shown().getView() == null ? null : shown().getView().findViewById(id);
    }

    private String text(int id) {
        // Casts view(id) without a null check; callers use it only once the view exists.
        return ((TextView) view(id)).getText().toString();
    }

    private static JSONObject entry() throws Exception {
        JSONArray entries = Backend.store().getJSONArray("timeEntries");
        // Only the newest entry is examined, so a non-NORMAL newest entry yields null even if an
        // older NORMAL one exists.
        JSONObject last = entries.getJSONObject(entries.length() - 1);
        return "NORMAL".equals(last.getString("timeEntryType")) ? last : null;
    }

    /** Picks a job in the job dialog that the clock screen shows. */
    private void pickJob(int position) {
        // The job dialog is kept in a static field of ClockinoutFragment, so it is reached without
        // a fragment reference.
        RecyclerView jobs = ClockinoutFragment.dialog1.findViewById(R.id.jobrecycler);
        // RecyclerView creates view holders only during layout. Measuring and laying it out by
        // hand is what makes findViewHolderForAdapterPosition return a holder.
        jobs.measure(0, 0);
        jobs.layout(0, 0, 1000, 1000);
        jobs.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void clockIn() throws Exception {
        view(R.id.clockin).performClick();
        // Lets the click's posted work open the job dialog before a job is picked.
        shadowOf(Looper.getMainLooper()).idle();
        pickJob(0);
        // Both the stored entry and the switch to the clock-out button must happen before the
        // clock-in counts as done.
        Backend.await(() -> entry() != null && view(R.id.clockout).getVisibility() == View.VISIBLE);
        Backend.settle();
    }

    @Test
    public void aTeamPinSignsTheEmployeeIn() throws Exception {
        signInAs("1234");
        assertTrue(shown() instanceof ClockinoutFragment);
        // PIN 1234 resolves to employee 201, which later tests reuse.
        assertEquals(201, User.getInstance().EmployeeID);
    }

    @Test
    public void aWrongPinGetsTheAppsMessage() throws Exception {
        typePin("9999");
        // A wrong PIN ends in the app's message and starts no activity.
        Backend.await(() -> Backend.latestMessage().equals("No employee has this team PIN. Please try again."));
        assertEquals(null, shadowOf(pad).getNextStartedActivity());
    }

    @Test
    public void clocksInWithAPickedJobTakesABreakAndClocksOut() throws Exception {
        signInAs("1234");
        clockIn();
        // The first job in the dialog has tag 301 and the label "Front counter".
        assertEquals(301, entry().getInt("dataTagId"));
        assertEquals("Front counter", text(R.id.pick_job_code));

        view(R.id.btnBreak).performClick();
        // Starting a break must both show the end-break button and record one break on the entry.
        Backend.await(() -> view(R.id.end_btnBreak).getVisibility() == View.VISIBLE
                && entry().getJSONArray("breaks").length() == 1);
        Backend.settle();
        view(R.id.end_btnBreak).performClick();
        // Ending the break fills endIso8601 on that same first break and brings the break button
        // back.
        Backend.await(() -> !entry().getJSONArray("breaks").getJSONObject(0).isNull("endIso8601")
                && view(R.id.btnBreak).getVisibility() == View.VISIBLE);
        Backend.settle();

        view(R.id.clockout).performClick();
        Backend.await(() -> !entry().isNull("clockOutIso8601"));
    }

    @Test
    public void aBreakTheEmployerRefusesLeavesTheClockedInScreen() throws Exception {
        // The option is changed on the backend before sign-in, so the detail screen loads the
        // setting that refuses unpaid breaks.
        Backend.send("PUT", "/api/v1/employer/options", "[{\"optionName\":\"ALLOW_RECORDING_OF_UNPAID_BREAKS\",\"optionValue\":\"0\"}]");
        signInAs("1234");
        clockIn();
        view(R.id.btnBreak).performClick();
        Backend.await(() -> Backend.latestMessage().equals("Your employer does not allow recording unpaid breaks"));
        // After the refusal no break is running: end-break stays hidden and clock-out stays
        // available.
        assertEquals(View.GONE, view(R.id.end_btnBreak).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.clockout).getVisibility());
    }

    @Test
    public void anEmployeeWithNoTimeEntryYetSeesClockInAndClocksIn() throws Exception {
        // PIN 5678 belongs to employee 202, who opens without a running entry.
        signInAs("5678");
        assertEquals(View.VISIBLE, view(R.id.clockin).getVisibility());
        clockIn();
        assertEquals(202, entry().getInt("employeeId"));
    }

    @Test
    public void aJobPickedRightAfterTheFirstClockInIsStored() throws Exception {
        // The static job tag outlives each test's activities. Replacing it makes this run start
        // with no job picked, whatever an earlier test left.
        ClockinoutFragment.dataTag = new DataTag_(); // as a new process holds it
        signInAs("1234");
        clockIn();
        view(R.id.pick_job_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the second job, with tag 302.
        pickJob(1);
        Backend.settle();
        assertEquals(302, entry().optInt("dataTagId"));
    }

    @Test
    public void notesSavedAfterAClockOutKeepTheEntrysClockOut() throws Exception {
        // Seeding a running entry on the backend makes the detail screen open already clocked in.
        Backend.send("POST", "/api/v2/timeentry/clock-in", "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-17T08:00:00Z\"}");
        signInAs("1234");
        view(R.id.clockout).performClick();
        Backend.await(() -> !entry().isNull("clockOutIso8601") && view(R.id.clockin).getVisibility() == View.VISIBLE);
        Backend.settle();
        // Remembered so the save below can be checked not to rewrite it.
        String clockOut = entry().getString("clockOutIso8601");

        view(R.id.ic_notes).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.notes)).setText("Left early");
        notes.findViewById(R.id.save).performClick();
        Backend.await(() -> "Left early".equals(entry().getString("notes")));
        assertEquals(clockOut, entry().getString("clockOutIso8601"));
    }

    @Test
    public void changesTheJobAndTheNotesOfTheRunningEntry() throws Exception {
        // The running entry starts on job 301, so picking position 1 changes it to 302.
        Backend.send("POST", "/api/v2/timeentry/clock-in", "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-17T08:00:00Z\",\"dataTagMaps\":[{\"dataTagId\":301}]}");
        signInAs("1234");
        view(R.id.pick_job_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickJob(1);
        Backend.await(() -> entry().optInt("dataTagId") == 302);
        Backend.settle();

        view(R.id.ic_notes).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.notes)).setText("Restocked the shelves");
        notes.findViewById(R.id.save).performClick();
        Backend.await(() -> "Restocked the shelves".equals(entry().getString("notes")));
        // Saving notes on a running entry must not clock it out.
        assertTrue(entry().isNull("clockOutIso8601"));
    }

    @Test
    public void showsTheEmployeesTimeSheet() throws Exception {
        // One finished entry, 08:00 to 09:30 on the first of December, is the only time the sheet
        // should show.
        Backend.send("POST", "/api/v2/timeentry/clock-in", "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-01T08:00:00Z\"}");
        Backend.send("POST", "/api/v2/timeentry/clock-out", "{\"employeeId\":201,\"clockOutIso8601\":\"2026-12-01T09:30:00Z\"}");
        // The range is pinned to that single day. commit writes synchronously, so the screen reads
        // it when it opens.
        pad.getSharedPreferences("prisanix-Pref", 0).edit()
                .putString("timesheet_begin_date", "12/01/2026").putString("timesheet_get_end_date", "12/01/2026").commit();
        signInAs("1234");
        TabLayout tabs = screen.findViewById(R.id.tabs_team);
        // Tab index 1 is the time sheet; the transaction and the backend load are flushed before
        // the list is read.
        tabs.selectTab(tabs.getTabAt(1));
        screen.getSupportFragmentManager().executePendingTransactions();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) view(R.id.list_times);
        // The group label is weekday, date and total. 08:00 to 09:30 totals 01hrs:30mins.
        assertEquals("Tuesday 12/01/2026  01hrs:30mins", ((ExpandListGroup) list.getExpandableListAdapter().getGroup(0)).getName());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void afterAMinuteIdleTheScreenGoesBackToThePinPad() throws Exception {
        signInAs("1234");
        // Advancing the main looper's clock by 61 seconds lets the idle timeout fire without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Team_modeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAdminLeavesWithTheEmployersPasswordOnly() throws Exception {
        // The stored value under "password" must not contain the plain employer password.
        assertTrue(!pad.getSharedPreferences("password", 0).getString("password", "").contains("secret123"));
        pad.findViewById(R.id.admin).performClick();
        Dialog admin = ShadowDialog.getLatestDialog();
        ((EditText) admin.findViewById(R.id.currentpassword)).setText("wrong");
        admin.findViewById(R.id.ok).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        // A wrong password opens a separate dialog with its own ok button, and nothing is started.
        assertTrue(refused != admin && refused.findViewById(R.id.ok) != null);
        assertEquals(null, shadowOf(pad).getNextStartedActivity());
        // Dismisses the refusal so the admin button can be tried again.
        refused.findViewById(R.id.ok).performClick();

        pad.findViewById(R.id.admin).performClick();
        admin = ShadowDialog.getLatestDialog();
        ((EditText) admin.findViewById(R.id.currentpassword)).setText("secret123");
        admin.findViewById(R.id.ok).performClick();
        assertEquals(EmployeeListActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        // Leaving through admin clears the teamactivity flag. The default of true makes a missing
        // key fail as well.
        assertTrue(!pad.getSharedPreferences("teamactivity", 0).getBoolean("teamactivity", true));
    }
}
