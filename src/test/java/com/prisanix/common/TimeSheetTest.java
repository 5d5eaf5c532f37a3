/*
 * Checks the employee time sheet tab against entries that setUp posts to Backend: one worked shift
 * with a break on the first day, alongside a paid time-off day on the second. open() stores the
 * date range in shared preferences, builds EmployeeMainActivity, switches to the sheet tab and
 * drains any activities started at launch. rows(), total() and entries() then read the outcome.
 * Editing, deleting, auditing and map display go through context(), which calls the fragment's
 * context-menu handler directly. The expected totals follow from the posted times: 08:00 to 12:00
 * less a 30-minute break gives 03hrs:30mins, and the 8-hour second day brings the total to
 * 11hrs:30mins.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.prisanix.Backend;
import com.prisanix.location.EZMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The employee's time sheet tab, for Jane signed in through the app, over the stand-in's entries
 * of 1 December 2026 (a worked shift with a break) and 2 December (a paid time-off day).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetTest {
    /**
     * Rebuilt by each open() call; also used to capture activities started from the toolbar and
     * the context menu.
     */
    private EmployeeMainActivity home;
    private TimeSheet_Fragment sheet;

    /**
     * Every test starts from a reset store with employee 201 signed in and the same shift posted
     * through the clock API.
     */
    @Before
    public void setUp() throws Exception {
        // UTC keeps the "Z" instants posted below on the clock times the rows show, so 08:00:00Z
        // reads as 08:00 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Backend.reset();
        Backend.signIn("jane@acme.example", "secret123");
        // The latitude and longitude here are the clock-in position that the map test later
        // expects on the second marker.
        Backend.send("POST", "/api/v2/timeentry/clock-in", "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-01T08:00:00Z\",\"dataTagMaps\":[{\"dataTagId\":301}],\"latitude\":\"39.799\",\"longitude\":\"-89.644\",\"accuracy\":\"12\",\"gpsDataStatus\":\"ENABLED\"}");
        Backend.send("POST", "/api/v2/timeentry/break-in", "{\"employeeId\":201,\"clockInIso8601\":\"2026-12-01T10:00:00Z\"}");
        Backend.send("POST", "/api/v2/timeentry/break-out", "{\"employeeId\":201,\"clockOutIso8601\":\"2026-12-01T10:30:00Z\"}");
        Backend.send("POST", "/api/v2/timeentry/clock-out", "{\"employeeId\":201,\"clockOutIso8601\":\"2026-12-01T12:00:00Z\"}");
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    /**
     * The range must be in shared preferences before the activity is built, so the fragment reads
     * it when it first loads.
     */
    private void open(String from, String to) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE).edit()
                .putString("timesheet_begin_date", from).putString("timesheet_get_end_date", to).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeMainActivity.class).putExtra("employee_name", "Jane Baker");
        home = Robolectric.buildActivity(EmployeeMainActivity.class, intent).setup().get();
        Backend.settle();
        TabLayout tabs = home.findViewById(R.id.tabs_employeeMain);
        // Tab 2 puts the time sheet fragment into R.id.layout. Running pending transactions makes
        // findFragmentById return it straight away.
        tabs.selectTab(tabs.getTabAt(2));
        home.getSupportFragmentManager().executePendingTransactions();
        sheet = (TimeSheet_Fragment) home.getSupportFragmentManager().findFragmentById(R.id.layout);
        loaded();
        // After this drain, the next started activity a test reads is the one its own action
        // triggered.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in and the notification permission started
        }
    }

    private void loaded() throws Exception {
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExpandableListView list() {
        return sheet.getView().findViewById(R.id.list_times);
    }

    /** Day headers, each followed by its rows' texts, as the list shows them. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Groups are days, newest first. Children are the day's clock in and clock out times, then
        // each break time with its label.
        ExpandListAdapter adapter = (ExpandListAdapter) list().getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(((ExpandListGroup) adapter.getGroup(g)).getName());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Builds each child view through the adapter rather than the list, so collapsed
                // groups are read too.
                View row = adapter.getChildView(g, c, false, null, list());
                TextView label = row.findViewById(R.id.breakInOut);
                rows.add(((TextView) row.findViewById(R.id.tvChild)).getText()
                        + (label.getVisibility() == View.VISIBLE ? " " + label.getText() : ""));
            }
        }
        return rows;
    }

    private String total() {
        return ((TextView) sheet.getView().findViewById(R.id.total_hours_value)).getText().toString();
    }

    /** Long-presses row c of day g and picks a context menu item. */
    private void context(int g, int c, int item) {
        // A packed child position stands in for the long-pressed row. Passing null as the view and
        // 0 as the id is enough because only the position is used here.
        ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForChild(g, c), 0);
        // Overriding getMenuInfo hands the position to the fragment's handler, which finds the
        // target entry from it.
        sheet.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONArray entries() throws Exception {
        return Backend.store().getJSONArray("timeEntries");
    }

    @Test
    public void listsTheRangePerDayWithBreaksAndTotalsAndReloadsOnANewEnd() throws Exception {
        open("12/01/2026", "12/01/2026");
        // 4 hours from 08:00 to 12:00, less the 30-minute break, gives 03hrs:30mins.
        assertEquals(List.of("Tuesday 12/01/2026  03hrs:30mins", "08:00 AM", "12:00 PM", "10:00 AM Break In", "10:30 AM Break Out"), rows());
        assertEquals("03hrs:30mins", total());

        sheet.getView().findViewById(R.id.layout_end_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the twelfth month. Moving the end one day
        // later adds the 8-hour time-off day.
        picker.updateDate(2026, 11, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        loaded();
        // Days are listed newest first, so the added day is group 0. The first day's header moves
        // to index 3, after the new day's two time rows.
        assertEquals("Wednesday 12/02/2026  08hrs:00mins", rows().get(0));
        assertEquals("Tuesday 12/01/2026  03hrs:30mins", rows().get(3));
        // 03hrs:30mins plus 08hrs:00mins gives 11hrs:30mins.
        assertEquals("11hrs:30mins", total());
    }

    @Test
    public void addsAnEntryFromTheToolbarsComposeItem() throws Exception {
        open("12/01/2026", "12/01/2026");
        shadowOf(home).clickMenuItem(R.id.menu_timeSheet_compose);
        Intent create = shadowOf(home).getNextStartedActivityForResult().intent;
        // The "Action" extra tells the editor whether it creates or edits an entry.
        assertEquals("Create", create.getStringExtra("Action"));
        TimeEntryActivity editor = Robolectric.buildActivity(TimeEntryActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.editText_clockIn)).setText("12/01/2026 01:00 PM");
        ((EditText) editor.findViewById(R.id.editText_clockOut)).setText("12/01/2026 02:15 PM");
        editor.findViewById(R.id.button_timeEntry_save).performClick();
        // The editor finishes only after the save is accepted.
        Backend.await(editor::isFinishing);

        // Passing the result back is what makes the fragment reload the range.
        shadowOf(home).receiveResult(create, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        loaded();
        // The added entry runs from 01:00 PM to 02:15 PM, 1h15 on top of 3h30, which gives 4h45.
        assertEquals("04hrs:45mins", total());
        assertTrue(rows().contains("02:15 PM"));
    }

    @Test
    public void editsAnEntryAndTheAuditTrailListsTheChanges() throws Exception {
        open("12/01/2026", "12/01/2026");
        // Child 1 of the first day is the 12:00 PM row, and the editor receives that entry's clock
        // out time.
        context(0, 1, R.id.menu_time_edit);
        Intent edit = shadowOf(sheet.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("12/01/2026 12:00 PM", edit.getStringExtra("ClockOut"));
        TimeEntryActivity editor = Robolectric.buildActivity(TimeEntryActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editText_clockOut)).setText("12/01/2026 01:00 PM");
        editor.findViewById(R.id.button_timeEntry_save).performClick();
        Backend.await(editor::isFinishing);
        // Only RESULT_OK matters for the reload, so no result intent is passed.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
        loaded();
        // Moving clock out from 12:00 to 01:00 PM adds one hour: 3h30 becomes 4h30.
        assertEquals("04hrs:30mins", total());

        context(0, 0, R.id.menu_time_history_and_audit);
        Intent audit = shadowOf(home).getNextStartedActivity();
        TimeEntryAuditActivity trail = Robolectric.buildActivity(TimeEntryAuditActivity.class, audit).setup().get();
        // The audit page loads its HTML asynchronously, so the test waits until the WebView has
        // been given data.
        Backend.await(() -> shadowOf((WebView) trail.findViewById(R.id.webView_time_entry_audit_content)).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf((WebView) trail.findViewById(R.id.webView_time_entry_audit_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Clocked in") && html.contains("Clocked out") && html.contains("Changed clock out"));
        assertTrue(((TextView) trail.findViewById(R.id.textView_time_entry_audit_summery)).getText().toString().contains("01:00:00 PM"));
    }

    @Test
    public void deletesAWorkedEntryButNotAPaidTimeOffOne() throws Exception {
        open("12/01/2026", "12/02/2026");
        // Group 0 is the newer time-off day, so deleting it is refused with a message and no
        // dialog.
        context(0, 0, R.id.menu_time_delete);
        assertTrue(Backend.latestMessage().startsWith("This time entry is from an approved time off"));

        context(1, 0, R.id.menu_time_delete);
        // The worked day is refused nothing: confirming the alert deletes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals(List.of("Wednesday 12/02/2026  08hrs:00mins", "08:00 AM", "04:00 PM"), rows());
        // Only the time-off day's entry is left in the store, and no entry of type NORMAL remains.
        assertTrue(!entries().toString().contains("\"NORMAL\""));
    }

    @Test
    public void showsWhereTheClockInHappened() throws Exception {
        open("12/01/2026", "12/01/2026");
        context(0, 0, R.id.menu_time_showOnMap);
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(EZMapActivity.class.getName(), show.getComponent().getClassName());
        EZMapActivity map = Robolectric.buildActivity(EZMapActivity.class, show).setup().get();
        // A one-element array lets the lambda store the map, because a lambda cannot assign a
        // local variable. getMapAsync calls back before the next line reads it.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> shown[0] = m);
        // Marker 0 is a place title and marker 1 is the clock-in point posted in setUp.
        assertEquals("Main Street shop", shown[0].markers.get(0).title);
        assertEquals("Clock IN location", shown[0].markers.get(1).title);
        assertEquals(39.799, shown[0].markers.get(1).position.latitude, 1e-9);
        assertEquals(-89.644, shown[0].markers.get(1).position.longitude, 1e-9);
    }

    @Test
    public void emailsTheReportAfterTheAppsOwnRecipientCheck() throws Exception {
        open("12/01/2026", "12/02/2026");
        sheet.getView().findViewById(R.id.menu_timeSheet_send).performClick();
        Intent send = shadowOf(home).getNextStartedActivity();
        EmailTimeSheetActivity report = Robolectric.buildActivity(EmailTimeSheetActivity.class, send).setup().get();
        EditText to = report.findViewById(R.id.email_to);
        // An empty recipient is flagged on the field itself, and nothing is sent.
        to.setText("");
        report.findViewById(R.id.button_emailTimeSheet_send).performClick();
        assertEquals(report.getString(R.string.error_field_required), String.valueOf(to.getError()));

        to.setText("payroll@acme.example");
        report.findViewById(R.id.button_emailTimeSheet_send).performClick();
        Backend.await(report::isFinishing);
        JSONObject mail = Backend.outbox().getJSONArray("mail").getJSONObject(0);
        assertEquals("payroll@acme.example", mail.getString("to"));
        // Totals are keyed by employee name and cover both days: 3h30 worked plus 8h of time off.
        assertEquals("11hrs:30mins", mail.getJSONObject("totals").getString("Jane Baker"));
    }

    @Test
    public void theEmployerEmailsEveryonesTimeSheets() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        EmployeeListActivity list = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        Backend.settle();
        shadowOf(list).clickMenuItem(R.id.menu_email_timeSheets);
        Intent send = shadowOf(list).getNextStartedActivity();
        // Other activities started on launch come first, so the loop skips started intents until
        // it finds the email screen. Intents without a component are compared as "null".
        while (!EmailTimeSheetActivity.class.getName().equals(String.valueOf(send.getComponent() == null ? null : send.getComponent().getClassName()))) {
            send = shadowOf(list).getNextStartedActivity();
        }
        EmailTimeSheetActivity report = Robolectric.buildActivity(EmailTimeSheetActivity.class, send).setup().get();
        ((TextView) report.findViewById(R.id.fromdate)).setText("12/01/2026");
        ((TextView) report.findViewById(R.id.todate)).setText("12/02/2026");
        ((EditText) report.findViewById(R.id.email_to)).setText("books@acme.example");
        report.findViewById(R.id.button_emailTimeSheet_send).performClick();
        Backend.await(report::isFinishing);
        JSONObject totals = Backend.outbox().getJSONArray("mail").getJSONObject(0).getJSONObject("totals");
        assertEquals("11hrs:30mins", totals.getString("Jane Baker"));
        // The second employee has no entries in the range, so their total is zero.
        assertEquals("00hrs:00mins", totals.getString("Sam Porter"));
    }

    @Test
    public void theReviewPromptsNoLeadsToFeedback() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        // Gives employee 201 the manager role before the app is launched under that account.
        Backend.send("PUT", "/api/v1/employer/employee/201", "{\"authorities\":[\"ROLE_MANAGER\",\"ROLE_EMPLOYEE\"]}");
        Backend.signIn("jane@acme.example", "secret123");
        // A launch counter of 11 and an install date 20 days back are the values under which the
        // review dialog appears when the activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_review", Context.MODE_PRIVATE).edit()
                .putInt("appLaunchCounter", 11)
                .putString("appInstallDate", new java.util.Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000).toString())
                .commit();
        open("12/01/2026", "12/01/2026");
        // The review dialog is identified by its R.id.not button, among all dialogs that are still
        // showing.
        Dialog review = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.not) != null && d.isShowing()).findFirst().get();
        review.findViewById(R.id.not).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Would you mind giving us some feedback?", Backend.latestMessage());
        // The positive answer to the feedback question leads to the feedback screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SendFeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
