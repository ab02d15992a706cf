package com.sankuai.android.share;

import com.sankuai.android.share.interfaces.ShareChannelListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's share SDK (absent here): the share panel's listener table. A caller
 * registers a listener under a code it also puts in the panel's intent ("listenercode"); the
 * panel hands it back when the share ends.
 */
public class ShareActivity {
    public static final Companion Companion = new Companion();

    private static final Map<String, ShareChannelListener> LISTENERS = new HashMap<>();

    public static final class Companion {
        private Companion() {
        }

        public void registerListener(String code, ShareChannelListener listener) {
            synchronized (LISTENERS) {
                LISTENERS.put(code, listener);
            }
        }

        public ShareChannelListener takeListener(String code) {
            synchronized (LISTENERS) {
                return LISTENERS.remove(code);
            }
        }
    }
}
