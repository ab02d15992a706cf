package com.sankuai.xm.im;

/***
 * 表示历史消息中的表情类型
 */

public class IMEmotionInfo {
    /**
     * Identifies an emotion by its category, type and image name. All three start as null.
     */
    public String category;   // mee商城
    public String type; // mee表情
    public String name;         //表情图片的名字
}
