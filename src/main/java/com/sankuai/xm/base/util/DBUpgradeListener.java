package com.sankuai.xm.base.util;

/**
 * 数据库升级提示
 */
public interface DBUpgradeListener {
    /**
     * 升级开始提醒
     */
    void onDBUpgradeBegin(String tip);

    /**
     * 升级结束提醒
     */
    void onDBUpgradeEnd(String msg);
}
