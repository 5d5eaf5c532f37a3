package com.prisanix.common;

import java.io.Serializable;

/**
 * One employee as the lists and pickers show it. Fields are public and written directly; their
 * names are also the JSON keys when screens hand the list to each other through Gson.
 */
public class Employee implements Serializable {
    public String id;
    public String name;
    public String email;
    public boolean invited;
    public boolean isClockedIn;
    public String currentJob;
    public String jobCodeList;
    public boolean isAssign;
    public boolean isFlagedPrimary;

    public Employee() {
    }

    public Employee(String id, String name, String email, boolean invited, boolean isClockedIn) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.invited = invited;
        this.isClockedIn = isClockedIn;
    }

    public Employee(String id, String name, String email, boolean invited, boolean isClockedIn,
                    String jobCodeList, String currentJob) {
        this(id, name, email, invited, isClockedIn);
        this.jobCodeList = jobCodeList;
        this.currentJob = currentJob;
    }

    public Employee(String id, String name, String email, boolean invited, boolean isClockedIn,
                    boolean isAssign, boolean isFlagedPrimary) {
        this(id, name, email, invited, isClockedIn);
        this.isAssign = isAssign;
        this.isFlagedPrimary = isFlagedPrimary;
    }
}
