package com.sankuai.xm.im.message.bean;

/**
 * 表情消息: 表情的分类、类型与名称 (message type 11), under the short name its callers use.
 */
public class h extends IMMessage {
    private String category;
    private String type;
    private String name;

    public h() {
        setMsgType(11);
    }

    public String f() {
        return category;
    }

    public void a(String category) {
        this.category = category;
    }

    public String g() {
        return type;
    }

    public void b(String type) {
        this.type = type;
    }

    public String h() {
        return name;
    }

    public void c(String name) {
        this.name = name;
    }
}
