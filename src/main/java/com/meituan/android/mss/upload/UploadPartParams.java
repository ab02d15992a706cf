/*
 * Bundles what sendUploadPart needs for one part: its number, the upload id, the byte count to
 * read, and the callback that receives the resulting Part or PartUploadFailure.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.Callback2;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.net.error.ErrorResult;

/**
 * 分片上传时用到的参数传输对象
 */
public class UploadPartParams {

    /**
     * 段的位置
     */
    private long partNumber;
    /**
     * 上传任务的ID
     */
    private String uploadId;
    /**
     * 每个段的大小
     */
    private int partSize;
    /**
     * 段的回调函数
     */
    private Callback2<Part, ErrorResult> callback;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public UploadPartParams(int partSize, long partNumber, String uploadId, Callback2<Part, ErrorResult> callback) {
        this.partNumber = partNumber;
        this.uploadId = uploadId;
        this.partSize = partSize;
        this.callback = callback;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getPartNumber() {
        return partNumber;
    }

    public int getPartSize() {
        return partSize;
    }

    /**
     * Returns the raw Callback2 type, so the Part and PartUploadFailure passed to it are not
     * checked against the declared types at compile time.
     */
    public Callback2 getCallback() {
        return callback;
    }
}
