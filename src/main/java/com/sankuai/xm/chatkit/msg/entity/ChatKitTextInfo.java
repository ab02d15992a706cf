/*
 * Plain data holder for a text message, carrying the text, font name, size, bold flag and cipher
 * type.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitTextInfo {
    public CharSequence text;
    public String fontName;
    public int fontSize;
    public boolean bold;
    /**
     * 密文类型
     * 0 不带密码
     * 1~n 密码序号
     */
    public short cipher_type;

    /**
     * Lists every field with text and fontName quoted; a null value prints as null.
     */
    @Override
    public String toString() {
        return "ChatKitTextInfo{" +
                "text='" + text + '\'' +
                ", fontName='" + fontName + '\'' +
                ", fontSize=" + fontSize +
                ", bold=" + bold +
                ", cipher_type=" + cipher_type +
                '}';
    }
}
