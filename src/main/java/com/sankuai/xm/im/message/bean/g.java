package com.sankuai.xm.im.message.bean;

/**
 * 动态卡片消息: 标题、卡片数据与业务数据 (message type 21), under the short name its callers use.
 */
public class g extends IMMessage {
    private String title;
    private String dxData;
    private String appData;

    public g() {
        setMsgType(21);
    }

    public String b() {
        return title;
    }

    public void a(String title) {
        this.title = title;
    }

    public String c() {
        return dxData;
    }

    public void b(String dxData) {
        this.dxData = dxData;
    }

    public String d() {
        return appData;
    }

    public void c(String appData) {
        this.appData = appData;
    }
}
