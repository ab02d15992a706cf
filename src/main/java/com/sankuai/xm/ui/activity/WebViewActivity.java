/*
 * Shows a web page in an in-app browser with a title bar, a bottom toolbar of back, forward and
 * refresh buttons, and a progress bar. onCreate reads a title and a link from the launching
 * intent, builds the views and WebView, and hands the link to PcmsUrlHelper, which decides how
 * each URL is opened. Portal pages and URLs marked for auth get login cookies written, and marked
 * URLs are sent through an auth page. Other non-web schemes are launched as intents, and
 * everything else is loaded in the WebView. PageClient sends link clicks back through the same
 * routing and locks the toolbar while a page loads, while ProgressChromeClient drives the progress
 * bar and the title; query parameters on each URL decide whether the title bar and toolbar are
 * shown.
 */
package com.sankuai.xm.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meituan.SafeWebView;
import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.ui.titlebar.TitleBar;
import com.sankuai.xm.base.util.ReflectUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, DownloadListener {

    public static final String HEADER_CLIENT_AGENT_PREFIX = "XM/";
    public static final String HEADER_KEY_CLIENT_AGENT = "Client-Agent";
    /**
     * 页面打开时的标题title
     */
    public static final String KEY_TITLE = "title";

    /**
     * 链接
     */
    public static final String KEY_LINK = "link_url";
    public static final String KEY_ID = "message_id";
    public static final String KEY_BODY_TYPE = "body_type";

    /**
     * Compared without regard to case against the host of an auth-marked URL in isPortalHost; only
     * a match gets login cookies written for its origin.
     */
    public static final String HOST_URL = "www.portal.example";
    /**
     * Updated on every finished page load, so it holds the last URL the WebView completed, not the
     * one currently loading.
     */
    String currentUrl;
    private SafeWebView webView;
    private ProgressBar progressBar;
    private String title;
    protected TitleBar titleBar;
    /**
     * Created after initView because it keeps the WebView reference, which initView assigns.
     */
    private PcmsUrlHelper mPCMSHelper;

    private View titlebarRootView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(KEY_TITLE);
        String link = getIntent().getStringExtra(KEY_LINK);
        setContentView(R.layout.chat_activity_webview);

        ViewGroup titlebarView = (ViewGroup)findViewById(R.id.fragment_toolbar);

        titlebarRootView = findViewById(R.id.fragment_toolbar);
        titleBar = new TitleBar(this, titlebarView);
        titleBar.setTitle(title);
        titleBar.setLeftImage(R.drawable.webview_ic_title_back);
        titleBar.setTitleTextColor(R.color.black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
            }
        });
        // The bar starts hidden; ProgressChromeClient shows it again at the first progress value
        // below 100.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        initView();
        mPCMSHelper = new PcmsUrlHelper(this, webView);
        // The initial link goes through the same routing as later navigations; an empty or missing
        // link loads nothing.
        mPCMSHelper.checkUrl(link);
    }

    /**
     * JavaScript and DOM storage are on, so pages can run scripts and keep local state; back and
     * forward start disabled until the first finished load sets them from the history.
     */
    private void initView() {
        ImageView refresh = (ImageView) findViewById(R.id.refresh);
        ImageView goBack = (ImageView) findViewById(R.id.go_back);
        ImageView goForward = (ImageView) findViewById(R.id.go_forward);
        webView = (SafeWebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        webView.setDownloadListener(this);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        refresh.setOnClickListener(this);
        goBack.setOnClickListener(this);
        goForward.setOnClickListener(this);
        goBack.setEnabled(false);
        goForward.setEnabled(false);
    }

    /**
     * Called at the start of each page load so the refresh and history buttons cannot act on a
     * half-loaded page.
     */
    private void disableOperations() {
        findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
        findViewById(R.id.go_back).setEnabled(false);
        findViewById(R.id.go_forward).setEnabled(false);
        titleBar.setOperationsEnabled(false);
    }

    /**
     * Re-reads the WebView history after each finished load, so back is enabled only when there is
     * a page to go back to, and the same for forward.
     */
    private void enableOperations() {
        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (webView.canGoBack()) {
            findViewById(R.id.go_back).setEnabled(true);
        } else {
            findViewById(R.id.go_back).setEnabled(false);
        }
        if (webView.canGoForward()) {
            findViewById(R.id.go_forward).setEnabled(true);
        } else {
            findViewById(R.id.go_forward).setEnabled(false);
        }
        titleBar.setOperationsEnabled(true);
    }

    /**
     * A missing parameter counts as visible, and only the exact value "1" keeps it visible; "0",
     * "true" or "" all hide it.
     */
    private boolean getTitleBarVisible(String visible) {
        return visible == null || visible.equals("1");
    }

    private boolean getToolbarVisible(String visible) {
        return visible == null || visible.equals("1");
    }

    private void setToolBarShowing(boolean showing) {
        if (showing) {
            findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
        }
    }

    // 根据url参数 titlebarVisible / toolbarVisible 控制标题栏和工具栏的显示
    private void showTitleBarAndToolBar(String url) {
        try {
            Uri uri = Uri.parse(url);
            String titlebarVisible = uri.getQueryParameter("titlebarVisible");
            String toolbarVisible = uri.getQueryParameter("toolbarVisible");
            if (getTitleBarVisible(titlebarVisible)) {
                titlebarRootView.setVisibility(View.VISIBLE);
            } else {
                titlebarRootView.setVisibility(View.GONE);
            }
            if (getToolbarVisible(toolbarVisible)) {
                setToolBarShowing(true);
            } else {
                setToolBarShowing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        SafeWebView webView;
        webView = (SafeWebView) findViewById(R.id.webview);

        if (R.id.go_back == id) {
            webView.goBack();
        } else if (R.id.go_forward == id) {
            webView.goForward();
        } else if (R.id.refresh == id) {
            webView.reload();
        }
    }

    /**
     * The WebView is detached from its parent and its child views removed before destroy() is
     * called, and all of this happens before super.onDestroy().
     */
    @Override
    protected void onDestroy() {
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (webView != null) {
            // WebView.onResume is called by name through reflection rather than directly, so the
            // page resumes timers and media when the activity returns.
            ReflectUtils.invokeMethodQuietly(webView, "onResume", null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (webView != null) {
            ReflectUtils.invokeMethodQuietly(webView, "onPause", null, null);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!TextUtils.isEmpty(url) && (!url.endsWith("m3u8") || !url.startsWith("http"))) {
            final Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app can handle this download
            }
        }
    }

    /**
     * Tracks whether a main page is loading, and routes link clicks through handleUrl.
     */
    private class PageClient extends WebViewClient {

        /**
         * True from onPageStarted to onPageFinished; m3u8 interception is skipped while it is
         * true.
         */
        private boolean loading = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            enableOperations();
            currentUrl = url;
            loading = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set before the super call so that requests made during this load already see the
            // page as loading.
            loading = true;
            super.onPageStarted(view, url, favicon);
            disableOperations();
            showTitleBarAndToolBar(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Matches only http(s) URLs ending in m3u8 that are requested after the page has
            // finished. These start an external player with the audio/x-mpegurl type, and the
            // request still continues normally because the default response is returned below.
            if (!loading && !TextUtils.isEmpty(url) && url.endsWith("m3u8") && url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setDataAndType(uri, "audio/x-mpegurl");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating by itself. checkUrl returns true on
            // every path and loads the page itself, so the WebView navigates on its own only when
            // a tel, mailto or geo intent fails to start.
            return handleUrl(url);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; below 100 it is shown again if hidden, so each new load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // An empty page title falls back to the title passed in the launching intent.
            if (TextUtils.isEmpty(title)) {
                titleBar.setTitle(WebViewActivity.this.title);
            } else {
                titleBar.setTitle(title);
            }
        }
    }

    private WebSettings.ZoomDensity getZoomDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        return zoomDensity;
    }


    /**
     * @param url
     * @return 该url是否被本activity处理
     */
    private boolean handleUrl(String url) {
        // These schemes go to other apps through ACTION_VIEW. A geo URL is matched only when it
        // begins with "geo:0,0?q=". If no app starts, false lets the WebView try the URL itself.
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return mPCMSHelper.checkUrl(url);
        }
    }

    /**
     * Holds the host activity and its WebView, and decides per URL whether to write cookies,
     * redirect to the auth page, launch an intent or load directly.
     */
    static class PcmsUrlHelper {
        private WebViewActivity hostActivity;
        private SafeWebView webView;

        public PcmsUrlHelper(WebViewActivity activity, SafeWebView webView) {
            this.hostActivity = activity;
            this.webView = webView;
        }

        private boolean checkUrl(String url) {
            ChatLogger.info("WebViewActivity.checkUrl, " + url);
            // An empty URL is reported as handled, so nothing loads and the WebView does not
            // navigate.
            if (TextUtils.isEmpty(url)) {
                return true;
            }

            /**
             * 1. 判断是否为绝对路径
             *    1.1 是否为公司内部地址
             *    1.2 是否需要权限验证
             * 2. NA调用 android 本地链接处理：
             */
            if (url.startsWith("https://portal.example/cms")) {
                //云配平台前端地址,直接打开
                ChatLogger.info("WebViewActivity.checkUrl,pub platform's page, open directly");
                // Cookies are written for the fixed platform prefix, not for the full page URL,
                // before the page is loaded.
                writeCookie("https://portal.example/cms");
                openUrl(url);
                return true;
            }
            // Any URL not starting with http or ftp is parsed as an intent URI. Component and
            // selector are cleared, so the target is resolved only from the intent's action, data
            // and the added BROWSABLE category. If parsing or starting fails, the URL falls
            // through and is loaded as a normal page.
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                try {
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    hostActivity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ChatLogger.error("webview : " + e.toString());
                }
            }
            // The "&__SAit=1" marker, matched anywhere in the URL, sends it through auth; without
            // it the page opens as is.
            if (!url.contains("&__SAit=1")) {
                //不需要权限验证,直接打开
                ChatLogger.info("WebViewActivity.checkUrl,do not need auth, open page directly");
                openUrl(url);
                return true;
            }

            //地址需要权限验证,重定向到验证地址
            String encodeUrl = String.format("%s/content/auth?url=%s", "https://portal.example/cms", URLEncoder.encode(url));
            if (isPortalHost(url)) {
                // Cookies go only to the origin of a URL on the portal host, so other marked URLs
                // are redirected without cookies.
                writeCookie(getHostAndPort(url));
            }
            openUrl(encodeUrl);
            return true;
        }

        private boolean isPortalHost(String url) {
            try {
                return HOST_URL.equalsIgnoreCase(new URL(url).getHost());
            } catch (MalformedURLException e) {
                return false;
            }
        }

        private void openUrl(final String url) {
            ChatLogger.info("WebViewActivity.openUr,url= " + url);
            // Loading is posted to the WebView's queue, so the bars are set and loadUrl runs on
            // the UI thread after the current callback returns, not inside it.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && !TextUtils.isEmpty(url)) {
                        hostActivity.showTitleBarAndToolBar(url);
                        webView.loadUrl(url);
                    }
                }
            });
        }

        /**
         * Cookie acceptance is turned on before the cookies are set; an empty origin, such as null
         * from a malformed URL, writes nothing.
         */
        private void writeCookie(String url) {

            if (TextUtils.isEmpty(url)) {
                return;
            }

            CookieManager cookieManager = CookieManager.getInstance();
            ChatLogger.info("WebViewActivity.writeCookie before,getCookie: " + cookieManager.getCookie(url));
            cookieManager.setAcceptCookie(true);

            setCookies(cookieManager, url);

            ChatLogger.info("WebViewActivity.writeCookie after,getCookie: " + cookieManager.getCookie(url));
        }

        private void setCookies(CookieManager cookieManager, String url) {
            if (cookieManager == null || TextUtils.isEmpty(url)) {
                return;
            }
            LoginMyInfo xmInfo = LoginMyInfo.getInstance();
            long uid = xmInfo.getUid();
            short appId = xmInfo.getAppId();
            String key = xmInfo.getCookie();
            int deviceType = 1;
            long currentMilliSecond = System.currentTimeMillis();
            // token 由 uid、key 和请求时间戳生成
            String token = HashUtils.hash(uid + key + currentMilliSecond);

            // Each value is set as its own cookie for the same URL, giving five name=value pairs:
            // uid, appId, deviceType (always 1), date and token.
            cookieManager.setCookie(url, String.format("uid=%d", uid));
            cookieManager.setCookie(url, String.format("appId=%d", appId));
            cookieManager.setCookie(url, String.format("deviceType=%d", deviceType));
            cookieManager.setCookie(url, String.format("date=%d", currentMilliSecond));
            cookieManager.setCookie(url, String.format("token=%s", token));
        }

        private String getHostAndPort(String url) {
            URL urlObject = null;
            try {
                urlObject = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (urlObject == null) {
                return null;
            }

            String port = urlObject.getPort() == -1 ? "" : ":" + urlObject.getPort();
            return urlObject.getProtocol() + "://" + urlObject.getHost() + port;

        }

    }
}
