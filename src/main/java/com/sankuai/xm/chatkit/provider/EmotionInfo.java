package com.sankuai.xm.chatkit.provider;

/**
 * How a provider wants a message shown: the bubble style (0 the peer's side, 1 one's own side, ...)
 * and the item's position in the list layout.
 */
public class EmotionInfo {

    private int style;
    private int itemPosition;

    public EmotionInfo() {
    }

    public EmotionInfo(int style, int itemPosition) {
        this.style = style;
        this.itemPosition = itemPosition;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }
}
