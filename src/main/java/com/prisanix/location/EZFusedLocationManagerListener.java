package com.prisanix.location;

import android.app.Activity;

/**
 * Host of the location manager: the activity that it asks for permissions and tells whether the
 * location services started (0) or which Play-services error code to show.
 */
public interface EZFusedLocationManagerListener {
    void onComplete(int resultCode);

    Activity getActivity();
}
