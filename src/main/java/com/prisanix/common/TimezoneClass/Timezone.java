/*
 * Holds the account-state reply for the team-mode employee: a message, job codes, employer
 * options, clock state, the employee and one time entry. All fields are private and exposed only
 * through getters, with no setters.
 */
package com.prisanix.common.TimezoneClass;

import com.prisanix.common.retrofit.TimeEntry;
import java.util.List;

/**
 * Account state of the team-mode employee.
 */
public class Timezone {
    private String message;
    /**
     * Lists may be null when the source leaves them out.
     */
    private List<DataTag_> dataTags;
    private List<EmployerOption> employerOptions;
    private ClockInOutState clockInOutState;
    private TeamEmployee employee;
    private TimeEntry latestTwoWeeksTimeEntry;

    public String getMessage() {
        return message;
    }

    public List<DataTag_> getDataTags() {
        return dataTags;
    }

    public List<EmployerOption> getEmployerOptions() {
        return employerOptions;
    }

    public ClockInOutState getClockInOutState() {
        return clockInOutState;
    }

    public TeamEmployee getEmployee() {
        return employee;
    }

    public TimeEntry getLatestTwoWeeksTimeEntry() {
        return latestTwoWeeksTimeEntry;
    }
}
