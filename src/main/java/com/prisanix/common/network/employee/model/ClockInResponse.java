/*
 * Carries the result of a clock-in call: an error code, a message, the resulting active time entry
 * and two lists of DataTagMaps. It is a plain mutable bean whose setters store each reference as
 * given.
 */
package com.prisanix.common.network.employee.model;

import java.util.ArrayList;

public class ClockInResponse {

    /**
     * As an int field, this is 0 until it is set.
     */
    int errorCode;
    String message;
    ActiveTimeEntry timeEntry;

    ArrayList<DataTagMaps> dataTagMaps;
    ArrayList<DataTagMaps> dataTags;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ActiveTimeEntry getTimeEntry() {
        return timeEntry;
    }

    public void setTimeEntry(ActiveTimeEntry timeEntry) {
        this.timeEntry = timeEntry;
    }

    public ArrayList<DataTagMaps> getDataTagMaps() {
        return dataTagMaps;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show through getDataTagMaps.
     */
    public void setDataTagMaps(ArrayList<DataTagMaps> dataTagMaps) {
        this.dataTagMaps = dataTagMaps;
    }

    public ArrayList<DataTagMaps> getDataTags() {
        return dataTags;
    }

    public void setDataTags(ArrayList<DataTagMaps> dataTags) {
        this.dataTags = dataTags;
    }
}
