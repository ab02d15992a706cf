package com.dianping.merchant.main.entity;

/**
 * One home-page module. ssType, num and redDotcontent are set by neither conversion in
 * MerchantMainDataSource.
 */
public class ModuleEntity {
    public int moduleId; // 模块的ID ModuleId
    public String moduleName; // 模块的Name ModuleName
    public String modulePro;  //模块的说明 Summary
    public String moduleTitle;  // 模块的Title显示
    public String iconUrl;  // IconUrl
    public String actionUrl; // 打开跳转地址 ActionUrl
    public String elementId; // 网络中映射ElementId
    public int ssType;
    public String tabText; // Tab文字 TabText
    public int num;
    public String redDotcontent;
}
