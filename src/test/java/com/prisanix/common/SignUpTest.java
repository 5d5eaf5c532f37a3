/*
 * Drives sign-up through real activities under Robolectric. StartupActivity's first form checks an
 * e-mail with the backend and then swaps in either the sign-in fragment or the step-two fragment.
 * MainActivity2's sign-up button opens step two directly. Every test is bracketed by
 * Backend.reset() and Backend.settle(). Fragment lookups go through shown(), and results that
 * depend on a backend reply are awaited rather than asserted at once.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmelix.MainActivity2;
import com.prisanix.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Sign-up: step 1 (does the e-mail have an account?) as StartupActivity shows it to a first-time
 * user, and step 2 (create the employer account) from MainActivity2's start page.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so work a test started but never awaited is finished before the
        // next reset.
        Backend.settle();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Fragment commits made by a click are asynchronous. Executing them first makes
        // findFragmentById return the fragment just swapped in, not the one it replaced.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Step 1 only: asserts the register form is up, fills the e-mail and clicks. The backend's
     * answer is left for the caller to await.
     */
    private static void checkEmail(StartupActivity startup, String email) throws Exception {
        assertTrue(shown(startup) instanceof Register_Fragment);
        ((EditText) startup.findViewById(R.id.email)).setText(email);
        startup.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void anExistingAccountIsSentToSignInWithItsEmail() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        checkEmail(startup, "owner@acme.example");

        // A known address must lead to sign-in, and the typed address must carry over into that
        // form's email field.
        Backend.await(() -> shown(startup) instanceof Login_Fragment);
        assertEquals("owner@acme.example", ((EditText) startup.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aCheckThatEndsAfterTheScreenTurnedLeavesTheNewFormShown() throws Exception {
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        checkEmail(startup.get(), "owner@acme.example");
        // The activity is recreated while the e-mail check has had no chance to finish. The reply
        // then belongs to the old instance, and the new instance must stay on the register form.
        startup.recreate();
        Backend.settle();
        assertTrue(shown(startup.get()) instanceof Register_Fragment);
    }

    @Test
    public void aNewEmailGoesOnToStepTwo() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        checkEmail(startup, "new@bakery.example");

        // An unknown address leads to step two, again with the e-mail prefilled.
        Backend.await(() -> shown(startup) instanceof RegisterStep2_Fragment);
        assertEquals("new@bakery.example", ((EditText) startup.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void stepTwoCreatesTheEmployerAndRoutesItHome() throws Exception {
        MainActivity2 start = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The start page opens step two without a backend round trip, so the next assert needs no
        // wait.
        start.findViewById(R.id.signup).performClick();
        assertTrue(shown(start) instanceof RegisterStep2_Fragment);
        ((EditText) start.findViewById(R.id.business_name)).setText("New Bakery");
        ((EditText) start.findViewById(R.id.email)).setText("new@bakery.example");
        ((EditText) start.findViewById(R.id.password)).setText("secret123");
        start.findViewById(R.id.create_account_button).performClick();

        // Peek leaves the started intent queued, so the next line can pop it and read its target.
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(EmployeeListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("employer", User.getInstance().UserType);
        assertEquals(101, User.getInstance().employer.getEmployerID());
    }

    @Test
    public void stepTwoRefusesAnEmptyBusinessName() throws Exception {
        MainActivity2 start = Robolectric.buildActivity(MainActivity2.class).setup().get();
        start.findViewById(R.id.signup).performClick();
        // Called only to flush the pending transaction so step two's views exist; the returned
        // fragment is ignored.
        shown(start);
        ((EditText) start.findViewById(R.id.email)).setText("new@bakery.example");
        // The business name is left blank. Its error is set during the click itself, so it is read
        // without awaiting.
        start.findViewById(R.id.create_account_button).performClick();

        assertEquals(start.getString(R.string.error_field_required), ((EditText) start.findViewById(R.id.business_name)).getError().toString());
    }

    @Test
    public void theHereLinkOpensTheInfoScreen() {
        MainActivity2 start = Robolectric.buildActivity(MainActivity2.class).setup().get();
        start.findViewById(R.id.here).performClick();

        // Opening the info screen needs no backend, so the started intent is already queued after
        // the click.
        assertEquals(infoActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
