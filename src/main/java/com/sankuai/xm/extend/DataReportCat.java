package com.sankuai.xm.extend;

import com.sankuai.xm.monitor.cat.CatRecord;

/**
 * Request-result reporting an ExtendProvider supplies.
 */
public interface DataReportCat {
    void report(CatRecord stats);
}
