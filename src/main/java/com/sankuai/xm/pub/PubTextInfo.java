/*
 * Plain holder for a text message's string and font settings.
 */
package com.sankuai.xm.pub;

public class PubTextInfo {
    public String text;
    public String fontName;
    public int fontSize;
    public boolean bold;
}
