/*
 * One node of the path tree: which container showed the page (UNKNOWN 0, MRN 1 or DORAEMON 2), a
 * text mark for the page and a timestamp. container is a plain int and is not checked against
 * these constants.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.support.annotation.Keep;

/**
 * 动线树节点
 */
@Keep
public class MCPreLoadPathNode {

    public static final int UNKNOWN = 0;
    public static final int MRN = 1;
    public static final int DORAEMON = 2;

    // 页面来自哪个容器
    public int container;
    // 页面标记
    public String mark;
    // 时间戳
    public long timestamp;

    static {
        com.meituan.android.paladin.PaladinResources.record("2831989cab4a8aa95ae855b0f4e7e694");
    }

    public MCPreLoadPathNode(int container, String mark, long timestamp) {
        this.container = container;
        this.mark = mark;
        this.timestamp = timestamp;
    }
}
