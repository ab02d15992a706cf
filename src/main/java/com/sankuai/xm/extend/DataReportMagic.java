package com.sankuai.xm.extend;

import java.util.Map;

/**
 * Event reporting an ExtendProvider supplies.
 */
public interface DataReportMagic {
    void logEvent(String eventId, Map<String, Object> map);
}
