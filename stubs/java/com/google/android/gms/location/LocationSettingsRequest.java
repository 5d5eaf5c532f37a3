// Stand-in for Play services location: an empty settings request.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
