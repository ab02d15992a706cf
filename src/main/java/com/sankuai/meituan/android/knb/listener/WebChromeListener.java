/*
 * Two hooks matching WebChromeClient's console-message and file-chooser callbacks, without the
 * WebView argument. Both return a boolean, and WebChromeListenerAdapter defaults both to false.
 */
package com.sankuai.meituan.android.knb.listener;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface WebChromeListener {

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    boolean onShowFileChooser(ValueCallback<Uri[]> uriCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
