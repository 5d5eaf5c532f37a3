/*
 * Drives the employer settings list and the pay period, auto break, clock-in restriction and
 * rounding screens it opens. A row click is captured as a started-for-result intent, and the
 * option screen is built from that intent. The screen's result code and result intent are then
 * replayed into the settings screen with receiveResult. Each test then checks three places: the
 * updated row, a newly opened settings screen, and the options object of the first employer in
 * Backend.store(). The last test builds the option screens directly from an options extra and
 * checks which row or value each one shows.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.Backend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The employer's settings screen and its four option screens, saved to the stand-in and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployerSettingsTest {
    /**
     * Settings screen opened in setUp; openRow and saveFrom both act on this instance.
     */
    private EmployerSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn("owner@acme.example", "secret123");
        settings = open();
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    private static EmployerSettingsActivity open() throws Exception {
        EmployerSettingsActivity screen = Robolectric.buildActivity(EmployerSettingsActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.settings_list);
        // The tests assume exactly four rows, and the screen is handed back only after
        // Backend.await is given that count as its condition.
        Backend.await(() -> rows.getAdapter().getCount() == 4);
        return screen;
    }

    private static List<String> rows(EmployerSettingsActivity screen) {
        ListView list = screen.findViewById(R.id.settings_list);
        List<String> rows = new ArrayList<>();
        // Row text is String.valueOf of each adapter item, so the assertions compare against the
        // rendered label and value, such as the pay period label followed by NONE.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** Opens setting row n; returns the intent that started its screen. */
    private Intent openRow(int row) {
        ListView list = settings.findViewById(R.id.settings_list);
        // The row index is passed as both position and id. The intent is then read as one started
        // for result, which receiveResult later needs to match the request.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(settings).getNextStartedActivityForResult().intent;
    }

    /** Hands the screen's result back to the settings screen and waits for the saved list to read back. */
    private void saveFrom(Intent started, Activity screen, String expectedRow) throws Exception {
        // Replays the option screen's finish on the settings screen, the way the framework would
        // on return.
        shadowOf(settings).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Backend.await(() -> rows(settings).contains(expectedRow));
        // A second, newly built settings screen must also show the row, so the value has to read
        // back from the store and not only from the first screen's memory.
        assertTrue(rows(open()).contains(expectedRow));
    }

    private static String option(String name) throws Exception {
        JSONArray employers = Backend.store().getJSONArray("employers");
        // Reads only the first employer. optString with a null fallback yields null for an absent
        // option, so an assertEquals against it fails instead of throwing.
        return employers.getJSONObject(0).getJSONObject("options").optString(name, null);
    }

    private static int checkedRow(Activity screen) {
        // findViewHolderForAdapterPosition only finds bound rows, so the list is laid out before
        // the loop.
        RecyclerView rows = Backend.laidOut(screen.findViewById(R.id.optionRecycler));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (((RadioButton) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.option)).isChecked()) return i;
        }
        // -1 means no radio row is checked; otherwise the first checked row's index is returned.
        return -1;
    }

    private static Intent withOptions(Class<?> screen, String... nameValues) {
        ArrayList<EmployerOption> options = new ArrayList<>();
        // Arguments are read as name and value pairs, so the count must be even or nameValues[i +
        // 1] runs past the end.
        for (int i = 0; i < nameValues.length; i += 2) {
            EmployerOption option = new EmployerOption();
            option.optionName = nameValues[i];
            option.optionValue = nameValues[i + 1];
            options.add(option);
        }
        // The option screens read their current values from the "list" extra, which the last test
        // relies on to preselect rows.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("list", options);
    }

    @Test
    public void listsTheFourSettingsWithTheirValues() {
        // Defaults after a reset: no pay period, breaks off, no clock-in restriction and no
        // rounding.
        assertEquals(List.of("Pay period: NONE", "Auto breaks: Off", "Clock-in restriction: No Restriction", "Rounding: NONE"), rows(settings));
    }

    @Test
    public void aPayPeriodNeedsALastClosingDateThenSavesAndReadsBack() throws Exception {
        Intent started = openRow(0);
        PayPeriodActivity screen = Robolectric.buildActivity(PayPeriodActivity.class, started).setup().get();
        ((Spinner) screen.findViewById(R.id.payPeriodSpinner)).setSelection(1);
        // Idling the main looper lets the spinner's selection callback run before the save item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Menu item 1 is the save action. With no closing date chosen it shows a toast and leaves
        // the screen open.
        shadowOf(screen).clickMenuItem(1);
        assertEquals("Please select last closing date", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());

        screen.findViewById(R.id.lastClosingDateInfoTextView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 10 here is stored as month 11, which the
        // final prefix check expects.
        picker.updateDate(2026, 10, 30);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(1);
        assertTrue(screen.isFinishing());
        // Spinner position 1 reads back as WEEKLY on the settings row.
        saveFrom(started, screen, "Pay period: WEEKLY");
        assertTrue(option("PAY_PERIOD_LAST_CLOSING_DATE").startsWith("2026-11-"));
    }

    @Test
    public void autoBreaksNeedConsentAndAtMostThirtyMinutes() throws Exception {
        Intent started = openRow(1);
        AutoBreakActivity screen = Robolectric.buildActivity(AutoBreakActivity.class, started).setup().get();
        ((CompoundButton) screen.findViewById(R.id.switch_enable_auto_breaks)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Turning the switch on raises a consent dialog, and the test agrees before typing the
        // hour and minute values.
        consent.findViewById(R.id.agree).performClick();
        ((EditText) screen.findViewById(R.id.edittext_beak_added)).setText("6");
        ((EditText) screen.findViewById(R.id.edittext_auto_break_duration)).setText("45");
        shadowOf(screen).clickMenuItem(1);
        Dialog refused = ShadowDialog.getLatestDialog();
        // A 45 minute break is refused with a second dialog that has an ok button, and the screen
        // stays open, so thirty minutes is the ceiling being tested.
        assertTrue(refused != consent && refused.findViewById(R.id.ok) != null && !screen.isFinishing());
        refused.findViewById(R.id.ok).performClick();

        ((EditText) screen.findViewById(R.id.edittext_auto_break_duration)).setText("30");
        shadowOf(screen).clickMenuItem(1);
        // With 30 minutes the same save goes through, and the row then reads On.
        saveFrom(started, screen, "Auto breaks: On");
        // Both fields are stored as strings under their own option names: 6 hours and 30 minutes.
        assertEquals("6", option("AUTO_BREAK_WORK_HOURS_OPTION"));
        assertEquals("30", option("AUTO_BREAK_WORK_MINUTES_OPTION"));
    }

    @Test
    public void aClockInRestrictionRowSavesAndReadsBack() throws Exception {
        Intent started = openRow(2);
        RestrictClockInActivity screen = Robolectric.buildActivity(RestrictClockInActivity.class, started).setup().get();
        // Clicking a row finishes the screen at once, with no save item. Adapter position 3 reads
        // back as ten minutes before the shift.
        Backend.laidOut(screen.findViewById(R.id.optionRecycler)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.option).performClick();
        assertTrue(screen.isFinishing());
        saveFrom(started, screen, "Clock-in restriction: 10 minutes before the shift");
        // Any restriction other than none sets the RESTRICT_CLOCK_IN_TO_SCHEDULE flag to "1".
        assertEquals("1", option("RESTRICT_CLOCK_IN_TO_SCHEDULE"));
    }

    @Test
    public void aRoundingRowSavesAndReadsBack() throws Exception {
        Intent started = openRow(3);
        TimeClockRoundingActivity screen = Robolectric.buildActivity(TimeClockRoundingActivity.class, started).setup().get();
        Backend.laidOut(screen.findViewById(R.id.optionRecycler)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.option).performClick();
        assertTrue(screen.isFinishing());
        // Position 3 of the rounding list is NEAREST_15, and choosing it also sets
        // ROUND_CLOCK_IN_CLOCK_OUT to "1".
        saveFrom(started, screen, "Rounding: NEAREST_15");
        assertEquals("1", option("ROUND_CLOCK_IN_CLOCK_OUT"));
    }

    @Test
    public void eachScreenShowsTheStoredValueOnItsRow() {
        // Each pair is a stored minutes value and the row expected to be checked. For example, -1
        // maps to row 0, 0 to row 1, and 5, 10, 15 and 30 to rows 2 through 5.
        String[][] restrictions = {{"-1", "0"}, {"0", "1"}, {"5", "2"}, {"10", "3"}, {"15", "4"}, {"30", "5"}};
        for (String[] stored : restrictions) {
            Activity screen = Robolectric.buildActivity(RestrictClockInActivity.class,
                    withOptions(RestrictClockInActivity.class, "ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE", stored[0])).setup().get();
            assertEquals(Integer.parseInt(stored[1]), checkedRow(screen));
        }
        // Rounding values map to rows in array order, so NEAREST_6 must land on row 2.
        String[] roundings = {"NONE", "NEAREST_5", "NEAREST_6", "NEAREST_15"};
        for (int i = 0; i < roundings.length; i++) {
            Activity screen = Robolectric.buildActivity(TimeClockRoundingActivity.class,
                    withOptions(TimeClockRoundingActivity.class, "ROUND_CLOCK_IN_CLOCK_OUT_OPTION", roundings[i])).setup().get();
            assertEquals(i, checkedRow(screen));
        }
        // The hours value 5 is passed but not asserted. Only the switch state and the minutes
        // field are checked.
        Activity breaks = Robolectric.buildActivity(AutoBreakActivity.class, withOptions(AutoBreakActivity.class,
                "ALLOW_AUTOMATIC_BREAKS", "true", "AUTO_BREAK_WORK_HOURS_OPTION", "5", "AUTO_BREAK_WORK_MINUTES_OPTION", "20")).setup().get();
        assertTrue(((CompoundButton) breaks.findViewById(R.id.switch_enable_auto_breaks)).isChecked());
        assertEquals("20", ((EditText) breaks.findViewById(R.id.edittext_auto_break_duration)).getText().toString());
    }
}
