/*
 * Passes beauty and whiteness levels straight through to a TXBeautyManager supplied by the caller;
 * the controller keeps no state of its own and adds no range checks on either level.
 */
package com.dianping.live.live.mrn;

import com.tencent.liteav.beauty.TXBeautyManager;

public class BeautyController {
    static {
        com.meituan.android.paladin.b.a("ab32caa7f52cec71c499bae2eb63aad7");
    }

    private TXBeautyManager manager;

    public BeautyController(TXBeautyManager manager){
        this.manager = manager;
    }

    /**
     * 设置美颜级别
     * @param level 美颜级别
     */
    public void setBeautyLevel(int level) {
        manager.setBeautyLevel(level);
    }

    /**
     * 设置美白级别。
     * @param level 美白级别
     */
    public void setWhitenessLevel(int level) {
        manager.setWhitenessLevel(level);
    }

}
