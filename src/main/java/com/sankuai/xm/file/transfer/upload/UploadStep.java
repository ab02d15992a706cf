/*
 * Two-phase upload contract: prepare must succeed before upload is called.
 */
package com.sankuai.xm.file.transfer.upload;

public interface UploadStep {
    // 上传前的准备工作
    boolean prepare();

    // 执行文件上传工作
    boolean upload();
}
