/*
 * A MenuItem that holds one text string, readable through its getter; loading the class registers
 * it with PaladinResources.
 */
package com.meituan.android.widget.menu;

import com.meituan.android.paladin.PaladinResources;

/**
 * 文本
 */
public class MenuText implements MenuItem {

    private String text;

    static {
        PaladinResources.register("4b55e0efdb4884c76bc9742b61eef539");
    }

    public String getText() {
        return text;
    }
}
