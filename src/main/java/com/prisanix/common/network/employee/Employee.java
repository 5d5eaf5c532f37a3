/*
 * Carries the detailed employee record returned inside an EmployerrDetails response, filled by
 * Gson from the JSON keys named in each @SerializedName. No method here transforms, validates or
 * cross-checks a value. Timestamps stay as raw strings, pay rates as untyped Object values, and
 * flags and counters as primitives, so interpreting any of them is left to the caller.
 */
package com.prisanix.common.network.employee;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the full employee record nested in EmployerrDetails. It is a separate class from
 * com.prisanix.common.model8.Employee, which has the same simple name. Apart from
 * primaryJobCodeId there are only read accessors, because Gson sets the fields by reflection.
 */
public class Employee {


    @SerializedName("billingAddressCity")
    private String billingAddressCity;
    /**
     * Primitive fields such as this one start at false or 0, and Gson leaves them there when the
     * key is absent or its value is JSON null. A getter that returns false or 0 therefore cannot
     * tell a missing value from a real one.
     */
    @SerializedName("active")
    private boolean active;

    /**
     * Pay rates are typed Object, so Gson stores whatever JSON type arrives; with default settings
     * a JSON number becomes a Double and a JSON string a String. This applies to overtimeRate,
     * doubleTimeRate, hourlyRate, regularRate, overtimeHourlyRate and doubleTimeHourlyRate, so
     * check the runtime type before casting.
     */
    @SerializedName("overtimeRate")
    private Object overtimeRate;
    @SerializedName("employerId")
    private int employerId;
    /**
     * Phone numbers and postal codes are Strings, so leading zeros and formatting in the JSON
     * survive exactly as sent.
     */
    @SerializedName("mobilePhone")
    private String mobilePhone;

    @SerializedName("unarchiving")
    private boolean unarchiving;
    @SerializedName("primaryRole")
    private String primaryRole;


    @SerializedName("inviteCount")
    private int inviteCount;

    /**
     * Kept as an unparsed string, and nothing in this class turns it into a date.
     * createdDateTimeIso is read from a separate key and is not linked to this field here.
     */
    @SerializedName("createdIso")
    private String createdIso;

    @SerializedName("roleId")
    private int roleId;

    @SerializedName("doubleTimeRate")
    private Object doubleTimeRate;

    @SerializedName("employeeNumber")
    private String employeeNumber;


    @SerializedName("freeTrialStartDateTimeIso")
    private String freeTrialStartDateTimeIso;
    /**
     * An int rather than an Integer, so a response without an id yields 0, where the model8
     * Employee would hold null.
     */
    @SerializedName("id")
    private int id;


    @SerializedName("employeeName")
    private String employeeName;

    @SerializedName("homeAddressPostalCode")
    private String homeAddressPostalCode;
    @SerializedName("employeeContactEmail")
    private String employeeContactEmail;

    @SerializedName("homePhone")
    private String homePhone;
    @SerializedName("invited")
    private boolean invited;


    /**
     * Read from the updatedIso key independently of updatedDateTimeIso; the two are never compared
     * or reconciled here.
     */
    @SerializedName("updatedIso")
    private String updatedIso;

    @SerializedName("source")
    private String source;
    @SerializedName("userId")
    private int userId;

    @SerializedName("employeeNameId")
    private String employeeNameId;
    @SerializedName("updatedDateTimeIso")
    private String updatedDateTimeIso;

    @SerializedName("billingAddressAdditional")
    private String billingAddressAdditional;

    @SerializedName("acceptedMethod")
    private String acceptedMethod;

    @SerializedName("billingStreetAddress")
    private String billingStreetAddress;

    @SerializedName("invitedIso")
    private String invitedIso;
    @SerializedName("overtimeHourlyRate")
    private Object overtimeHourlyRate;

    @SerializedName("billingAddressState")
    private String billingAddressState;

    @SerializedName("hourlyRate")
    private Object hourlyRate;

    @SerializedName("fromArchivedEmployeeId")
    private int fromArchivedEmployeeId;

    @SerializedName("homeStreetAddress")
    private String homeStreetAddress;
    /**
     * A plain boolean, so a missing key reads as false, while the model8 Employee uses a Boolean
     * that can stay null.
     */
    @SerializedName("acceptedInvite")
    private boolean acceptedInvite;
    /**
     * These restriction, period and count values are only stored; this class applies no limit or
     * check with them.
     */
    @SerializedName("updateRestriction")
    private int updateRestriction;

    @SerializedName("invitationRestriction")
    private int invitationRestriction;
    /**
     * Read from the name key, separate from employeeName; the class never fills one from the
     * other.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("deleted")
    private boolean deleted;


    @SerializedName("billingPhone")
    private String billingPhone;

    /**
     * archiving, unarchiving, archived, deleted and archiveStatus come from separate keys. This
     * class never derives one from another, so they can disagree if the JSON does.
     */
    @SerializedName("archiving")
    private boolean archiving;

    @SerializedName("regularRate")
    private Object regularRate;


    @SerializedName("billingAddressPostalCode")
    private String billingAddressPostalCode;
    @SerializedName("doubleTimeHourlyRate")
    private Object doubleTimeHourlyRate;

    @SerializedName("homeAddressAdditional")
    private String homeAddressAdditional;

    /**
     * Only a stored flag: nothing here copies the home address fields into the billing ones when
     * it is true, so the billing fields keep whatever the JSON held.
     */
    @SerializedName("billingAddressSameAsHomeAddress")
    private boolean billingAddressSameAsHomeAddress;

    @SerializedName("homeAddressCity")
    private String homeAddressCity;

    @SerializedName("archiveStatus")
    private String archiveStatus;
    /**
     * A String here, while the model8 Employee declares teamPin as Object, so the same key is read
     * with different types in the two classes.
     */
    @SerializedName("teamPin")
    private String teamPin;

    @SerializedName("individualAccount")
    private boolean individualAccount;
    @SerializedName("updatedByUserId")
    private int updatedByUserId;

    @SerializedName("invitationPeriod")
    private int invitationPeriod;
    @SerializedName("updateCount")
    private int updateCount;


    private int primaryJobCodeId;
    @SerializedName("sortId")
    private String sortId;
    @SerializedName("archived")
    private boolean archived;
    @SerializedName("updatePeriod")
    private int updatePeriod;
    @SerializedName("inviteMethod")
    private String inviteMethod;
    @SerializedName("homeAddressState")
    private String homeAddressState;
    @SerializedName("createdDateTimeIso")
    private String createdDateTimeIso;

    public int getPrimaryJobCodeId() {
        return primaryJobCodeId;
    }

    /**
     * A value set here replaces whatever Gson read for this field.
     */
    public void setPrimaryJobCodeId(int primaryJobCodeId) {
        this.primaryJobCodeId = primaryJobCodeId;
    }

    public String getHomeStreetAddress() {
        return homeStreetAddress;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public String getSource() {
        return source;
    }

    public Object getDoubleTimeRate() {
        return doubleTimeRate;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getHomeAddressState() {
        return homeAddressState;
    }

    public String getFreeTrialStartDateTimeIso() {
        return freeTrialStartDateTimeIso;
    }

    public int getId() {
        return id;
    }

    public String getBillingAddressPostalCode() {
        return billingAddressPostalCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getBillingAddressCity() {
        return billingAddressCity;
    }

    public String getHomeAddressPostalCode() {
        return homeAddressPostalCode;
    }

    public String getEmployeeContactEmail() {
        return employeeContactEmail;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public boolean isInvited() {
        return invited;
    }

    public boolean isActive() {
        return active;
    }

    public String getUpdatedIso() {
        return updatedIso;
    }

    public String getEmployeeNameId() {
        return employeeNameId;
    }

    public String getUpdatedDateTimeIso() {
        return updatedDateTimeIso;
    }

    public String getBillingAddressAdditional() {
        return billingAddressAdditional;
    }

    public String getBillingStreetAddress() {
        return billingStreetAddress;
    }

    public String getBillingAddressState() {
        return billingAddressState;
    }

    public Object getOvertimeRate() {
        return overtimeRate;
    }

    public int getEmployerId() {
        return employerId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getArchiveStatus() {
        return archiveStatus;
    }

    public String getName() {
        return name;
    }

    public int getInvitationRestriction() {
        return invitationRestriction;
    }

    public Object getOvertimeHourlyRate() {
        return overtimeHourlyRate;
    }

    public int getFromArchivedEmployeeId() {
        return fromArchivedEmployeeId;
    }

    public int getUpdateRestriction() {
        return updateRestriction;
    }

    public String getCreatedDateTimeIso() {
        return createdDateTimeIso;
    }

    public int getUpdatedByUserId() {
        return updatedByUserId;
    }

    public Object getRegularRate() {
        return regularRate;
    }

    public boolean isArchiving() {
        return archiving;
    }

    public String getTeamPin() {
        return teamPin;
    }

    public boolean isUnarchiving() {
        return unarchiving;
    }

    public String getPrimaryRole() {
        return primaryRole;
    }

    public boolean isArchived() {
        return archived;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public int getInvitationPeriod() {
        return invitationPeriod;
    }

    public String getSortId() {
        return sortId;
    }

    public String getHomeAddressCity() {
        return homeAddressCity;
    }

    public String getAcceptedMethod() {
        return acceptedMethod;
    }

    public String getCreatedIso() {
        return createdIso;
    }

    public String getInviteMethod() {
        return inviteMethod;
    }

    public int getRoleId() {
        return roleId;
    }

    public Object getDoubleTimeHourlyRate() {
        return doubleTimeHourlyRate;
    }

    public int getUpdatePeriod() {
        return updatePeriod;
    }

    public int getUserId() {
        return userId;
    }

    public String getHomeAddressAdditional() {
        return homeAddressAdditional;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isAcceptedInvite() {
        return acceptedInvite;
    }

    public String getInvitedIso() {
        return invitedIso;
    }

    public Object getHourlyRate() {
        return hourlyRate;
    }

    public boolean isIndividualAccount() {
        return individualAccount;
    }

    public boolean isBillingAddressSameAsHomeAddress() {
        return billingAddressSameAsHomeAddress;
    }

    public String getBillingPhone() {
        return billingPhone;
    }
}
