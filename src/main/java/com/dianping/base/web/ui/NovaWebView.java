/*
 * A web view that adds app-specific behaviour on top of TitansWebView. Every constructor records
 * the context and runs init, which sends downloads to an external viewer and turns on remote
 * debugging in debug builds. replaceUrl normalises URLs before they load, and ga starts a new
 * request id and page tracking for http(s) pages. When the view is hosted in a NovaActivity,
 * addHttpHeaders attaches the city, login tokens and location.
 */
package com.dianping.base.web.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.dianping.app.DPActivity;
import com.dianping.app.Environment;
import com.dianping.base.app.NovaActivity;
import com.dianping.model.Location;
import com.dianping.titans.widget.TitansWebView;
import com.dianping.utils.DPDomainUtils;
import com.dianping.widget.view.GAHelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

public class NovaWebView extends TitansWebView {

    private Context mContext;
    /**
     * Null until ga first sees an http URL, and each such call replaces it with a fresh random
     * UUID.
     */
    public String mRequestId;

    public NovaWebView(Context context) {
        super(context);
        mContext = context;
        init(this);
    }

    public NovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(this);
    }

    public NovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(this);
    }

    public void init(final WebView webView) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // The web view does not fetch downloads itself. The URL goes to whatever app
                // handles ACTION_VIEW, and if no app does, the download is silently dropped.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    webView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app can handle this download
                }
            }
        });
        if (Environment.isDebug()) {
            try {
                // Looked up by reflection, so on platform versions without this static method the
                // lookup throws and is skipped; the receiver is null because the method is static.
                Method m = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                m.invoke(null, true);
            } catch (Exception e) {
                // no op
            }
        }
    }

    @Override
    public String replaceUrl(String oriUrl) {
        String replaceUrl = "";
        if (TextUtils.isEmpty(oriUrl)) {
            return "";
        } else {
            // Trimming comes first, so only a zero-width space (U+200B) at the very end of the
            // trimmed string is removed, and at most one of them.
            replaceUrl = oriUrl.trim();
            if (replaceUrl.endsWith("\u200B")) {
                replaceUrl = replaceUrl.substring(0, replaceUrl.length() - 1);
            }

            if (DPDomainUtils.isFromDP(replaceUrl)) {
                Uri temp = Uri.parse(replaceUrl);
                // An empty product value counts as missing, so the query a=1 becomes
                // a=1&product=dpapp, while an existing product=x is kept.
                if (TextUtils.isEmpty(temp.getQueryParameter("product"))) {
                    replaceUrl = temp.buildUpon().appendQueryParameter("product", "dpapp").build().toString();
                }
            }
        }
        return replaceUrl;
    }

    /**
     * 为http(s)地址生成新的请求id并上报页面埋点信息
     */
    public void ga(String url) {
        // startsWith("http") admits both http and https, and any other scheme leaves mRequestId
        // unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            mRequestId = UUID.randomUUID().toString();
            if (getContext() instanceof DPActivity) {
                DPActivity dpActivity = ((DPActivity) getContext());
                // gaExtra and the intent data are passed in before the url is set, and
                // setRequestId then receives that same gaExtra plus the returned forceUpload flag,
                // so this order must be kept.
                boolean forceUpload = GAHelper.instance().getUtmAndMarketingSource(dpActivity.gaExtra,
                        dpActivity.getIntent().getData());
                GAHelper.instance().setGAPageName(dpActivity.getPageName());
                dpActivity.gaExtra.url = url;
                GAHelper.instance().setRequestId(getContext(), mRequestId, dpActivity.gaExtra, forceUpload);
            }
        }
    }

    @Override
    public Map<String, String> addHttpHeaders(Map<String, String> additionalHttpHeaders) {
        Map<String, String> headerMap = super.addHttpHeaders(additionalHttpHeaders);
        if (getContext() != null && getContext() instanceof NovaActivity) {
            NovaActivity ctx = (NovaActivity) getContext();
            Location loc = ctx.location();
            headerMap.put("X-DP-CityId", String.valueOf(ctx.cityId()));
            headerMap.put("X-DP-Token", ctx.accountService().token());
            headerMap.put("X-DP-NewToken", ctx.accountService().newToken());
            // Without a location, both coordinates are sent as empty strings rather than being
            // left out.
            headerMap.put("X-DP-Lat", loc == null ? "" : Location.FMT.format(loc.latitude()));
            headerMap.put("X-DP-Lng", loc == null ? "" : Location.FMT.format(loc.longitude()));
        }
        return headerMap;
    }
}
