package com.sankuai.meituan.switchtestenv;

/**
 * 开关状态变更监听器
 */
public interface SwitchStateListener {

    /**
     * @param clear 开关是否被关闭
     */
    void onSwitched(boolean clear);
}
