/*
 * Holds one employee's details in private fields with getters only and no constructor or setters,
 * so values can only arrive by reflection, as a JSON parser fills them. Unset fields stay null.
 * Roles and permissions come as lists of Authority and Permission objects.
 */
package com.prisanix.common.model2;

import java.util.List;

/**
 * An employee as the employer's detail screen reads and saves it.
 */
public class DetailEmployee {
    private String name;
    private String emailAddress;
    private String teamPin;
    private String phone;
    /**
     * Boxed, so a missing rate reads as null rather than 0.
     */
    private Double hourlyRate;
    private String primaryRole;
    private List<Authority> authorities;
    private List<Permission> permissions;

    public String getName() {
        return name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getTeamPin() {
        return teamPin;
    }

    public String getPhone() {
        return phone;
    }

    public Double getHourlyRate() {
        return hourlyRate;
    }

    public String getPrimaryRole() {
        return primaryRole;
    }

    public List<Authority> getAuthorities() {
        return authorities;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
