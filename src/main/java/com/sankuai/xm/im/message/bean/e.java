package com.sankuai.xm.im.message.bean;

/**
 * 表情包消息: 表情包、表情、名称、类型、参数与文件类型 (message type 19), under the short name its callers use.
 */
public class e extends IMMessage {
    private String packageId;
    private String packageName;
    private String emotionId;
    private String name;
    private String type;
    private String params;
    private int fileType;

    public e() {
        setMsgType(19);
    }

    public String a() {
        return packageId;
    }

    public void a(String packageId) {
        this.packageId = packageId;
    }

    public String b() {
        return packageName;
    }

    public void b(String packageName) {
        this.packageName = packageName;
    }

    public String c() {
        return emotionId;
    }

    public void c(String emotionId) {
        this.emotionId = emotionId;
    }

    public String h() {
        return name;
    }

    public void h(String name) {
        this.name = name;
    }

    public String g() {
        return type;
    }

    public void g(String type) {
        this.type = type;
    }

    public String d() {
        return params;
    }

    public void d(String params) {
        this.params = params;
    }

    public int e() {
        return fileType;
    }

    public void a(int fileType) {
        this.fileType = fileType;
    }
}
