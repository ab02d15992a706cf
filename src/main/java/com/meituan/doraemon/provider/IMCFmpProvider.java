package com.meituan.doraemon.provider;

import java.util.List;

/**
 * 业务方可以选择性的实现该接口，实现定制性的FMP的功能
 */
public interface IMCFmpProvider {
    /**
     * 如果返回为 false 则表示不可以采集
     */
    boolean enableFmpMonitor(String pageName);
    /**
     * fmp 黑名单列表
     */
    List<String> getFmpPageBlackList();
}
