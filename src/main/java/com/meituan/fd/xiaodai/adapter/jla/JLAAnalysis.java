/*
 * Routes error text to the Logan log, info text to Android's Log, and statistics records to a
 * DefaultMonitorService created in the constructor. Exceptions are reduced to their message and
 * logged as errors.
 */
package com.meituan.fd.xiaodai.adapter.jla;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.adapter.IAnalysis;
import com.meituan.fd.xiaodai.adapter.jla.analyse.DefaultMonitorService;

/**
 * 基于Logan日志与监控服务的分析实现
 */
public class JLAAnalysis implements IAnalysis {
    static {
        b.a("aefeffd14a0c26dd98a8c86f0db13822");
    }

    /**
     * The monitor gets 20 crash-monitor times and a duration of 300 before any pv4 call can reach
     * it.
     */
    public JLAAnalysis(Context context) {
        defaultMonitorService = new DefaultMonitorService(context);
        defaultMonitorService.setCrashMonitorTimes(20);
        defaultMonitorService.setDuration(300);
    }


    public DefaultMonitorService defaultMonitorService;

    /**
     * 记录错误log
     */
    @Override
    public void e(Class clz, String tag) {
        // Both e and i silently drop the call on a null class or empty text.
        if (null == clz || TextUtils.isEmpty(tag)) {
            return;
        }
        Logan.w(tag, 3);
    }

    @Override
    public void i(Class clz, String tag) {
        if (null == clz || TextUtils.isEmpty(tag)) return;
        Log.i(clz.getName(), tag);
    }

    @Override
    public void exception(Class clz, Exception e) {
        if (null == clz || null == e) {
            return;
        }
        // An exception with a null or empty message is dropped as well, because e rejects empty
        // text.
        e(clz, e.getMessage());
    }

    @Override
    public void pv4(long id, String act, int reqCode, int resCode, int retryNubmer, int responseTime, int dnsTime, int connectTime, String data, String message) {
        if (null != defaultMonitorService) {
            defaultMonitorService.pv4(id, act, reqCode, resCode, retryNubmer, responseTime, dnsTime, connectTime, data, message);
        }
    }
}
