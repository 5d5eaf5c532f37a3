package com.prisanix.util;

import org.json.JSONException;

/**
 * Callbacks of a PrisaNixAsyncTask, run on the main thread. Subclasses override what they need.
 */
public class PrisaNixAsyncTaskListener {
    public void onPreExecute() {
    }

    /**
     * Gets the reply's JSON text, or "" when nothing came back (no network, unreadable reply).
     */
    public void onPostExecute(String result) throws JSONException {
    }

    public void onCancelled() {
    }
}
