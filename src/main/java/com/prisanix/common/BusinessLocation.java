/*
 * Holds one employer business location as plain fields that Gson fills from the backend's JSON by
 * field name, and that screens read and write through getters and setters. It is Parcelable so a
 * location can ride in an Intent extra, as BusinessLocationsAdapter does when it opens the details
 * screen; writeToParcel and the Parcel constructor must stay in step field by field.
 */
package com.prisanix.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A business location of the employer: name, address and phone.
 */
public class BusinessLocation implements Parcelable {
    private int id;
    private int employerId;
    private String name;
    private String streetNumber;
    private String streetName;
    private String city;
    /**
     * When reading JSON, Gson takes the value from either "state" or "_state"; when writing, it
     * uses "state".
     */
    @SerializedName(value = "state", alternate = {"_state"})
    private String state;
    private String postalCode;
    private String phoneNumber;

    /**
     * The empty constructor lets Gson and callers build a location and then fill it through the
     * setters.
     */
    public BusinessLocation() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, id then employerId, then seven
     * strings; a field added to one side must go at the same place in the other, or every later
     * value is misread.
     */
    protected BusinessLocation(Parcel in) {
        id = in.readInt();
        employerId = in.readInt();
        name = in.readString();
        streetNumber = in.readString();
        streetName = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        phoneNumber = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild locations from a parcel, singly or as arrays.
     */
    public static final Creator<BusinessLocation> CREATOR = new Creator<BusinessLocation>() {
        @Override
        public BusinessLocation createFromParcel(Parcel in) {
            return new BusinessLocation(in);
        }

        @Override
        public BusinessLocation[] newArray(int size) {
            return new BusinessLocation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(employerId);
        dest.writeString(name);
        dest.writeString(streetNumber);
        dest.writeString(streetName);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(phoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEmployerId() {
        return employerId;
    }

    public void setEmployerId(int employerId) {
        this.employerId = employerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
