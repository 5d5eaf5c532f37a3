/*
 * Holds one row of the thin employee list, with all fields filled by the JSON parser and read only
 * through getters. Boxed fields such as acceptedInvite and individualAccount stay null when the
 * reply omits them, so callers must check for null before unboxing.
 */
package com.prisanix.common.network.employee.model;

/**
 * One row of the thin employee list.
 */
public class EmployeeInfo {
    /**
     * These fields are declared as Object, so they hold whatever type the parser built for the
     * JSON value. Callers must check that type before casting.
     */
    private Object createdIso;
    private Object updatedIso;
    private Object source;
    private Boolean acceptedInvite;
    /**
     * The employee's time entry in the same shape the clock calls return; null when the reply has
     * none.
     */
    private ActiveTimeEntry activeTimeEntry;
    private String employeeContactEmail;
    private String employeeName;
    private Integer employerId;
    private Integer id;
    private Boolean individualAccount;
    /**
     * An Object, unlike the String teamPin of the detail model, so its runtime type depends on the
     * reply's JSON value.
     */
    private Object teamPin;
    private Object primaryJobCode;
    /**
     * Holds the employee's job codes under the JOB_CODE list, or null when the reply omits
     * assignments.
     */
    private DataTagAssignments dataTagAssignments;
    private String prisaNixApiSource;

    public Object getCreatedIso() {
        return createdIso;
    }

    public Object getUpdatedIso() {
        return updatedIso;
    }

    public Object getSource() {
        return source;
    }

    public Boolean getAcceptedInvite() {
        return acceptedInvite;
    }

    public ActiveTimeEntry getActiveTimeEntry() {
        return activeTimeEntry;
    }

    public String getEmployeeContactEmail() {
        return employeeContactEmail;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public Integer getEmployerId() {
        return employerId;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIndividualAccount() {
        return individualAccount;
    }

    public Object getTeamPin() {
        return teamPin;
    }

    public Object getPrimaryJobCode() {
        return primaryJobCode;
    }

    public DataTagAssignments getDataTagAssignments() {
        return dataTagAssignments;
    }

    public String getPrisaNixApiSource() {
        return prisaNixApiSource;
    }
}
