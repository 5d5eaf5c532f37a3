/*
 * Exercises job codes and employees against Backend for a signed-in employer. It covers listing
 * active and archived job codes, creating and editing a job code with employees chosen in the
 * assign sheet, and archiving, reactivating and deleting it. On the employee side it adds, edits,
 * archives and removes employees. Several tests first seed the store with Backend.send requests,
 * then build activities with Robolectric, click through them, and read the outcome from
 * Backend.store() by id. Activities started by a click are only recorded as intents on the shadow,
 * so the tests take each intent and build the next activity from it themselves.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisanix.Backend;
import com.prisanix.common.util.AssignEmpBottomsheet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Job codes and employees, for the seeded employer signed in through the app. The screens behind
 * the licence gate are started directly, as declared activities.
 */
@RunWith(RobolectricTestRunner.class)
public class JobCodesAndEmployeesTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn("owner@acme.example", "secret123");
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // The list is laid out first, because findViewHolderForAdapterPosition returns null for
        // rows not yet bound. Then the TextView with the given id is read.
        return ((TextView) Backend.laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static JSONObject job(int id) throws Exception {
        JSONArray jobs = Backend.store().getJSONArray("jobCodes");
        for (int i = 0; i < jobs.length(); i++) {
            // Linear search by id over the store's jobCodes. Null means the job code is absent,
            // which the delete test waits for.
            if (jobs.getJSONObject(i).getInt("id") == id) return jobs.getJSONObject(i);
        }
        return null;
    }

    private JobCodeActivity jobCodes() throws Exception {
        JobCodeActivity screen = Robolectric.buildActivity(JobCodeActivity.class).setup().get();
        // Backend.settle runs before the screen is returned, and callers read the shown fragment's
        // list straight away.
        Backend.settle();
        return screen;
    }

    private static RecyclerView shownList(AppCompatActivity screen) {
        // Takes whichever tab fragment holds the frame layout. Both tabs expose their list under
        // R.id.activelist, so one helper serves both.
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.layoutFrameLayout);
        return shown.getView().findViewById(R.id.activelist);
    }

    private static String lastSnackbar(Activity screen) {
        View text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        // Empty text when no snackbar view exists, so the assertion reports a mismatch instead of
        // a null pointer.
        return text == null ? "" : ((TextView) text).getText().toString();
    }

    @Test
    public void listsTheActiveAndTheArchivedJobCodesInTheirTabs() throws Exception {
        // Archiving job code 302 through the API first leaves 301 as the only active one.
        Backend.send("PUT", "/api/v1/datatags/archive/302", "");
        JobCodeActivity screen = jobCodes();
        assertEquals(1, shownList(screen).getAdapter().getItemCount());
        assertEquals("Front counter", rowText(shownList(screen), 0, R.id.txt_jobcode));

        TabLayout tabs = screen.findViewById(R.id.jobTabLayout);
        tabs.selectTab(tabs.getTabAt(1));
        screen.getSupportFragmentManager().executePendingTransactions();
        // The archived list is not read until its adapter is non-null.
        Backend.await(() -> shownList(screen).getAdapter() != null);
        // Archived rows carry their name in active_name, while active rows use txt_jobcode.
        assertEquals("Kitchen", rowText(shownList(screen), 0, R.id.active_name));
    }

    /** Opens the new-job screen from the job codes menu. */
    private JobCodeDetailsActivity newJobCode() throws Exception {
        JobCodeActivity screen = jobCodes();
        // The add item starts the details screen with a plain start, not for a result, so
        // getNextStartedActivity picks up its intent.
        shadowOf(screen).clickMenuItem(R.id.jobcode_add);
        Intent add = shadowOf(screen).getNextStartedActivity();
        JobCodeDetailsActivity details = Robolectric.buildActivity(JobCodeDetailsActivity.class, add).setup().get();
        Backend.settle();
        return details;
    }

    /** Opens the assign sheet and returns its employee rows. */
    private static RecyclerView assignSheet(JobCodeDetailsActivity details) throws Exception {
        details.findViewById(R.id.imageButton_add).performClick();
        Backend.settle();
        // The sheet is found among the details screen's fragments by type; get() throws if the add
        // button did not show one.
        AssignEmpBottomsheet sheet = (AssignEmpBottomsheet) details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AssignEmpBottomsheet).findFirst().get();
        // The employee rows live in the sheet's dialog, not in the activity's own view tree.
        return Backend.laidOut(sheet.getDialog().findViewById(R.id.rv_employee));
    }

    private static View row(RecyclerView rows, int position, int id) {
        return Backend.laidOut(rows).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void createsAJobCodeWithAPrimaryEmployeeThatReadsBackInTheirState() throws Exception {
        JobCodeDetailsActivity details = newJobCode();
        shadowOf(details).clickMenuItem(R.id.business_location_details_save);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty name blocks the save with this snackbar text.
        assertEquals("Job Code name cannot be empty", lastSnackbar(details));

        ((EditText) details.findViewById(R.id.editText_jobcode_name)).setText("Delivery");
        ((EditText) details.findViewById(R.id.editText_code)).setText("DLV");
        RecyclerView rows = assignSheet(details);
        ((EditText) ((View) rows.getParent()).getRootView().findViewById(R.id.et_search)).setText("jane");
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0, R.id.cb_assignEmp).performClick();
        // The row is ticked as assigned first, and then its primary box is ticked.
        row(rows, 0, R.id.cb_assignEmpPrimary).performClick();
        ((View) rows.getParent()).getRootView().findViewById(R.id.txt_done).performClick();
        Backend.settle();
        RecyclerView assigned = details.findViewById(R.id.recyclerView_assignedEmployeeList);
        // After done, the details screen's assigned list holds exactly the one chosen employee.
        assertEquals(1, assigned.getAdapter().getItemCount());

        shadowOf(details).clickMenuItem(R.id.business_location_details_save);
        // 303 is the id the new job code is expected to get, after the seeded 301 and 302.
        Backend.await(() -> job(303) != null);
        assertEquals("Delivery", job(303).getString("tagName"));
        assertTrue(job(303).getJSONArray("assignments").getJSONObject(0).getBoolean("primary"));

        // The employee's state from the API names the new job code as primary, so the assignment
        // reads back from the employee's side too.
        JSONObject state = Backend.send("GET", "/api/v1/account/state/employee/201", null);
        assertEquals(303, state.getJSONObject("employee").getInt("primaryJobCodeId"));
    }

    @Test
    public void aSecondPrimaryJobForAnEmployeeIsRefused() throws Exception {
        // Seeds job code 301 with employee 201 as primary before a second job code tries the same.
        Backend.send("PUT", "/api/v1/datatags/301/bulk", "{\"dataTag\":{\"tagName\":\"Front counter\"},\"assignedEmployees\":[{\"employeeId\":201,\"primary\":true}]}");
        JobCodeDetailsActivity details = newJobCode();
        ((EditText) details.findViewById(R.id.editText_jobcode_name)).setText("Delivery");
        RecyclerView rows = assignSheet(details);
        row(rows, 0, R.id.cb_assignEmp).performClick();
        row(rows, 0, R.id.cb_assignEmpPrimary).performClick();
        Backend.settle();
        // The primary tick on the second job code is reverted, and a dialog is left showing
        // instead.
        assertFalse(((CheckBox) row(rows, 0, R.id.cb_assignEmpPrimary)).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editsAJobCodeAndRemovesAnAssignedEmployee() throws Exception {
        // Seeds 301 with two non-primary assignments, so the edit screen opens with two assigned
        // rows.
        Backend.send("PUT", "/api/v1/datatags/301/bulk", "{\"dataTag\":{\"tagName\":\"Front counter\"},\"assignedEmployees\":[{\"employeeId\":201,\"primary\":false},{\"employeeId\":202,\"primary\":false}]}");
        JobCodeActivity screen = jobCodes();
        Backend.laidOut(shownList(screen)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        JobCodeDetailsActivity details = Robolectric.buildActivity(JobCodeDetailsActivity.class, edit).setup().get();
        Backend.settle();
        assertEquals("Front counter", ((EditText) details.findViewById(R.id.editText_jobcode_name)).getText().toString());
        RecyclerView assigned = details.findViewById(R.id.recyclerView_assignedEmployeeList);
        assertEquals(2, assigned.getAdapter().getItemCount());
        // Removes the second assigned row before renaming and saving.
        row(assigned, 1, R.id.assigned_remove).performClick();
        ((EditText) details.findViewById(R.id.editText_jobcode_name)).setText("Identity checks");
        shadowOf(details).clickMenuItem(R.id.business_location_details_save);
        Backend.await(() -> "Identity checks".equals(job(301).getString("tagName")));
        // Only one assignment is left in the store after the save.
        assertEquals(1, job(301).getJSONArray("assignments").length());
    }

    @Test
    public void archivesReactivatesAndDeletesJobCodes() throws Exception {
        JobCodeActivity screen = jobCodes();
        // Position 1 of the active list is job code 302, which this test archives and later
        // reactivates.
        Backend.laidOut(shownList(screen)).findViewHolderForAdapterPosition(1).itemView.performClick();
        JobCodeDetailsActivity details = Robolectric.buildActivity(JobCodeDetailsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Backend.settle();
        shadowOf(details).clickMenuItem(R.id.archive);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored archived flag and the finishing of the details screen are awaited in one
        // condition.
        Backend.await(() -> job(302).getBoolean("archived") && details.isFinishing());

        TabLayout tabs = screen.findViewById(R.id.jobTabLayout);
        tabs.selectTab(tabs.getTabAt(1));
        screen.getSupportFragmentManager().executePendingTransactions();
        Backend.settle();
        RecyclerView archived = shownList(screen);
        // After archiving, exactly one job code should sit in the archived tab.
        Backend.await(() -> archived.getAdapter() != null && archived.getAdapter().getItemCount() == 1);
        Backend.laidOut(archived).findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with its activate item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.activemenu));
        Backend.await(() -> !job(302).getBoolean("archived"));

        // A new job codes screen is built so that its active list reflects the reactivation.
        JobCodeActivity again = jobCodes();
        Backend.laidOut(shownList(again)).findViewHolderForAdapterPosition(0).itemView.performClick();
        JobCodeDetailsActivity first = Robolectric.buildActivity(JobCodeDetailsActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        Backend.settle();
        shadowOf(first).clickMenuItem(R.id.jobcode_delete);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is confirmed when job() no longer finds 301.
        Backend.await(() -> job(301) == null);
    }

    @Test
    public void assignedJobCodesShowInTheEmployeeList() throws Exception {
        // Adds employee 202 to job code 302 as primary. The assertions below also expect both
        // employees to carry job code 301 already.
        Backend.send("PUT", "/api/v1/datatags/302/bulk", "{\"dataTag\":{\"tagName\":\"Kitchen\"},\"assignedEmployees\":[{\"employeeId\":202,\"primary\":true}]}");
        EmployeeListActivity home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        ListView list = home.findViewById(R.id.employee_listview);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Intents queued earlier are drained, so the next two reads return only the ones started
        // by the row clicks.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the sign-in and the notification permission started
        }
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Each employee's job codes travel as one string extra, so membership is checked with
        // contains.
        String janes = shadowOf(home).getNextStartedActivity().getStringExtra("employee_jobcodelist");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        String sams = shadowOf(home).getNextStartedActivity().getStringExtra("employee_jobcodelist");
        assertTrue(janes.contains("Front counter") && !janes.contains("Kitchen"));
        assertTrue(sams.contains("Front counter") && sams.contains("Kitchen"));
    }

    private static JSONObject employee(int id) throws Exception {
        JSONArray employees = Backend.store().getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getInt("id") == id) return employees.getJSONObject(i);
        }
        return null;
    }

    private EmployeesActivity employees() throws Exception {
        EmployeesActivity screen = Robolectric.buildActivity(EmployeesActivity.class).setup().get();
        Backend.settle();
        return screen;
    }

    private static RecyclerView activeList(EmployeesActivity screen) {
        return screen.findViewById(R.id.activelist);
    }

    @Test
    public void theEmployeesScreenListsTheActiveOnesAndAddingIsBehindTheSlotCheck() throws Exception {
        EmployeesActivity screen = employees();
        // Two active employees come from the seed.
        assertEquals(2, activeList(screen).getAdapter().getItemCount());
        assertEquals("Jane Baker", rowText(activeList(screen), 0, R.id.active_name));
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // drops what the sign-in started
        }

        screen.findViewById(R.id.ic_add).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The add click must show a dialog and start no activity; the drain above makes this null
        // check concern only that click.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addsAnEmployeeWhoShowsInBothLists() throws Exception {
        EmployeeAddActivity add = Robolectric.buildActivity(EmployeeAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.editText_employee_name)).setText("Pat Miller");
        ((EditText) add.findViewById(R.id.editText_employee_email)).setText("pat@");
        add.findViewById(R.id.button_add_employee).performClick();
        // An address without a domain is refused on the field itself, using the invalid-email
        // string resource.
        assertEquals(add.getString(R.string.error_invalid_email), String.valueOf(((EditText) add.findViewById(R.id.editText_employee_email)).getError()));

        ((EditText) add.findViewById(R.id.editText_employee_email)).setText("pat@acme.example");
        ((EditText) add.findViewById(R.id.editText_employee_team_pin)).setText("4321");
        add.findViewById(R.id.button_add_employee).performClick();
        Backend.await(add::isFinishing);
        // 203 is the id the new employee is expected to get, after the seeded 201 and 202.
        assertEquals("4321", employee(203).getString("teamPin"));

        // The new employee is the third row of the active list, and the employee list screen then
        // counts three.
        assertEquals("Pat Miller", rowText(activeList(employees()), 2, R.id.active_name));
        EmployeeListActivity home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        ListView list = home.findViewById(R.id.employee_listview);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    private Active_detail_Activity openEmployee(int row) throws Exception {
        EmployeesActivity screen = employees();
        Backend.laidOut(activeList(screen)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The row click only records an intent, so the detail screen is built from it here.
        Active_detail_Activity detail = Robolectric.buildActivity(Active_detail_Activity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Backend.settle();
        return detail;
    }

    @Test
    public void editsOneEmployeeThenArchivesThem() throws Exception {
        Active_detail_Activity detail = openEmployee(1);
        assertEquals("Sam Porter", ((EditText) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("5678", ((EditText) detail.findViewById(R.id.pin)).getText().toString());

        ((EditText) detail.findViewById(R.id.name)).setText("Samuel Porter");
        ((EditText) detail.findViewById(R.id.pin)).setText("8765");
        ((CompoundButton) detail.findViewById(R.id.tv_clock_mobile_switch)).setChecked(false);
        detail.findViewById(R.id.save).performClick();
        Backend.await(detail::isFinishing);
        assertEquals("Samuel Porter", employee(202).getString("employeeName"));
        assertEquals("8765", employee(202).getString("teamPin"));
        // Switching mobile clock-in off is stored as a single DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY
        // entry in permissions.
        assertEquals("DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY", employee(202).getJSONArray("permissions").getString(0));

        Active_detail_Activity again = openEmployee(1);
        again.findViewById(R.id.archive).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(again::isFinishing);
        assertTrue(employee(202).getBoolean("archived"));
        // Archiving drops the active list from two employees to one.
        assertEquals(1, activeList(employees()).getAdapter().getItemCount());
    }

    @Test
    public void savingOnlyANewNameKeepsTheClockInPermissions() throws Exception {
        Active_detail_Activity detail = openEmployee(0);
        ((EditText) detail.findViewById(R.id.name)).setText("Jane B. Baker");
        detail.findViewById(R.id.save).performClick();
        Backend.await(detail::isFinishing);
        assertEquals("Jane B. Baker", employee(201).getString("employeeName"));
        // The first employee starts with no permissions, and a save that only renames must keep
        // the array empty.
        assertEquals(0, employee(201).getJSONArray("permissions").length());
    }

    @Test
    public void aRoleIsPickedInTheRoleDialog() throws Exception {
        Active_detail_Activity detail = openEmployee(0);
        detail.findViewById(R.id.role).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog is measured and laid out by hand at 800 pixels wide so its rows get real
        // sizes; the height check below relies on that.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        dialog.layout(0, 0, 800, dialog.getMeasuredHeight());
        View manager = dialog.findViewById(R.id.manager_sele);
        assertTrue(manager.getHeight() > 0);
        manager.performClick();
        // Picking the manager option writes its label back into the role field on the detail
        // screen.
        assertEquals("Manager", ((TextView) detail.findViewById(R.id.role)).getText().toString());
        detail.findViewById(R.id.save).performClick();
        Backend.await(detail::isFinishing);
    }

    @Test
    public void removesAnEmployeeFromTheEmployeeList() throws Exception {
        EmployeeListActivity home = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        ListView list = home.findViewById(R.id.employee_listview);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        // Menu info for position 1, the second employee, with a null view and id 1.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 1, 1);
        // RoboMenuItem is subclassed so getMenuInfo returns that info, standing in for a
        // long-press context menu.
        fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_time_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // The removal reaches the store, not only the list: employee 202 is gone.
        assertEquals(null, employee(202));
    }
}
