package com.pelmelix;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prisanix.common.PrisaNixApp;
import com.prisanix.util.Helper;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * A simple {@link Service} that receives updates when the Google Instance ID Token is refreshed.
 *
 */

public class EzFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = "EzFirebaseInstanceIdSvc";

    /**
     * Receives the new instance ID token and passes it to sendRegistrationToServer, which only
     * stores it locally.
     */
    @Override
    public void onNewToken(String token) {
		Log.d(TAG, "Refreshed token: " + token);

		// Store the new InstanceID Token locally.
		sendRegistrationToServer(token);
    }
    /**
     * Saves the token in the app's shared preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        Helper.logInfo("Token: " + token);

        // Null or empty tokens are only logged, so any token already stored in "prisanix-Pref"
        // stays in place.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences prefs = PrisaNixApp.getAppContext()
                .getSharedPreferences("prisanix-Pref", 0);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("FCMInstanceIDToken", token);
            // commit() writes synchronously, so the token is on disk before this method returns.
            editor.commit();
        } else {
            Helper.logInfo("Token is null or empty.");
        }

    }

}
