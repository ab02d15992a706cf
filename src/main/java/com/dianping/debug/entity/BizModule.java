/*
 * Holds one debuggable module's title, its named server addresses and an optional manually entered
 * address, and resolves which address is current. The address map must hold a default entry, and
 * the constructor adds or strips the mock and spider entries depending on whether mocking is
 * allowed. setDebugMode picks an address by mode and stores it as the manual address, which then
 * wins over the default in getCurrentDomain. toString packs the default, the title and the current
 * address into one string for saving.
 */
package com.dianping.debug.entity;

import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * Debug页面信息
 *
 */
public class BizModule {

    //标题
    public String bizTitle;

    //LinkedHashMap保证顺序,必须包含default
    //固定:"mock"/"spider"/"default"
    public LinkedHashMap<String, String> domainHashMap;

    //手动输入的地址,(手动输入地址的优先级高于环境选择)
    public String inputServer;

    //是否支持mock环境
    public boolean canMock = false;

    public BizModule(String title, LinkedHashMap<String, String> domainHashMap) {
        this(title, domainHashMap, true);
    }

    public BizModule(String title, LinkedHashMap<String, String> domainHashMap, boolean mockAble) {
        this.bizTitle = title;
        this.domainHashMap = domainHashMap;
        // The map passed in is kept and changed in place, so the caller's map also gains or loses
        // the mock and spider entries.
        if (domainHashMap.get(DEFAULT) == null) {
            throw new IllegalStateException("domainHashMap中必须有以\"" + DEFAULT + "\"为key的字段");
        }
        this.canMock = mockAble;
        if (canMock) {
            //可Mock的模块加入mock/spider地址
            domainHashMap.put(MOCK, "http://appmock.example/");
            domainHashMap.put(SPIDER, "http://spider.example:5555/");
        } else {
            if (domainHashMap.containsKey(MOCK)) {
                domainHashMap.remove(MOCK);
            }
            if (domainHashMap.containsKey(SPIDER)) {
                domainHashMap.remove(SPIDER);
            }
        }
    }

    /**
     * 手动输入的地址优先,否则返回default地址
     */
    public String getCurrentDomain() {
        // An empty string counts as no input, so setCurrentDomain("") falls back to the default
        // address.
        if (!TextUtils.isEmpty(inputServer)) {
            return inputServer;
        } else {
            return getDomain();
        }
    }

    public void setCurrentDomain(String inputServer) {
        this.inputServer = inputServer;
    }

    public String getDomain() {
        return domainHashMap.get(DEFAULT);
    }

    public LinkedHashMap<String, String> getDomainHashMap() {
        return domainHashMap;
    }

    //domainHashMap中的固定key
    protected static final String DEFAULT = "default";
    protected static final String PPE = "PPE";
    protected static final String BETA = "beta";
    protected static final String MOCK = "mock";
    protected static final String SPIDER = "spider";

    public enum DomainMode {
        DP, PPE, BETA, MOCK, SPIDER
    }

    public void setDebugMode(DomainMode mode) {
        String serviceProvider = null;
        // A mode whose key is absent or empty leaves the current address unchanged, for example
        // PPE on a module with no PPE entry. MOCK and SPIDER do nothing when mocking is off.
        switch (mode) {
            case DP:
                serviceProvider = domainHashMap.get(DEFAULT);
                if (!TextUtils.isEmpty(serviceProvider)) setCurrentDomain(serviceProvider);
                break;
            case PPE:
                serviceProvider = domainHashMap.get(PPE);
                if (!TextUtils.isEmpty(serviceProvider)) setCurrentDomain(serviceProvider);
                break;
            case BETA:
                serviceProvider = domainHashMap.get(BETA);
                if (!TextUtils.isEmpty(serviceProvider)) setCurrentDomain(serviceProvider);
                break;
            case MOCK:
                if (canMock) setCurrentDomain(domainHashMap.get(MOCK));
                break;
            case SPIDER:
                if (canMock) setCurrentDomain(domainHashMap.get(SPIDER));
                break;
        }

    }

    @Override
    public String toString() {
        String httpHeader = getDomain();
        //拼接成String,方便存取
        return httpHeader + "->" + bizTitle + "->" + getCurrentDomain();
    }
}
