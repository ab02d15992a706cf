// Stand-in for the maker's Zeus web container SDK (com.dianping.zeus.client.ZeusWebViewClient):
// a page's bridge calls ("js://_" navigations) go to its Zeus page, and a page that the web view
// loaded itself is told it is ready, with the parameters the screen adds.
package com.dianping.zeus.client;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.dianping.titans.client.TitansWebViewClient;
import com.dianping.zeus.ui.ZeusFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZeusWebViewClient extends TitansWebViewClient {
    protected final ZeusFragment mZeusFragment;
    /** False when the screen took over this load (it loads the page itself). */
    protected boolean mNeedLoadByWebView = true;

    public ZeusWebViewClient(ZeusFragment fragment) {
        super(fragment);
        mZeusFragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mNeedLoadByWebView = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!mNeedLoadByWebView) {
            mNeedLoadByWebView = true;
            return;
        }
        JSONObject params = new JSONObject();
        try {
            for (NameValuePair pair : getJsReadyEventParams()) {
                params.put(pair.getName(), pair.getValue());
            }
        } catch (JSONException ignored) {
        }
        mZeusFragment.loadJs("javascript:window.DPApp && window.DPApp.onReady && window.DPApp.onReady(" + params + ")");
    }

    /** What the page's ready event carries. */
    public List<NameValuePair> getJsReadyEventParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("url", url(mZeusFragment.getUrl())));
        return params;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("js://_")) {
            mZeusFragment.handleMessage(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private static String url(String url) {
        return url == null ? "" : url;
    }
}
