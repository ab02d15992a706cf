package com.dianping.logreportswitcher;

/**
 * Who asks the log report switcher: the app id, the device's union id and whether it is a debug build.
 */
public interface IInitParameter {
    String getAppId();

    String getUnionId();

    boolean isDebug();
}
