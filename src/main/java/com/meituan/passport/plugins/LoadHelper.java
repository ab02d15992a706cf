/*
 * Reports a plugin load failure by calling the given listener's onLoadFailed, and does nothing
 * when the listener is null.
 */
package com.meituan.passport.plugins;

import com.meituan.android.paladin.Paladin;

public class LoadHelper {

    static {
        Paladin.record("844a00dbd3d7783f5e814ac1deaeacb7");
    }

    public void reportFailure(String pluginName, LoadFailedListener loadFailedListener) {
        if (loadFailedListener != null) {
            loadFailedListener.onLoadFailed();
        }
    }

    public interface LoadFailedListener {
        void onLoadFailed();
    }
}
