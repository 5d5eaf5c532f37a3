/*
 * Holds one time entry as read-only fields, filled by the JSON parser. Each getter returns the
 * parsed value, or null when the reply left it out.
 */
package com.prisanix.common.network.employee.model;

import com.google.gson.annotations.SerializedName;

/**
 * A time entry as the clock calls and the employee list return it.
 */
public class ActiveTimeEntry {
    private Integer id;
    private String clockInIso8601;
    private String clockOutIso8601;
    private String notes;
    private String jobName;
    /**
     * Gson reads this flag from either "isActiveClockIn" or "activeClockIn", but always writes it
     * back as "isActiveClockIn".
     */
    @SerializedName(value = "isActiveClockIn", alternate = {"activeClockIn"})
    private Boolean activeClockIn;

    public Integer getId() {
        return id;
    }

    public String getClockInIso8601() {
        return clockInIso8601;
    }

    public String getClockOutIso8601() {
        return clockOutIso8601;
    }

    public String getNotes() {
        return notes;
    }

    public String getJobName() {
        return jobName;
    }

    public Boolean getActiveClockIn() {
        return activeClockIn;
    }
}
