/*
 * Carries a dynamic card as three strings: a title, the card's own data and the business data, all
 * null until set. copyTo is inherited unchanged, so only the base fields survive a copy.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 动态卡片消息: 标题、卡片数据与业务数据 (message type 21).
 */
public class DynamicCardMessage extends IMMessage {
    private String title;
    private String dxData;
    private String appData;

    public DynamicCardMessage() {
        setMsgType(21);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDxData() {
        return dxData;
    }

    public void setDxData(String dxData) {
        this.dxData = dxData;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }
}
