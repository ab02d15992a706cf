/*
 * Gives UiCallback a concrete type with no overrides, so every hook keeps its default behaviour.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.android.paladin.PaladinResources;

public class DefaultUiCallback extends UiCallback {

    static {
        PaladinResources.register("ac58b28ffc7b5d2b18ee2085086608f0");
    }
}
