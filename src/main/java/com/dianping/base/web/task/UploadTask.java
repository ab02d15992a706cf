package com.dianping.base.web.task;

import com.dianping.imagemanager.utils.uploadfile.UploadListener;
import com.dianping.titans.js.c;
import com.dianping.titans.js.e;

public abstract class UploadTask implements UploadListener {

    private c<e> callback = null;

    public c<e> getCallback() {
        return callback;
    }

    public void setCallback(c<e> callback) {
        this.callback = callback;
    }
}
