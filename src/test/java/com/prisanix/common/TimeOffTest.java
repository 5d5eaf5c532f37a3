/*
 * Runs the time-off screens end to end against Backend: setUp resets it, tests post requests
 * through its API under a signed-in account, then build TimeOffActivity with Robolectric and read
 * what its fragments show or what the store holds. request() builds a request body, requests()
 * seeds three records, open() builds and settles the screen, and sections() and timeOff() read the
 * outcome. Activities the screen starts for a result are taken from its shadow, built on their
 * own, driven through their buttons, and their results passed back with receiveResult. The
 * asserted ids rely on the store numbering time-off records in posting order, starting at 703.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisanix.Backend;
import com.prisanix.common.Fragments.AddTimeoffFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Time off, with TimeOffActivity started directly as a declared activity (its menu items are
 * behind the licence). Requests are made in the current year, which the list shows by default.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeOffTest {
    /**
     * Read once when the class loads; every request and filter uses it, so records land in the
     * year the list shows by default.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Replaced by each open() call, so helpers always read the most recently built screen.
     */
    private TimeOffActivity screen;

    @Before
    public void setUp() throws Exception {
        // With UTC as the default zone, the "+0000" times in request bodies fall on the same
        // calendar day that the screens show.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Resets the backend before each test so the first posted time-off record gets id 703 and
        // the others follow in order.
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Lets backend work still pending from the test finish before the next test resets the
        // store.
        Backend.settle();
    }

    /**
     * The end date is built by adding days - 1 to the day of the month only, so a range must stay
     * inside one month. For example, day "03-02" with days 2 gives the end day "03-" + "03", a
     * two-day range. hoursPerDay is always 8, so every seeded request counts 8 hours per day.
     */
    private static String request(int employeeId, String type, String day, int days) {
        return String.format("{\"employeeId\":\"%d\",\"requestType\":\"%s\",\"allDay\":true,\"hoursPerDay\":\"8\","
                        + "\"requestStartDateIso\":\"%d-%sT00:00:00+0000\",\"requestEndDateIso\":\"%d-%sT00:00:00+0000\","
                        + "\"requestTimeZoneId\":\"UTC\",\"submittedYear\":\"%d\",\"notesString\":\"\"}",
                employeeId, type, YEAR, day, YEAR, day.substring(0, 3) + String.format("%02d", Integer.parseInt(day.substring(3)) + days - 1), YEAR);
    }

    /**
     * Settling twice and then idling the main looper lets work queued in response to the first
     * batch of replies finish before any view is read.
     */
    private void open() throws Exception {
        screen = Robolectric.buildActivity(TimeOffActivity.class).setup().get();
        Backend.settle();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whichever tab fragment is currently in the container, so after a tab change it
     * returns the totals fragment.
     */
    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.timeoff_container);
    }

    /** Each status section with its rows' employee names and types, e.g. "PENDING: Jane Baker Paid Sick". */
    private Map<String, String> sections() {
        // A LinkedHashMap keeps the sections in adapter order, so a test can check their order as
        // well as their contents.
        Map<String, String> sections = new LinkedHashMap<>();
        // Each section holds its own nested RecyclerView. Both levels are laid out first, because
        // findViewHolderForAdapterPosition only returns holders that are bound.
        RecyclerView outer = Backend.laidOut(shown().getView().findViewById(R.id.recycler_timeoff));
        for (int s = 0; s < outer.getAdapter().getItemCount(); s++) {
            View section = outer.findViewHolderForAdapterPosition(s).itemView;
            RecyclerView rows = Backend.laidOut(section.findViewById(R.id.section_items));
            StringBuilder text = new StringBuilder();
            for (int r = 0; r < rows.getAdapter().getItemCount(); r++) {
                View row = rows.findViewHolderForAdapterPosition(r).itemView;
                StringBuilder parts = new StringBuilder();
                for (int id : new int[]{R.id.empName, R.id.time_off_type}) {
                    TextView part = row.findViewById(id);
                    // Hidden or blank parts are skipped. An employee's own view leaves the name
                    // empty, so a row reads only "Paid Pto".
                    if (part.getVisibility() == View.VISIBLE && !part.getText().toString().trim().isEmpty()) {
                        parts.append(parts.length() > 0 ? " " : "").append(part.getText().toString().trim());
                    }
                }
                // Every row, including one with no text, ends in "; ", and a section with no rows
                // maps to "".
                text.append(parts).append("; ");
            }
            // The status label becomes the key, and runs of whitespace collapse to one space so
            // that layout padding in the texts cannot affect comparisons.
            sections.put(((TextView) section.findViewById(R.id.section_status)).getText().toString(), text.toString().replaceAll("\\s+", " "));
        }
        return sections;
    }

    /**
     * Linear search of the raw store. It returns null when the id is absent, so a chained
     * getString then fails with a NullPointerException.
     */
    private static JSONObject timeOff(int id) throws Exception {
        JSONArray all = Backend.store().getJSONArray("timeOffs");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        }
        return null;
    }

    /** Owner approves Jane's 2 sick days, Jane asks for PTO, and the owner denies Sam's holiday. */
    private void requests() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        Backend.send("POST", "/api/v1/timeoff/", request(201, "PAID_SICK", "03-02", 2));
        Backend.send("POST", "/api/v1/timeoff/", request(202, "PAID_HOLIDAY", "03-04", 1));
        // Targets 704, the second request posted since the reset.
        Backend.send("PUT", "/api/v1/timeoff/704", "{\"requestStatus\":\"DENIED\"}");
        Backend.signIn("jane@acme.example", "secret123");
        Backend.send("POST", "/api/v1/timeoff/", request(201, "PAID_PTO", "03-09", 1));
    }

    @Test
    public void theYearsRequestsShowInTheirStatusSections() throws Exception {
        requests();
        Backend.signIn("owner@acme.example", "secret123");
        open();
        Map<String, String> sections = sections();
        // Sections are expected in a fixed order, PENDING, APPROVED, DENIED, whatever order the
        // requests were made in.
        assertEquals(java.util.List.of("PENDING", "APPROVED", "DENIED"), new java.util.ArrayList<>(sections.keySet()));
        assertEquals("Jane Baker Paid Pto; ", sections.get("PENDING"));
        assertTrue(sections.get("APPROVED").contains("Jane Baker Paid Sick"));
        assertEquals("Sam Porter Paid Holiday; ", sections.get("DENIED"));

        // The same data seen by employee 201 shows only their own requests, without a name column,
        // so the denied holiday of employee 202 is gone.
        Backend.signIn("jane@acme.example", "secret123");
        open();
        assertTrue(!sections().get("DENIED").contains("Holiday"));
        assertEquals("Paid Pto; ", sections().get("PENDING"));
    }

    @Test
    public void theEmployerFiltersByEmployeeAndYear() throws Exception {
        requests();
        Backend.signIn("owner@acme.example", "secret123");
        open();
        shown().getView().findViewById(R.id.filter_view).performClick();
        // The filter screen is started for a result. Its intent is reused below as the request key
        // when the result is passed back.
        Intent filter = shadowOf(screen).getNextStartedActivityForResult().intent;
        Timeoff_Filter_Activity choose = Robolectric.buildActivity(Timeoff_Filter_Activity.class, filter).setup().get();
        Spinner employees = choose.findViewById(R.id.spinner_employee_name);
        for (int i = 0; i < employees.getCount(); i++) {
            // Matches by substring and keeps the last match, so a label only needs to contain the
            // name.
            if (String.valueOf(employees.getItemAtPosition(i)).contains("Sam")) employees.setSelection(i);
        }
        Spinner years = choose.findViewById(R.id.spinner_year);
        for (int i = 0; i < years.getCount(); i++) {
            if (String.valueOf(years.getItemAtPosition(i)).equals(String.valueOf(YEAR))) years.setSelection(i);
        }
        choose.findViewById(R.id.save).performClick();
        // Passes the filter's result back to the screen as onActivityResult would, and the screen
        // then reloads its list.
        shadowOf(screen).receiveResult(filter, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        Backend.settle();
        // Employee 201's pending PTO is filtered out, which leaves PENDING empty.
        assertEquals("", sections().get("PENDING"));
        assertEquals("Sam Porter Paid Holiday; ", sections().get("DENIED"));
    }

    /**
     * Opens the add form from the list. The form is an activity class despite its package name, so
     * it is built here with Robolectric from the captured intent.
     */
    private AddTimeoffFragment newRequest() throws Exception {
        shown().getView().findViewById(R.id.ic_add).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(screen.getPackageManager().resolveActivity(add, 0) != null); // declared in the manifest
        AddTimeoffFragment form = Robolectric.buildActivity(AddTimeoffFragment.class, add).setup().get();
        Backend.settle();
        return form;
    }

    /**
     * Selects the last item whose label contains the text. If nothing matches, the selection stays
     * unchanged.
     */
    private static void choose(Activity form, int spinnerId, String label) {
        Spinner spinner = form.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(label)) spinner.setSelection(i);
        }
    }

    @Test
    public void anEmployersRequestForAnEmployeeIsApprovedAtOnceAndAnEndBeforeTheStartIsCaught() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        open();
        AddTimeoffFragment form = newRequest();
        choose(form, R.id.spinner_employee_name, "Sam");
        choose(form, R.id.spinner_time_off_type, "Paid Pto");
        ((CompoundButton) form.findViewById(R.id.switch_enable_allDay)).setChecked(true);
        ((TextView) form.findViewById(R.id.textView_start_time)).setText("03/20/" + YEAR);
        ((TextView) form.findViewById(R.id.textView_end_time)).setText("03/19/" + YEAR);
        // The end day comes before the start day, so saving is refused with an alert and no record
        // is created.
        form.findViewById(R.id.save).performClick();
        assertEquals("The end date/time value must be late than the start value.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        ((TextView) form.findViewById(R.id.textView_end_time)).setText("03/20/" + YEAR);
        ((EditText) form.findViewById(R.id.ed_hr_day)).setText("6");
        form.findViewById(R.id.save).performClick();
        // The form finishes only after the backend accepts the request, so waiting for isFinishing
        // also waits for the store to be written.
        Backend.await(form::isFinishing);
        // This is the first record since the reset, hence 703. A request filed by the employer is
        // approved without going through PENDING.
        assertEquals("APPROVED", timeOff(703).getString("requestStatus"));
        // One day at 6 hours per day gives 6.0 total hours, overriding the default of 8.
        assertEquals(6.0, timeOff(703).getDouble("totalHours"), 0);
    }

    @Test
    public void decisionsMoveRequestsAndApprovedOnesReachTheTimeSheetAndTheWeek() throws Exception {
        requests();
        Backend.signIn("owner@acme.example", "secret123");
        open();
        // Waits until the employee's pending PTO (705) is listed before rows are clicked.
        Backend.await(() -> sections().get("PENDING").contains("Paid Pto"));
        RecyclerView outer = Backend.laidOut(shown().getView().findViewById(R.id.recycler_timeoff));
        // Section 0 is PENDING because sections keep the order PENDING, APPROVED, DENIED.
        RecyclerView pending = Backend.laidOut(outer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_items));
        pending.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddTimeoffFragment decide = Robolectric.buildActivity(AddTimeoffFragment.class, view).setup().get();
        Backend.settle();
        decide.findViewById(R.id.approve).performClick();
        Backend.await(decide::isFinishing);
        // Approving creates a time entry, which is read back below as the last one in the store.
        assertEquals("APPROVED", timeOff(705).getString("requestStatus"));

        JSONArray entries = Backend.store().getJSONArray("timeEntries");
        JSONObject posted = entries.getJSONObject(entries.length() - 1);
        assertEquals(705, posted.getInt("parentTimeOffId"));
        assertEquals("PAID_PTO", posted.getString("timeEntryType"));

        Backend.signIn("jane@acme.example", "secret123");
        // A seven-day window starting on 03-08 covers 705's single day on 03-09.
        JSONObject week = Backend.send("GET", String.format("/employee/201/schedules?days=7&periodStartDate=%d-03-08&timeZoneId=UTC", YEAR), null);
        assertEquals(705, week.getJSONArray("timeoffs").getJSONObject(0).getInt("id"));

        // Filed by the employee, so it stays pending and becomes record 706.
        Backend.send("POST", "/api/v1/timeoff/", request(201, "PAID_PTO", "03-23", 1));
        open();
        Backend.await(() -> sections().get("PENDING").contains("Paid Pto"));
        RecyclerView mine = Backend.laidOut(Backend.laidOut(shown().getView().findViewById(R.id.recycler_timeoff))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_items));
        mine.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddTimeoffFragment cancel = Robolectric.buildActivity(AddTimeoffFragment.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        Backend.settle();
        // The employee cancels their own pending request from its detail view.
        cancel.findViewById(R.id.cancel_bottom).performClick();
        Backend.await(cancel::isFinishing);
        assertEquals("CANCELED", timeOff(706).getString("requestStatus"));
    }

    @Test
    public void totalsAddUpTheApprovedHoursPerType() throws Exception {
        // Approved hours per employee 202: two PAID_SICK days (2 × 8 = 16.00) and one PAID_PTO day
        // (8.00). The seeded holiday was denied, so holiday stays at 0.00.
        requests();
        Backend.signIn("owner@acme.example", "secret123");
        Backend.send("POST", "/api/v1/timeoff/", request(202, "PAID_SICK", "04-06", 2));
        Backend.send("POST", "/api/v1/timeoff/", request(202, "PAID_PTO", "04-13", 1));
        open();
        TabLayout tabs = screen.findViewById(R.id.tabs_timeoff);
        // Tab 1 swaps the totals fragment into the container. The pending transaction is run at
        // once so shown() returns it.
        tabs.selectTab(tabs.getTabAt(1));
        screen.getSupportFragmentManager().executePendingTransactions();
        Backend.settle();
        RecyclerView totals = shown().getView().findViewById(R.id.recycler_total_timeOff);
        // Two rows are expected, one per employee with time off in the seeded data.
        Backend.await(() -> totals.getAdapter() != null && totals.getAdapter().getItemCount() == 2);
        // Row 1 belongs to employee 202, whose totals are traced in the comment at the top of this
        // test.
        View sam = Backend.laidOut(totals).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("16.00", ((TextView) sam.findViewById(R.id.sick_value)).getText().toString());
        assertEquals("8.00", ((TextView) sam.findViewById(R.id.pto_value)).getText().toString());
        assertEquals("0.00", ((TextView) sam.findViewById(R.id.holiday_value)).getText().toString());
    }
}
