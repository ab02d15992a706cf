/*
 * Data for one numbered mark: its position, index and description. The getters report the position
 * moved 9 dp right and 9 dp down.
 */
package com.meituan.android.uitool.biz.mark;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.DisplayUtils;

@Keep
public class MarkItemModel {

    static {
        b.a("2669e24b4285d20509a15f2107ba5eb9");
    }

    public int index;
    public float x;
    public float y;

    public String desc;

    public float getX() {
        return x + DisplayUtils.dpToPx(9.0F);
    }

    public float getY() {
        return y + DisplayUtils.dpToPx(9.0F);
    }
}
