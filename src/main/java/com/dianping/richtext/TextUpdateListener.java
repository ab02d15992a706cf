package com.dianping.richtext;

/**
 * Told when a rich text's content changed and its view should refresh (an image span's picture
 * arrived); TextViewInfo and DPImageSpan hold one.
 */
public interface TextUpdateListener {
    void update();
}
