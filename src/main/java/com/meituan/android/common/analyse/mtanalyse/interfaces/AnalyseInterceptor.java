package com.meituan.android.common.analyse.mtanalyse.interfaces;

import java.util.Map;

/** Adds to (or changes) an event's data before it is kept. */
public interface AnalyseInterceptor {
    void process(Map<String, Object> analyseData);
}
