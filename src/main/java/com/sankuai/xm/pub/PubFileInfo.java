package com.sankuai.xm.pub;

/**
 * <p>
 * 引用文件消息
 */
public class PubFileInfo {
    // 下载地址(必传)
    public String url;
    // 下载路径
    public String path;
    // 文件名(必传)
    public String name;
    // 文件大小
    public int size;
    // 文件格式(文件后缀)
    public String format;
    // token
    public String token;
}
