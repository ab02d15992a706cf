/*
 * Contract for a per-session UI config: it supplies replacement objects for callback types,
 * reports which methods it overrides, and runs them.
 */
package com.sankuai.xm.imui.annotation;

import com.sankuai.xm.im.message.bean.IMMessage;

public interface UIConfig {

    void init();

    <T> T getUIClass(Class tClass);

    boolean isExistMethod(Class tClass, String methodName);

    boolean isExistMethodByMsgType(Class tClass, String methodName, IMMessage imMessage);

    <T> T dealMethod(Class tClass, String methodName, Object... args);
}
