/*
 * Names one emotion by category, type and name, all null until set; the category field is exposed
 * as get/setEmotionCategory. copyTo is inherited, so a copy keeps only the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 表情消息: 表情的分类、类型与名称 (message type 11).
 */
public class EmotionMessage extends IMMessage {
    private String category;
    private String type;
    private String name;

    public EmotionMessage() {
        setMsgType(11);
    }

    public String getEmotionCategory() {
        return category;
    }

    public void setEmotionCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
