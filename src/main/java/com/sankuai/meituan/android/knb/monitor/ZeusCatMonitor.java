package com.sankuai.meituan.android.knb.monitor;

import android.content.Context;

import com.dianping.titans.utils.ZeusGaWrapper;

public final class ZeusCatMonitor implements ZeusGaWrapper.IZeusGaHelper {
    private HttpApiMonitorService apiMonitorService;

    public ZeusCatMonitor(Context context) {
        apiMonitorService = HttpApiMonitorService.getInstance(context.getApplicationContext());
    }

    /**
     * 接口监控信息的上报方法
     * @param duration 接口总耗时
     * @param url 接口的url
     * @param statusCode 接口http结果状态码
     * @param errorCode 接口业务状态码
     * @param uploadFlow 接口上传流量
     * @param downloadFlow 接口下载流量
     * @param consSys 接口待系统消耗
     * @param consApp 接口待业务消耗
     */
    @Override
    public void pv(long duration, String url, int statusCode, int errorCode, int uploadFlow, int downloadFlow, int consSys, int consApp) {
        if (apiMonitorService != null) {
            apiMonitorService.pv(duration, url, statusCode, errorCode, uploadFlow, downloadFlow, consSys, consApp);
        }
    }

    /**
     * ga统计信息的上报方法，此处为空实现
     * @param context
     * @param category ga的category
     * @param action ga的action
     * @param value ga的value
     * @param label ga的label
     */
    @Override
    public void ga(Context context, String category, String action, int value, String label) {
    }

}
