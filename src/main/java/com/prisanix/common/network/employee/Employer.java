package com.prisanix.common.network.employee;

/**
 * The employer record of the account state.
 */
public class Employer extends com.prisanix.common.model3.Employer {
}
