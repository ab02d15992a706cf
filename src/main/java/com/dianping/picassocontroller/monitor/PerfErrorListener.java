package com.dianping.picassocontroller.monitor;

/**
 * Told of an error while a Picasso page or model is computed.
 */
public interface PerfErrorListener {

    void onError(Exception e);
}
