package com.prisanix.common;

/**
 * A work location that shifts refer to by id.
 */
public class ScheduleLocation {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
