/*
 * Drives the start screen's sign-in form and its forgot-password dialog under Robolectric against
 * a reset backend. Each test then checks what its path leaves behind: the next activity started,
 * the dialogs shown, the user singleton, the saved preferences and the backend's outbox. Every
 * test starts a fresh main activity in setUp, and tearDown settles the backend so requests still
 * running do not spill into the next test. Replies arrive asynchronously, so checks that depend on
 * them first wait with Backend.await.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmelix.MainActivity;
import com.prisanix.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in (both steps) and the forgot-password dialog, from the start screen's sign-in form.
 */
@RunWith(RobolectricTestRunner.class)
public class Login_FragmentTest {
    private Activity start;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The activity is built through setup, so the sign-in form's views exist before the tests
        // look them up by id.
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    /**
     * Types the two texts into the email and password fields, then presses sign in; as the tests
     * show, userName may be an e-mail address or a phone number.
     */
    private void signIn(String userName, String password) {
        ((EditText) start.findViewById(R.id.email)).setText(userName);
        ((EditText) start.findViewById(R.id.password)).setText(password);
        start.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void anEmployerSignsInAndGoesToTheEmployeeList() throws Exception {
        signIn("owner@acme.example", "secret123");

        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        // An employer's ID of 100 must be both in the user singleton and in the "EmployerId"
        // preference, and the start screen must be finishing.
        assertEquals(EmployeeListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, User.getInstance().employer.getEmployerID());
        assertEquals(100, start.getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE).getInt("EmployerId", 0));
        assertTrue(start.isFinishing());
    }

    @Test
    public void anEmployeeSignedInByPhoneIsStoppedByTheEmployeeDialog() throws Exception {
        signIn("555-123-4567", "secret123");

        // A phone number signs in as an employee, so the test waits for a dialog with an ok1
        // button instead of a new activity, and expects employee ID 202 to be recorded.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.ok1));
        assertEquals(202, User.getInstance().EmployeeID);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordGetsTheIncorrectPasswordMessage() throws Exception {
        signIn("owner@acme.example", "wrong-password");

        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Email and/or password is incorrect"));
        // A refused sign-in must leave no auth token on the user.
        assertNull(User.getInstance().AuthToken);
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        signIn("", "");

        // With both fields empty, the required-field error lands on the password field and the
        // outbox's push list stays empty, showing that no request went out.
        assertEquals(start.getString(R.string.error_field_required), ((EditText) start.findViewById(R.id.password)).getError().toString());
        assertEquals(0, Backend.outbox().getJSONArray("push").length());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        start.findViewById(R.id.forgot_password_link).performClick();
        // Idles the main looper so the dialog the link posts is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email_to)).setText("owner@acme.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Backend.await(() -> Backend.outbox().getJSONArray("mail").length() == 1);
        // The reply is a different dialog from the input one, so the wait needs the latest dialog
        // to be no longer the input dialog and to have an ok1 button.
        Backend.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.ok1) != null);
        assertEquals("owner@acme.example", Backend.outbox().getJSONArray("mail").getJSONObject(0).getString("to"));
    }

    @Test
    public void forgotPasswordForAnUnknownAddressShowsTheReply() throws Exception {
        start.findViewById(R.id.forgot_password_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email_to)).setText("nobody@acme.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TextView result = start.findViewById(R.id.message_result);
        // For an unknown address the reply is written into message_result, and the mail list stays
        // empty.
        Backend.await(() -> result.getText().length() > 0);
        assertEquals(0, Backend.outbox().getJSONArray("mail").length());
    }
}
