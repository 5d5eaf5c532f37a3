package com.prisanix.common.TimezoneClass;

/**
 * A job code assigned to the team-mode employee.
 */
public class DataTag_ {
    private Integer id;
    private String tagName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }
}
