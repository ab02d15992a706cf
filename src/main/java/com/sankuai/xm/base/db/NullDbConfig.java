/*
 * Supplies an empty database configuration: the version is always 0 and the config object is null.
 */
package com.sankuai.xm.base.db;

/**
 * 不提供数据库配置的空实现
 */

public class NullDbConfig extends AnimationConverter {
    static {
        com.meituan.android.paladin.b.a("c23b0201265d3b99b003115505e5f980");
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public DbConfig getConfig() {
        return null;
    }
}
