/*
 * Holds the reply of the thin employee list: an error code, a message and the rows. errorCode is a
 * primitive, so it reads 0 when the reply does not set it. The employees list is null when the
 * reply omits it.
 */
package com.prisanix.common.network.employee.model;

import java.util.ArrayList;

/**
 * Reply of the thin employee list.
 */
public class EmployeeListModel {
    private int errorCode;
    private String message;
    private ArrayList<EmployeeInfo> employees;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<EmployeeInfo> getEmployees() {
        return employees;
    }
}
