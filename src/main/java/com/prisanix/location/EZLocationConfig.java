package com.prisanix.location;

/**
 * Settings of the location layer.
 */
public class EZLocationConfig {
    public static final String DEBUG_TAG = "EZLocation";
    /** Radius in metres around the work location that the backend accepts for a clock in or out. */
    public static final String ACCEPTABLE_RANGE_WITHIN_CLOCK_IN_LOCATION = "200";
    /** A fix older than this is not used to clock in or out. */
    public static final long MAX_LOCATION_AGE_MS = 2 * 60 * 1000;
}
