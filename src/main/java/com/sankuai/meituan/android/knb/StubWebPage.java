/*
 * A TitansPage variant that builds its TitansWebView in code in place of a ViewStub, wrapped in a
 * MutableContextWrapper. It also guards against repeated view creation and repeated state
 * restoration: createView caches the root view so later calls reuse the same hierarchy, and
 * restoreState passes through to the superclass only once.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dianping.titans.widget.TitansWebView;

/* package */class StubWebPage extends TitansPage {

    static {
        com.meituan.android.paladin.b.a("dd1e14875ba1b008e55002cf624cefb3");
    }

    private boolean restored = false;
    private View webViewRoot;

    public StubWebPage(Context context, PageConfig config) {
        super(context, config);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Returning the cached root means the inflater and container given to later calls are
        // ignored.
        if (webViewRoot != null) {
            return webViewRoot;
        }
        webViewRoot = super.createView(inflater, container);
        return webViewRoot;
    }

    @Override
    protected void replaceStub(ViewStub stub) {
        // The WebView's context is a MutableContextWrapper around the stub's context, which allows
        // its base context to be swapped later.
        TitansWebView webView = new TitansWebView(new MutableContextWrapper(stub.getContext()));
        ViewGroup parent = (ViewGroup) stub.getParent();
        // The stub's index and layout params are captured so the WebView takes the stub's exact
        // slot. removeViewInLayout removes the stub without requesting a new layout pass.
        int index = parent.indexOfChild(stub);
        parent.removeViewInLayout(stub);
        // The WebView is given the layout_webview id, so lookups by that id find it where the stub
        // was.
        webView.setId(com.dianping.dppos.R.id.layout_webview);
        ViewGroup.LayoutParams lp = stub.getLayoutParams();
        if (lp != null) {
            parent.addView(webView, index, lp);
        } else {
            parent.addView(webView, index);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // After the first call goes through, later restoreState calls are ignored.
        if (!restored) {
            super.restoreState(savedInstanceState);
            restored = true;
        }
    }
}
