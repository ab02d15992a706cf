package com.dianping.titans.js;

/**
 * A bridge call as the app's performer (AbstractJSBPerformer) answers it.
 */
public interface IJSHandlerDelegate<T> extends JsCallback<T> {
}
