/*
 * Holds the process-wide ActionStore, falling back lazily to the FileActionStore singleton when
 * none has been set.
 */
package com.meituan.android.hplus.overwatch.track.store;

public final class ActionStoreHolder {
    private static volatile ActionStore actionStore;

    static {
        com.meituan.android.paladin.b.a("5b9a1920e6acd26e626e56804ee9655d");
    }

    private ActionStoreHolder() {
    }

    public static ActionStore getStore() {
        // Passing null to setStore brings back this default on the next getStore call.
        if (actionStore == null) {
            actionStore = FileActionStore.getInstance();
        }
        return actionStore;
    }

    public static void setStore(ActionStore store) {
        actionStore = store;
    }
}
