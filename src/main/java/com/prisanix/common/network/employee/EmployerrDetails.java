/*
 * Gson model of the account-state response for one employee, as returned by
 * EmployeeListApi.getEmployeeDetails. It holds the employer and employee records, permissions,
 * employer options, data tags, the next schedule and clock state. It has no setters, so values are
 * read back exactly as Gson filled them.
 */
package com.prisanix.common.network.employee;

import com.prisanix.common.EmployeeOption;
import com.prisanix.common.model.DataTag;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmployerrDetails {
    /**
     * List fields such as this one stay null when their key is absent, so callers must null-check
     * before iterating.
     */
    @SerializedName("employeePermissions")
    private List<EmployeeOption> employeePermissions;

    @SerializedName("employer")
    private Employer employer;

    @SerializedName("message")
    private String message;

    @SerializedName("subscriptionPlanProvider")
    private String subscriptionPlanProvider;

    @SerializedName("isValidLicense")
    private boolean isValidLicense;

    @SerializedName("latestTwoWeeksTimeEntry")
    private LatestTwoWeeksTimeEntry latestTwoWeeksTimeEntry;

    /**
     * This is the com.prisanix.common.network.employee Employee, not the model8 class of the same
     * name.
     */
    @SerializedName("employee")
    private Employee employee;

    @SerializedName("employerOptions")
    private List<EmployerOptionsItem> employerOptions;

    @SerializedName("dataTags")
    private List<DataTag> dataTags;

    /**
     * activeBreak and clockInOutState share the ClockInOutState type but come from separate keys.
     */
    @SerializedName("activeBreak")
    private ClockInOutState activeBreak;

    /**
     * An int, so a response without errorCode reads as 0 and cannot be told from an explicit 0,
     * whereas the model8 Employee uses a nullable Integer for the same key.
     */
    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("nextSchedule")
    private NextSchedule nextSchedule;


    @SerializedName("clockInOutState")
    private ClockInOutState clockInOutState;

    private int primaryJobCodeId;

    @SerializedName("acceptedMobileReviewAsk")
    private boolean acceptedMobileReviewAsk;


    public List<DataTag> getDataTags() {
        return dataTags;
    }

    public ClockInOutState getActiveBreak() {
        return activeBreak;
    }

    public boolean isAcceptedMobileReviewAsk() {
        return acceptedMobileReviewAsk;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<EmployerOptionsItem> getEmployerOptions() {
        return employerOptions;
    }

    public LatestTwoWeeksTimeEntry getLatestTwoWeeksTimeEntry() {
        return latestTwoWeeksTimeEntry;
    }

    public String getMessage() {
        return message;
    }

    public Employee getEmployee() {
        return employee;
    }

    public NextSchedule getNextSchedule() {
        return nextSchedule;
    }

    public Employer getEmployer() {
        return employer;
    }

    public List<EmployeeOption> getEmployeePermissions() {
        return employeePermissions;
    }

    public ClockInOutState getClockInOutState() {
        return clockInOutState;
    }


    /**
     * Gson binds the isValidLicense key to the field directly, so this getter's name plays no part
     * in parsing.
     */
    public boolean isIsValidLicense() {
        return isValidLicense;
    }


    public String getSubscriptionPlanProvider() {
        return subscriptionPlanProvider;
    }


}
