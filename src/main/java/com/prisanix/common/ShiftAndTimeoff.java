/*
 * Holds a shift, a timeoff and an isShift flag for one schedule row; readers such as the list
 * adapter check the flag to decide which of the two objects to draw.
 */
package com.prisanix.common;

public class ShiftAndTimeoff {
    private Shift shift;

    private Timeoff timeoff;

    private boolean isShift;

    public Timeoff getTimeoff() {
        return this.timeoff;
    }

    public void setTimeoff(Timeoff timeoff) {
        this.timeoff = timeoff;
    }

    public Shift getShift() {
        return this.shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public boolean isShift() {
        return this.isShift;
    }

    public void setIsShift(boolean isShift) {
        this.isShift = isShift;
    }
}
