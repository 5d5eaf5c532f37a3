package com.prisanix.common;

/**
 * An employee assigned to a job code, as a job code save sends it.
 */
public class AssignedEmployee {
    private Integer employeeId;
    private String employeeName;
    private boolean primary;

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
