/*
 * Holds a message uuid, an integer category and a file path.
 */
package com.sankuai.xm.ui;

/**
 * UI下载元数据信息
 *
 */
public class UIDownloadDescription {
    public String msgUuid;
    public int    category;
    public String filePath;
}
