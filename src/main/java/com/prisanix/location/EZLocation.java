package com.prisanix.location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * A location fix with the checks that the clock screens make on it.
 */
public class EZLocation extends Location {

    public EZLocation(Location location) {
        super(location);
    }

    public boolean isTooOld() {
        return System.currentTimeMillis() - getTime() > EZLocationConfig.MAX_LOCATION_AGE_MS;
    }

    public boolean hasLocation() {
        return getLatitude() != 0 || getLongitude() != 0;
    }

    public LatLng toLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }
}
