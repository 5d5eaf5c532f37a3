/*
 * Gson model of one named employer option, read as part of EmployerrDetails and exposed only
 * through getters.
 */
package com.prisanix.common.network.employee;

import com.google.gson.annotations.SerializedName;

public class EmployerOptionsItem {
    @SerializedName("createdIso")
    private String createdIso;

    /**
     * employerId and id are ints, so they stay 0 when the key is missing or null.
     */
    @SerializedName("employerId")
    private int employerId;

    /**
     * Kept as a String whatever the option means, so callers parse numbers or flags themselves.
     */
    @SerializedName("optionValue")
    private String optionValue;

    @SerializedName("updatedIso")
    private String updatedIso;

    @SerializedName("source")
    private String source;

    @SerializedName("optionName")
    private String optionName;

    @SerializedName("id")
    private int id;

    public int getEmployerId() {
        return employerId;
    }


    public String getOptionValue() {
        return optionValue;
    }

    public String getUpdatedIso() {
        return updatedIso;
    }

    public int getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getOptionName() {
        return optionName;
    }


    public String getCreatedIso() {
        return createdIso;
    }
}
