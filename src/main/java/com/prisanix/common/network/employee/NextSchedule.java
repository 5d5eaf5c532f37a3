package com.prisanix.common.network.employee;

/**
 * The employee's next shift in the account state; no field is read.
 */
public class NextSchedule {
}
