/*
 * Singleton that lazily reads a third-party platform setting from the Horn cache under the key
 * share_user_defined and keeps it in a static field.
 */
package com.sankuai.android.share.plugins;

import com.meituan.android.common.horn.Horn;

public class UserDefinedConfig {

    private UserDefinedConfig() {
    }

    public static UserDefinedConfig getInstance() {
        return instance;
    }

    private static String userDefined;

    static {
        com.meituan.android.paladin.b.a("1a99dc6cecf013006617350998d5d603");
    }

    private static final UserDefinedConfig instance = new UserDefinedConfig();

    /**
     * 获取第三方自定义平台配置
     */
    public String getUserDefined() {
        // A null result is not remembered, so a later call reads the cache again.
        if (userDefined == null) {
            userDefined = Horn.accessCache("share_user_defined");
        }
        return userDefined;
    }
}
