package com.sankuai.xm.monitor;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;

import java.util.Map;

/**
 * The SDK's event reports, handed to the event-report extension (DataReportMagicWrapper): a
 * report is an event name with its values; track is the same for a tracking event.
 */
public class Monitor2 {
    public static void report(String event, Map<String, Object> values) {
        DataReportMagicWrapper.getInstance().logEvent(event, values);
    }

    public static void track(String event, Map<String, Object> values) {
        DataReportMagicWrapper.getInstance().logEvent(event, values);
    }
}
