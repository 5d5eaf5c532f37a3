package com.prisanix.common.model2;

/**
 * A role of an employee.
 */
public class Authority {
    private String authority;

    public String getAuthority() {
        return authority;
    }
}
