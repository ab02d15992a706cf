/*
 * Connects a web page's file input to a system chooser. openFileChooser (one Uri) or
 * showFileChooser (a Uri array) keeps the page's callback and starts the chooser under
 * MerchantZeusWebChromeClient's request code. The hosting screen passes its activity result to
 * onResult, which answers each kept callback once and clears it.
 */
package com.dianping.web.zeus.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * A page's file input: opens the chooser and hands the picked file back to the page.
 */
public class UploadHandler {
    private final Activity activity;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;

    public UploadHandler(Activity activity) {
        this.activity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        start(Intent.createChooser(intent, null));
    }

    public void showFileChooser(ValueCallback<Uri[]> callback, Intent intent) {
        filePathCallback = callback;
        start(intent);
    }

    private void start(Intent intent) {
        try {
            activity.startActivityForResult(intent, MerchantZeusWebChromeClient.FILECHOOSER_RESULTCODE);
        } catch (ActivityNotFoundException e) {
            onResult(MerchantZeusWebChromeClient.FILECHOOSER_RESULTCODE, Activity.RESULT_CANCELED, null);
        }
    }

    /** Hands a chooser's result to the page; false for another request's result. */
    public boolean onResult(int requestCode, int resultCode, Intent data) {
        // Another request's result, or one with no callback waiting, is left to the caller.
        if (requestCode != MerchantZeusWebChromeClient.FILECHOOSER_RESULTCODE
                || (uploadMessage == null && filePathCallback == null)) {
            return false;
        }
        if (uploadMessage != null) {
            // A cancel or an empty result sends null.
            uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            uploadMessage = null;
        }
        if (filePathCallback != null) {
            // parseResult turns the result code and intent into the array the page expects.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
        return true;
    }
}
