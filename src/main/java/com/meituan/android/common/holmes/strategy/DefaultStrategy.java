/*
 * Supplies the fixed default answers for HolmesStrategy: a limit of 300000 traced methods, checker
 * and trace both switched on, and null for both the custom report metadata and the uuid.
 */
package com.meituan.android.common.holmes.strategy;

import com.meituan.android.paladin.b;

import java.util.Map;

public class DefaultStrategy implements HolmesStrategy {
    static {
        b.a("008c6107d38fcef34350ed702d1ff73c");
    }
    @Override
    public int maxTraceMethodCount() {
        return 300000;
    }

    @Override
    public Map<String, String> customReportMetaData() {
        return null;
    }

    @Override
    public boolean useChecker() {
        return true;
    }

    @Override
    public boolean useTrace() {
        return true;
    }

    @Override
    public String uuid() {
        return null;
    }
}
