package com.dianping.titans.service;

import android.content.Context;

import com.meituan.android.paladin.b;

/**
 * 标记ServiceWorker容器的管理类
 */
public class ServiceWorkerManager {
    static {
        b.a("216820b70d17165b64ee8f287fc13212");
    }

    public static ServiceWorkerManager getInstance(Context context) {
        return null;
    }
}
