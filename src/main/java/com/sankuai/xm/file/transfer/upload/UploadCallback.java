package com.sankuai.xm.file.transfer.upload;

import com.sankuai.xm.file.bean.BlockInfo;
import com.sankuai.xm.file.proxy.ValueHolder;

/**
 * Callbacks for a block-based upload: start, file check, create, per-block upload, existence
 * query, completion and finish, each reporting success.
 */
public interface UploadCallback {
    boolean uploadBlock(BlockInfo blockInfo);

    boolean queryExist(ValueHolder<Boolean> existPairs);

    boolean start();

    boolean checkFile();

    boolean createUpload();

    boolean uploadBlocks();

    boolean completeUpload();

    boolean finish();
}
