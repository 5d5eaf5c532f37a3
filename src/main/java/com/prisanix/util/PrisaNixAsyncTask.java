/*
 * Wraps one JSONWebService call in an AsyncTask. onPreExecute, onPostExecute and onCancelled
 * forward to the listener on the main thread, while doInBackground picks the request form from the
 * number of arguments. The listener must be set before execute, because every callback uses it
 * without a check.
 */
package com.prisanix.util;

import android.content.Context;
import android.os.AsyncTask;

import com.prisanix.common.JSONWebService;
import com.prisanix.common.LogMetricsService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Runs one JSONWebService request off the main thread and hands the reply text to its listener.
 * execute takes {url, formBody} for a form POST, or {url, headersJson, method[, body]} for any
 * other request.
 */
public class PrisaNixAsyncTask extends AsyncTask<String, Void, String> {
    private PrisaNixAsyncTaskListener mListener;

    public PrisaNixAsyncTask(Context context) {
    }

    public void setOnPrisaNixAsyncTaskListener(PrisaNixAsyncTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        Object reply;
        // Two arguments mean a form POST of params[1] to the URL in params[0].
        if (params.length == 2) {
            reply = JSONWebService.requestWebService(params[0], params[1]);
        } else {
            try {
                // A null headers string sends no headers. Text that is not a JSON object throws
                // JSONException, which is logged below and yields an empty reply.
                JSONObject headers = params[1] == null ? null : new JSONObject(params[1]);
                // params[2] is the method and params[3] the optional body. For example, {url,
                // null, "GET"} sends no headers and a null body.
                reply = JSONWebService.requestWebService(params[0], headers, params[2],
                        params.length > 3 ? params[3] : null);
            } catch (JSONException e) {
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                reply = null;
            }
        }
        // A null reply becomes "", the value that listeners treat as nothing came back.
        return reply == null ? "" : reply.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // A JSONException thrown while the listener parses the reply is logged here and not
            // rethrown.
            mListener.onPostExecute(result);
        } catch (JSONException e) {
            LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    protected void onCancelled() {
        mListener.onCancelled();
    }
}
