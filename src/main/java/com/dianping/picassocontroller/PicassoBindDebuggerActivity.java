/*
 * Acts as a windowless entry point: it reads an ip parameter, points DebugConfig.debugUrl at it
 * and starts the main JS engine, then finishes at once whether or not the parameter was present.
 */
package com.dianping.picassocontroller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.picassocontroller.debug.DebugConfig;
import com.dianping.picassocontroller.jse.JsEngineManager;

public class PicassoBindDebuggerActivity extends Activity {
  static {
    com.meituan.android.paladin.b.a("ff8e17bd834d1a4924ffec49bc972277");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    String ip = getParam("ip");
    if(!TextUtils.isEmpty(ip)){
      DebugConfig.debugUrl = ip;
      JsEngineManager.getInstance(this.getApplicationContext()).getMainEngine().start();
    }
    finish();
  }

  /**
   * An intent extra takes precedence; only when it is null or empty is the data URI's query
   * parameter of the same name used, and null comes back when neither exists.
   */
  protected String getParam(String param){
    String value = getIntent().getStringExtra(param);
    if(TextUtils.isEmpty(value)){
      Uri uri = getIntent().getData();
      if(uri != null){
        value = uri.getQueryParameter(param);
      }
    }
    return value;
  }
}
