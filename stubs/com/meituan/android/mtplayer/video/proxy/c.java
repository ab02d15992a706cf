package com.meituan.android.mtplayer.video.proxy;

import android.content.Context;

/**
 * Stand-in for the maker's media player SDK's proxy-cache settings, under the short name its
 * audio callers use (the tree's readable ProxyCacheConfig needs the proxy cache engine, which is
 * absent). The stand-in player streams straight from the source, so the settings only record
 * where the cache would live.
 */
public class c {
    public final boolean useAppCacheDir;

    c(boolean useAppCacheDir) {
        this.useAppCacheDir = useAppCacheDir;
    }

    /** Builder: a(boolean) chooses the app's own cache folder, a() builds. */
    public static final class a {
        private boolean useAppCacheDir;

        public a(Context context) {
        }

        public a a(boolean useAppCacheDir) {
            this.useAppCacheDir = useAppCacheDir;
            return this;
        }

        public c a() {
            return new c(useAppCacheDir);
        }
    }
}
