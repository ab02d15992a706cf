package com.meituan.doraemon.sdk.provider;

import java.util.List;

/**
 * Supplies the pages excluded from FMP monitoring and a per-page switch. Both take page names.
 */
public interface IMCFmpProvider {
    /**
     * 页面FMP监控黑名单
     * 返回需要屏蔽FMP性能监控的页面名
     * */
    List<String> getFmpPageBlackList();

    /**
     * 页面是否需要进行FMP检测
     * @param pageName 页面名称
     * @return true: 打开  false:关闭
     * */
    boolean enableFmpMonitor(String pageName);
}
