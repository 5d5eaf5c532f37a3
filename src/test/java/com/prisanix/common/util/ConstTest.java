/*
 * Logs in as employer 100 through JSONWebService, stores the first returned auth token on the User
 * singleton, then runs Const.checkSubscription and expects an empty feature list and
 * PRISANIX_FREE_TRIAL as the provider. The test polls with Backend.await until
 * subscription_enabledFeatures is set, since only then are the checked fields filled, and setUp
 * resets Backend before each test.
 */
package com.prisanix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.prisanix.Backend;
import com.prisanix.common.Constance;
import com.prisanix.common.JSONWebService;
import com.prisanix.common.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence check against the stand-in, which always refuses: no feature is enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void refusedLicenceEnablesNoFeature() throws Exception {
        JSONObject reply = (JSONObject) JSONWebService.requestWebService(
                "https://service.example/api/v1/account/authenticate/employer/100", Constance.signUpHeader(),
                "POST", "{\"userName\":\"owner@acme.example\",\"password\":\"secret123\",\"source\":\"Android\"}");
        User user = User.getInstance();
        // getJSONArray and getJSONObject throw JSONException when the reply lacks these keys,
        // which fails the test here.
        user.AuthToken = reply.getJSONArray("activeAuthTokens").getJSONObject(0).getString("authToken");
        user.employer.setEmployerID(100);

        Const.checkSubscription(RuntimeEnvironment.getApplication());

        Backend.await(() -> user.subscription_enabledFeatures != null);
        assertTrue(user.subscription_enabledFeatures.isEmpty());
        assertTrue(Const.enabledFeatures.isEmpty());
        assertEquals("PRISANIX_FREE_TRIAL", user.subscriptionProvider);
    }
}
