package com.meituan.doraemon.api.router;

/**
 * 路由事件接收器
 */
public interface IMCEventReceiver {

    /**
     * 事件监听回调
     * @param action 事件名称
     * @param extras 事件携带参数
     */
    public void onReceive(String action, String extras);
}
