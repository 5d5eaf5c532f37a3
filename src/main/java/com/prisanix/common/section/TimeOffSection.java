package com.prisanix.common.section;

import com.prisanix.common.model.TimeOffEntity;

import java.util.List;

/**
 * The time-off requests of one status, under that status as a header.
 */
public class TimeOffSection {
    private final String status;
    private final List<TimeOffEntity> items;

    public TimeOffSection(String status, List<TimeOffEntity> items) {
        this.status = status;
        this.items = items;
    }

    public String getStatus() {
        return status;
    }

    public List<TimeOffEntity> getItems() {
        return items;
    }
}
