package com.prisanix.common;

/**
 * Told which business location was picked, by name.
 */
public interface SelectLocation {
    void onItemSelect(String locationName);
}
