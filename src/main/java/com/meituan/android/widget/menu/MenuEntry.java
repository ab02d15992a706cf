/*
 * A menu item that holds a label and a hint, each readable through its own getter, and registers
 * with PaladinResources when loaded.
 */
package com.meituan.android.widget.menu;

import com.meituan.android.paladin.PaladinResources;

/**
 * 普通的菜单项
 */
public class MenuEntry implements MenuItem {
    private String label;
    private String hint;

    static {
        PaladinResources.register("53b39d84930915cae59494170f6fd909");
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }
}
