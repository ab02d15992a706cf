/*
 * Plain data holder for an emoticon, pairing a type and a name with a Drawable.
 */
package com.sankuai.xm.chatkit.msg.entity;

import android.graphics.drawable.Drawable;

public class ChatKitEmotionInfo {
    public String type;
    public Drawable drawable;
    public String name;
}
