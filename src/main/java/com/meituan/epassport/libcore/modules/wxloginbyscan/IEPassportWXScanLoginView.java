/*
 * View contract for scan login; it doubles as the OAuth listener and supplies loading UI, failure
 * callback and host activity.
 */
package com.meituan.epassport.libcore.modules.wxloginbyscan;

import android.support.v4.app.FragmentActivity;

import com.tencent.mm.opensdk.diffdev.OAuthListener;

/**
 * 微信扫码登录 View.
 */

public interface IEPassportWXScanLoginView extends OAuthListener {

    void showLoading();

    void hideLoading();

    void getWXCodeFail();

    FragmentActivity getFragmentActivity();
}
