/*
 * Single-method callback that receives an exception from the object holding the listener.
 */
package com.dianping.quakerbird.controller.monitor;

public interface ErrorListener2 {

  void onError(Exception e);

}
