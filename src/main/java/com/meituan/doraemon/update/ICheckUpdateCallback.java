package com.meituan.doraemon.update;

import com.meituan.doraemon.update.bean.UpdateInfo;

/**
 * The callback of checkUpdate
 *
 */
public interface ICheckUpdateCallback {

    /**
     * 检查更新成功时的回调
     * @param updateInfo 检查更新的结果
     */
    void onSuccess(UpdateInfo updateInfo);

    /**
     * 检查更新出错时的回调
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onFail(int errorCode, String message);

}
