/*
 * Builds the body of a clock out, with the same location, source and notes fields as a clock in
 * but no job codes. The constructor fixes every field except overrideLocationCheck, which a caller
 * may set after construction.
 */
package com.prisanix.common.network.employee.model;

/**
 * Body of a clock out.
 */
public class ClockOutRequest {
    private final String clockOutIso8601;
    private final String latitude, longitude, locTime, speed, altitude, bearing, accuracy, radius;
    private final String gpsDataStatus, modifiedBy, source;
    /**
     * A primitive, so it is always present in the body and can never be null.
     */
    private final int employeeId;
    private final String targetTimeZone, notes;
    /** "true" lifts the employer's location rule; left out when not set. */
    public String overrideLocationCheck;

    /**
     * The argument order matches the field order. Passing a latitude where a longitude belongs
     * still compiles, because every location value is a String.
     */
    public ClockOutRequest(String clockOutIso8601, String latitude, String longitude, String locTime, String speed,
                           String altitude, String bearing, String accuracy, String radius, String gpsDataStatus,
                           String modifiedBy, String source, int employeeId, String targetTimeZone, String notes) {
        this.clockOutIso8601 = clockOutIso8601;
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
