/*
 * Callback for an install: the install info on success, or a code and message on failure.
 */
package com.meituan.doraemon.install;

import com.meituan.doraemon.install.bean.InstallInfo;

public interface IInstallCallback {
    void onInstallSuccess(InstallInfo info);

    void onInstallFail(int code, String message);
}
