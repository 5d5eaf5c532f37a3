package com.prisanix.common;

import com.prisanix.common.model.TimeOffEntity;

/**
 * An approved time off as the schedules show it: the time-off entity.
 */
public class Timeoff extends TimeOffEntity {
}
