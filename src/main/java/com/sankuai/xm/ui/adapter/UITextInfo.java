/*
 * Text message body with font settings and a cipher_type code; toString prints all five fields,
 * including the full text.
 */
package com.sankuai.xm.ui.adapter;

public class UITextInfo {
    public String text;
    public String fontName;
    public int fontSize;
    public boolean bold;
    public short cipher_type;

    @Override
    public String toString() {
        return "UITextInfo{" +
                "text='" + text + '\'' +
                ", fontName='" + fontName + '\'' +
                ", fontSize=" + fontSize +
                ", bold=" + bold +
                ", cipher_type=" + cipher_type +
                '}';
    }
}
