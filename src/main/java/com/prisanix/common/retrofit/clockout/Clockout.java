package com.prisanix.common.retrofit.clockout;

import com.prisanix.common.retrofit.TimeEntry;

/**
 * Reply of a team-mode clock out.
 */
public class Clockout {
    private TimeEntry timeEntry;

    public TimeEntry getTimeEntry() {
        return timeEntry;
    }
}
