package com.prisanix.common.network.employee.model;

/**
 * A data tag attached to a time entry.
 */
public class DataTagMaps {
    private Integer dataTagId;

    public Integer getDataTagId() {
        return dataTagId;
    }
}
