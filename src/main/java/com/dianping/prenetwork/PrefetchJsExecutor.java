/*
 * Wraps one JSExecutor for running prefetch scripts. Objects are injected as globals first, then
 * scripts run and return their result as a string. Script errors are logged and become a null
 * result.
 */
package com.dianping.prenetwork;

import android.text.TextUtils;

import com.dianping.jscore.JSExecutor;
import com.dianping.jscore.Value;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

/**
 * JS执行器
 */
public class PrefetchJsExecutor {

  private JSExecutor mExecutor;

  static {
    b.a("13a261a2aedc37d8c6dc6b9c07826391");
  }

  public PrefetchJsExecutor() {
    this.mExecutor = JSExecutor.create();
  }

  /**
   * Returns this, so several injections can be chained before execJS.
   */
  public PrefetchJsExecutor injectGlobalJSObject(String name, JSONObject object) {
    mExecutor.injectGlobalJSObject(name, new Value(object));
    return this;
  }

  public String execJS(String jsScript) {
    String jsResult = null;
    try {
      jsResult = mExecutor.execJS(jsScript, "prefetch_js");
    } catch (Exception e) {
      PrefetchLog.e(e);
    }
    return jsResult;
  }

  /**
   * 映射JS语法，判断jsScript返回的值是否为空
   */
  public boolean execJSToBool(String jsScript) {
    String jsResult = execJS(jsScript);
    // A null or empty result, including one from a failed script, counts as false.
    if (TextUtils.isEmpty(jsResult))
      return false;
    // The comparison ignores case, so "NULL" or "False" are false, while "0.0" or "[]" are true.
    String result = jsResult.toLowerCase();
    return !"false".equals(result) && !"null".equals(result) && !"undefined".equals(result) && !"empty".equals(result)
        && !"0".equals(result);
  }

}
