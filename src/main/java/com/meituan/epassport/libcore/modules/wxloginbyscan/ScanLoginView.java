/*
 * Contract the presenter drives: host activity access, the loading indicator, and the inherited
 * OAuth callbacks.
 */
package com.meituan.epassport.libcore.modules.wxloginbyscan;

import android.support.v4.app.FragmentActivity;

import com.tencent.mm.opensdk.diffdev.OAuthListener;

public interface ScanLoginView extends OAuthListener{

    FragmentActivity getFragmentActivity();

    void showLoading();

    void hideLoading();
}
