/*
 * Thin wrapper over a TXBeautyManager: each setter forwards its int style or level unchanged, with
 * no range checks and no stored state.
 */
package com.dianping.live.live.mrn;

import com.meituan.android.paladin.b;
import com.tencent.liteav.beauty.TXBeautyManager;

public class MLiveBeautyManager {

    /**
     * Supplied by the caller and never created here; a null manager makes every setter throw
     * NullPointerException.
     */
    private TXBeautyManager txBeautyManager;

    static {
        b.a("ab32caa7f52cec71c499bae2eb63aad7");
    }

    public MLiveBeautyManager(TXBeautyManager txBeautyManager) {
        this.txBeautyManager = txBeautyManager;
    }

    /**
     * 设置美颜风格
     *
     * @param beautyStyle
     */
    public void setBeautyStyle(int beautyStyle) {
        txBeautyManager.setBeautyStyle(beautyStyle);
    }

    /**
     * 设置美颜级别
     *
     * @param beautyLevel
     */
    public void setBeautyLevel(int beautyLevel) {
        txBeautyManager.setBeautyLevel(beautyLevel);
    }

    /**
     * 设置美白级别
     *
     * @param whiteningLevel
     */
    public void setWhitenessLevel(int whiteningLevel) {
        txBeautyManager.setWhitenessLevel(whiteningLevel);
    }

    /**
     * 设置红润级别
     *
     * @param ruddyLevel
     */
    public void setRuddyLevel(int ruddyLevel) {
        txBeautyManager.setRuddyLevel(ruddyLevel);
    }
}
