/*
 * Carries the fields saved for one employee: contact details, team PIN, authority and permission
 * lists and hourly rate. It has only setters; the values are read when the body is serialized.
 */
package com.prisanix.common;

import java.util.List;

/**
 * Body that saves an employee from the employer's detail screen.
 */
public class EmpSaveBody {
    private String emailAddress;
    private List<String> authorities;
    private String name;
    private String phone;
    private String teamPin;
    private List<String> permissions;
    /**
     * Boxed so the rate can stay null when unset, instead of defaulting to 0.0 as a primitive
     * double would.
     */
    private Double hourlyRate;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setAuthorities(List<String> authorities) {
        this.authorities = authorities;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTeamPin(String teamPin) {
        this.teamPin = teamPin;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setHourlyRate(Double hourlyRate) {
        this.hourlyRate = hourlyRate;
    }
}
