/*
 * Callbacks for the stages of a named process's life; bind, show and hide also receive the id of
 * the mini app involved.
 */
package com.meituan.doraemon.process;

public interface IProcessLifeCycle {

    void onCreate(String processName);

    void onInit(String processName);

    void onBind(String processName, String appId);

    void onShow(String processName, String appId);

    void onHide(String processName, String appId);

    void onReuse(String processName);

    void onKill(String processName);

    void onDestroy(String processName);
}
