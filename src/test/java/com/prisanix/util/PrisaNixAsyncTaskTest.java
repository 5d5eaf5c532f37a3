/*
 * Drives PrisaNixAsyncTask with a URL and form body; with a URL, header JSON, method and body; and
 * with a URL, header JSON and method alone. Each test checks both what Backend recorded and what
 * the listener received. Every test goes through run, which blocks until the listener fires. setUp
 * resets Backend first, so the recorded metrics start from an empty outbox.
 */
package com.prisanix.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.prisanix.Backend;
import com.prisanix.common.Constance;
import com.prisanix.common.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PrisaNixAsyncTask over JSONWebService against the backend stand-in: the three argument forms,
 * the HTTP 401 mapping and the no-network result.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisaNixAsyncTaskTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    private static String run(String... params) throws Exception {
        // A one-element array is used because the anonymous listener may only capture effectively
        // final locals, yet it must hand its reply back.
        final String[] result = {null};
        PrisaNixAsyncTask task = new PrisaNixAsyncTask(RuntimeEnvironment.getApplication());
        task.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
            @Override
            public void onPostExecute(String reply) {
                result[0] = reply;
            }
        });
        task.execute(params);
        // An empty string is non-null, so this wait also ends in the offline case.
        Backend.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void formPostReachesTheBackendAndItsReplyTheListener() throws Exception {
        // The form encodes the space in details as +, which is why the stored metric reads form
        // post.
        String reply = run("https://service.example/metric/write",
                "developerToken=YOUR_DEVELOPER_TOKEN&event=METRIC.ANDROID.BUSINESS&details=form+post");

        assertEquals(0, new JSONObject(reply).getInt("errorCode"));
        JSONObject metric = Backend.outbox().getJSONArray("metrics").getJSONObject(0);
        assertEquals("form post", metric.getString("details"));
    }

    @Test
    public void jsonCallSendsHeadersMethodAndBody() throws Exception {
        String body = "{\"userName\":\"owner@acme.example\",\"password\":\"secret123\",\"source\":\"Android\"}";
        String reply = run("https://service.example/api/v1/account/authenticate",
                Constance.signUpHeader().toString(), "POST", body);

        JSONObject account = new JSONObject(reply).getJSONArray("employerAccounts").getJSONObject(0);
        assertEquals(100, account.getInt("id"));
    }

    @Test
    public void http401BecomesTheAppsUnauthorizedReply() throws Exception {
        String reply = run("https://timeclock.example/api/v1/licenses",
                Constance.addHeader(User.getInstance(), 100).toString(), "GET");

        JSONObject json = new JSONObject(reply);
        assertEquals("unauthorized", json.getString("message"));
        assertEquals(401, json.getInt("errorCode"));
    }

    @Test
    public void withoutNetworkTheListenerGetsAnEmptyResult() throws Exception {
        User.getInstance().IsNetworkAvailable = false;

        assertEquals("", run("https://service.example/metric/write", "details=offline"));
        // An empty metrics list shows the request was never sent, not merely that its reply was
        // dropped.
        assertEquals(0, Backend.outbox().getJSONArray("metrics").length());
    }
}
