package com.prisanix.common.TimezoneClass;

/**
 * The employee of the account state, as team mode reads it.
 */
public class TeamEmployee {
    private int id;
    private String employeeName;
    private Integer primaryJobCodeId;

    public int getId() {
        return id;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public Integer getPrimaryJobCodeId() {
        return primaryJobCodeId;
    }
}
