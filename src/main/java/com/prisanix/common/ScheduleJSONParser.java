package com.prisanix.common;

import com.google.gson.Gson;

/**
 * Reads a schedules reply into an EmployeeSchedule.
 */
public class ScheduleJSONParser {
    /** Returns null when the text is not a schedule. */
    public static EmployeeSchedule parseFeed(String json) {
        try {
            EmployeeSchedule schedule = new Gson().fromJson(json, EmployeeSchedule.class);
            if (schedule == null || schedule.getShifts() == null || schedule.getTimeoffs() == null
                    || schedule.getScheduleLocations() == null) {
                return null;
            }
            return schedule;
        } catch (RuntimeException e) {
            LogMetricsService.LogException("FILE: ScheduleJSONParser " + e.getMessage());
            return null;
        }
    }
}
