/*
 * Callback that receives one result of type R.
 */
package com.dianping.nvtunnelkit.conn;

public interface ResultCallback<R> {

    void onResult(R result);
    
}
