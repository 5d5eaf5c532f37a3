/*
 * Holds one employee record that Gson reads from and writes to JSON and that Android can pass
 * between components as a Parcelable. Gson fills fields by their serialized names, the
 * thirteen-argument constructor builds one in code, and the Parcel constructor and writeToParcel
 * copy a subset of fields through a Parcel. The Parcel constructor must read values in exactly the
 * order writeToParcel writes them, because a Parcel carries no field names. Only part of the state
 * crosses a Parcel, so a parceled copy can differ from its source.
 */
package com.prisanix.common.model8;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prisanix.common.network.employee.model.DataTagAssignments;

import java.io.Serializable;

public class Employee implements Serializable, Parcelable {
    @Expose
    @SerializedName("errorCode")
    private Integer errorCode;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Declared as Object, so Gson keeps whatever JSON type arrives: with default settings a JSON
     * string becomes a String, a number a Double and an object a map. Callers must check the
     * runtime type before casting, and the same holds for the other Object fields.
     */
    @Expose
    @SerializedName("createdIso")
    private Object createdIso;
    @Expose
    @SerializedName("updatedIso")
    private Object updatedIso;
    @Expose
    @SerializedName("source")
    private Object source;
    @Expose
    @SerializedName("acceptedInvite")
    private Boolean acceptedInvite;
    @Expose
    @SerializedName("activeTimeEntry")
    private Object activeTimeEntry;
    @Expose
    @SerializedName("employeeContactEmail")
    private String employeeContactEmail;
    @Expose
    @SerializedName("employeeName")
    private String employeeName;
    @Expose
    @SerializedName("employerId")
    private Integer employerId;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("individualAccount")
    private Boolean individualAccount;
    @Expose
    @SerializedName("pin")
    private String pin;
    @Expose
    @SerializedName("teamPin")
    private Object teamPin;
    @Expose
    @SerializedName("primaryJobCode")
    private Object primaryJobCode;
    @Expose
    @SerializedName("dataTagAssignments")
    private DataTagAssignments dataTagAssignments;
    @Expose
    @SerializedName("prisaNixApiSource")
    private String prisaNixApiSource;

    /**
     * Sets the thirteen given fields and leaves errorCode, message, pin and dataTagAssignments
     * null until a setter assigns them.
     */
    public Employee(Object createdIso, Object updatedIso, Object source, Boolean acceptedInvite, Object activeTimeEntry, String employeeContactEmail, String employeeName, Integer employerId, Integer id, Boolean individualAccount, Object teamPin, Object primaryJobCode, String prisaNixApiSource) {
        this.createdIso = createdIso;
        this.updatedIso = updatedIso;
        this.source = source;
        this.acceptedInvite = acceptedInvite;
        this.activeTimeEntry = activeTimeEntry;
        this.employeeContactEmail = employeeContactEmail;
        this.employeeName = employeeName;
        this.employerId = employerId;
        this.id = id;
        this.individualAccount = individualAccount;
        this.teamPin = teamPin;
        this.primaryJobCode = primaryJobCode;
        this.prisaNixApiSource = prisaNixApiSource;
    }

    /**
     * Reads fields in the order writeToParcel writes them. Adding, removing or reordering a field
     * on one side but not the other shifts every later read onto the wrong bytes. Fields that
     * writeToParcel skips keep their default null here.
     */
    public Employee(Parcel in) {
        // A leading flag byte marks a nullable Integer: 0 means null and no int follows, and any
        // other value means an int follows. For an errorCode of 42 the stream holds 1 then 42; for
        // null it holds only 0.
        if (in.readByte() == 0) {
            errorCode = null;
        } else {
            errorCode = in.readInt();
        }
        message = in.readString();
        byte tmpAcceptedInvite = in.readByte();
        // Tri-state byte: 0 gives null, 1 gives true, and any other value gives false.
        // writeToParcel writes 2 for false, so on reading 2 is not 0 and 2 == 1 is false, giving
        // false rather than null.
        acceptedInvite = tmpAcceptedInvite == 0 ? null : tmpAcceptedInvite == 1;
        employeeContactEmail = in.readString();
        employeeName = in.readString();
        if (in.readByte() == 0) {
            employerId = null;
        } else {
            employerId = in.readInt();
        }
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        byte tmpIndividualAccount = in.readByte();
        individualAccount = tmpIndividualAccount == 0 ? null : tmpIndividualAccount == 1;
        pin = in.readString();
        prisaNixApiSource = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name when it unparcels an Employee, so
     * its name and modifiers must stay as they are.
     */
    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        @Override
        public Employee[] newArray(int size) {
            // Every slot of the new array starts null.
            return new Employee[size];
        }
    };

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getCreatedIso() {
        return createdIso;
    }

    public void setCreatedIso(Object createdIso) {
        this.createdIso = createdIso;
    }

    public Object getUpdatedIso() {
        return updatedIso;
    }

    public void setUpdatedIso(Object updatedIso) {
        this.updatedIso = updatedIso;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Boolean getAcceptedInvite() {
        return acceptedInvite;
    }

    public void setAcceptedInvite(Boolean acceptedInvite) {
        this.acceptedInvite = acceptedInvite;
    }

    public Object getActiveTimeEntry() {
        return activeTimeEntry;
    }

    public void setActiveTimeEntry(Object activeTimeEntry) {
        this.activeTimeEntry = activeTimeEntry;
    }

    public String getEmployeeContactEmail() {
        return employeeContactEmail;
    }

    public void setEmployeeContactEmail(String employeeContactEmail) {
        this.employeeContactEmail = employeeContactEmail;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public Integer getEmployerId() {
        return employerId;
    }

    public void setEmployerId(Integer employerId) {
        this.employerId = employerId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIndividualAccount() {
        return individualAccount;
    }

    public void setIndividualAccount(Boolean individualAccount) {
        this.individualAccount = individualAccount;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Object getTeamPin() {
        return teamPin;
    }

    public void setTeamPin(Object teamPin) {
        this.teamPin = teamPin;
    }

    public Object getPrimaryJobCode() {
        return primaryJobCode;
    }

    public void setPrimaryJobCode(Object primaryJobCode) {
        this.primaryJobCode = primaryJobCode;
    }

    public DataTagAssignments getDataTagAssignments() {
        return dataTagAssignments;
    }

    public void setDataTagAssignments(DataTagAssignments dataTagAssignments) {
        this.dataTagAssignments = dataTagAssignments;
    }

    public String getPrisaNixApiSource() {
        return prisaNixApiSource;
    }

    public void setPrisaNixApiSource(String prisaNixApiSource) {
        this.prisaNixApiSource = prisaNixApiSource;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content flag
     * Parcelable defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is errorCode, message, acceptedInvite, employeeContactEmail, employeeName,
     * employerId, id, individualAccount, pin, then prisaNixApiSource. The fields createdIso,
     * updatedIso, source, activeTimeEntry, teamPin, primaryJobCode and dataTagAssignments are not
     * written, so they come back null after a parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the null-flag layout that the Parcel constructor reads: byte 0 alone for null, or
        // byte 1 followed by the int.
        if (errorCode == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(errorCode);
        }
        parcel.writeString(message);
        // Maps null to 0, true to 1 and false to 2, so the reader can tell false apart from null.
        parcel.writeByte((byte) (acceptedInvite == null ? 0 : acceptedInvite ? 1 : 2));
        parcel.writeString(employeeContactEmail);
        parcel.writeString(employeeName);
        if (employerId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(employerId);
        }
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        parcel.writeByte((byte) (individualAccount == null ? 0 : individualAccount ? 1 : 2));
        // writeString accepts null and the matching readString returns null, so strings such as
        // pin and message need no separate flag byte.
        parcel.writeString(pin);
        parcel.writeString(prisaNixApiSource);
    }
}
