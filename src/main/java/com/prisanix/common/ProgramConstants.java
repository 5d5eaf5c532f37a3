package com.prisanix.common;

import com.prisanix.util.Helper;

public class ProgramConstants {
    // Sent as the "source" of clock requests.
    public static String DEVICE_NAME = Helper.getDeviceName();
    // Intent extra: true to e-mail the time sheets of all employees.
    public static String EMAIL_ALL_TIME_SHEETS = "email_all_time_sheets";
}
