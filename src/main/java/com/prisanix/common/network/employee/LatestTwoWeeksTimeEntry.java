/*
 * Holds one time-entry record as read from JSON, with each field tied to its key by
 * @SerializedName so that Gson can fill it by reflection. The class has no setters and no explicit
 * constructor, so its values come only from deserialization. Every getter returns its stored value
 * unchanged except two: jobName is never returned as null, and durationDecimalHours is narrowed to
 * an int. Duration fields in milliseconds, seconds, minutes, hours and days are each parsed from
 * their own key, and nothing here checks that they agree.
 */
package com.prisanix.common.network.employee;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Instances are read-only once parsed, because no method here changes a field.
 */
public class LatestTwoWeeksTimeEntry {

	/**
	 * Declared Object, so Gson keeps whatever JSON shape arrives: a string stays a String, a
	 * number becomes a Double, an object becomes a map, an array becomes a list, and null stays
	 * null. Callers must check the runtime type before casting, and the same holds for every other
	 * Object field here.
	 */
	@SerializedName("serverClockInDateTime")
	private Object serverClockInDateTime;

	/**
	 * A missing or null jobMappings key leaves this null, not empty, while an empty JSON array
	 * gives an empty list, so callers need to handle both cases.
	 */
	@SerializedName("jobMappings")
	private List<JobMappingsItem> jobMappings;

	@SerializedName("clockInGpsDataStatus")
	private String clockInGpsDataStatus;

	@SerializedName("clockInDate")
	private String clockInDate;

	@SerializedName("timeEntryType")
	private String timeEntryType;

	@SerializedName("source")
	private String source;

	@SerializedName("clockInIso")
	private String clockInIso;

	@SerializedName("clockInIsoBeforeRounding")
	private Object clockInIsoBeforeRounding;

	/**
	 * When the key is absent, a primitive int keeps its default of 0, so 0 cannot be told apart
	 * from a missing value. A fractional JSON number such as 1.5, or anything above
	 * Integer.MAX_VALUE (2,147,483,647 ms, about 24.8 days), cannot be read into an int, and Gson
	 * then fails the whole parse with an exception.
	 */
	@SerializedName("durationMilliseconds")
	private int durationMilliseconds;

	@SerializedName("clockInIsoInTargetDateTime")
	private String clockInIsoInTargetDateTime;

	@SerializedName("serverClockOutDateTime")
	private String serverClockOutDateTime;

	@SerializedName("clockInIsoUTC")
	private String clockInIsoUTC;

	@SerializedName("totalSeconds")
	private int totalSeconds;

	/**
	 * When the key is absent, primitive booleans stay false, so false can mean either sent as
	 * false or not sent at all.
	 */
	@SerializedName("clockInDateTimeTargetNeverSet")
	private boolean clockInDateTimeTargetNeverSet;

	@SerializedName("id")
	private int id;

	@SerializedName("clockOutDateTimeZone")
	private String clockOutDateTimeZone;

	/**
	 * Declared double, so a value like 7.5 parses; the getter returns only the whole-hour part.
	 * totalDecimalHours is a String and keeps fractional text as sent.
	 */
	@SerializedName("durationDecimalHours")
	private double durationDecimalHours;

	@SerializedName("clockOutIso8601")
	private String clockOutIso8601;

	@SerializedName("serverClockOutIso")
	private String serverClockOutIso;

	@SerializedName("scheduleId")
	private Object scheduleId;

	@SerializedName("clockOutGpsStatus")
	private String clockOutGpsStatus;

	@SerializedName("jobName")
	private String jobName;

	@SerializedName("clockOutDateTimeString")
	private String clockOutDateTimeString;

	@SerializedName("clockInIso8601")
	private String clockInIso8601;

	@SerializedName("totalMilliseconds")
	private int totalMilliseconds;

	@SerializedName("totalTime")
	private String totalTime;

	@SerializedName("updatedIso")
	private String updatedIso;

	/**
	 * Filled only from its own key, independently of durationMilliseconds and totalMilliseconds,
	 * so the three can differ if the JSON sends different numbers.
	 */
	@SerializedName("millisecondsDuration")
	private int millisecondsDuration;

	@SerializedName("parentTimeOffId")
	private Object parentTimeOffId;

	@SerializedName("localizedDateFormat")
	private String localizedDateFormat;

	@SerializedName("employerId")
	private int employerId;

	@SerializedName("clockInDateTimeZone")
	private String clockInDateTimeZone;

	@SerializedName("clockOutGpsDataStatus")
	private String clockOutGpsDataStatus;

	@SerializedName("totalDays")
	private int totalDays;

	@SerializedName("clockInDateTimeUTCNeverSet")
	private boolean clockInDateTimeUTCNeverSet;

	@SerializedName("targetTimeZoneId")
	private String targetTimeZoneId;

	@SerializedName("isActiveBreak")
	private boolean isActiveBreak;

	@SerializedName("clockOutDay")
	private String clockOutDay;

	@SerializedName("clockInGPSFailureMessage")
	private String clockInGPSFailureMessage;

	@SerializedName("clockInDateTimeString")
	private String clockInDateTimeString;

	@SerializedName("clockOutIsoBeforeRounding")
	private Object clockOutIsoBeforeRounding;

	@SerializedName("totalDecimalHours")
	private String totalDecimalHours;

	@SerializedName("clockInTimeZoneId")
	private String clockInTimeZoneId;

	@SerializedName("archived")
	private boolean archived;

	@SerializedName("totalMins")
	private int totalMins;

	@SerializedName("clockOutDateTimeTargetNeverSet")
	private boolean clockOutDateTimeTargetNeverSet;

	@SerializedName("customerId")
	private Object customerId;

	@SerializedName("clockOutIso")
	private String clockOutIso;

	@SerializedName("durationInHours")
	private int durationInHours;

	@SerializedName("clockInGpsStatus")
	private String clockInGpsStatus;

	@SerializedName("offLineSync")
	private boolean offLineSync;

	@SerializedName("modifiedBy")
	private String modifiedBy;

	/**
	 * As with jobMappings, this is null when the key is missing or null and an empty list when the
	 * JSON array is empty.
	 */
	@SerializedName("assignedJobs")
	private List<AssignedJobsItem> assignedJobs;

	@SerializedName("clockOutString")
	private String clockOutString;

	@SerializedName("partialTimeEntryOriginalId")
	private Object partialTimeEntryOriginalId;

	@SerializedName("createdIso")
	private String createdIso;

	@SerializedName("clockInString")
	private String clockInString;

	@SerializedName("partialTimeEntry")
	private String partialTimeEntry;

	@SerializedName("clockOutDateTimeUTCNeverSet")
	private boolean clockOutDateTimeUTCNeverSet;

	@SerializedName("durationInMinutes")
	private int durationInMinutes;

	@SerializedName("employeeId")
	private int employeeId;

	@SerializedName("serverClockInIso")
	private Object serverClockInIso;

	@SerializedName("clockOutIsoUTC")
	private String clockOutIsoUTC;

	@SerializedName("clockOutGPSFailureMessage")
	private String clockOutGPSFailureMessage;

	@SerializedName("notes")
	private String notes;

	@SerializedName("totalHours")
	private int totalHours;

	@SerializedName("totalForShift")
	private String totalForShift;

	@SerializedName("createdBy")
	private String createdBy;

	@SerializedName("deleted")
	private boolean deleted;

	@SerializedName("localizedDateTimeFormat")
	private String localizedDateTimeFormat;

	@SerializedName("clockOutTimeZoneId")
	private String clockOutTimeZoneId;

	@SerializedName("isActiveClockIn")
	private boolean isActiveClockIn;

	@SerializedName("clockInDay")
	private String clockInDay;

	@SerializedName("clockOutDate")
	private String clockOutDate;

	@SerializedName("earlyClockInOverride")
	private boolean earlyClockInOverride;

	@SerializedName("paid")
	private boolean paid;

	@SerializedName("parentTimeEntryId")
	private Object parentTimeEntryId;

	public boolean isEarlyClockInOverride() {
		return earlyClockInOverride;
	}

	public Object getParentTimeEntryId() {
		return parentTimeEntryId;
	}

	public String getClockInGpsDataStatus() {
		return clockInGpsDataStatus;
	}

	public String getClockOutGPSFailureMessage() {
		return clockOutGPSFailureMessage;
	}

	public String getNotes() {
		return notes;
	}

	public int getTotalHours() {
		return totalHours;
	}

	public Object getServerClockInDateTime() {
		return serverClockInDateTime;
	}

	public String getClockInDate() {
		return clockInDate;
	}

	public String getTimeEntryType() {
		return timeEntryType;
	}

	public String getSource() {
		return source;
	}

	public String getClockInIso() {
		return clockInIso;
	}

	public Object getClockInIsoBeforeRounding() {
		return clockInIsoBeforeRounding;
	}

	public int getDurationMilliseconds() {
		return durationMilliseconds;
	}

	public String getClockInIsoInTargetDateTime() {
		return clockInIsoInTargetDateTime;
	}

	public String getServerClockOutDateTime() {
		return serverClockOutDateTime;
	}

	public String getClockInIsoUTC() {
		return clockInIsoUTC;
	}

	public int getTotalSeconds() {
		return totalSeconds;
	}

	public boolean isClockInDateTimeTargetNeverSet() {
		return clockInDateTimeTargetNeverSet;
	}

	public int getId() {
		return id;
	}

	public String getClockOutDateTimeZone() {
		return clockOutDateTimeZone;
	}

	/**
	 * The cast truncates toward zero rather than rounding, so 7.9 gives 7 and -1.5 gives -1. By
	 * Java's narrowing rules, a value beyond the int range clamps to Integer.MAX_VALUE or
	 * Integer.MIN_VALUE.
	 */
	public int getDurationDecimalHours() {
		return (int) durationDecimalHours;
	}

	public String getClockOutIso8601() {
		return clockOutIso8601;
	}

	public String getServerClockOutIso() {
		return serverClockOutIso;
	}

	public Object getScheduleId() {
		return scheduleId;
	}

	public String getClockOutGpsStatus() {
		return clockOutGpsStatus;
	}

	/**
	 * A null or absent jobName comes back as an empty string, so callers can concatenate it or
	 * call length() without a null check. An empty string sent in the JSON also gives "", so the
	 * two cases look the same.
	 */
	public String getJobName() {
		return jobName == null ? "" : jobName;
	}

	public String getClockOutDateTimeString() {
		return clockOutDateTimeString;
	}

	public String getClockInIso8601() {
		return clockInIso8601;
	}

	public int getTotalMilliseconds() {
		return totalMilliseconds;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public String getUpdatedIso() {
		return updatedIso;
	}

	public int getMillisecondsDuration() {
		return millisecondsDuration;
	}

	public Object getParentTimeOffId() {
		return parentTimeOffId;
	}

	public String getLocalizedDateFormat() {
		return localizedDateFormat;
	}

	public int getEmployerId() {
		return employerId;
	}

	public String getClockInDateTimeZone() {
		return clockInDateTimeZone;
	}

	public String getClockOutGpsDataStatus() {
		return clockOutGpsDataStatus;
	}

	public int getTotalDays() {
		return totalDays;
	}

	public boolean isClockInDateTimeUTCNeverSet() {
		return clockInDateTimeUTCNeverSet;
	}

	public String getTargetTimeZoneId() {
		return targetTimeZoneId;
	}

	public boolean isIsActiveBreak() {
		return isActiveBreak;
	}

	public String getClockOutDay() {
		return clockOutDay;
	}

	public String getClockInGPSFailureMessage() {
		return clockInGPSFailureMessage;
	}

	public String getClockInDateTimeString() {
		return clockInDateTimeString;
	}

	public Object getClockOutIsoBeforeRounding() {
		return clockOutIsoBeforeRounding;
	}

	/**
	 * Returns the raw text or null, so any arithmetic needs the caller to parse it and to handle a
	 * malformed or missing value.
	 */
	public String getTotalDecimalHours() {
		return totalDecimalHours;
	}

	public String getClockInTimeZoneId() {
		return clockInTimeZoneId;
	}

	public boolean isArchived() {
		return archived;
	}

	public int getTotalMins() {
		return totalMins;
	}

	public boolean isClockOutDateTimeTargetNeverSet() {
		return clockOutDateTimeTargetNeverSet;
	}

	public Object getCustomerId() {
		return customerId;
	}

	public String getClockOutIso() {
		return clockOutIso;
	}

	public int getDurationInHours() {
		return durationInHours;
	}

	public String getClockInGpsStatus() {
		return clockInGpsStatus;
	}

	public boolean isOffLineSync() {
		return offLineSync;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * Returns the stored list itself, not a copy, so any edit by the caller changes this entry as
	 * well.
	 */
	public List<AssignedJobsItem> getAssignedJobs() {
		return assignedJobs;
	}

	public String getClockOutString() {
		return clockOutString;
	}

	public Object getPartialTimeEntryOriginalId() {
		return partialTimeEntryOriginalId;
	}

	public String getCreatedIso() {
		return createdIso;
	}

	public String getClockInString() {
		return clockInString;
	}

	public String getPartialTimeEntry() {
		return partialTimeEntry;
	}

	public boolean isClockOutDateTimeUTCNeverSet() {
		return clockOutDateTimeUTCNeverSet;
	}

	public int getDurationInMinutes() {
		return durationInMinutes;
	}

	public int getEmployeeId() {
		return employeeId;
	}

	public Object getServerClockInIso() {
		return serverClockInIso;
	}

	/**
	 * Like getAssignedJobs, this hands out the stored list itself, which may be null.
	 */
	public List<JobMappingsItem> getJobMappings() {
		return jobMappings;
	}

	public String getLocalizedDateTimeFormat() {
		return localizedDateTimeFormat;
	}

	public String getClockOutTimeZoneId() {
		return clockOutTimeZoneId;
	}

	public boolean isIsActiveClockIn() {
		return isActiveClockIn;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getClockOutIsoUTC() {
		return clockOutIsoUTC;
	}

	public String getClockInDay() {
		return clockInDay;
	}

	public String getTotalForShift() {
		return totalForShift;
	}

	public boolean isPaid() {
		return paid;
	}

	public String getClockOutDate() {
		return clockOutDate;
	}
}
