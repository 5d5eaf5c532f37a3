/*
 * Carries one data tag as public fields that Gson binds to JSON keys by @SerializedName. Callers
 * read and change the fields directly, and any key absent from the JSON leaves its field null.
 */
package com.prisanix.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataTag implements Serializable {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("tagName")
    @Expose
    public String tagName;
    @SerializedName("tagValueType")
    @Expose
    public String tagValueType;
    @SerializedName("displayValue")
    @Expose
    public String displayValue;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("errorCode")
    @Expose
    public Integer errorCode;
    @SerializedName("employerId")
    @Expose
    public Integer employerId;
    @SerializedName("employeeId")
    @Expose
    public Integer employeeId;
    /**
     * The JSON key is ezDataTagType while the field is dataTagType, so JSON must use the key, not
     * the field name.
     */
    @SerializedName("ezDataTagType")
    @Expose
    public String dataTagType;
}
