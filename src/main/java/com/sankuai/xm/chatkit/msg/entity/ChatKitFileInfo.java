/*
 * Plain data holder for a file message: remote url, name, size, format and local path.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitFileInfo {
    public String url;
    public String name;
    public int size;
    // 文件类型 (jpg, doc, pdf)
    public String format;
    public String path;
}
