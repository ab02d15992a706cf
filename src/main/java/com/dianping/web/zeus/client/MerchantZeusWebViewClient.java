/*
 * Adapts page loading for a MerchantZeusFragment. URLs the fragment flags with hasRequestParam are
 * taken from the WebView and reloaded through the fragment. Other URLs have their processed form
 * stored on the fragment before default handling. The JS ready event also gets a device id and the
 * account token, and dpshare links are consumed.
 */
package com.dianping.web.zeus.client;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.util.Log;
import com.dianping.utils.DeviceUtils;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.zeus.client.ZeusWebViewClient;
import com.dianping.zeus.ui.ZeusFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MerchantZeusWebViewClient extends ZeusWebViewClient {

    private MerchantZeusFragment merchantZeusFragment;

    public MerchantZeusWebViewClient(ZeusFragment webFragment) {
        super(webFragment);
        merchantZeusFragment = (MerchantZeusFragment)webFragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // URLs carrying the request param are reloaded through the fragment instead of the WebView
        if(MerchantZeusFragment.hasRequestParam(url)){
            // Steps back off the navigation the WebView just began, then hands the same url to the
            // fragment's own loader.
            view.goBack();
            merchantZeusFragment.loadUrl(url);
            // The inherited flag is cleared and super.onPageStarted is skipped on this branch.
            mNeedLoadByWebView = false;
        }else{
            merchantZeusFragment.setUrlOnly(merchantZeusFragment.processUrl(url));
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public List<NameValuePair> getJsReadyEventParams() {
        List<NameValuePair> jsReadyEventParams = super.getJsReadyEventParams();
        jsReadyEventParams.add(new BasicNameValuePair("dpid", DeviceUtils.dpid()));
        // When the fragment is detached the token is an empty string. When attached, the activity
        // must be a MerchantActivity or the cast fails.
        jsReadyEventParams.add(new BasicNameValuePair("token", merchantZeusFragment.getActivity() == null ? "" : ((MerchantActivity) merchantZeusFragment.getActivity()).accountService().token()));
        return jsReadyEventParams;
    }

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        // A null url returns false, so the WebView handles it itself.
        if (url == null) {
        	ret = false;
        } else if (url.startsWith("dpshare://_")) {// share links are consumed without loading
        	// True stops the WebView from loading it, and nothing else is done here.
        	ret = true;
        } else { 
          Log.d("shouldOverrideUrlLoading:url = " + url);
          ret = super.shouldOverrideUrlLoading(view, url);
        }
        return ret;            
    }

}
