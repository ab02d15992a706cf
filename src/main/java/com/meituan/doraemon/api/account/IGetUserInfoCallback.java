package com.meituan.doraemon.api.account;

import android.support.annotation.NonNull;

/**
 * 获取用户信息的回调接口
 */
public interface IGetUserInfoCallback {

    /**
     * 成功返回信息
     *
     * @param userInfo
     */
    void onSuccess(@NonNull MCUserInfo userInfo);

    /**
     * 获取用户信息失败
     *
     * @param errorCode
     * @param errorMsg
     */
    void onFail(int errorCode, String errorMsg);
}
