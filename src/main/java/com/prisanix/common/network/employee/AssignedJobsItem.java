package com.prisanix.common.network.employee;

/**
 * The job of a time entry.
 */
public class AssignedJobsItem {
    private Integer id;
    private String tagName;

    public Integer getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }
}
