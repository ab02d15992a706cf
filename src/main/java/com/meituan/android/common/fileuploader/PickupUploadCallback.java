package com.meituan.android.common.fileuploader;

import java.net.URL;

/** Hears how an upload ended: the address the file can be fetched from, or why it failed. */
public interface PickupUploadCallback {

    void onSuccess(URL url);

    void onFailed(Exception e);
}
