package com.dianping.titans.client;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.titans.ui.TitansBaseFragment;

/**
 * The Titans container's page events: a prompt() of "js://_" is a bridge call, and the page's
 * title becomes the screen's.
 */
public class TitansWebChromeClient extends WebChromeClient {
    protected final TitansBaseFragment mTitansBaseFragment;

    public TitansWebChromeClient(TitansBaseFragment fragment) {
        this.mTitansBaseFragment = fragment;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message != null && message.startsWith("js://_")) {
            mTitansBaseFragment.handleMessage(message);
            // Confirming settles the page's prompt() so its script goes on, and returning true
            // tells the WebView the prompt was handled, so no dialog shows.
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        mTitansBaseFragment.setTitle(title);
    }
}
