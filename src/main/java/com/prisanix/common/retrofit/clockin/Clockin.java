/*
 * Holds a team-mode clock-in reply: a message, the data tag maps as untyped Objects that callers
 * must cast, and the created TimeEntry. Any part is null when the reply omits it.
 */
package com.prisanix.common.retrofit.clockin;

import com.prisanix.common.retrofit.TimeEntry;
import java.util.List;

/**
 * Reply of a team-mode clock in.
 */
public class Clockin {
    private String message;
    private List<Object> dataTagMaps;
    private TimeEntry timeEntry;

    public String getMessage() {
        return message;
    }

    public List<Object> getDataTagMaps() {
        return dataTagMaps;
    }

    public TimeEntry getTimeEntry() {
        return timeEntry;
    }
}
