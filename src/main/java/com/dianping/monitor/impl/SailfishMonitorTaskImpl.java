/*
 * Wraps one LoganTransaction: startSpeedMonitor creates it, recordStep adds a named event, and
 * report ends it.
 */
package com.dianping.monitor.impl;

import com.dianping.monitor.SailfishMonitorTask;
import com.dianping.networklog.LoganTransaction;
import com.meituan.android.paladin.b;

public class SailfishMonitorTaskImpl implements SailfishMonitorTask {
  private LoganTransaction mTransaction;

  static {
    b.a("56006cfa9a613be814f2c986678f6f3f");
  }

  @Override
  public void startSpeedMonitor(String task) {
    // A new start replaces any earlier transaction without ending it; steps and report before any
    // start are ignored.
    mTransaction = new LoganTransaction(task);
  }

  @Override
  public void recordStep(String step) {
    if (mTransaction != null) {
      mTransaction.addEvent(step, 0, null);
    }
  }

  @Override
  public void report() {
    if (mTransaction != null) {
      mTransaction.end();
    }
  }
}
