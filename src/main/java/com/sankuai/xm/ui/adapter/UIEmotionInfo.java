/*
 * Sticker message body, identified by its category, type and name strings.
 */
package com.sankuai.xm.ui.adapter;

public class UIEmotionInfo {
    public String category;
    public String type;
    public String name;
}
