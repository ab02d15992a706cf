/*
 * A MenuItem with no fields or methods; loading it only registers it with PaladinResources.
 */
package com.meituan.android.widget.menu;

import com.meituan.android.paladin.PaladinResources;

/**
 * 纯占位
 */
public class MenuPlaceholder implements MenuItem {

    static {
        PaladinResources.register("9b32c2850e983a16ba36cf0caf97087c");
    }

}
