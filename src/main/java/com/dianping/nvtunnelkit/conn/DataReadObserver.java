/*
 * Receives read data of type R from the DataReadObservable it is registered with.
 */
package com.dianping.nvtunnelkit.conn;

public interface DataReadObserver<R> {
    void onDataRead(R r);
}
