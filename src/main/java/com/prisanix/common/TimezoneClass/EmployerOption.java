package com.prisanix.common.TimezoneClass;

/**
 * One employer option of the account state.
 */
public class EmployerOption {
    private String optionName;
    private String optionValue;

    public String getOptionName() {
        return optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }
}
