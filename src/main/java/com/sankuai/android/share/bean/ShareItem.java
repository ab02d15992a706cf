package com.sankuai.android.share.bean;

import android.graphics.drawable.Drawable;

/**
 * One channel on the share panel: its type bit (1 Weibo, 2 QQ, 128 WeChat friend, 256 WeChat
 * moments, 512 QZone, 1024 SMS, 2048 copy link, 4096 a custom item), name, icon and the bubble
 * text shown over it.
 */
public class ShareItem {
    private int type;
    private String name;
    private int iconResId;
    private Drawable iconDrawable;
    private String channel;
    private String bubbleText;

    public ShareItem(int type, String name, int iconResId, String channel) {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
        this.channel = channel;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public String getChannel() {
        return channel;
    }

    public String getBubbleText() {
        return bubbleText;
    }

    public void setBubbleText(String bubbleText) {
        this.bubbleText = bubbleText;
    }
}
