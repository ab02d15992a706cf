package com.sankuai.xm.im.message.bean;

/**
 * 公告消息: 标题、图片、内容与链接 (message type 14), under the short name its callers use.
 */
public class u extends IMMessage {
    private String title;
    private String image;
    private String content;
    private String link;

    public u() {
        setMsgType(14);
    }

    public String a() {
        return title;
    }

    public void a(String title) {
        this.title = title;
    }

    public String b() {
        return image;
    }

    public void b(String image) {
        this.image = image;
    }

    public String c() {
        return content;
    }

    public void c(String content) {
        this.content = content;
    }

    public String d() {
        return link;
    }

    public void d(String link) {
        this.link = link;
    }
}
