/*
 * Checks that logging one exception makes exactly one metric reach the backend's outbox. The
 * metric must carry the event kind, the message as its details, the signed-in user's e-mail
 * address and the app version in its source.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisanix.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogMetricsServiceTest {

    @Before
    public void setUp() throws Exception {
        // Clears the backend outbox, so the count of one below only counts this test's metric.
        Backend.reset();
    }

    @Test
    public void anExceptionIsPostedOnceAsAMetric() throws Exception {
        User.getInstance().eMailAddress = "owner@acme.example";

        LogMetricsService.LogException("Class: java.lang.IllegalStateException");

        Backend.await(() -> Backend.outbox().getJSONArray("metrics").length() > 0);
        // After the first metric appears, the pause and the second wait give any duplicate post
        // time to arrive, so the count of one below would catch it.
        Thread.sleep(500);
        Backend.await(() -> true);
        JSONArray metrics = Backend.outbox().getJSONArray("metrics");
        assertEquals(1, metrics.length());
        JSONObject metric = metrics.getJSONObject(0);
        assertEquals("EXCEPTION.ANDROID.BUSINESS", metric.getString("event"));
        assertEquals("Class: java.lang.IllegalStateException", metric.getString("details"));
        assertEquals("owner@acme.example", metric.getString("userName"));
        assertTrue(metric.getString("source"), metric.getString("source").contains("App version name: 1.24, App version code: 124"));
    }
}
