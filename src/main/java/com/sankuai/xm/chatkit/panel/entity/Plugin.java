/*
 * Holds one panel feature entry: a display name, an icon drawable and an optional tag object that
 * the caller supplies; the two-argument constructor leaves the tag null.
 */
package com.sankuai.xm.chatkit.panel.entity;

import android.graphics.drawable.Drawable;

public class Plugin {

    /**
     * 功能的名字
     */
    public String name;
    /**
     * 功能的icon
     */
    public Drawable drawable;

    public Object tag;

    public Plugin(String name, Drawable drawable) {
        this.name = name;
        this.drawable = drawable;
    }

    public Plugin(String name, Drawable drawable, Object tag) {
        this.name = name;
        this.drawable = drawable;
        this.tag = tag;
    }
}
