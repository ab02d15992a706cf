/*
 * Text message with the text plus a font name, size, bold flag and a short cipherType. The
 * constructor sets type 1, and copyTo passes all five fields to another TextMessage after the base
 * fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 文本消息
 */
public class TextMessage extends IMMessage {
    /**
     * Font name and text start empty, size and cipherType at 0, and bold at false.
     */
    private String fontName = "";
    private int fontSize;
    private boolean bold;
    /**
     * Kept and copied as given; nothing here reads its value.
     */
    private short cipherType;
    /**
     * IMUIClient.sendMessage puts only this text into the outgoing body; the font fields stay on
     * the bean.
     */
    private String text = "";

    public TextMessage() {
        setMsgType(1);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public short getCipherType() {
        return cipherType;
    }

    public void setCipherType(short cipherType) {
        this.cipherType = cipherType;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof TextMessage)) {
            return;
        }
        TextMessage message = (TextMessage) outputMessage;
        message.text = this.text;
        message.fontName = this.fontName;
        message.fontSize = this.fontSize;
        message.bold = this.bold;
        message.cipherType = this.cipherType;
    }
}
