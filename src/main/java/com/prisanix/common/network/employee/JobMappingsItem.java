package com.prisanix.common.network.employee;

/**
 * A job mapping of a time entry; no field is read.
 */
public class JobMappingsItem {
}
