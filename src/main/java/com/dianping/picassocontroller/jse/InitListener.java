package com.dianping.picassocontroller.jse;

/**
 * Told when the main JS engine that JsEngineManager.init started is ready.
 */
public interface InitListener {

    void onInitFinished(boolean success);
}
