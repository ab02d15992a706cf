/*
 * Reports an uploaded image's URL on success, or an upload failure.
 */
package com.dianping.parrot.parrotlib.callback;

public interface UploadCallBack{
    void onSuccess(String imgUrl);
    void onError();
}
