/*
 * Base of a linked chain of location filters that all share one FilterDataStore. Each subclass's
 * filterHandle does its work and decides whether to call nextFilter, which ends the chain when no
 * successor is set.
 */
package com.meituan.android.common.locate.navipos;

public abstract class Filter {
    /**
     * 业务数据存储.
     */
    protected FilterDataStore filterDataStore;

    /**
     * 下一个filter链接.
     */
    protected Filter nextFilter;

    public Filter(final FilterDataStore filterDataStore, final Filter nextFilter) {
        this.filterDataStore = filterDataStore;
        this.nextFilter = nextFilter;
    }

    /**
     * 过滤处理.
     */
    public abstract void filterHandle(LocationInfo locationInfo);

    /**
     * 进行下一步诊断.
     */
    public void nextFilter(LocationInfo locationInfo) {
        if (nextFilter == null) {
            return;
        }
        nextFilter.filterHandle(locationInfo);
    }
}
