/*
 * Holds a time entry or break as parsed from a team-mode reply. The getters expose the parsed
 * values, and clockOutIso8601 is the only field a caller can change afterwards. Boxed fields such
 * as offLineSync are null when absent. The isActiveClockIn primitive reads false when absent.
 */
package com.prisanix.common.retrofit;

import com.prisanix.common.TimezoneClass.AssignedJob;
import java.util.List;

/**
 * A time entry or break as the team-mode calls return it.
 */
public class TimeEntry {
    private Integer id;
    private String clockInIso8601;
    private String clockOutIso8601;
    private String modifiedBy;
    private String notes;
    private Boolean offLineSync;
    private String clockInGpsDataStatus;
    private String clockOutGpsDataStatus;
    /**
     * A primitive whose getter is getIsActiveClockIn. A missing flag cannot be told apart from
     * false.
     */
    private boolean isActiveClockIn;
    private List<AssignedJob> assignedJobs;

    public Integer getId() {
        return id;
    }

    public String getClockInIso8601() {
        return clockInIso8601;
    }

    public String getClockOutIso8601() {
        return clockOutIso8601;
    }

    /**
     * The only setter, so after parsing only the clock-out time can be changed in place.
     */
    public void setClockOutIso8601(String clockOutIso8601) {
        this.clockOutIso8601 = clockOutIso8601;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getNotes() {
        return notes;
    }

    public Boolean getOffLineSync() {
        return offLineSync;
    }

    public String getClockInGpsDataStatus() {
        return clockInGpsDataStatus;
    }

    public String getClockOutGpsDataStatus() {
        return clockOutGpsDataStatus;
    }

    public boolean getIsActiveClockIn() {
        return isActiveClockIn;
    }

    public List<AssignedJob> getAssignedJobs() {
        return assignedJobs;
    }
}
