// Stand-in for the Places SDK: a picked place.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Serializable here, while the SDK's Place is passed as a Parcelable.
 */
public class Place implements Serializable {
    public enum Field {ID, NAME, LAT_LNG, ADDRESS, ADDRESS_COMPONENTS}

    private final String address;
    private final double latitude;
    private final double longitude;

    public Place(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
