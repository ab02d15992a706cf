/*
 * Describes one page to pre-render: bundle, module, page and component names plus its list of
 * requests. All five values are set in the constructor. Getters exist for the bundle, page and
 * component names and the requests. The requests list is stored as passed, so later changes to the
 * caller's list show through getRequests.
 */
package com.meituan.doraemonplugin.plugins.nsr.config;

import java.util.List;

/**
 * @description 页面配置
 */
public final class PageConfig {
    //bundle 名
    private String bundleName;
    //moduleName
    private String moduleName;
    //page 名
    private String pageName;
    //componentName
    private String componentName;
    //requests
    private List<MapiRequest> requests;

    static {
        com.meituan.android.paladin.b.a("5b8545c05950cc2dbbc6b98f83c618bc");
    }

    public PageConfig(String bundleName, String moduleName, String pageName, String componentName, List<MapiRequest> requests) {
        this.bundleName = bundleName;
        this.moduleName = moduleName;
        this.pageName = pageName;
        this.componentName = componentName;
        this.requests = requests;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getComponentName() {
        return componentName;
    }

    public List<MapiRequest> getRequests() {
        return requests;
    }
}
