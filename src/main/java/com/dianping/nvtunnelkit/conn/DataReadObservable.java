/*
 * Registers and removes DataReadObservers and accepts read data of type R through setDataRead.
 */
package com.dianping.nvtunnelkit.conn;

public interface DataReadObservable<R> {
    void addDataReadObserver(DataReadObserver<R> dataReadObserver);

    void removeDataReadObserver(DataReadObserver<R> dataReadObserver);

    void setDataRead(R r);
}
