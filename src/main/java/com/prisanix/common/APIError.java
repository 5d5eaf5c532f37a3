package com.prisanix.common;

/**
 * Error body of a backend call: {"errorCode": …, "message": …}.
 */
public class APIError {
    private int errorCode;
    private String message;

    public int status() {
        return errorCode;
    }

    public String message() {
        return message;
    }
}
