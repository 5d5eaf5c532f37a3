/*
 * Holds one employer record that Gson maps to JSON, with each private field bound to a key through
 * @SerializedName and reached through a getter and setter pair. Every field is a String, Integer
 * or Boolean wrapper, so absent keys leave nulls. Dates are kept as raw strings, and nothing here
 * parses, validates or relates one field to another.
 */
package com.prisanix.common.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Employer {

    @SerializedName("employerName")
    @Expose
    private String employerName;
    @SerializedName("streetAddress")
    @Expose
    private String streetAddress;
    @SerializedName("additionalAddress")
    @Expose
    private String additionalAddress;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("mainContactNumber")
    @Expose
    private String mainContactNumber;
    /**
     * enabled is a Boolean wrapper, so it can be null as well as true or false; unboxing a null
     * into a boolean throws NullPointerException.
     */
    @SerializedName("enabled")
    @Expose
    private Boolean enabled;
    /**
     * creationDateString and freeTrialStartDateString are text held as received, separate from
     * createdIso; setting one does not update the others.
     */
    @SerializedName("creationDateString")
    @Expose
    private String creationDateString;
    /**
     * prisaNixApiSource and source are two independent keys, and each keeps its own value.
     */
    @SerializedName("prisaNixApiSource")
    @Expose
    private String prisaNixApiSource;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("createdIso")
    @Expose
    private String createdIso;
    @SerializedName("updatedIso")
    @Expose
    private String updatedIso;
    @SerializedName("source")
    @Expose
    private String source;
    /**
     * The two address keys use snake_case, address_state and address_postalcode, unlike the
     * camelCase keys elsewhere, so JSON must use these exact spellings or the fields stay null.
     */
    @SerializedName("address_state")
    @Expose
    private String addressState;
    @SerializedName("address_postalcode")
    @Expose
    private String addressPostalcode;
    @SerializedName("freeTrialStartDateString")
    @Expose
    private String freeTrialStartDateString;
    /**
     * subscriptionInfoId and userId are bare Integer ids with no check that they point at
     * anything.
     */
    @SerializedName("subscriptionInfoId")
    @Expose
    private Integer subscriptionInfoId;
    @SerializedName("userId")
    @Expose
    private Integer userId;

    /**
     * The accessors for userId, subscriptionInfoId and freeTrialStartDateString come first, but
     * their order has no effect on the JSON mapping, which Gson drives from the annotated fields.
     */
    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getSubscriptionInfoId() {
        return subscriptionInfoId;
    }

    public void setSubscriptionInfoId(Integer subscriptionInfoId) {
        this.subscriptionInfoId = subscriptionInfoId;
    }

    public String getFreeTrialStartDateString() {
        return freeTrialStartDateString;
    }

    public void setFreeTrialStartDateString(String freeTrialStartDateString) {
        this.freeTrialStartDateString = freeTrialStartDateString;
    }

    public String getEmployerName() {
        return employerName;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getAdditionalAddress() {
        return additionalAddress;
    }

    public void setAdditionalAddress(String additionalAddress) {
        this.additionalAddress = additionalAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMainContactNumber() {
        return mainContactNumber;
    }

    public void setMainContactNumber(String mainContactNumber) {
        this.mainContactNumber = mainContactNumber;
    }

    /**
     * Returns the wrapper itself, which stays null until it is set or read from JSON.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getCreationDateString() {
        return creationDateString;
    }

    public void setCreationDateString(String creationDateString) {
        this.creationDateString = creationDateString;
    }

    public String getPrisaNixApiSource() {
        return prisaNixApiSource;
    }

    public void setPrisaNixApiSource(String prisaNixApiSource) {
        this.prisaNixApiSource = prisaNixApiSource;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public String getAddressPostalcode() {
        return addressPostalcode;
    }

    public void setAddressPostalcode(String addressPostalcode) {
        this.addressPostalcode = addressPostalcode;
    }

}
