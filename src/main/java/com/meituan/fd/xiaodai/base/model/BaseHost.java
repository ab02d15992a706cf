/*
 * Lists deployment environments, each with a description and a base URL that getIndexUrl extends.
 */
package com.meituan.fd.xiaodai.base.model;

import android.support.annotation.Keep;

import com.meituan.fd.xiaodai.base.BaseInfo;

@Keep
public enum BaseHost {
    ONLINE("线上环境URL", "https://app.example"),
    PRE_ONLINE("预上线环境URL", "http://preview.app.example"),
    TEST("test测试环境URL", "http://qa.app.example"),
    DEV("dev环境URL", "http://develop.app.example"),
    LocalDEV("local dev环境URL", "http://local.app.example");

    private String desc;
    private String schemaHost;

    BaseHost(String desc, String schemaHost) {
        this.desc = desc;
        this.schemaHost = schemaHost;
    }

    public String getDesc() {
        return desc;
    }

    public String getSchemaHost() {
        return schemaHost;
    }

    public String getIndexUrl() {
        // Only the app whose package name matches this string gets the homepage path with query
        // parameters; any other package gets the base URL plus /index.
        if ("com.meituan.fd.xiaodai".equals(BaseInfo.getInstance().packageName)) {
            return schemaHost + "/source/xiaodaiapp/my?source=24&opBatch=homepage";
        }
        return schemaHost + "/index";
    }
}
