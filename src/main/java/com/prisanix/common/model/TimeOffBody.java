/*
 * Collects a time-off request's values through setters. No getter exists, so the fields are read
 * only by code that accesses them directly. Every value is text except allDay, so ids, hours per
 * day and the year are set as strings.
 */
package com.prisanix.common.model;

/**
 * Body of a time-off request.
 */
public class TimeOffBody {
    /**
     * String fields left unset stay null.
     */
    private String submittedDateTimeIso;
    private String employeeId;
    private String requestStatus;
    private String hoursPerDay;
    private String requestStartDateIso;
    private String requestEndDateIso;
    private String requestedByUserId;
    private String employerId;
    private String requestTimeZoneId;
    private String requestType;
    /**
     * Primitive, so it is false unless set.
     */
    private boolean allDay;
    private String notesString;
    private String submittedYear;

    public void setSubmittedDateTimeIso(String submittedDateTimeIso) {
        this.submittedDateTimeIso = submittedDateTimeIso;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setHoursPerDay(String hoursPerDay) {
        this.hoursPerDay = hoursPerDay;
    }

    public void setRequestStartDateIso(String requestStartDateIso) {
        this.requestStartDateIso = requestStartDateIso;
    }

    public void setRequestEndDateIso(String requestEndDateIso) {
        this.requestEndDateIso = requestEndDateIso;
    }

    public void setRequestedByUserId(String requestedByUserId) {
        this.requestedByUserId = requestedByUserId;
    }

    public void setEmployerId(String employerId) {
        this.employerId = employerId;
    }

    public void setRequestTimeZoneId(String requestTimeZoneId) {
        this.requestTimeZoneId = requestTimeZoneId;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Takes a primitive, so allDay can never be null.
     */
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setNotesString(String notesString) {
        this.notesString = notesString;
    }

    public void setSubmittedYear(String submittedYear) {
        this.submittedYear = submittedYear;
    }
}
