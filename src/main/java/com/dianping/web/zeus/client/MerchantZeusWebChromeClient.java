/*
 * Routes the WebView's file-chooser requests to an UploadHandler, building one from the fragment's
 * activity on first use if the constructor got null. The three openFileChooser overloads take a
 * single-Uri callback and forward only the accept type. onShowFileChooser takes the Uri-array
 * callback and passes an intent built from the chooser params.
 */
package com.dianping.web.zeus.client;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.zeus.client.ZeusWebChromeClient;
import com.dianping.zeus.ui.ZeusFragment;

public class MerchantZeusWebChromeClient extends ZeusWebChromeClient {

	private MerchantZeusFragment mMerchantZeusFragment;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	public static final int FILECHOOSER_RESULTCODE = 1;
    public ValueCallback<Uri> mUploadMessage;
    private UploadHandler mUploadHandler;
	
	public MerchantZeusWebChromeClient(ZeusFragment webFragment, UploadHandler mUploadHandler) {
		super(webFragment);
		this.mUploadHandler = mUploadHandler;
		// The cast throws ClassCastException if the fragment is any ZeusFragment that is not a
		// MerchantZeusFragment.
		mMerchantZeusFragment = (MerchantZeusFragment) webFragment;
		
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// Lazy creation needs the fragment to be attached, since getActivity is read here.
		if(mUploadHandler == null){
			mUploadHandler = new UploadHandler(mMerchantZeusFragment.getActivity());
		}
		mUploadHandler.openFileChooser(uploadMsg, null);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		if(mUploadHandler == null){
			mUploadHandler = new UploadHandler(mMerchantZeusFragment.getActivity());
		}
		mUploadHandler.openFileChooser(uploadMsg, acceptType);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		if(mUploadHandler == null){
			mUploadHandler = new UploadHandler(mMerchantZeusFragment.getActivity());
		}
		// The capture argument is dropped; only the accept type reaches the handler.
		mUploadHandler.openFileChooser(uploadMsg, acceptType);
	}

	@TargetApi(21)
	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		if(mUploadHandler == null){
			mUploadHandler = new UploadHandler(mMerchantZeusFragment.getActivity());
		}
		mUploadHandler.showFileChooser(filePathCallback, fileChooserParams.createIntent());
		// Returning true tells the WebView that filePathCallback will be invoked, so the handler
		// must always answer it, even on cancel.
		return true;
	}
}
