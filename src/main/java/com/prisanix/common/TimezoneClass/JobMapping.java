package com.prisanix.common.TimezoneClass;

/**
 * A job mapping of the clock state; no field is read.
 */
public class JobMapping {
}
