/*
 * Contract for sending one stored file; the result says whether it succeeded, how many bytes went
 * out, and whether the local file should be deleted even on failure.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

import java.io.File;

public interface FileUploader {

    /**
     * 单个文件传输接口 <br>
     */
    UploadResult uploadFile(File file);

    class UploadResult {
        public boolean isSuccess;
        public long uploadLength;
        public boolean isNeedDeleteFile;

        public UploadResult(boolean isSuccess, long uploadLength, boolean isNeedDeleteFile) {
            this.isSuccess = isSuccess;
            this.uploadLength = uploadLength;
            this.isNeedDeleteFile = isNeedDeleteFile;
        }
    }
}
