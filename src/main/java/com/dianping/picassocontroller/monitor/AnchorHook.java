package com.dianping.picassocontroller.monitor;

/**
 * Implementations receive each anchor's name, level and elapsed time.
 */
public interface AnchorHook {

    /**
     *
     * 关键点 anchor 回调
     *
     * @param name  锚点的名字
     * @param level 锚点的类型
     * @param time  耗时
     */
    void onAnchor(String name, int level, long time);
}
