package com.sankuai.xm.pub;

/***
 * 描述：表示历史消息中的图片类型
 */

public class PubImageInfo {
    public String originUrl;     // 原图地址
    public String normalUrl;    // 普通图地址
    public String thumbnailUrl; // 缩略图地址
    public int    originSize;    // 原图文件大小
    public int    thumbnailHeight;    // 缩略图高
    public int    thumbnailWidth;    // 缩略图宽
    public String type;         // 图片类型
    public String localPath;    // 图片路径
    public String thumbnailPath = null; // 缩略图的本地地址
    public String token;     //上传token
    /**
     * uploadOrigin defaults to false. The thumbnail width, height and originSize are ints that
     * default to 0.
     */
    public boolean uploadOrigin = false;
}
