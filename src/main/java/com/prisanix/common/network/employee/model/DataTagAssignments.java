package com.prisanix.common.network.employee.model;

import java.util.List;

/**
 * The data tags assigned to an employee, by tag type.
 */
public class DataTagAssignments {
    private List<JobCode> JOB_CODE;

    public List<JobCode> getJOB_CODE() {
        return JOB_CODE;
    }
}
