/*
 * Callbacks for each stage of a worker process's life; the stages that concern a single mini-app
 * also receive its key alongside the process name.
 */
package com.meituan.doraemon.sdk.process;

public interface IProcessLifeCycle {
    void onCreate(String processName);
    void onInit(String processName);
    void onBind(String processName, String miniAppKey);
    void onShow(String processName, String miniAppKey);
    void onHide(String processName, String miniAppKey);
    void onReuse(String processName);
    void onKill(String processName);
    void onDestroy(String processName);
}
