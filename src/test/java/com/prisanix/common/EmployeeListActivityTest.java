/*
 * Tests the employer's home screen after the seeded employer signs in through the app. It covers
 * the employee list with clock states, the licence prompts, the options menu and logout. setUp
 * waits until both seeded employees are listed, then empties the started-activity queue, so each
 * test sees only the activities its own actions start. Rows are read by asking the adapter for
 * fresh views; backend state is changed with Backend.send before a new screen is built; menu taps
 * go through the shadow activity.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prisanix.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The employer's home: the employee list with clock states, the licence prompt, the options menu
 * and logout, for the seeded employer signed in through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeListActivityTest {
    private EmployeeListActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn("owner@acme.example", "secret123");
        home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        list = home.findViewById(R.id.employee_listview);
        // Two rows means the list's request has been delivered with both seeded employees.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Without this drain, a later getNextStartedActivity would return an intent started during
        // sign-in instead of the one under test.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in and the notification permission started
        }
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    @Test
    public void listsTheEmployeesWithTheirClockState() {
        assertEquals("Jane Baker", text(0, R.id.employee_name));
        // After the reset, the first employee's row shows "Clocked Out".
        assertEquals("Clocked Out", text(0, R.id.clockInTextView));
        assertEquals("Sam Porter", text(1, R.id.employee_name));
        // The add-employee image stays hidden while the list has rows.
        assertFalse(home.findViewById(R.id.imageView_addEmployee).isShown());
    }

    @Test
    public void anEmptyListOffersToAddAnEmployee() throws Exception {
        // Archives both seeded employees, then builds a new home screen so that its first load
        // returns an empty list.
        Backend.send("POST", "/api/v1/archive/employee/201", "{}");
        Backend.send("POST", "/api/v1/archive/employee/202", "{}");
        home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        list = home.findViewById(R.id.employee_listview);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
        assertTrue(home.findViewById(R.id.imageView_addEmployee).isShown());
    }

    private String text(int row, int id) {
        // Passing a null convertView makes the adapter build a new row view on each call, so each
        // read reflects the current data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theRefusedLicenceShowsTheExpiryPrompt() throws Exception {
        // The seeded licence is refused, so the expiry prompt appears with no user action.
        Backend.await(() -> Backend.latestMessage().contains("subscription has expired"));
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.menu_employer_settings, EmployerSettingsActivity.class);
        screens.put(R.id.menu_send_feedback, SendFeedbackActivity.class);
        screens.put(R.id.menu_schedule, ScheduleManagementActivity.class);
        screens.put(R.id.menu_employee, EmployeesActivity.class);
        screens.put(R.id.menu_email_timeSheets, EmailTimeSheetActivity.class);
        screens.put(R.id.menu_locations, BusinessLocationsActivity.class);
        screens.put(R.id.team_mode, Team_modeActivity.class);
        // LinkedHashMap keeps the order; each tap's intent is read at once, and the screen is
        // built from it to check that it starts.
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            shadowOf(home).clickMenuItem(screen.getKey());
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(screen.getValue().asSubclass(android.app.Activity.class), started).setup();
        }
    }

    @Test
    public void addEmployeeJobCodesAndTimeOffAreBehindTheLicence() throws Exception {
        // Waits for the expiry prompt first, so the messages read afterwards come from the gated
        // menu items.
        Backend.await(() -> Backend.latestMessage().contains("subscription has expired"));
        shadowOf(home).clickMenuItem(R.id.menu_add_employee);
        Backend.await(() -> Backend.latestMessage().contains("maximum number of employees"));
        shadowOf(home).clickMenuItem(R.id.menu_jobcodes);
        // Kept so that the time-off tap can be shown to open its own dialog.
        AlertDialog jobCodesGate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Backend.latestMessage().contains("Premium subscription"));
        shadowOf(home).clickMenuItem(R.id.menu_timeoff);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != jobCodesGate);
        // None of the gated items started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSessionAndShowsSignIn() {
        shadowOf(home).clickMenuItem(R.id.menu_logout);

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logout resets the employer id to 0, clears the token and removes the saved employer id,
        // then finishes the home screen.
        assertEquals(0, User.getInstance().employer.getEmployerID());
        assertNull(User.getInstance().AuthToken);
        assertEquals(0, home.getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE).getInt("EmployerId", 0));
        assertTrue(home.isFinishing());
    }
}
