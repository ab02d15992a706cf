/*
 * Contract for a startup step: a tag plus three phase hooks.
 */
package com.dianping.init.base;

public interface IAppInit {

    String tag();

    void asyncInit();

    void init();

    void sencondaryInit();
}
