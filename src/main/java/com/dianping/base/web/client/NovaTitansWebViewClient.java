/*
 * Adapts the base Titans WebView client to a JlaNovaTitansFragment. Page loads and link clicks
 * whose URL carries the fragment's request parameter are sent back through the fragment's loadUrl
 * instead of being loaded directly by the WebView. Other loads record the processed URL on the
 * fragment and go on as normal. When the host activity is a NovaActivity, the parameters offered
 * to page scripts gain device, account, city and location values.
 */
package com.dianping.base.web.client;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.web.ui.JlaNovaTitansFragment;
import com.dianping.model.Location;
import com.dianping.titans.client.TitansWebViewClient;
import com.dianping.titans.ui.TitansBaseFragment;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;

import java.util.Map;

public class NovaTitansWebViewClient extends TitansWebViewClient {

    private JlaNovaTitansFragment mNovaTitansFragment;


    public NovaTitansWebViewClient(TitansBaseFragment webFragment) {
        super(webFragment);
        // The cast requires the fragment to be a JlaNovaTitansFragment; any other type throws
        // ClassCastException at construction.
        mNovaTitansFragment = (JlaNovaTitansFragment) webFragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (JlaNovaTitansFragment.hasRequestParam(url)) {
            // Steps back off the page that just started loading and lets the fragment load the URL
            // itself; clearing mNeedLoadByWebView stops the base client from also loading it.
            view.goBack();
            mNovaTitansFragment.loadUrl(url);
            mNeedLoadByWebView = false;
        } else {
            // Stores the processed form of the URL on the fragment without loading it, then lets
            // normal handling go on.
            mNovaTitansFragment.setUrlOnly(mNovaTitansFragment.processUrl(url));
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public Map<String, String> getJsEventParams() {
        Map<String, String> params = super.getJsEventParams();
        // With no attached activity, only the base parameters are returned.
        if (mNovaTitansFragment.getActivity() == null) {
            return params;
        }

        if (mNovaTitansFragment.getActivity() instanceof NovaActivity) {
            NovaActivity activity = (NovaActivity) mNovaTitansFragment.getActivity();

            params.put("dpid", DeviceUtils.dpid());
            params.put("token", activity.accountService().token());
            params.put("cityId", String.valueOf(activity.cityId()));

            // Coordinates stay empty strings when the activity has no location, so "lat" and "lng"
            // are always present for a NovaActivity.
            String latitude = "";
            String longitude = "";
            Location location = activity.location();
            if (location != null) {
                latitude = Location.FMT.format(location.latitude());
                longitude = Location.FMT.format(location.longitude());
            }
            params.put("lat", latitude);
            params.put("lng", longitude);
        }
        return params;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("alipays://")) {
            return false;
        } else if (url.startsWith("dpshare://_")) {
            return true;
        }
        Log.d("shouldOverrideUrlLoading:url = " + url);
        // URLs with the request parameter go through the fragment, and returning true keeps the
        // WebView from loading them too.
        if (JlaNovaTitansFragment.hasRequestParam(url)) {
            mNovaTitansFragment.loadUrl(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
