package com.prisanix.common;

import com.prisanix.common.util.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request header sets for JSONWebService calls.
 */
public class Constance {
    // Headers of the calls made before sign-in, which carry the developer token.
    public static JSONObject signUpHeader() throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("x-prisanix-developertoken", "YOUR_DEVELOPER_TOKEN");
        return headers;
    }

    // Headers of the signed-in user's calls for the given employer.
    public static JSONObject addHeader(User user, int employerId) {
        return Const.headers(user.AuthToken, String.valueOf(employerId));
    }
}
