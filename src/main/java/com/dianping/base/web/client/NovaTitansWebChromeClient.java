/*
 * Routes WebView file-upload requests to an UploadHandler. Each entry point creates the handler
 * from the fragment's activity on first use if none was passed to the constructor, then hands it
 * the callback. The three openFileChooser overloads pass the callback and accept type on, while
 * onShowFileChooser passes an intent built from the chooser parameters.
 */
package com.dianping.base.web.client;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.titans.client.TitansWebChromeClient;
import com.dianping.titans.ui.TitansBaseFragment;

public class NovaTitansWebChromeClient extends TitansWebChromeClient {

    private UploadHandler mUploadHandler;

    public NovaTitansWebChromeClient(TitansBaseFragment webFragment, UploadHandler uploadHandler) {
        super(webFragment);
        mUploadHandler = uploadHandler;
    }

    /**
     * No accept type is known here, so null is passed for it.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (null == mUploadHandler) {
            mUploadHandler = new UploadHandler(mTitansBaseFragment.getActivity());
        }
        mUploadHandler.openFileChooser(uploadMsg, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (mUploadHandler == null) {
            mUploadHandler = new UploadHandler(mTitansBaseFragment.getActivity());
        }
        mUploadHandler.openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mUploadHandler == null) {
            mUploadHandler = new UploadHandler(mTitansBaseFragment.getActivity());
        }
        mUploadHandler.openFileChooser(uploadMsg, acceptType);
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        if (mUploadHandler == null) {
            mUploadHandler = new UploadHandler(mTitansBaseFragment.getActivity());
        }
        mUploadHandler.showFileChooser(filePathCallback, fileChooserParams.createIntent());

        // Returning true tells the WebView that this client has taken the callback and will
        // complete it.
        return true;
    }
}
