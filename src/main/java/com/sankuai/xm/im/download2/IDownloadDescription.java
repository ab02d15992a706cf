package com.sankuai.xm.im.download2;

/**
 * What a download of the IM SDK is for: the message (its uuid and category) and where the file
 * goes.
 */
public class IDownloadDescription {
    public String msgUuid;
    public String filePath;
    public int category;
}
