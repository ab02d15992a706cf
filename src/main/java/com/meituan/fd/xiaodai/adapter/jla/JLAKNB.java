/*
 * Adapts the KNB web container to IKNB. createFragment makes and keeps one KNBFragment.
 * setCallBack stores the screen's callback and, when a fragment exists, installs a
 * WebViewClientListener that forwards the page's link, start and finish events to it. The order of
 * calls matters: if setCallBack runs before createFragment, no listener is installed. onDestroy
 * clears both fields only for the activity that holds the fragment.
 */
package com.meituan.fd.xiaodai.adapter.jla;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.SslErrorHandler;

import com.dianping.dppos.R;
import com.meituan.fd.xiaodai.adapter.IKNB;
import com.meituan.fd.xiaodai.adapter.jla.ui.KNBFragment;
import com.sankuai.meituan.android.knb.listener.WebViewClientListener;

/**
 * The loan site in this app's KNB web container: one KNBFragment a screen (its arguments carry the
 * url), whose page's links and loads go to the screen's CallBack once the screen has set it.
 */
public class JLAKNB implements IKNB {
    /**
     * The latest fragment made; a new createFragment replaces it, and loadUrl and onBackPressed do
     * nothing while it is null.
     */
    private KNBFragment fragment;
    private CallBack callBack;

    @Override
    public Fragment createFragment(Activity activity, Bundle arguments) {
        fragment = new KNBFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
        if (fragment != null) {
            // The listener reads the callback field at each event, so a later setCallBack or
            // onDestroy changes where events go without installing a new listener.
            fragment.setOnWebViewClientListener(new WebViewClientListener() {
                @Override
                public boolean shouldOverrideUrlLoading(String url) {
                    // With no callback this returns false, so the page loads the link itself.
                    return JLAKNB.this.callBack != null && JLAKNB.this.callBack.shouldOverrideUrlLoading(url);
                }

                @Override
                public void onPageStarted(String url, Bitmap favicon) {
                    if (JLAKNB.this.callBack != null) {
                        JLAKNB.this.callBack.onPageStarted(url, favicon);
                    }
                }

                @Override
                public void onPageFinished(String url) {
                    if (JLAKNB.this.callBack != null) {
                        JLAKNB.this.callBack.onPageFinished(url);
                    }
                }

                @Override
                public void onReceivedSslError(SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load instead of letting it proceed.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(int errorCode, String description, String failingUrl) {
                }
            });
        }
    }

    @Override
    public int webviewId() {
        return R.id.layout_webview;
    }

    @Override
    public void loadUrl(String url) {
        if (fragment != null) {
            fragment.loadUrl(url);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // The activity check stops a screen that is destroyed late from clearing a fragment that a
        // newer screen has already made.
        if (fragment != null && fragment.getActivity() == activity) {
            fragment = null;
            callBack = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.onBackPressed();
        }
    }

    /** The page gets each result through its fragment; none is taken here. */
    @Override
    public boolean onInterceptActivityResutl(int requestCode, int resultCode, Intent data) {
        // Always false, so the screen handles every result itself.
        return false;
    }
}
