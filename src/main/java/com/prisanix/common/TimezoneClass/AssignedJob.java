package com.prisanix.common.TimezoneClass;

/**
 * The job of a time entry.
 */
public class AssignedJob {
    private Integer id;
    private String tagName;

    public Integer getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }
}
