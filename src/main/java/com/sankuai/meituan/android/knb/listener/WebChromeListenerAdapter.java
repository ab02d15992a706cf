/*
 * Abstract base that answers both WebChromeListener hooks with false, so a subclass overrides only
 * the hook it needs.
 */
package com.sankuai.meituan.android.knb.listener;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public abstract class WebChromeListenerAdapter implements WebChromeListener {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

}
