/*
 * Holds one audit row as read-only strings; TimeEntryAuditJSONParser fills the fields by name
 * through Gson, since no constructor or setter sets them.
 */
package com.prisanix.common;

/**
 * One change of a time entry, as its audit trail lists it.
 */
public class TimeEntryAudit {
    private String clockInIso8601;
    private String clockOutIso8601;
    private String modifiedIso;
    private String modifiedBy;
    private String notes;
    private String log;

    public String getClockInIso8601() {
        return clockInIso8601;
    }

    public String getClockOutIso8601() {
        return clockOutIso8601;
    }

    public String getModifiedIso() {
        return modifiedIso;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getNotes() {
        return notes;
    }

    public String getLog() {
        return log;
    }
}
