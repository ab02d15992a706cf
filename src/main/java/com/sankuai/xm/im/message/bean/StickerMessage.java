/*
 * Sticker message holding a package id and name, an emotion id, a name, a type string, a params
 * string and an int fileType. The constructor sets message type 19, and every other member just
 * gets or sets one field.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 表情包消息: 表情包、表情、名称、类型、参数与文件类型 (message type 19).
 */
public class StickerMessage extends IMMessage {
    private String packageId;
    private String packageName;
    private String emotionId;
    private String name;
    /**
     * A String, kept apart from the int message type the constructor sets.
     */
    private String type;
    private String params;
    /**
     * Stays 0 until set; the String fields start null.
     */
    private int fileType;

    public StickerMessage() {
        setMsgType(19);
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getEmotionId() {
        return emotionId;
    }

    public void setEmotionId(String emotionId) {
        this.emotionId = emotionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
