package com.dianping.nvtunnelkit.conn;

/**
 * 长连接的状态监听器
 */
public interface ConnectionListener<C extends Channel2> {

    /**
     * 连接连接失败了
     *
     * @param connection 产生事件的连接
     * @param t          异常
     */
    void onConnectFailed(C connection, Throwable t);

    /**
     * 连接连上了
     *
     * @param connection 产生事件的连接
     */
    void onConnectSuccess(C connection);

    /**
     * 连接已关闭
     *
     * @param connection 产生事件的连接
     */
    void onConnectClosed(C connection);

}
