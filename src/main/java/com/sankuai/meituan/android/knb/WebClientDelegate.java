/*
 * Default ChromeClientCallback for a KNB web host. A file chooser request goes first to the host's
 * own chrome client. Otherwise it is saved on the host and served by a system chooser, after
 * storage read permission is requested if needed. Console messages are passed to the host, and
 * prompts are never claimed.
 */
package com.sankuai.meituan.android.knb;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.dppos.R;
import com.sankuai.meituan.android.knb.client.ChromeClientCallback;

public final class WebClientDelegate implements ChromeClientCallback {

    private final KNBWebDelegate host;

    static {
        com.meituan.android.paladin.b.a("427413fe16da0845237f393dc093c9fa");
    }

    public WebClientDelegate(@NonNull KNBWebDelegate host) {
        this.host = host;
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // If the host's client handles the request, that client owns the callback and nothing is
        // stored here.
        if(host.chromeClient!=null){
            boolean ok = host.chromeClient.onShowFileChooser(filePathCallback,fileChooserParams);
            if(ok)return true;
        }
        Context context = host.getContext();
        if(context == null){
            return false;
        }

        // Stored before the permission check, so they stay on the host even when this call returns
        // after only asking for permission.
        host.setFileCallback(filePathCallback);
        host.setFileChooserParams(fileChooserParams);

        if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = host.getActivity();
            if(activity == null){
                return false;
            }
            // Request code 200 tags the permission result. Returning true tells the WebView the
            // callback is taken, even though no chooser is open yet.
            ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},200);
            return true;
        }
        // createIntent builds the file-picker intent from the params the page supplied.
        Intent intent = fileChooserParams.createIntent();
        try {
            // Request code 3 tags the file result on the host. If no app can handle the intent,
            // false is returned and the saved callback stays on the host.
            host.startActivityForResult(Intent.createChooser(intent, host.getContext().getString(R.string.image_show_choose)), 3);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result){
        // Always returns false, so KnbWebChromeClient shows its own dialog for prompts that are
        // not bridge calls.
        return false;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return host.handleConsoleMessage(consoleMessage);
    }
}
