package com.meituan.android.common.analyse;

import android.content.Context;

import com.meituan.android.common.analyse.mtanalyse.Analyzer;

import java.util.Map;

/**
 * The app-wide analytics entry: the host sets the analyzer up once (init); events logged before
 * that are dropped.
 */
public class MtAnalyzer {

    private static final MtAnalyzer INSTANCE = new MtAnalyzer();

    private volatile Analyzer analyzer;

    public static MtAnalyzer getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, Analyzer.AnalyzerFactory factory) {
        INSTANCE.analyzer = factory.getAnalyzer(context);
    }

    public void logEvent(String name, Map<String, Object> values) {
        Analyzer a = analyzer;
        if (a != null) {
            a.logEvent(name, values);
        }
    }
}
