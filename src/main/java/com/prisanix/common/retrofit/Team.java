/*
 * Holds the team-mode PIN sign-in reply: who signed in, whether unpaid breaks may be recorded, and
 * two time entries for the open break and the latest entry. The two primitives read 0 and false
 * when absent, while both entries are null when absent.
 */
package com.prisanix.common.retrofit;

/**
 * Reply of the team-mode PIN sign-in.
 */
public class Team {
    private String employeeName;
    private int employeeId;
    private boolean allowRecordingOfUnpaidBreaks;
    private TimeEntry activeBreak;
    private TimeEntry latestTwoWeeksTimeEntry;

    public String getEmployeeName() {
        return employeeName;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public boolean getAllowRecordingOfUnpaidBreaks() {
        return allowRecordingOfUnpaidBreaks;
    }

    public TimeEntry getActiveBreak() {
        return activeBreak;
    }

    public TimeEntry getLatestTwoWeeksTimeEntry() {
        return latestTwoWeeksTimeEntry;
    }
}
