package com.prisanix.common.Fragments.interfaces;

/**
 * Told which job code was picked, as the JSON of its DataTag.
 */
public interface SelectTag {
    void onItemSelect(String selectedTagJson);
}
