/*
 * Plain data holder for one smiley: its size type (small or big), icon, category name, the source
 * it came from and extra data.
 */
package com.sankuai.xm.chatkit.panel.entity;

import android.graphics.drawable.Drawable;

public class Smileys {

    public static final int TYPE_SMALL = 0;
    public static final int TYPE_BIG   = 1;

    public int type;
    public Drawable icon;
    public String category;
    public SmileysSource source;

    public Object extend;
}
