/*
 * Sets up the image manager module off the startup path. It installs a stats reporter that
 * forwards each pv, pv3 and pv4 report to the monitor service, and applies cache and size limits
 * from ConfigConstants. Only then does it initialise the module with the app's network service.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.configservice.impl.ConfigConstants;
import com.dianping.imagemanager.base.StatsReporter;
import com.dianping.imagemanager.utils.ImageManagerInitializer;
import com.dianping.init.base.BaseInit;
import com.dianping.monitor.MonitorService;
import com.meituan.android.paladin.PaladinResources;

public class ImageManagerInit extends BaseInit {

    static {
        PaladinResources.init("7d49f6b3ae682c6c90a05cd5b6bf0666");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        //图片模块初始化
        ImageManagerInitializer imagemanager = new ImageManagerInitializer(application);
        // Each report looks up and casts the monitor service anew, so that service needs to exist
        // only when a report is made, not when this init runs.
        imagemanager.setStatsReporter(new StatsReporter() {
            @Override
            public void pv(long value, String className, int counts, int size, int type, int requestType, int rspCode, int parsingMode) {
                ((MonitorService) DPApplication.instance().getService("monitor")).pv(value, className, counts, size, type, requestType, rspCode, parsingMode);
            }

            @Override
            public void pv3(long value, String detailKey, int executeTime, int responseStatus, int requestType, int retryCount, int rspCode, int parsingMode, String performanceInfo, int tagDetailKey) {
                ((MonitorService) DPApplication.instance().getService("monitor")).pv3(value, detailKey, executeTime, responseStatus, requestType, retryCount, rspCode, parsingMode, performanceInfo, tagDetailKey);
            }

            @Override
            public void pv4(long value, String detailKey, int executeTime, int responseStatus, int requestType, int retryCount, int rspCode, int parsingMode, String performanceInfo, String errorDetailInfo) {
                ((MonitorService) DPApplication.instance().getService("monitor")).pv4(value, detailKey, executeTime, responseStatus, requestType, retryCount, rspCode, parsingMode, performanceInfo, errorDetailInfo);
            }
        });
        // The LRU size denominator is taken from ConfigConstants.robotVersion as it stands.
        imagemanager.setLruSizeDenominator(ConfigConstants.robotVersion);
        imagemanager.setDefaultImageSize(ConfigConstants.maxWidth, ConfigConstants.maxHeight);  //设置默认的图片最大显示值
        // init comes last, after the reporter and limits are set; the cast requires a
        // MerApplication.
        imagemanager.init(((MerApplication) application).mapiService());
    }

    @Override
    public String tag() {
        return "ImageManagerInit";
    }
}
