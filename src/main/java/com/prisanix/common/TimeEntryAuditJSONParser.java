package com.prisanix.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads the audit trail of a time entry: a JSON array of changes, oldest first.
 */
public class TimeEntryAuditJSONParser {
    /** Returns null when the text is not an audit trail. */
    public static List<TimeEntryAudit> parseFeed(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<List<TimeEntryAudit>>() {}.getType());
        } catch (RuntimeException e) {
            LogMetricsService.LogException("FILE: TimeEntryAuditJSONParser " + e.getMessage());
            return null;
        }
    }
}
