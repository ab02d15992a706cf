/*
 * Presenter contract for scan login: start the token request, stop the session.
 */
package com.meituan.epassport.libcore.modules.wxloginbyscan;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * 微信扫码登录 Presenter.
 */

public interface IEPassportWXScanLoginPresenter extends IBasePresenter {

    void getWXAccessToken();

    void stopAuth();
}
