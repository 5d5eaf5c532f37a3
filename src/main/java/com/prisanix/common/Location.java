package com.prisanix.common;

/**
 * The business location of a shift, as LocationActivity reads it.
 */
public class Location extends BusinessLocation {
}
