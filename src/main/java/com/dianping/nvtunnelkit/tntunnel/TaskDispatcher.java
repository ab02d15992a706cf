package com.dianping.nvtunnelkit.tntunnel;

/**
 * Runs a tunnel's tasks and hands their responses back.
 */
public interface TaskDispatcher<T extends TnBaseConnection> {

    void runTask(ConnectionTask<T> task);

    void deliver(TnResponse response);
}
