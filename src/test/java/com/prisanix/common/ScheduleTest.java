/*
 * Exercises the schedule screens end to end through Robolectric against the test backend. It
 * covers the employee's own week and all-schedules tabs, the employer's schedule management with
 * adding, editing, deleting and publishing shifts, a shift's location screen, and the schedule
 * overflow menu. Helpers sign in through Backend, open the employee home screen on its schedule
 * tab, pick a week in the week's date picker, and flatten the expandable list into day headers and
 * row texts so that whole weeks compare as lists. Backend.settle or Backend.await follows each
 * action that talks to the backend, and stored shifts are read back straight from Backend.store().
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prisanix.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Schedules over the stand-in's week of 6-12 December 2026: Jane's published shift on the 8th,
 * Sam's on the 9th and Jane's approved sick days on the 10th and 11th.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private EmployeeMainActivity home;
    private Schedule_Fragment schedule;

    @Before
    public void setUp() throws Exception {
        // Pinning the default zone to UTC keeps the shown dates and times in line with the UTC
        // timestamps in the backend, which the expected strings rely on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Backend.reset();
        // Team_modeActivity.employeeId is static and outlives a test, so it is zeroed here along
        // with the backend.
        Team_modeActivity.employeeId = 0;
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    /**
     * Signs in as an employee, builds the home activity with an employee_name extra, and switches
     * to its second tab, which puts Schedule_Fragment into R.id.layout.
     */
    private void openScheduleTab() throws Exception {
        Backend.signIn("jane@acme.example", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeMainActivity.class).putExtra("employee_name", "Jane Baker");
        home = Robolectric.buildActivity(EmployeeMainActivity.class, intent).setup().get();
        Backend.settle();
        TabLayout tabs = home.findViewById(R.id.tabs_employeeMain);
        tabs.selectTab(tabs.getTabAt(1));
        // executePendingTransactions applies the tab's fragment change now, so that
        // findFragmentById finds the new fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        schedule = (Schedule_Fragment) home.getSupportFragmentManager().findFragmentById(R.id.layout);
        Backend.settle();
        // getNextStartedActivity removes each intent it returns, so this empty loop drains the
        // queue. Later checks of the next started activity then see only what the test itself
        // started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in and the notification permission started
        }
    }

    private Fragment week() {
        // The week view is a child fragment of the schedule fragment; it is looked up on each call
        // rather than kept, so the current one is always used.
        return schedule.getChildFragmentManager().findFragmentById(R.id.layout);
    }

    /** Picks the week of the given date in the week's date picker. */
    private static void pickWeek(Fragment week, int year, int month, int day) throws Exception {
        // Opens the picker from the "week of" row. The month is zero-based, as DatePicker takes
        // it.
        week.getView().findViewById(R.id.relativeLayout_week_of).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    /** Each day header followed by its rows' texts. */
    private static List<String> rows(Fragment week) {
        // Walks the adapter rather than the visible views, so rows are read without any layout
        // pass; each child is inflated through getChildView with no view to reuse.
        ExpandableListView list = week.getView().findViewById(R.id.expandableListView_shifts);
        ShiftExpandableListAdapter adapter = (ShiftExpandableListAdapter) list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(String.valueOf(adapter.getGroup(g)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                TextView time = row.findViewById(R.id.textView_shift_list_item);
                // A row reads as its name text, followed by " | " and the time text only when the
                // time view is visible. In the all-schedules tab this gives a name, a newline, a
                // location, " | " and the hours.
                rows.add(((TextView) row.findViewById(R.id.textView_shift_list_name)).getText()
                        + (time.getVisibility() == View.VISIBLE ? " | " + time.getText() : ""));
            }
        }
        return rows;
    }

    private static String text(Fragment week, int id) {
        return ((TextView) week.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void myWeekShowsShiftsAndSpreadTimeOffPerDayAndMovesByWeek() throws Exception {
        openScheduleTab();
        pickWeek(week(), 2026, 11, 6);
        // Picking any day loads that whole week. Days with nothing scheduled get no header, and
        // each time-off day shows its own all-day OFF row.
        assertEquals(List.of("Tuesday, Dec 8, 2026", "Main Street shop\n09:00 AM - 05:00 PM",
                "Thursday, Dec 10, 2026", "OFF\nAll Day", "Friday, Dec 11, 2026", "OFF\nAll Day"), rows(week()));
        // The total counts only the one 09:00 AM to 05:00 PM shift, 8 hours, and none of the time
        // off.
        assertEquals("Total Hours 8.00", text(week(), R.id.textView_total_hours));

        week().getView().findViewById(R.id.imageButton_next).performClick();
        Backend.settle();
        // Next moves the "week of" date seven days ahead, to a week with no rows; prev comes back,
        // and the wait ends once the six rows have returned.
        assertEquals("12/13/2026", text(week(), R.id.textView_week_of));
        assertEquals(List.of(), rows(week()));
        week().getView().findViewById(R.id.imageButton_prev).performClick();
        Backend.await(() -> rows(week()).size() == 6);
    }

    @Test
    public void aOneDayTimeOffOnAShiftsDayKeepsTheShift() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        // Posts a one-day paid time off on the shift's own day, as the employer, before the
        // employee opens the schedule.
        Backend.send("POST", "/api/v1/timeoff", "{\"employeeId\":201,\"requestType\":\"PAID_PTO\",\"allDay\":true,\"hoursPerDay\":8,"
                + "\"requestStartDateIso\":\"2026-12-08T00:00:00Z\",\"requestEndDateIso\":\"2026-12-08T23:59:59Z\"}");
        openScheduleTab();
        pickWeek(week(), 2026, 11, 6);
        // On that day the OFF row comes first and the shift is still listed after it.
        assertEquals(List.of("Tuesday, Dec 8, 2026", "OFF\nAll Day", "Main Street shop\n09:00 AM - 05:00 PM"), rows(week()).subList(0, 3));
    }

    @Test
    public void allSchedulesShowCoworkersOnlyWhenTheEmployerAllowsIt() throws Exception {
        openScheduleTab();
        // The second inner tab shows everyone's schedule; while coworker schedules are allowed it
        // lists a coworker's shift and the signed-in employee's time off.
        TabLayout tabs = schedule.getView().findViewById(R.id.tabs_scheduleMain);
        tabs.selectTab(tabs.getTabAt(1));
        schedule.getChildFragmentManager().executePendingTransactions();
        Backend.settle();
        pickWeek(week(), 2026, 11, 9);
        List<String> rows = rows(week());
        assertTrue(rows.contains("Sam Porter\nMain Street shop | 10:00 AM - 02:00 PM"));
        assertTrue(rows.contains("Jane Baker\nOFF | All Day"));

        Backend.signIn("owner@acme.example", "secret123");
        // Once the employer sets this option to "0", the employee's schedule screen has only one
        // tab.
        Backend.send("PUT", "/api/v1/employer/options", "[{\"optionName\":\"ALLOW_EMPLOYEES_TO_SEE_COWORKER_SCHEDULES\",\"optionValue\":\"0\"}]");
        openScheduleTab();
        assertEquals(1, ((TabLayout) schedule.getView().findViewById(R.id.tabs_scheduleMain)).getTabCount());
    }

    /**
     * Opens schedule management, whose fragment sits in android.R.id.content, and picks the test
     * week; the caller must already be signed in as the employer.
     */
    private ScheduleManagementActivity management() throws Exception {
        ScheduleManagementActivity screen = Robolectric.buildActivity(ScheduleManagementActivity.class).setup().get();
        Backend.settle();
        ScheduleFragment fragment = (ScheduleFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        pickWeek(fragment, 2026, 11, 6);
        return screen;
    }

    private static Fragment managed(ScheduleManagementActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns the stored shift with the given ID, or null when no shift has it; the waits below
     * use this to see a shift appear or vanish.
     */
    private static JSONObject shift(int id) throws Exception {
        JSONArray shifts = Backend.store().getJSONArray("shifts");
        for (int i = 0; i < shifts.length(); i++) {
            if (shifts.getJSONObject(i).getInt("id") == id) return shifts.getJSONObject(i);
        }
        return null;
    }

    /** Taps the list's row at the flat position (day headers and their rows, in order). */
    private static void tap(ScheduleManagementActivity screen, int position) {
        // Robolectric does not lay out the list by itself, so it is measured and laid out tall
        // enough for child views to exist at the flat position; idle then runs what the click
        // posts.
        ExpandableListView list = managed(screen).getView().findViewById(R.id.expandableListView_shifts);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers "publish before you leave?" with No, then opens the shift screen that follows. */
    private static ShiftDetailsActivity leaveTo(ScheduleManagementActivity screen) throws Exception {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.settle();
        // Skips started intents until one targets ShiftDetailsActivity, passing over intents that
        // carry no component.
        Intent started = shadowOf(screen).getNextStartedActivity();
        while (started != null && (started.getComponent() == null || !ShiftDetailsActivity.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(screen).getNextStartedActivity();
        }
        if (started == null) started = shadowOf(screen).getNextStartedActivityForResult().intent; // a new shift is started for a result
        // Leaving for the shift screen must also finish the management screen.
        assertTrue(screen.isFinishing());
        return Robolectric.buildActivity(ShiftDetailsActivity.class, started).setup().get();
    }

    @Test
    public void theEmployerAddsEditsAndDeletesShiftsThenPublishesTheWeek() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        ScheduleManagementActivity screen = management();
        List<String> rows = rows(managed(screen));
        assertTrue(rows.contains("Jane Baker\nMain Street shop | 09:00 AM - 05:00 PM"));

        // Tapping a day header at position 0 opens an empty shift screen for adding, while row
        // positions open existing shifts for editing or deleting.
        tap(screen, 0);
        ShiftDetailsActivity add = leaveTo(screen);
        ((EditText) add.findViewById(R.id.editText_shift_date)).setText("12/12/2026");
        ((EditText) add.findViewById(R.id.editText_shift_start)).setText("07:00");
        ((EditText) add.findViewById(R.id.editText_shift_end)).setText("11:00");
        add.findViewById(R.id.button_shift_save).performClick();
        // The new shift is stored with ID 603 and stays unpublished until the week is published.
        Backend.await(() -> shift(603) != null && add.isFinishing());
        assertTrue(!shift(603).getBoolean("published"));

        ScheduleManagementActivity again = management();
        tap(again, 1);
        ShiftDetailsActivity edit = leaveTo(again);
        ((EditText) edit.findViewById(R.id.editText_shift_end)).setText("18:00");
        edit.findViewById(R.id.button_shift_save).performClick();
        // Editing changes only the shift's pending end time; its published end time changes when
        // the week is published.
        Backend.await(() -> "2026-12-08T18:00:00Z".equals(shift(601).getString("pendingEndDateTimeIso8601")));

        ScheduleManagementActivity third = management();
        tap(third, 3);
        ShiftDetailsActivity delete = leaveTo(third);
        delete.findViewById(R.id.button_shift_delete).performClick();
        // Delete marks shift 602 as deleted and returns to management with its ID in the "deleted"
        // extra; the next management screen is built from that intent.
        Backend.await(() -> shift(602).getBoolean("deleted") && delete.isFinishing());
        Intent back = shadowOf(delete).getNextStartedActivity();
        assertEquals(602, back.getIntExtra("deleted", 0));

        ScheduleManagementActivity fourth = Robolectric.buildActivity(ScheduleManagementActivity.class, back).setup().get();
        Backend.settle();
        pickWeek(managed(fourth), 2026, 11, 6);
        // Menu item 1 publishes the week: the deleted shift leaves the store, the new shift
        // becomes published, and shift 601's pending end time becomes its end time.
        shadowOf(fourth).clickMenuItem(1);
        Backend.await(() -> shift(602) == null && shift(603).getBoolean("published"));
        assertEquals("2026-12-08T18:00:00Z", shift(601).getString("endDateTimeIso8601"));

        openScheduleTab();
        pickWeek(week(), 2026, 11, 6);
        // The employee's own week then shows the published edit, ending at 06:00 PM.
        assertTrue(rows(week()).contains("Main Street shop\n09:00 AM - 06:00 PM"));
    }

    @Test
    public void theFirstShiftOfAnEmptyWeekIsAddedFromTheActionBar() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        ScheduleManagementActivity screen = management();
        // Moves to a week with no shifts, where the list has no header to tap, so menu item 2 on
        // the action bar starts the add instead.
        pickWeek(managed(screen), 2026, 11, 13);
        assertTrue(rows(managed(screen)).isEmpty());
        shadowOf(screen).clickMenuItem(2);
        ShiftDetailsActivity add = leaveTo(screen);
        ((EditText) add.findViewById(R.id.editText_shift_date)).setText("12/14/2026");
        ((EditText) add.findViewById(R.id.editText_shift_start)).setText("09:00");
        ((EditText) add.findViewById(R.id.editText_shift_end)).setText("17:00");
        add.findViewById(R.id.button_shift_save).performClick();
        Backend.await(() -> shift(603) != null && add.isFinishing());
        // The date and times typed into the form are stored as the pending start in UTC, which
        // matches the typed values because of the UTC default zone.
        assertEquals("2026-12-14T09:00:00Z", shift(603).getString("pendingStartDateTimeIso8601"));
    }

    @Test
    public void aShiftsLocationShowsItsAddressAndHandsDirectionsToMaps() throws Exception {
        openScheduleTab();
        pickWeek(week(), 2026, 11, 6);
        ExpandableListView list = week().getView().findViewById(R.id.expandableListView_shifts);
        // Position 1, with the packed position of group 0 and child 0, clicks the first shift row,
        // which starts LocationActivity.
        list.performItemClick(null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), open.getComponent().getClassName());
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
        // The address loads asynchronously, so the test waits for the city to appear before
        // checking the screen's text.
        Backend.await(() -> textOf(location).contains("Springfield"));
        assertTrue(textOf(location).contains("Main Street shop") && textOf(location).contains("12 Main Street"));
        location.findViewById(R.id.relativeLayout_location_direction).performClick();
        Intent directions = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions go out as an ACTION_VIEW intent to a maps URL, carrying the address in the
        // daddr parameter with spaces as '+' and the comma encoded.
        assertEquals("http://maps.google.com/maps?daddr=12+Main+Street%2C+Springfield%2C+IL+62701", directions.getDataString());
    }

    private static String textOf(LocationActivity screen) {
        StringBuilder all = new StringBuilder();
        collect(screen.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // Walks the view tree depth-first, appending each TextView's text and a newline, and
        // recursing into every child of each ViewGroup.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), all);
        }
    }

    @Test
    public void theScheduleOverflowGatesTimeOffAndGoesHome() throws Exception {
        openScheduleTab();
        schedule.getView().findViewById(R.id.menu_timeSheet_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items are fired through the popup's listener rather than tapped. Time off is gated
        // for this employer, so choosing it shows an alert about the unpurchased feature and
        // starts no activity.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.timeOff));
        Backend.settle();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(gate).getMessage()).contains("did not purchase this feature"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_send_feedback));
        assertEquals(SendFeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Home puts TimeClock_Fragment back into the home screen's layout, and logout starts
        // LoginActivity.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.home));
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout) instanceof TimeClock_Fragment);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_logout));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
