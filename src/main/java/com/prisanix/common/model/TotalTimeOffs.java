/*
 * Groups one employee's time-off totals with their id and name, every value held as a String, so
 * the totals and the id stay as text and any arithmetic needs parsing first. The fields carry no
 * access modifier, so code in the same package can read or write them directly as well as through
 * the getters and setters.
 */
package com.prisanix.common.model;

public class TotalTimeOffs {
    String empPTOTotals;
    String empHolidayTotals;
    String empUnpaidTotals;
    String empSickTotals;
    String empId;
    String empName;

    public String getEmpPTOTotals() {
        return empPTOTotals;
    }

    public void setEmpPTOTotals(String empPTOTotals) {
        this.empPTOTotals = empPTOTotals;
    }

    public String getEmpHolidayTotals() {
        return empHolidayTotals;
    }

    public void setEmpHolidayTotals(String empHolidayTotals) {
        this.empHolidayTotals = empHolidayTotals;
    }

    public String getEmpUnpaidTotals() {
        return empUnpaidTotals;
    }

    public void setEmpUnpaidTotals(String empUnpaidTotals) {
        this.empUnpaidTotals = empUnpaidTotals;
    }

    public String getEmpSickTotals() {
        return empSickTotals;
    }

    public void setEmpSickTotals(String empSickTotals) {
        this.empSickTotals = empSickTotals;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }
}
