/*
 * Gives a module its argument factory, JS event emission, its mini-app environment, and the
 * Android Context and Activity.
 */
package com.meituan.doraemon.api.basic;

import android.app.Activity;
import android.content.Context;

public interface IMCContext {
  IModuleMethodArgumentFactory getModuleArgumentFactory();

  boolean emitEventMessageToJS(String eventName, IModuleMethodArgumentMap event);

  MiniAppEviroment getMiniAppEvn();

  Context getContext();

  Activity getActivity();
}
