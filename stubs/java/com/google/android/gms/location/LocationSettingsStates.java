// Stand-in for Play services location: whether a location provider exists and is switched on.
package com.google.android.gms.location;

public class LocationSettingsStates {
    private final boolean present;
    private final boolean usable;

    LocationSettingsStates(boolean present, boolean usable) {
        this.present = present;
        this.usable = usable;
    }

    public boolean isLocationPresent() {
        return present;
    }

    public boolean isLocationUsable() {
        return usable;
    }

    public boolean isGpsPresent() {
        return present;
    }
}
