package com.sankuai.meituan.android.knb.upload;

import android.content.Context;

/**
 * What a page's file upload reports back: the context is asked for when the upload needs it.
 */
public interface UploadCallback {
    Context getContext();

    void onSuccess(String fileName, String url, String venusToken, int code);

    void onFail(String msg, int errorCode, String serverMessage, int serverCode);
}
