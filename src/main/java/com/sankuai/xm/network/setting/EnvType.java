package com.sankuai.xm.network.setting;

/**
 *  环境类型
 *
 */
public enum EnvType {

    ENV_RELEASE,        // 正式环境
    ENV_STAGING,        // 预发环境
    ENV_TEST,           // 测试环境
    @Deprecated
    ENV_DEVELOP,        // 研发环境

}
