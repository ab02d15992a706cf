package com.sankuai.xm.im;

/**
 * Plain data holder for text with its font name, size and bold flag, and how the text is encoded on the wire
 * (cipher_type; 0 plain).
 */
public class IMTextInfo {
    public String text;
    public String fontName;
    public int fontSize;
    public boolean bold;
    public short cipher_type;
}
