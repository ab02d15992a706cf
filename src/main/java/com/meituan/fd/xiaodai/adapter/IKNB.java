package com.meituan.fd.xiaodai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The host app's web container that shows the loan site: it makes the page's fragment (its
 * arguments carry the url), loads urls into it, hands back the keys and results the page may
 * take, and tells the screen of the page's links and loads through its CallBack.
 */
public interface IKNB {

    Fragment createFragment(Activity activity, Bundle arguments);

    void setCallBack(CallBack callBack);

    /** The id of the page's web view in the screen's layout. */
    int webviewId();

    void loadUrl(String url);

    void onDestroy(Activity activity);

    void onBackPressed();

    /** Whether the page took the result the screen got. */
    boolean onInterceptActivityResutl(int requestCode, int resultCode, Intent data);

    interface CallBack {
        /** Whether the screen handled the link itself (the page then does not load it). */
        boolean shouldOverrideUrlLoading(String url);

        void onPageFinished(String url);

        void onPageStarted(String url, Bitmap favicon);
    }
}
