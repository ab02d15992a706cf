/*
 * Plain data holder for fill-rate judging, whose public fields are read and written directly.
 * @Keep stops code shrinking from renaming or removing them.
 */
package com.meituan.android.fmp.bean;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

@Keep
public class FillRateJudgeBean {

    public float calculateNodesCount;

    public int fillWeight;

    public int heightFillRate;

    public long lastLayoutTime;

    public int layoutCount;

    public int widthFillRate;
    {
        calculateNodesCount = 0;
    }

    static {
        PaladinResources.record("b06c1a7191cb307accb9d65840b39d89");
    }
}
