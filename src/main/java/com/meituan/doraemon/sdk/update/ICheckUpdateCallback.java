/*
 * Receives the result of an update check: either the update details or an error code with a
 * message.
 */
package com.meituan.doraemon.sdk.update;

import com.meituan.doraemon.sdk.update.bean.UpdateInfo;

public interface ICheckUpdateCallback {

    void onSuccess(UpdateInfo updateInfo);


    void onFail(int error, String message);


}
