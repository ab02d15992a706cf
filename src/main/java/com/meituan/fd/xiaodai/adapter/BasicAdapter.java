/*
 * Holds the four objects a caller passes in: theme settings, request service, logging and
 * statistics sink, and the IKNB object. It checks them once at construction so the getters never
 * return null. Only the theme may be omitted.
 */
package com.meituan.fd.xiaodai.adapter;

import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.adapter.exception.NonNullException;

/**
 * 整个基础环境对象
 */
public class BasicAdapter {
    static {
        b.a("1168a14138a2657c97afd81aea7315ce");
    }

    //主题配置
    private ThemeConfig themeConfig;
    //接口服务
    private IService iService;
    //分析记录
    private IAnalysis iAnalysis;
    private IKNB iknb;

    /**
     * Null service, analysis or IKNB arguments are rejected with NonNullException in that order,
     * so when several are null only the first is reported.
     */
    public BasicAdapter(ThemeConfig themeConfig, IService iService, IAnalysis iAnalysis, IKNB iknb) {
        if (null == iService) throw new NonNullException("iService 必须初始化");
        if (null == iAnalysis) throw new NonNullException("iAnalysis 必须初始化");
        if (null == iknb) throw new NonNullException("iknb 必须初始化");

        // A null theme is replaced by a ThemeConfig whose fields are all 0.
        if (null == themeConfig) themeConfig = new ThemeConfig();
        this.themeConfig = themeConfig;

        this.iService = iService;
        this.iAnalysis = iAnalysis;
        this.iknb = iknb;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public IService getiService() {
        return iService;
    }

    public IAnalysis getiAnalysis() {
        return iAnalysis;
    }

    public IKNB getIknb() {
        return iknb;
    }
}
