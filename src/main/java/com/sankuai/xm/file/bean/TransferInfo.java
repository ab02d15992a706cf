/*
 * A plain mutable record of one file transfer, with public fields for the local file, the progress
 * and session reached, the timing, and the retry state. UploadConfig writes some of its values
 * here.
 */
package com.sankuai.xm.file.bean;

public class TransferInfo {
    public String filePath = "";
    public String fileName = "";
    public long fileSize;
    public long lastModified;
    public long offset;
    public String sessionId = "";
    public long blockSize;
    public long createTime;
    public long updateTime;
    public long expireTime;
    public boolean finished = false;
    public int status;
    public int retryCount = 0;
    public String remark = "";

    static {
        com.meituan.android.paladin.b.a("56a875132269a4a545bc15f17318c1cc");
    }

}
