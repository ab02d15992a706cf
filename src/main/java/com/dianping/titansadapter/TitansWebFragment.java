/*
 * Fills in the base fragment's hooks for this adapter: debug is off, the web timeout is a fixed
 * 10000, whitelist checks go to TitansWebManager, and the adapter's user-agent token is added to
 * the WebView settings. The deprecated share and ga hooks do nothing, and requestId returns an
 * empty string.
 */
package com.dianping.titansadapter;

import android.webkit.WebSettings;

import com.dianping.titans.ui.TitansBaseFragment;

public class TitansWebFragment extends TitansBaseFragment {

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    @Deprecated
    public void share() {

    }

    @Override
    @Deprecated
    public void ga() {

    }

    @Override
    @Deprecated
    public String requestId() {
        return "";
    }

    @Override
    public int getWebTimeout() {
        return 10000;
    }

    @Override
    public boolean isInWhiteList(String url) {
        return TitansWebManager.isInWhiteList(url);
    }

    @Override
    protected void setupWebSettings(WebSettings settings) {
        super.setupWebSettings(settings);
        // The contains check keeps the token from being appended twice if the same settings object
        // is set up again.
        if (!settings.getUserAgentString().contains(TitansWebManager.ua())) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + TitansWebManager.ua());
        }
    }

}
