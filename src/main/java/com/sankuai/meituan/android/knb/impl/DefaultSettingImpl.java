/*
 * Supplies fixed default settings for the web manager: debug mode is always reported off and the
 * web timeout is always 25000.
 */
package com.sankuai.meituan.android.knb.impl;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;

/**
 * 默认配置实现类
 */
public final class DefaultSettingImpl implements KNBWebManager.ISetting {

    static {
        b.a("fb3fa6de91d425cec3ef11dfcbe0b5a5");
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int getWebTimeout() {
        return 25000;
    }
}
