package com.prisanix.common.network.employee.model;

/**
 * A job code assigned to an employee in the employee list.
 */
public class JobCode {
    private Integer id;
    private String tagName;
    private String description;

    public Integer getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }

    public String getDescription() {
        return description;
    }
}
