package com.dianping.parrot.kit.commons.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * How the message list draws its rows: bubble width, text sizes and colours, paddings, avatar
 * size, photo backgrounds and the sending spinner. Sizes are in pixels, text sizes in sp.
 */
public class CommonListStyle extends Style {

    private float bubbleMaxWidth = 0.6f;
    private int sendBubbleTextColor = Color.WHITE;
    private int receiveBubbleTextColor = Color.BLACK;
    private float sendBubbleTextSize = 16;
    private float receiveBubbleTextSize = 16;
    private int bubblePadding;
    private float dateTextSize = 12;
    private int dateTextColor = Color.GRAY;
    private int avatarSize;
    private Drawable sendPhotoMsgBg;
    private Drawable receivePhotoMsgBg;
    private Drawable sendingProgressDrawable;
    private Drawable sendingIndeterminateDrawable;

    public CommonListStyle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float density = resources.getDisplayMetrics().density;
        bubblePadding = (int) (10 * density);
        avatarSize = (int) (40 * density);
    }

    public int getWindowWidth() {
        return resources.getDisplayMetrics().widthPixels;
    }

    public float getBubbleMaxWidth() {
        return bubbleMaxWidth;
    }

    public int getSendBubbleTextColor() {
        return sendBubbleTextColor;
    }

    public int getReceiveBubbleTextColor() {
        return receiveBubbleTextColor;
    }

    public float getSendBubbleTextSize() {
        return sendBubbleTextSize;
    }

    public float getReceiveBubbleTextSize() {
        return receiveBubbleTextSize;
    }

    public int getSendBubblePaddingLeft() {
        return bubblePadding;
    }

    public int getSendBubblePaddingTop() {
        return bubblePadding;
    }

    public int getSendBubblePaddingRight() {
        return bubblePadding;
    }

    public int getSendBubblePaddingBottom() {
        return bubblePadding;
    }

    public int getReceiveBubblePaddingLeft() {
        return bubblePadding;
    }

    public int getReceiveBubblePaddingTop() {
        return bubblePadding;
    }

    public int getReceiveBubblePaddingRight() {
        return bubblePadding;
    }

    public int getReceiveBubblePaddingBottom() {
        return bubblePadding;
    }

    public float getDateTextSize() {
        return dateTextSize;
    }

    public int getDateTextColor() {
        return dateTextColor;
    }

    public int getAvatarWidth() {
        return avatarSize;
    }

    public int getAvatarHeight() {
        return avatarSize;
    }

    public Drawable getSendPhotoMsgBg() {
        return sendPhotoMsgBg;
    }

    public Drawable getReceivePhotoMsgBg() {
        return receivePhotoMsgBg;
    }

    public Drawable getSendingProgressDrawable() {
        return sendingProgressDrawable;
    }

    public Drawable getSendingIndeterminateDrawable() {
        return sendingIndeterminateDrawable;
    }
}
