/*
 * Holds one clock-in/clock-out record as a mutable set of values: identifiers, the clock-in and
 * clock-out instants with their time-zone ids and GPS statuses, several duration totals, and
 * pre-formatted date strings. The class has no logic of its own. Every method is a getter or
 * setter for one field, and every field is also public, so code may skip the accessors with the
 * same effect. Nothing here derives one field from another, so whoever fills an instance must keep
 * related values consistent. An instance from the implicit no-argument constructor starts with
 * zero ints, false booleans and null references.
 */
package com.prisanix.common.TimezoneClass;

import java.util.Date;
import java.util.List;

/**
 * ClockInOutState is a detailed state representation for clock actions.
 */
public class ClockInOutState {

    /**
     * Typed as Object, so any value can be stored here and readers must check and cast it
     * themselves. The clock-out message field follows the same rule.
     */
    public Object clockInGPSFailureMessage;
    public Object clockOutGPSFailureMessage;
    /**
     * Neither format string is applied anywhere in this class. The date strings further down are
     * stored exactly as the caller supplies them.
     */
    public String localizedDateFormat;
    public String localizedDateTimeFormat;
    public String prisaNixApiSource;
    public String id;
    public Date createdIso;
    public Date updatedIso;
    public Object source;
    /**
     * employeeId and employerId are primitive ints, so an unset id reads as 0 rather than null,
     * and this class cannot tell "not set" apart from id 0. customerId and scheduleId are Object
     * references and default to null.
     */
    public int employeeId;
    public int employerId;
    public Object customerId;
    public Object scheduleId;

    /**
     * The time zone for this instant is kept separately as a String id in clockInTimeZoneId. The
     * UTC value in clockInIsoUTC is another independent field, so updating this Date leaves that
     * field unchanged.
     */
    public Date clockInIso;
    /**
     * Typed as Object, while serverClockOutIso is a Date, so code that handles both server times
     * needs a cast on the clock-in side only.
     */
    public Object serverClockInIso;
    public String clockInTimeZoneId;
    public String clockInGpsDataStatus;
    public String clockInGpsStatus;
    /**
     * 换算成UTC时间
     */
    public Date clockInIsoUTC;

    /**
     * Mirrors the clock-in group above and stays null until a setter or a direct assignment fills
     * it.
     */
    public Date clockOutIso;
    public Date serverClockOutIso;
    public String clockOutTimeZoneId;
    public String clockOutGpsDataStatus;
    public String clockOutGpsStatus;
    /**
     * 换算成UTC时间
     */
    public Date clockOutIsoUTC;

    /**
     * 是否为当前打卡
     */
    public boolean isActiveClockIn;
    /**
     * Object-typed like source and customerId, so its stored kind of value is fixed only by the
     * code that sets it.
     */
    public Object offLineSync;
    public boolean earlyClockInOverride;
    public boolean paid;
    public String partialTimeEntry;
    public String modifiedBy;
    public String notes;
    /**
     * Starts as null, not as an empty list, so callers must null-check before iterating until
     * setJobMappings has been called.
     */
    public List<JobMapping> jobMappings = null;

    /**
     * These ISO 8601 strings are separate from the clockInIso and clockOutIso Dates. Changing a
     * Date does not rewrite its string, and the reverse also holds.
     */
    public String clockInIso8601;
    public String clockOutIso8601;


    /**
     * millisecondsDuration and durationMilliseconds are two unrelated int fields, and setting one
     * leaves the other as it was. As ints they top out at 2,147,483,647 ms, about 596.5 hours or
     * 24.8 days.
     */
    public int millisecondsDuration;
    public int durationMilliseconds;
    /**
     * No relation among the hour, minute and second fields is enforced. For example, setting
     * durationInMinutes to 90 leaves durationInHours unchanged, so whether a span is stored as 1
     * and 30 or as 0 and 90 is up to the filling code.
     */
    public int durationInHours;
    public int durationInMinutes;
    public int durationInSeconds;
    /**
     * Same int limit as the duration fields: totalMilliseconds cannot hold more than about 24.8
     * days. totalMins, totalSeconds and totalHours are likewise set one by one, with no
     * cross-check.
     */
    public int totalMilliseconds;
    public int totalMins;
    public int totalSeconds;
    public int totalHours;


    /**
     * Plain strings with no format check, kept apart from the Date fields, so they can disagree
     * with clockInIso or clockOutIso if only one side is updated.
     */
    public String clockInDate;
    public String clockOutDate;

    public String clockInDay;
    public String clockInDateTimeZone;
    public String clockInDateTimeString;

    public String clockOutDay;
    public String clockOutDateTimeZone;
    public String clockOutDateTimeString;
    /**
     * Like serverClockInIso, the clock-in server value is an Object while its clock-out
     * counterpart is a Date.
     */
    public Object serverClockInDateTime;
    public Date serverClockOutDateTime;

    public String clockInString;
    public String clockOutString;

    /**
     * totalForShift and totalTime are free-form strings. Nothing here parses them or ties them to
     * totalDays or the numeric totals.
     */
    public int totalDays;
    public String totalForShift;
    public String totalTime;

    public Object getClockInGPSFailureMessage() {
        return clockInGPSFailureMessage;
    }

    public void setClockInGPSFailureMessage(Object clockInGPSFailureMessage) {
        this.clockInGPSFailureMessage = clockInGPSFailureMessage;
    }

    public Object getClockOutGPSFailureMessage() {
        return clockOutGPSFailureMessage;
    }

    public void setClockOutGPSFailureMessage(Object clockOutGPSFailureMessage) {
        this.clockOutGPSFailureMessage = clockOutGPSFailureMessage;
    }

    public String getLocalizedDateFormat() {
        return localizedDateFormat;
    }

    public void setLocalizedDateFormat(String localizedDateFormat) {
        this.localizedDateFormat = localizedDateFormat;
    }

    public String getLocalizedDateTimeFormat() {
        return localizedDateTimeFormat;
    }

    public void setLocalizedDateTimeFormat(String localizedDateTimeFormat) {
        this.localizedDateTimeFormat = localizedDateTimeFormat;
    }

    public String getPrisaNixApiSource() {
        return prisaNixApiSource;
    }

    public void setPrisaNixApiSource(String prisaNixApiSource) {
        this.prisaNixApiSource = prisaNixApiSource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedIso() {
        return createdIso;
    }

    /**
     * Stores the caller's Date reference without copying. Because Date is mutable, later changes
     * made through either reference show up here. This holds for every Date setter and getter in
     * the class.
     */
    public void setCreatedIso(Date createdIso) {
        this.createdIso = createdIso;
    }

    public Date getUpdatedIso() {
        return updatedIso;
    }

    public void setUpdatedIso(Date updatedIso) {
        this.updatedIso = updatedIso;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public int getEmployerId() {
        return employerId;
    }

    public void setEmployerId(int employerId) {
        this.employerId = employerId;
    }

    public Object getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Object customerId) {
        this.customerId = customerId;
    }

    public Object getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Object scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Date getClockInIso() {
        return clockInIso;
    }

    /**
     * Accepts null, which puts the clock-in instant back to its unset state.
     */
    public void setClockInIso(Date clockInIso) {
        this.clockInIso = clockInIso;
    }

    public Object getServerClockInIso() {
        return serverClockInIso;
    }

    public void setServerClockInIso(Object serverClockInIso) {
        this.serverClockInIso = serverClockInIso;
    }

    public String getClockInTimeZoneId() {
        return clockInTimeZoneId;
    }

    public void setClockInTimeZoneId(String clockInTimeZoneId) {
        this.clockInTimeZoneId = clockInTimeZoneId;
    }

    public String getClockInGpsStatus() {
        return clockInGpsStatus;
    }

    public void setClockInGpsStatus(String clockInGpsStatus) {
        this.clockInGpsStatus = clockInGpsStatus;
    }

    public Date getClockOutIso() {
        return clockOutIso;
    }

    public void setClockOutIso(Date clockOutIso) {
        this.clockOutIso = clockOutIso;
    }

    public Date getServerClockOutIso() {
        return serverClockOutIso;
    }

    public void setServerClockOutIso(Date serverClockOutIso) {
        this.serverClockOutIso = serverClockOutIso;
    }

    public String getClockOutTimeZoneId() {
        return clockOutTimeZoneId;
    }

    public void setClockOutTimeZoneId(String clockOutTimeZoneId) {
        this.clockOutTimeZoneId = clockOutTimeZoneId;
    }

    public String getClockOutGpsStatus() {
        return clockOutGpsStatus;
    }

    public void setClockOutGpsStatus(String clockOutGpsStatus) {
        this.clockOutGpsStatus = clockOutGpsStatus;
    }

    /**
     * The getter shares its name with the boolean field, which Java allows because methods and
     * fields live in separate namespaces.
     */
    public boolean isActiveClockIn() {
        return isActiveClockIn;
    }

    /**
     * Assigns the isActiveClockIn field directly, the same store that callers reach through the
     * public field.
     */
    public void setActiveClockIn(boolean activeClockIn) {
        isActiveClockIn = activeClockIn;
    }

    public Object getOffLineSync() {
        return offLineSync;
    }

    public void setOffLineSync(Object offLineSync) {
        this.offLineSync = offLineSync;
    }

    public boolean isEarlyClockInOverride() {
        return earlyClockInOverride;
    }

    public void setEarlyClockInOverride(boolean earlyClockInOverride) {
        this.earlyClockInOverride = earlyClockInOverride;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getPartialTimeEntry() {
        return partialTimeEntry;
    }

    public void setPartialTimeEntry(String partialTimeEntry) {
        this.partialTimeEntry = partialTimeEntry;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<JobMapping> getJobMappings() {
        return jobMappings;
    }

    /**
     * Keeps the given list itself, so later adds or removes on the caller's list are visible
     * through getJobMappings. Passing null restores the initial state.
     */
    public void setJobMappings(List<JobMapping> jobMappings) {
        this.jobMappings = jobMappings;
    }


    public String getClockInIso8601() {
        return clockInIso8601;
    }

    public void setClockInIso8601(String clockInIso8601) {
        this.clockInIso8601 = clockInIso8601;
    }

    public int getMillisecondsDuration() {
        return millisecondsDuration;
    }

    /**
     * Writes only millisecondsDuration, and durationMilliseconds keeps its old value.
     */
    public void setMillisecondsDuration(int millisecondsDuration) {
        this.millisecondsDuration = millisecondsDuration;
    }

    public int getDurationMilliseconds() {
        return durationMilliseconds;
    }

    public void setDurationMilliseconds(int durationMilliseconds) {
        this.durationMilliseconds = durationMilliseconds;
    }

    public int getDurationInHours() {
        return durationInHours;
    }

    public void setDurationInHours(int durationInHours) {
        this.durationInHours = durationInHours;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(int durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public String getClockOutIso8601() {
        return clockOutIso8601;
    }

    public void setClockOutIso8601(String clockOutIso8601) {
        this.clockOutIso8601 = clockOutIso8601;
    }

    public String getClockInGpsDataStatus() {
        return clockInGpsDataStatus;
    }

    public void setClockInGpsDataStatus(String clockInGpsDataStatus) {
        this.clockInGpsDataStatus = clockInGpsDataStatus;
    }

    public String getClockOutGpsDataStatus() {
        return clockOutGpsDataStatus;
    }

    public void setClockOutGpsDataStatus(String clockOutGpsDataStatus) {
        this.clockOutGpsDataStatus = clockOutGpsDataStatus;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public int getTotalMilliseconds() {
        return totalMilliseconds;
    }

    public void setTotalMilliseconds(int totalMilliseconds) {
        this.totalMilliseconds = totalMilliseconds;
    }

    public String getClockInDay() {
        return clockInDay;
    }

    public void setClockInDay(String clockInDay) {
        this.clockInDay = clockInDay;
    }

    public int getTotalHours() {
        return totalHours;
    }

    /**
     * No check against totalMins or totalSeconds, so a caller updating one total must update the
     * others itself if they are read together.
     */
    public void setTotalHours(int totalHours) {
        this.totalHours = totalHours;
    }

    public String getClockInDate() {
        return clockInDate;
    }

    public void setClockInDate(String clockInDate) {
        this.clockInDate = clockInDate;
    }

    public String getClockOutDate() {
        return clockOutDate;
    }

    public void setClockOutDate(String clockOutDate) {
        this.clockOutDate = clockOutDate;
    }

    public int getTotalMins() {
        return totalMins;
    }

    public void setTotalMins(int totalMins) {
        this.totalMins = totalMins;
    }

    public String getClockInDateTimeZone() {
        return clockInDateTimeZone;
    }

    public void setClockInDateTimeZone(String clockInDateTimeZone) {
        this.clockInDateTimeZone = clockInDateTimeZone;
    }

    public String getClockOutDateTimeZone() {
        return clockOutDateTimeZone;
    }

    public void setClockOutDateTimeZone(String clockOutDateTimeZone) {
        this.clockOutDateTimeZone = clockOutDateTimeZone;
    }

    public String getClockInString() {
        return clockInString;
    }

    public void setClockInString(String clockInString) {
        this.clockInString = clockInString;
    }

    public String getClockOutDay() {
        return clockOutDay;
    }

    public void setClockOutDay(String clockOutDay) {
        this.clockOutDay = clockOutDay;
    }

    public String getClockOutDateTimeString() {
        return clockOutDateTimeString;
    }

    public void setClockOutDateTimeString(String clockOutDateTimeString) {
        this.clockOutDateTimeString = clockOutDateTimeString;
    }

    public String getClockOutString() {
        return clockOutString;
    }

    public void setClockOutString(String clockOutString) {
        this.clockOutString = clockOutString;
    }

    public Object getServerClockInDateTime() {
        return serverClockInDateTime;
    }

    public void setServerClockInDateTime(Object serverClockInDateTime) {
        this.serverClockInDateTime = serverClockInDateTime;
    }

    public Date getServerClockOutDateTime() {
        return serverClockOutDateTime;
    }

    public void setServerClockOutDateTime(Date serverClockOutDateTime) {
        this.serverClockOutDateTime = serverClockOutDateTime;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public String getTotalForShift() {
        return totalForShift;
    }

    public void setTotalForShift(String totalForShift) {
        this.totalForShift = totalForShift;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getClockInDateTimeString() {
        return clockInDateTimeString;
    }

    public void setClockInDateTimeString(String clockInDateTimeString) {
        this.clockInDateTimeString = clockInDateTimeString;
    }

    /**
     * Returns exactly what was stored, null by default. There is no fallback to clockInIso and no
     * conversion step.
     */
    public Date getClockInIsoUTC() {
        return clockInIsoUTC;
    }

    public void setClockInIsoUTC(Date clockInIsoUTC) {
        this.clockInIsoUTC = clockInIsoUTC;
    }

    public Date getClockOutIsoUTC() {
        return clockOutIsoUTC;
    }

    /**
     * Like setClockInIsoUTC, this stores the Date reference as given. No UTC conversion happens
     * here, so the caller must pass an already converted value.
     */
    public void setClockOutIsoUTC(Date clockOutIsoUTC) {
        this.clockOutIsoUTC = clockOutIsoUTC;
    }
}
