/*
 * Holds one time-off request as a Gson-mapped record: each private field is bound to a JSON key by
 * @SerializedName and is read or written through a plain getter and setter pair. Every field is a
 * boxed type or String, so a key missing from the JSON leaves the field null rather than zero or
 * false. Dates, times and zone ids are kept as the raw text received, and the hour, day and week
 * totals sit side by side with nothing here computing one from another. The setters accept any
 * value, including null, without checks.
 */
package com.prisanix.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeOffEntity {

    /**
     * The employer, employee, time entry and requesting user references are plain Integer ids;
     * nothing here checks that they exist or agree with each other.
     */
    @SerializedName("employerId")
    @Expose
    private Integer employerId;
    @SerializedName("employeeId")
    @Expose
    private Integer employeeId;
    @SerializedName("timeEntryId")
    @Expose
    private Integer timeEntryId;
    @SerializedName("requestedByUserId")
    @Expose
    private Integer requestedByUserId;
    /**
     * requestType and requestStatus are free-form strings with no enum or allowed-value check, so
     * any spelling that is set or parsed is kept as is.
     */
    @SerializedName("requestType")
    @Expose
    private String requestType;
    @SerializedName("requestStatus")
    @Expose
    private String requestStatus;
    /**
     * The start and end dates are stored as text and never parsed here, so an end before the
     * start, or a malformed date, passes through unchanged.
     */
    @SerializedName("requestStartDateIso")
    @Expose
    private String requestStartDateIso;
    @SerializedName("requestEndDateIso")
    @Expose
    private String requestEndDateIso;
    /**
     * allDay is a Boolean that may be null; unboxing it straight into a boolean throws
     * NullPointerException.
     */
    @SerializedName("allDay")
    @Expose
    private Boolean allDay;
    @SerializedName("submittedDateTimeIso")
    @Expose
    private String submittedDateTimeIso;
    /**
     * submittedYear is held on its own and is not derived from submittedDateTimeIso, so the two
     * can disagree if only one is set.
     */
    @SerializedName("submittedYear")
    @Expose
    private Integer submittedYear;
    @SerializedName("notes")
    @Expose
    private String notes;
    /**
     * hoursPerDay is an Integer while the totals below are Double, so a value such as 7.5 hours
     * per day cannot be stored in this field.
     */
    @SerializedName("hoursPerDay")
    @Expose
    private Integer hoursPerDay;
    /**
     * The decimal totals and the plain totals are independent fields: setting totalDecimalHours to
     * 16.0 with hoursPerDay 8 does not fill totalDecimalDays with 2.0, so each total must be set
     * separately.
     */
    @SerializedName("totalDecimalHours")
    @Expose
    private Double totalDecimalHours;
    @SerializedName("totalDecimalDays")
    @Expose
    private Double totalDecimalDays;
    @SerializedName("totalDecimalWeeks")
    @Expose
    private Double totalDecimalWeeks;
    @SerializedName("totalHours")
    @Expose
    private Double totalHours;
    /**
     * targetTimeZoneId and requestTimeZoneId are two separate zone id strings; neither is
     * validated or applied to the date fields here.
     */
    @SerializedName("targetTimeZoneId")
    @Expose
    private String targetTimeZoneId;
    @SerializedName("totalDays")
    @Expose
    private Double totalDays;
    /**
     * notesString and notes are separate keys; writing one leaves the other as it was.
     */
    @SerializedName("notesString")
    @Expose
    private String notesString;
    /**
     * The start, end and submitted instants each come in a UTC form and a target-zone form, all as
     * text with no conversion here. The end key reads requestEndDateTimeTargetDateTimeIso while
     * the start key ends in TargetTimeZoneIso, so a new field must copy the exact JSON key rather
     * than follow the pattern.
     */
    @SerializedName("requestEndDateTimeTargetDateTimeIso")
    @Expose
    private String requestEndDateTimeTargetDateTimeIso;
    @SerializedName("requestEndDateTimeUTCIso")
    @Expose
    private String requestEndDateTimeUTCIso;
    @SerializedName("requestStartDateTimeTargetTimeZoneIso")
    @Expose
    private String requestStartDateTimeTargetTimeZoneIso;
    @SerializedName("requestStartDateTimeUTCIso")
    @Expose
    private String requestStartDateTimeUTCIso;
    @SerializedName("submittedDateTimeTargetTimeZoneIso")
    @Expose
    private String submittedDateTimeTargetTimeZoneIso;
    @SerializedName("submittedDateTimeUTCIso")
    @Expose
    private String submittedDateTimeUTCIso;
    /**
     * id, createdIso and updatedIso are filled only by whatever sets or parses them; a fresh
     * instance has all three null.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("createdIso")
    @Expose
    private String createdIso;
    @SerializedName("updatedIso")
    @Expose
    private String updatedIso;
    @SerializedName("requestTimeZoneId")
    @Expose
    private String requestTimeZoneId;

    public Integer getEmployerId() {
        return employerId;
    }

    public void setEmployerId(Integer employerId) {
        this.employerId = employerId;
    }

    public Integer getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    public Integer getTimeEntryId() {
        return timeEntryId;
    }

    public void setTimeEntryId(Integer timeEntryId) {
        this.timeEntryId = timeEntryId;
    }

    public Integer getRequestedByUserId() {
        return requestedByUserId;
    }

    public void setRequestedByUserId(Integer requestedByUserId) {
        this.requestedByUserId = requestedByUserId;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getRequestStartDateIso() {
        return requestStartDateIso;
    }

    public void setRequestStartDateIso(String requestStartDateIso) {
        this.requestStartDateIso = requestStartDateIso;
    }

    public String getRequestEndDateIso() {
        return requestEndDateIso;
    }

    public void setRequestEndDateIso(String requestEndDateIso) {
        this.requestEndDateIso = requestEndDateIso;
    }

    /**
     * Returns the stored Boolean itself, possibly null, not a default of false.
     */
    public Boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(Boolean allDay) {
        this.allDay = allDay;
    }

    public String getSubmittedDateTimeIso() {
        return submittedDateTimeIso;
    }

    public void setSubmittedDateTimeIso(String submittedDateTimeIso) {
        this.submittedDateTimeIso = submittedDateTimeIso;
    }

    public Integer getSubmittedYear() {
        return submittedYear;
    }

    public void setSubmittedYear(Integer submittedYear) {
        this.submittedYear = submittedYear;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getHoursPerDay() {
        return hoursPerDay;
    }

    public void setHoursPerDay(Integer hoursPerDay) {
        this.hoursPerDay = hoursPerDay;
    }

    public Double getTotalDecimalHours() {
        return totalDecimalHours;
    }

    public void setTotalDecimalHours(Double totalDecimalHours) {
        this.totalDecimalHours = totalDecimalHours;
    }

    public Double getTotalDecimalDays() {
        return totalDecimalDays;
    }

    public void setTotalDecimalDays(Double totalDecimalDays) {
        this.totalDecimalDays = totalDecimalDays;
    }

    public Double getTotalDecimalWeeks() {
        return totalDecimalWeeks;
    }

    public void setTotalDecimalWeeks(Double totalDecimalWeeks) {
        this.totalDecimalWeeks = totalDecimalWeeks;
    }

    public Double getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(Double totalHours) {
        this.totalHours = totalHours;
    }

    public String getTargetTimeZoneId() {
        return targetTimeZoneId;
    }

    public void setTargetTimeZoneId(String targetTimeZoneId) {
        this.targetTimeZoneId = targetTimeZoneId;
    }

    public Double getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(Double totalDays) {
        this.totalDays = totalDays;
    }

    public String getNotesString() {
        return notesString;
    }

    public void setNotesString(String notesString) {
        this.notesString = notesString;
    }

    public String getRequestEndDateTimeTargetDateTimeIso() {
        return requestEndDateTimeTargetDateTimeIso;
    }

    /**
     * Stores the string unchanged, with no check that its format matches the start's target-zone
     * value.
     */
    public void setRequestEndDateTimeTargetDateTimeIso(String requestEndDateTimeTargetDateTimeIso) {
        this.requestEndDateTimeTargetDateTimeIso = requestEndDateTimeTargetDateTimeIso;
    }

    public String getRequestEndDateTimeUTCIso() {
        return requestEndDateTimeUTCIso;
    }

    public void setRequestEndDateTimeUTCIso(String requestEndDateTimeUTCIso) {
        this.requestEndDateTimeUTCIso = requestEndDateTimeUTCIso;
    }

    public String getRequestStartDateTimeTargetTimeZoneIso() {
        return requestStartDateTimeTargetTimeZoneIso;
    }

    public void setRequestStartDateTimeTargetTimeZoneIso(String requestStartDateTimeTargetTimeZoneIso) {
        this.requestStartDateTimeTargetTimeZoneIso = requestStartDateTimeTargetTimeZoneIso;
    }

    public String getRequestStartDateTimeUTCIso() {
        return requestStartDateTimeUTCIso;
    }

    public void setRequestStartDateTimeUTCIso(String requestStartDateTimeUTCIso) {
        this.requestStartDateTimeUTCIso = requestStartDateTimeUTCIso;
    }

    public String getSubmittedDateTimeTargetTimeZoneIso() {
        return submittedDateTimeTargetTimeZoneIso;
    }

    public void setSubmittedDateTimeTargetTimeZoneIso(String submittedDateTimeTargetTimeZoneIso) {
        this.submittedDateTimeTargetTimeZoneIso = submittedDateTimeTargetTimeZoneIso;
    }

    public String getSubmittedDateTimeUTCIso() {
        return submittedDateTimeUTCIso;
    }

    public void setSubmittedDateTimeUTCIso(String submittedDateTimeUTCIso) {
        this.submittedDateTimeUTCIso = submittedDateTimeUTCIso;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreatedIso() {
        return createdIso;
    }

    public void setCreatedIso(String createdIso) {
        this.createdIso = createdIso;
    }

    public String getUpdatedIso() {
        return updatedIso;
    }

    public void setUpdatedIso(String updatedIso) {
        this.updatedIso = updatedIso;
    }

    public String getRequestTimeZoneId() {
        return requestTimeZoneId;
    }

    public void setRequestTimeZoneId(String requestTimeZoneId) {
        this.requestTimeZoneId = requestTimeZoneId;
    }

}
