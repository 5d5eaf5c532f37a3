/*
 * Holds one row under a day of a time sheet as mutable fields with plain getters and setters.
 * Nothing is validated or derived, so each value is whatever the code building the sheet set, and
 * every field stays null until then.
 */
package com.prisanix.common;

import com.google.android.gms.maps.model.LatLng;
import com.prisanix.common.model.DataTag;

/**
 * One clock-in or clock-out row of a time entry in a time sheet.
 */
public class ExpandListChild {
    private String name;
    private String mode;
    /**
     * Untyped, so readers must cast it to whatever type the builder stored.
     */
    private Object tag;
    private String id;
    private String clockInGpsStatus;
    private String clockOutGpsStatus;
    private String timeEntryType;
    private DataTag dataTag;
    /**
     * Google Maps position of the row; null when none was set.
     */
    private LatLng latLng;
    /**
     * Boxed Double, so an unset accuracy reads as null rather than 0.
     */
    private Double accuracy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClockInGpsStatus() {
        return clockInGpsStatus;
    }

    public void setClockInGpsStatus(String clockInGpsStatus) {
        this.clockInGpsStatus = clockInGpsStatus;
    }

    public String getClockOutGpsStatus() {
        return clockOutGpsStatus;
    }

    public void setClockOutGpsStatus(String clockOutGpsStatus) {
        this.clockOutGpsStatus = clockOutGpsStatus;
    }

    public String getTimeEntryType() {
        return timeEntryType;
    }

    public void setTimeEntryType(String timeEntryType) {
        this.timeEntryType = timeEntryType;
    }

    public DataTag getDataTag() {
        return dataTag;
    }

    public void setDataTag(DataTag dataTag) {
        this.dataTag = dataTag;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }
}
