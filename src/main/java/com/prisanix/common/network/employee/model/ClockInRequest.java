/*
 * Builds the body of a clock in. The constructor fixes every field except overrideLocationCheck,
 * which stays public and mutable so a caller can set it after construction. The location values
 * travel as strings. dataTagMaps carries the chosen job codes as DataTagMap ids.
 */
package com.prisanix.common.network.employee.model;

import java.util.ArrayList;

/**
 * Body of a clock in.
 */
public class ClockInRequest {
    private final String clockInIso8601;
    private final ArrayList<DataTagMap> dataTagMaps;
    /**
     * Kept as strings, not numbers, so each value is sent exactly as the caller formatted it.
     */
    private final String latitude, longitude, locTime, speed, altitude, bearing, accuracy, radius;
    private final String gpsDataStatus, modifiedBy, source;
    /**
     * A primitive, so unlike the String fields it can never be null and always appears in the
     * body, as 0 if the caller passes 0.
     */
    private final int employeeId;
    private final String targetTimeZone, notes;
    /** "true" lifts the employer's location rule; left out when not set. */
    public String overrideLocationCheck;

    public ClockInRequest(String clockInIso8601, ArrayList<DataTagMap> dataTagMaps, String latitude, String longitude,
                          String locTime, String speed, String altitude, String bearing, String accuracy, String radius,
                          String gpsDataStatus, String modifiedBy, String source, int employeeId, String targetTimeZone, String notes) {
        this.clockInIso8601 = clockInIso8601;
        // Stores the caller's list by reference without copying it, so changes the caller makes
        // later show up in the body.
        this.dataTagMaps = dataTagMaps;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locTime = locTime;
        this.speed = speed;
        this.altitude = altitude;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.radius = radius;
        this.gpsDataStatus = gpsDataStatus;
        this.modifiedBy = modifiedBy;
        this.source = source;
        this.employeeId = employeeId;
        this.targetTimeZone = targetTimeZone;
        this.notes = notes;
    }
}
