/*
 * Static factory for players. create ignores the requested type and, on each call, returns a fresh
 * SystemMediaPlayer built while holding the class lock.
 */
package com.meituan.android.mtplayer.video.player;

import com.meituan.android.mtplayer.video.PlayerType;
import com.meituan.android.mtplayer.video.utils.VideoLog;
import com.meituan.android.paladin.Paladin;

public final class PlayerFactory {
    private static volatile boolean initialized = false;
    private static volatile boolean loaded = false;

    static {
        Paladin.record("afba2e05af6edc34979da28d35ab28c8");
    }

    public static PlayerCallbacks create(PlayerType type) {
        synchronized (PlayerFactory.class) {
            final PlayerCallbacks player = new SystemMediaPlayer();
            VideoLog.log("using media player");
            return player;
        }
    }


    /**
     * No instances; all use goes through the static method.
     */
    private PlayerFactory() {
    }
}
