package com.prisanix.common.network.employee.model;

/**
 * A job code sent with a clock in.
 */
public class DataTagMap {
    private Integer dataTagId;

    public DataTagMap(Integer dataTagId) {
        this.dataTagId = dataTagId;
    }
}
