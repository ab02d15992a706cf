package com.tencent.liteav.beauty;

/**
 * Stand-in for the Tencent live-streaming SDK's beauty filter (a GPU image filter, absent here):
 * keeps the style and levels set; nothing is drawn with them.
 */
public class TXBeautyManager {
    private int beautyStyle;
    private int beautyLevel;
    private int whitenessLevel;
    private int ruddyLevel;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(int level) {
        whitenessLevel = level;
    }

    public void setRuddyLevel(int level) {
        ruddyLevel = level;
    }
}
