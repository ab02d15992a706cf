/*
 * Chrome client for offline pages that keeps the parent's progress handling and then hides the
 * title bar's progress bar.
 */
package com.dianping.titans.client;

import android.webkit.WebView;

import com.dianping.titans.ui.TitansBaseFragment;

public class TitansOfflineWebChromeClient extends TitansWebChromeClient {
    public TitansOfflineWebChromeClient(TitansBaseFragment webFragment) {
        super(webFragment);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Runs after the parent's handling, so on every update the hide call is the last word on
        // the bar.
        mTitansBaseFragment.getTitleBarHost().showProgressBar(false);
    }
}
