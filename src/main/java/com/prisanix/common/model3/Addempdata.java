package com.prisanix.common.model3;

/**
 * Reply of adding an employee.
 */
public class Addempdata {
    private String message;

    public String getMessage() {
        return message;
    }
}
