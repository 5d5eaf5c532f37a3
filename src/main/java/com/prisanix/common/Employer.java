package com.prisanix.common;

import com.google.android.gms.maps.model.LatLng;

/**
 * Process-wide singleton of the employer the signed-in user works for: its id and, for an
 * employee, the work location that sign-in reports. Released together with the User on logout.
 */
public class Employer {
    private static Employer instance;

    private int employerID;
    private String employerName;
    private LatLng latLng;
    private String locationName;

    public static Employer getInstance() {
        if (instance == null) {
            instance = new Employer();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    public int getEmployerID() {
        return employerID;
    }

    public void setEmployerID(int employerID) {
        this.employerID = employerID;
    }

    public String getEmployerName() {
        return employerName;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public boolean hasLocation() {
        return latLng != null;
    }
}
