package com.prisanix.common.model2;

/**
 * A permission of an employee.
 */
public class Permission {
    private String permissionId;

    public String getPermissionId() {
        return permissionId;
    }
}
