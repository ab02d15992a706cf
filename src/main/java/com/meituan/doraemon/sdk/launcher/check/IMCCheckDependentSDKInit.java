/*
 * Contract for probing whether one dependent SDK has finished initializing.
 */
package com.meituan.doraemon.sdk.launcher.check;

public interface IMCCheckDependentSDKInit {
    boolean inited();
}
