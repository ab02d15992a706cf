package com.sankuai.xm.im.message.bean;

/**
 * 模板消息: 模板名、标题、内容与链接 (message type 13), under the short name its callers use.
 */
public class aa extends IMMessage {
    private String templateName;
    private String title;
    private String content;
    private String linkName;
    private String linkUrl;

    public aa() {
        setMsgType(13);
    }

    public String a() {
        return templateName;
    }

    public void a(String templateName) {
        this.templateName = templateName;
    }

    public String b() {
        return title;
    }

    public void b(String title) {
        this.title = title;
    }

    public String c() {
        return content;
    }

    public void c(String content) {
        this.content = content;
    }

    public String d() {
        return linkName;
    }

    public void d(String linkName) {
        this.linkName = linkName;
    }

    public String e() {
        return linkUrl;
    }

    public void e(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
