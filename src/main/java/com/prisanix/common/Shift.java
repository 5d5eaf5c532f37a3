/*
 * Holds one shift's published values beside the pending ones, plus the publish, modify and delete
 * flags, and exposes them only through getters. It is Serializable so a shift can travel as an
 * Intent extra, which is how the shift details screen receives it.
 */
package com.prisanix.common;

import java.io.Serializable;

/**
 * One scheduled shift. The pending fields hold a change that is not published yet.
 */
public class Shift implements Serializable {
    private int id;
    private int employeeId;
    private int locationId;
    /**
     * Boxed, unlike locationId, so it can be null.
     */
    private Integer pendingLocationId;
    private String shiftDateString;
    private String pendingShiftDateString;
    private String startDateTimeIso8601;
    private String endDateTimeIso8601;
    /**
     * The shift details screen fills its form from these pending times, not the published ones,
     * and rewrites any Z in them as +0000 before parsing.
     */
    private String pendingStartDateTimeIso8601;
    private String pendingEndDateTimeIso8601;
    private String notes;
    /**
     * Primitive flags, so they read false unless a value was set.
     */
    private boolean published;
    private boolean modified;
    private boolean deleted;

    /**
     * No setters exist; the values come only from however an instance is built or deserialized.
     */
    public int getId() {
        return id;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public int getLocationId() {
        return locationId;
    }

    public Integer getPendingLocationId() {
        return pendingLocationId;
    }

    public String getShiftDateString() {
        return shiftDateString;
    }

    public String getPendingShiftDateString() {
        return pendingShiftDateString;
    }

    public String getStartDateTimeIso8601() {
        return startDateTimeIso8601;
    }

    public String getEndDateTimeIso8601() {
        return endDateTimeIso8601;
    }

    public String getPendingStartDateTimeIso8601() {
        return pendingStartDateTimeIso8601;
    }

    public String getPendingEndDateTimeIso8601() {
        return pendingEndDateTimeIso8601;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
