// Stand-in for Play services location (the served artifact crashes under Robolectric): the
// settings check reads the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
