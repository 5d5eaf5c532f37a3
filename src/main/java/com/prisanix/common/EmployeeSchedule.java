/*
 * Holds one week's schedule: shifts, time off, their locations, the next shift and the period's
 * total time as text. The lists start empty, so they are non-null unless explicitly set to null;
 * nextShift may be null.
 */
package com.prisanix.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule of a week: shifts, approved time off and the locations they refer to.
 */
public class EmployeeSchedule {
    private List<Shift> shifts = new ArrayList<>();
    private List<Timeoff> timeoffs = new ArrayList<>();
    private List<ScheduleLocation> scheduleLocations = new ArrayList<>();
    private Shift nextShift;
    private String totalTimeForPeriod;

    public List<Shift> getShifts() {
        return shifts;
    }

    public List<Timeoff> getTimeoffs() {
        return timeoffs;
    }

    public List<ScheduleLocation> getScheduleLocations() {
        return scheduleLocations;
    }

    public Shift getNextShift() {
        return nextShift;
    }

    public String getTotalTimeForPeriod() {
        return totalTimeForPeriod;
    }
}
