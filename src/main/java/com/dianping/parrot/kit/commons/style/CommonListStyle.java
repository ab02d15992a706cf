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
    private int sendBubblePaddingLeft;
    private int sendBubblePaddingTop;
    private int sendBubblePaddingRight;
    private int sendBubblePaddingBottom;
    private int receiveBubblePaddingLeft;
    private int receiveBubblePaddingTop;
    private int receiveBubblePaddingRight;
    private int receiveBubblePaddingBottom;
    private float dateTextSize = 12;
    private int dateTextColor = Color.GRAY;
    private int avatarSize;
    private int avatarWidth;
    private int avatarHeight;
    private Drawable sendPhotoMsgBg;
    private Drawable receivePhotoMsgBg;
    private Drawable sendingProgressDrawable;
    private Drawable sendingIndeterminateDrawable;

    public CommonListStyle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float density = resources.getDisplayMetrics().density;
        bubblePadding = (int) (10 * density);
        avatarSize = (int) (40 * density);
        sendBubblePaddingLeft = sendBubblePaddingTop = bubblePadding;
        sendBubblePaddingRight = sendBubblePaddingBottom = bubblePadding;
        receiveBubblePaddingLeft = receiveBubblePaddingTop = bubblePadding;
        receiveBubblePaddingRight = receiveBubblePaddingBottom = bubblePadding;
        avatarWidth = avatarHeight = avatarSize;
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
        return sendBubblePaddingLeft;
    }

    public int getSendBubblePaddingTop() {
        return sendBubblePaddingTop;
    }

    public int getSendBubblePaddingRight() {
        return sendBubblePaddingRight;
    }

    public int getSendBubblePaddingBottom() {
        return sendBubblePaddingBottom;
    }

    public int getReceiveBubblePaddingLeft() {
        return receiveBubblePaddingLeft;
    }

    public int getReceiveBubblePaddingTop() {
        return receiveBubblePaddingTop;
    }

    public int getReceiveBubblePaddingRight() {
        return receiveBubblePaddingRight;
    }

    public int getReceiveBubblePaddingBottom() {
        return receiveBubblePaddingBottom;
    }

    public float getDateTextSize() {
        return dateTextSize;
    }

    public int getDateTextColor() {
        return dateTextColor;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    public int getAvatarHeight() {
        return avatarHeight;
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

    /** The list's style from its XML attributes; the defaults above where none is set. */
    public static CommonListStyle parse(Context context, AttributeSet attrs) {
        return new CommonListStyle(context, attrs);
    }

    private int sendBubbleDrawable;
    private int sendBubbleColor;
    private int sendBubblePressedColor;
    private int receiveBubbleDrawable;
    private int receiveBubbleColor;
    private int receiveBubblePressedColor;
    private int datePadding;
    private int showDisplayName;
    private int sendVoiceDrawable;
    private int receiveVoiceDrawable;
    private int playSendVoiceAnim;
    private int playReceiveVoiceAnim;

    public void setSendBubbleDrawable(int sendBubbleDrawable) {
        this.sendBubbleDrawable = sendBubbleDrawable;
    }

    public void setSendBubbleColor(int sendBubbleColor) {
        this.sendBubbleColor = sendBubbleColor;
    }

    public void setSendBubblePressedColor(int sendBubblePressedColor) {
        this.sendBubblePressedColor = sendBubblePressedColor;
    }

    public void setSendBubbleTextSize(int sendBubbleTextSize) {
        this.sendBubbleTextSize = sendBubbleTextSize;
    }

    public void setSendBubbleTextColor(int sendBubbleTextColor) {
        this.sendBubbleTextColor = sendBubbleTextColor;
    }

    public void setSendBubblePaddingLeft(int padding) {
        this.sendBubblePaddingLeft = padding;
    }

    public void setSendBubblePaddingTop(int padding) {
        this.sendBubblePaddingTop = padding;
    }

    public void setSendBubblePaddingRight(int padding) {
        this.sendBubblePaddingRight = padding;
    }

    public void setSendBubblePaddingBottom(int padding) {
        this.sendBubblePaddingBottom = padding;
    }

    public void setReceiveBubbleDrawable(int receiveBubbleDrawable) {
        this.receiveBubbleDrawable = receiveBubbleDrawable;
    }

    public void setReceiveBubbleColor(int receiveBubbleColor) {
        this.receiveBubbleColor = receiveBubbleColor;
    }

    public void setReceiveBubblePressedColor(int receiveBubblePressedColor) {
        this.receiveBubblePressedColor = receiveBubblePressedColor;
    }

    public void setReceiveBubbleTextSize(int receiveBubbleTextSize) {
        this.receiveBubbleTextSize = receiveBubbleTextSize;
    }

    public void setReceiveBubbleTextColor(int receiveBubbleTextColor) {
        this.receiveBubbleTextColor = receiveBubbleTextColor;
    }

    public void setReceiveBubblePaddingLeft(int padding) {
        this.receiveBubblePaddingLeft = padding;
    }

    public void setReceiveBubblePaddingTop(int padding) {
        this.receiveBubblePaddingTop = padding;
    }

    public void setReceiveBubblePaddingRight(int padding) {
        this.receiveBubblePaddingRight = padding;
    }

    public void setReceiveBubblePaddingBottom(int padding) {
        this.receiveBubblePaddingBottom = padding;
    }

    public void setDateTextSize(int dateTextSize) {
        this.dateTextSize = dateTextSize;
    }

    public void setDateTextColor(int dateTextColor) {
        this.dateTextColor = dateTextColor;
    }

    public void setDatePadding(int datePadding) {
        this.datePadding = datePadding;
    }

    public void setAvatarWidth(int avatarWidth) {
        this.avatarWidth = avatarWidth;
    }

    public void setAvatarHeight(int avatarHeight) {
        this.avatarHeight = avatarHeight;
    }

    public void setShowDisplayName(int showDisplayName) {
        this.showDisplayName = showDisplayName;
    }

    public void setSendVoiceDrawable(int sendVoiceDrawable) {
        this.sendVoiceDrawable = sendVoiceDrawable;
    }

    public void setReceiveVoiceDrawable(int receiveVoiceDrawable) {
        this.receiveVoiceDrawable = receiveVoiceDrawable;
    }

    public void setPlaySendVoiceAnim(int playSendVoiceAnim) {
        this.playSendVoiceAnim = playSendVoiceAnim;
    }

    public void setPlayReceiveVoiceAnim(int playReceiveVoiceAnim) {
        this.playReceiveVoiceAnim = playReceiveVoiceAnim;
    }

    public void setBubbleMaxWidth(float bubbleMaxWidth) {
        this.bubbleMaxWidth = bubbleMaxWidth;
    }

    public void setSendingProgressDrawable(Drawable drawable) {
        this.sendingProgressDrawable = drawable;
    }

    public void setSendingIndeterminateDrawable(Drawable drawable) {
        this.sendingIndeterminateDrawable = drawable;
    }
}
