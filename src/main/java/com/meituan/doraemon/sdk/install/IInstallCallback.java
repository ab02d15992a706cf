package com.meituan.doraemon.sdk.install;

import com.meituan.doraemon.sdk.install.bean.InstallInfo;

public interface IInstallCallback {
    /**
     * 安装成功回调
     * @param installInfo 安装信息
     */
    void onInstallSuccess(InstallInfo installInfo);

    /**
     * 安装失败回调
     * @param errorCode 错误码
     * @param errorMessage 错误描述
     *
     */
    void onInstallFail(int errorCode, String errorMessage);
}
