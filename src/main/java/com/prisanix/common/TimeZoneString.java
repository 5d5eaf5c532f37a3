package com.prisanix.common;

/**
 * A time zone as the time-off form shows it (localString) and sends it (serverString, a zone id).
 */
public class TimeZoneString {
    public String localString;
    public String serverString;

    public TimeZoneString(String localString, String serverString) {
        this.localString = localString;
        this.serverString = serverString;
    }

    @Override
    public String toString() {
        return localString;
    }
}
