package com.prisanix.common;

import java.io.Serializable;

/**
 * One employer option, as the account state sends it and the settings screens edit it.
 */
public class EmployerOption implements Serializable {
    public String optionName;
    public String optionValue;
}
