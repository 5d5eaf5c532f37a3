/*
 * Carries the name, e-mail address, phone and team PIN that EmployeeAddActivity sends to add an
 * employee; it has only setters, its fields being read when the body is serialized.
 */
package com.prisanix.common;

/**
 * Body that adds an employee.
 */
public class EmpBody {
    private String name;
    private String emailAddress;
    private String phone;
    private String teamPin;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTeamPin(String teamPin) {
        this.teamPin = teamPin;
    }
}
