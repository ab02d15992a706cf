/*
 * Names the native check kinds. Each constant carries the integer code "which", which EnvCheck
 * passes first to the native bridge.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.detection;

public enum Env {
    EMU(10),
    ROOT(11),
    MAL(12),
    ROM(13),
    PROXY(20),
    REMOTE(21),
    SIG(22),
    SANDBOX(23),
    XPOSED(24),
    DEBUG(25),
    CAMERA(26),
    UI_COUNT(27),
    UI_CHECK(28),
    UI_GET_LISTENER(29),
    UI_PROXY(30);

    public int which;

    Env(int which) {
        this.which = which;
    }
}
