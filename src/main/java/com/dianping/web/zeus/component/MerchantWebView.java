/*
 * Hands every download to an outside app, turns on WebView debugging in debug builds, rewrites
 * URLs before loading and adds two token headers taken from the hosting MerchantActivity. It also
 * reports page views through GAHelper, skipping repeats of one URL. All three constructors call
 * init, so each instance gets the download and debugging setup. The fields lastUrl, lastLoadTime
 * and mRequestId hold the state that ga reads and writes across calls.
 */
package com.dianping.web.zeus.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.debug.entity.BizModule;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.utils.DPDomainUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.Environment;
import com.dianping.widget.view.GAHelper;
import com.dianping.zeus.widget.ZeusWebView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

public class MerchantWebView extends ZeusWebView {

    /**
     * Start empty and zero, so the first http page passed to ga never matches and is always
     * reported.
     */
    private String lastUrl = "";
    private long lastLoadTime = 0;
    /**
     * Replaced with a new random UUID each time ga reports a page, and passed to GAHelper with
     * that page.
     */
    public String mRequestId;

    public MerchantWebView(Context context) {
        super(context);
        init(this);
    }

    public MerchantWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(this);
    }

    public MerchantWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(this);
    }

    /**
     * 初始化WebView
     * */
    public void init(final WebView webView) {
        // 处理下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download is opened with a plain view intent; when no installed app can
                // handle it, the exception is swallowed and nothing happens.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    webView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app can handle this download
                }
            }
        });

        // debug环境下开启webView调试
        if (Environment.isDebug()) {
            try {
                // Found by reflection and invoked with a null receiver because the method is
                // static; any failure, such as the method being absent on older platforms, is only
                // logged.
                Method setWebContentsDebuggingEnabled = WebView.class.getMethod("setWebContentsDebuggingEnabled", new Class[]{boolean.class});
                setWebContentsDebuggingEnabled.invoke(null, true);
            } catch (Exception e) {
                DSLog.e(e.getMessage());
            }
        }
    }

    public void ga(String pageName) {
        if (!TextUtils.isEmpty(pageName) && pageName.startsWith("http")) {
            //1.如果重复则不上传   2.如果都延迟时间大于300ms代表界面发生切换 上传统计
            if (!(pageName.equals(lastUrl) && (System.currentTimeMillis() - lastLoadTime < 300))) {
                lastLoadTime = System.currentTimeMillis();
                lastUrl = pageName;
                mRequestId = UUID.randomUUID().toString();
                // The dedupe state above is updated even when the host is not a MerchantActivity,
                // but nothing is sent then.
                if (getContext() instanceof MerchantActivity) {
                    MerchantActivity merchantActivity = (MerchantActivity) getContext();
                    GAHelper.instance().setGAPageName(merchantActivity.getGAPageName());
                    // Writes into the activity's own gaExtra object before handing it to GAHelper.
                    merchantActivity.gaExtra.url = pageName;
                    GAHelper.instance().setRequestId(getContext(), mRequestId, merchantActivity.gaExtra, false);
                }

            } else {
                lastLoadTime = System.currentTimeMillis();
            }
        }

    }

    @Override
    public String replaceUrl(String oriUrl) {

        String replaceUrl = "";

        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(oriUrl)) {
            return replaceUrl;
        } else {
            replaceUrl = oriUrl;

            if(DPDomainUtils.isFromDP(replaceUrl)) {
                // Only URLs that already have a query and no "product=" text gain the parameter. A
                // URL ending "?id=1" becomes "?id=1&product=dpapp"; a URL with no "?" is left
                // alone.
                if(!replaceUrl.contains("product=") && replaceUrl.contains("?")) {
                    replaceUrl = Uri.parse(replaceUrl).buildUpon().appendQueryParameter("product", "dpapp").build().toString();
                }
            }
        }

        // debug模式检查判断是否使用Debug地址
        if (Environment.isDebug()) {
            // The lookup key is "H5" prefixed to the URL with its query removed. replaceFirst
            // reads the module's domain as a regular expression.
            final BizModule bizModule = DebugDataSource.getBizModuleByDomainKey(DPDomainUtils.getUrlWithoutQuery("H5" + replaceUrl));
            if (bizModule != null) {
                replaceUrl = replaceUrl.replaceFirst(bizModule.getDomain(), bizModule.getCurrentDomain());
            }
        }

        return replaceUrl;
    }

    @Override
    public Map<String, String> addHttpHeaders(Map<String, String> additionalHttpHeaders) {
        // Starts from the parent's header map and adds to that same map.
        Map<String, String> map = super.addHttpHeaders(additionalHttpHeaders);

        // 添加token相关的两个头
        if(this.getContext() != null && this.getContext() instanceof MerchantActivity) {
            MerchantActivity activity = (MerchantActivity)this.getContext();
            // Both headers receive the same value from edper().
            map.put("X-DP-Token", activity.accountService().edper());
            map.put("X-DP-NewToken", activity.accountService().edper());
        }

        return map;
    }
}
