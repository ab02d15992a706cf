/*
 * Single-method callback taking an action label, an int type and a long time value.
 */
package com.dianping.quakerbird.controller.monitor;

public interface TimingListener {

  void onTiming(String action, int type, long time);

}
