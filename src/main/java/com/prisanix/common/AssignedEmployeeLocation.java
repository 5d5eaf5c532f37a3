package com.prisanix.common;

/**
 * An employee assigned to a business location, as a location save sends it.
 */
public class AssignedEmployeeLocation {
    private Integer employeeId;
    private String employeeName;

    public Integer getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }
}
