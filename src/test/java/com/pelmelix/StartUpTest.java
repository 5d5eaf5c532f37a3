/*
 * Drives the launcher's three-page wizard and the start screen's routing under Robolectric against
 * the test backend. Each test starts from the backend's reloaded seed with no signed-in user, and
 * tearDown waits for background requests so that none reaches the next test. The restart tests
 * sign in through the app, drop the process-wide User and rerun the application's onCreate. The
 * start screen then routes only on what was persisted, to the sign-in form, the employee list,
 * team mode or the sign-in screen.
 */
package com.pelmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.prisanix.Backend;
import com.prisanix.common.EmployeeListActivity;
import com.prisanix.common.LoginActivity;
import com.prisanix.common.Login_Fragment;
import com.prisanix.common.PrisaNixApp;
import com.prisanix.common.Team_modeActivity;
import com.prisanix.common.User;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's wizard and the start screen's routing (MainActivity), against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Kept as PrisaNixApp so that the restart tests can call onCreate again and imitate a new
     * process.
     */
    private PrisaNixApp app;

    /**
     * Backend.reset reloads the seed and releases the User, so every test begins signed out.
     */
    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (PrisaNixApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so that a late response cannot land in the next test's
        // screens.
        Backend.settle();
    }

    @Test
    public void wizardShowsThreePagesThenOpensTheStartScreenAndIsSkippedNextTime() {
        // setup() takes the wizard through create, start and resume, so its pager and button
        // already exist.
        Activity wizard = Robolectric.buildActivity(InitialWizardActivity.class).setup().get();
        assertEquals(3, ((ViewPager) wizard.findViewById(R.id.pager)).getAdapter().getCount());

        // Tapping the button leaves the wizard; the assertions below check that it opened the
        // start screen and finished.
        wizard.findViewById(R.id.button_gotIt).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        // A second, fresh wizard forwards to the start screen with no tap, so the wizard's
        // completion has outlived the first instance.
        Activity second = Robolectric.buildActivity(InitialWizardActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void withoutASessionTheSignInFormShows() {
        // No session exists after the reset in setUp, so the start screen keeps the sign-in
        // fragment instead of routing away.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(start.getSupportFragmentManager().getFragments().get(0) instanceof Login_Fragment);
        assertNotNull(start.findViewById(com.prisanix.common.R.id.sign_in_button));
    }

    @Test
    public void aRestartedEmployerGoesToTheEmployeeListAndRegistersForPush() throws Exception {
        // Signs in with the seeded employer account through the app's own form.
        Backend.signIn("owner@acme.example", "secret123");
        // Dropping the in-memory user and rerunning onCreate imitates a restart, so routing reads
        // only the saved session.
        User.releaseInstance();
        app.onCreate();

        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(EmployeeListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Waits for at least two push registrations in the outbox, then checks that the newest
        // carries employeeId "-1".
        Backend.await(() -> Backend.outbox().getJSONArray("push").length() > 1);
        JSONArray push = Backend.outbox().getJSONArray("push");
        assertEquals("-1", push.getJSONObject(push.length() - 1).getString("employeeId"));
    }

    @Test
    public void aRestartInTeamModeResumesTeamMode() throws Exception {
        Backend.signIn("owner@acme.example", "secret123");
        // Sets the flag in the "teamactivity" preferences file before the restart, which sends the
        // start screen to team mode instead of the employee list.
        app.getSharedPreferences("teamactivity", Context.MODE_PRIVATE).edit().putBoolean("teamactivity", true).commit();
        User.releaseInstance();
        app.onCreate();

        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Team_modeActivity.class.getName(), next.getComponent().getClassName());
        // The team-mode screen receives the signed-in employer's email as an extra.
        assertEquals("owner@acme.example", next.getStringExtra("email"));
    }

    @Test
    public void aRestartedEmployeeGoesToTheSignInScreen() throws Exception {
        // Signs in with the seeded employee account, not the employer's.
        Backend.signIn("jane@acme.example", "secret123");
        User.releaseInstance();
        app.onCreate();

        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The token outlives the restart, so the sign-in screen is chosen for the employee and not
        // because the session was lost.
        assertFalse(User.getInstance().AuthToken.isEmpty());
    }
}
