package com.sankuai.xm.monitor;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;

import java.util.Map;

/**
 * The SDK's event reports, handed to the event-report extension (DataReportMagicWrapper): a
 * report is an event name with its values; track and reportEvent are the same for a tracking event
 * and an interface call's result.
 */
public class Monitor2 {
    public static void report(String event, Map<String, Object> values) {
        DataReportMagicWrapper.getInstance().logEvent(event, values);
    }

    public static void reportEvent(String event, Map<String, Object> values) {
        DataReportMagicWrapper.getInstance().logEvent(event, values);
    }

    public static void track(String event, Map<String, Object> values) {
        DataReportMagicWrapper.getInstance().logEvent(event, values);
    }
}
