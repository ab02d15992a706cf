/*
 * JavaScript module interface that native code calls to get or set the current view tag.
 */
package com.meituan.doraemonplugin.plugins.nsr.jsmodule;

import com.facebook.react.bridge.JavaScriptModule;

public interface NSRReactNativeTag extends JavaScriptModule {

    void getCurrentTag();

    void setCurrentTag(int newTag);
}
