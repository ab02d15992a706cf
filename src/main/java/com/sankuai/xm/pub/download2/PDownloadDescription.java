/*
 * Plain holder linking a message UUID to a stored file path and a category.
 */
package com.sankuai.xm.pub.download2;

public class PDownloadDescription {
    /**
     * 消息关联UUID
     */
    public String msgUuid;

    /**
     * 存储位置
     */
    public String filePath;

    /**
     * 类别
     */
    public int category;

}
