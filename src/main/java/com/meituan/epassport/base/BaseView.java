package com.meituan.epassport.base;

import android.support.annotation.StringRes;

/**
 * 所有View都需要继承此接口
 */
public interface BaseView {

    /**
     * 显示进度指示器，用于提示用户请求正在处理
     *
     * @param show 是否显示
     */
    void showProgress(boolean show);

    /**
     * 显示Toast提示
     *
     * @param hint 提示
     */
    void showToast(@StringRes int hint);

    /**
     * Same as the resource variant, but takes literal text.
     */
    void showToast(String hint);

    /**
     * Reports an error description together with its numeric code.
     */
    void showErrorDialog(String errorDescription, int errorCode);

    /**
     * 弹出验证码对话框
     */
    void showCaptchaDialogFragment(int ssoid, int passKey, String phone);


    /**
     * 获取验证码结果
     */
    rx.Observable<String> getCaptchaObservable();

    /**
     * 是否联网
     *
     * @return true 联网 false 断网
     */
    boolean isConnected();

    void showPhoneNoBindDialog();
}
