package com.prisanix.common.network.employee;

/**
 * The running time entry of the account state; the same fields as a time entry.
 */
public class ClockInOutState extends LatestTwoWeeksTimeEntry {
}
