/*
 * Builds a clip rectangle from the given bounds and shifts it along one axis according to the
 * stored rotation code.
 */
package com.meituan.android.mtplayer.video;

import android.graphics.Rect;

import com.meituan.android.paladin.Paladin;

class RectAdjuster {

    private int rotation = 0;

    static {
        Paladin.record("c344fefbb1f15471b4a49e326e64e274");
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    Rect computeClipRect(int l, int t, int r, int b) {
        Rect rect = new Rect(l, t, r, b);
        // Only codes 6 and 7 change the rectangle, and left is checked before top. Example with
        // l=-20, r=100: code 6 gives left 0 and right 120, while code 7 gives left -40 and right
        // 80. Both keep the width at 120.
        switch (rotation) {
            case 6:
                if (l < 0) {
                    rect.left = 0;
                    rect.right = r - l;
                } else if (t < 0) {
                    rect.top = 0;
                    rect.bottom = b - t;
                }
                break;
            case 7:
                if (l < 0) {
                    rect.left = l + l;
                    rect.right = r + l;
                } else if (t < 0) {
                    rect.top = t + t;
                    rect.bottom = b + t;
                }
                break;
        }
        return rect;
    }
}
