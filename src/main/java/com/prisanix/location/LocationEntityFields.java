package com.prisanix.location;

/**
 * JSON keys of the GPS data that the backend attaches to sign-in accounts and time entries.
 */
public class LocationEntityFields {
    public static final String LOCATIONS = "locations";
    public static final String GPS_LATITUDE = "gpsLatitude";
    public static final String GPS_LONGITUDE = "gpsLongitude";
    public static final String GPS_ACCURACY = "gpsAccuracy";
    public static final String EMPLOYER_ID = "employerId";
    public static final String LOCATION_NAME = "locationName";
    public static final String CLOCK_IN_LOCATION = "clockInLocation";
    public static final String CLOCK_OUT_LOCATION = "clockOutLocation";
}
