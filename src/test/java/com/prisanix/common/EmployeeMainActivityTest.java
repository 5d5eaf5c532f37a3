/*
 * Builds the employee home activity with Robolectric after resetting Backend and signing in. It
 * then checks the tab strip and that each selected tab puts the matching fragment into the layout
 * container.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.prisanix.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The employee's home, started as a declared activity with an employee's session signed in
 * through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeMainActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Every test starts from a reset store and a fresh sign-in, and Backend is settled again
        // after each test.
        Backend.signIn("jane@acme.example", "secret123");
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    @Test
    public void showsTheTimeClockScheduleAndTimeSheetTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeMainActivity.class)
                .putExtra("employee_name", "Jane Baker");
        // setup() takes the activity through create, start and resume with the name extra
        // attached, so the tabs and the first fragment exist before the lookups below.
        EmployeeMainActivity home = Robolectric.buildActivity(EmployeeMainActivity.class, intent).setup().get();

        TabLayout tabs = home.findViewById(R.id.tabs_employeeMain);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Clock Time", tabs.getTabAt(0).getText().toString());
        // The first tab's fragment is already in the container right after setup, with no tab
        // selected by the test.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout) instanceof TimeClock_Fragment);
        tabs.selectTab(tabs.getTabAt(1));
        // Selecting a tab only queues a fragment transaction; running the pending transactions
        // here lets findFragmentById on the next line see the replacement.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout) instanceof Schedule_Fragment);
        tabs.selectTab(tabs.getTabAt(2));
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout) instanceof TimeSheet_Fragment);
    }
}
