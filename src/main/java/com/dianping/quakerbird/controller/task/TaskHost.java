/*
 * Contract a page controller offers: invoking a JS callback, giving its Context and ids, holding a
 * unique name, and logging; TaskController implements it.
 */
package com.dianping.quakerbird.controller.task;

import android.content.Context;

import com.dianping.jscore.Value;

import org.json.JSONObject;

public interface TaskHost {

  Value invokeCallback(String callback, JSONObject param, JSONObject options);

  Context getContext();

  int[] getIds();

  void setName(String name);

  String getName();

  void logToLogan(String tag, boolean first, long t,
                  String name, long size,
                  long limit, int level, String[] backUps);

}
