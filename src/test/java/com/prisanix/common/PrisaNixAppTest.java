/*
 * Checks that the application's onCreate restores the signed-in session from the "prisanix-Pref"
 * preferences into the User singleton. It also checks that releasing the singleton resets its
 * employer.
 */
package com.prisanix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session that sign-in saves is restored when the app starts, and logout drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisaNixAppTest {
    private PrisaNixApp app;

    @Before
    public void setUp() {
        // Each test starts from a released singleton, so state left by another test cannot pass
        // for a restored session.
        User.releaseInstance();
        app = (PrisaNixApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedSessionIsRestoredWhenTheAppStarts() {
        // commit writes synchronously, so the onCreate call below reads these values.
        app.getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE).edit()
                .putInt("EmployerId", 100).putInt("EmployeeId", 100).putString("AuthToken", "token")
                .putString("EmailAddress", "owner@acme.example").putString("UserType", "employer")
                .putString("userAuthorities", "ROLE_MANAGER,").commit();

        app.onCreate();

        User user = User.getInstance();
        assertEquals(100, user.employer.getEmployerID());
        assertEquals("token", user.AuthToken);
        assertEquals("employer", user.UserType);
        // The saved authority string ends in a comma, yet exactly one role is expected, so the
        // empty piece after the comma is not kept.
        assertArrayEquals(new String[]{"ROLE_MANAGER"}, user.userAuthorities);
    }

    @Test
    public void withoutASavedSessionNobodyIsSignedIn() {
        app.onCreate();

        assertEquals(0, User.getInstance().employer.getEmployerID());
        assertNull(User.getInstance().UserType);
    }

    @Test
    public void releasingTheUserAlsoReleasesTheEmployer() {
        User.getInstance().employer.setEmployerID(100);

        User.releaseInstance();

        // The fresh instance made after release reports employer ID 0.
        assertEquals(0, User.getInstance().employer.getEmployerID());
    }
}
