/*
 * Shows a web page inside the app, starting from the link passed in the intent, with a title bar,
 * a bottom tool bar of back, forward and refresh buttons, and a progress bar. Each navigation the
 * page makes goes through handleUrl. Tel, mailto and geo links go to other apps, and every other
 * URL goes to PCMSHelper.checkUrl, which picks the URL to load, may first write login cookies, and
 * posts loadUrl to the web view. The web view client disables the tool bar while a page loads and
 * re-enables it when loading ends, and query parameters of each URL decide whether the two bars
 * show. The lifecycle methods pass resume, pause and destroy on to the web view.
 */
package com.sankuai.xm.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meituan.SafeWebView;
import com.sankuai.xm.ui.imagepick.HashUtils;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;
import com.sankuai.xm.ui.util.ProtoLog;
import com.sankuai.xm.ui.util.ReflactUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Also acts as the click listener for the tool bar buttons and as the download listener for links
 * the web view hands off.
 */
public class WebViewActivity extends BaseActivity implements OnClickListener, DownloadListener {

    public static final String HEADER_KEY_CLIENT_AGENT = "Client-Agent";
    public static final String HEADER_CLIENT_AGENT_PREFIX = "XM/";

    /**
     * Names of intent extras; onCreate reads only the title and the link.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "message_id";
    public static final String KEY_LINK = "link_url";
    public static final String KEY_BODY_TYPE = "body_type";
    /**
     * Compared, ignoring case, with a URL's host in isPortalHost to decide whether login cookies
     * are written for that host.
     */
    public static final String HOST_URL = "www.portal.example";

    private ProgressBar progressBar;
    private String title;
    /**
     * Set to each page's URL when that page finishes loading, and null until the first load ends.
     */
    String currentUrl;
    protected LeftBackRightImageTitleBar titleBar;
    /**
     * Built in onCreate after initView; it keeps this activity and the web view.
     */
    private PCMSHelper mPCMSHelper;
    private SafeWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either extra may be absent: a null link makes checkUrl load nothing, and a null title is
        // the fallback when a page reports an empty title.
        title = getIntent().getStringExtra(KEY_TITLE);
        String link = getIntent().getStringExtra(KEY_LINK);

        titleBar = new LeftBackRightImageTitleBar(this);
        // The title bar hooks run on each side of setContentView, so the layout is inflated
        // between them.
        titleBar.onRreActivityLayout();

        setContentView(R.layout.chat_activity_webview);

        titleBar.onPostActivityLayout();
        titleBar.setTitle(title);

        // The progress bar starts hidden; onProgressChanged shows it once a load reports progress
        // below 100.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        titleBar.setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Must run before the helper is built, because the helper keeps the web view that initView
        // assigns.
        initView();

        mPCMSHelper = new PCMSHelper(this, webView);
        // The first page goes through the same routing that page links use; the returned flag is
        // ignored here.
        mPCMSHelper.checkUrl(link);
    }

    private void initView() {
        ImageView refreshImage = (ImageView) findViewById(R.id.refresh);
        ImageView backImage = (ImageView) findViewById(R.id.go_back);
        ImageView forwardImage = (ImageView) findViewById(R.id.go_forward);

        webView = (SafeWebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // A wide view port with overview mode lays a page out at its own width and zooms out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setDownloadListener(this);
        webView.setWebViewClient(new XMWebViewClient());
        webView.setWebChromeClient(new XMWebChromeClient());

        refreshImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        forwardImage.setOnClickListener(this);
        // Both start disabled because there is no history yet; enableOperations sets them again
        // after each load.
        backImage.setEnabled(false);
        forwardImage.setEnabled(false);
    }

    /**
     * 设置title bar 和 tool bar是否显示
     *
     * @param url
     */
    private void showTitleBarAndToolBar(String url) {
        try {
            Uri uri = Uri.parse(url);
            // A parameter counts as visible when it is absent or exactly "1"; any other value,
            // such as titlebarVisible=0, hides that bar.
            String titleBarVisible = uri.getQueryParameter("titlebarVisible");
            String toolBarVisible = uri.getQueryParameter("toolbarVisible");
            if (getTitleBarVisible(titleBarVisible)) {
                titleBar.setTilteBarShowing(true);
            } else {
                titleBar.setTilteBarShowing(false);
            }

            if (getToolbarVisible(toolBarVisible)) {
                setToolBarShowing(true);
            } else {
                setToolBarShowing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ZoomDensity getZoomDensity() {
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        // Low density maps to CLOSE and high to FAR; medium and any other density, such as 480
        // dpi, keep MEDIUM.
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;
                break;
            default:
                break;
        }
        return zoomDensity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is looked up again by id rather than read from the field, and onResume is
        // invoked on it by name through ReflactUtils with no arguments.
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (null != webView) {
            ReflactUtils.reflactInvokeNoException(webView, "onResume", null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (null != webView) {
            ReflactUtils.reflactInvokeNoException(webView, "onPause", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the web view from its parent and removing its children come before destroy,
        // and all of it runs before the superclass's onDestroy.
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (null != webView) {
            ViewParent parent = webView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.removeAllViews();

            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        // Only refresh, back and forward register this listener, in initView.
        final int id = v.getId();
        if (R.id.go_back == id) {
            webView.goBack();
        } else if (R.id.go_forward == id) {
            webView.goForward();
        } else if (R.id.refresh == id) {
            webView.reload();
        }
    }

    private void disableOperations() {
        final View refresh = findViewById(R.id.refresh);
        // INVISIBLE, unlike GONE, keeps the refresh button's space, so the tool bar keeps its
        // layout while a page loads.
        refresh.setVisibility(View.INVISIBLE);
        findViewById(R.id.go_back).setEnabled(false);
        findViewById(R.id.go_forward).setEnabled(false);
        titleBar.setRightEnabled(false);
    }

    private void setToolBarShowing(boolean isshowing) {
        if (isshowing) {
            final View refresh = findViewById(R.id.bottom_tab);
            refresh.setVisibility(View.VISIBLE);
        } else {
            final View refresh = findViewById(R.id.bottom_tab);
            refresh.setVisibility(View.GONE);
        }
    }

    private boolean getTitleBarVisible(String titlebarVisible) {
        boolean isTitleBarVisible = true;
        // The comparison is exact, so "true" or " 1" hide the bar; getToolbarVisible applies the
        // same rule.
        if (null == titlebarVisible || titlebarVisible.equals("1")) {
            isTitleBarVisible = true;
        } else {
            isTitleBarVisible = false;
        }
        return isTitleBarVisible;
    }

    private boolean getToolbarVisible(String toolbarVisible) {
        boolean isTitleBarVisible = true;
        if (null == toolbarVisible || toolbarVisible.equals("1")) {
            isTitleBarVisible = true;
        } else {
            isTitleBarVisible = false;
        }
        return isTitleBarVisible;
    }

    private void enableOperations() {
        final View refresh = findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        // Back and forward follow the web view's own history after each finished load.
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
        titleBar.setRightEnabled(true);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!TextUtils.isEmpty(url) && !(url.endsWith("m3u8") && url.startsWith("http"))) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app can handle this download
            }
        }
    }

    /**
     * Returning true tells the web view not to load the URL itself. Phone, mail and map links open
     * in another app, and if that throws they return false so the web view handles them. Every
     * other URL goes to checkUrl, which returns true, so the helper's posted loadUrl replaces the
     * web view's own navigation.
     */
    private boolean handleUrl(String url) {
        boolean handled = false;
        if (url.startsWith(WebView.SCHEME_TEL) || url.startsWith(WebView.SCHEME_MAILTO) ||
                url.startsWith(WebView.SCHEME_GEO)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                handled = true;
            } catch (Exception e) {
                e.printStackTrace();
                handled = false;
            }
        } else {
            handled = mPCMSHelper.checkUrl(url);
        }
        return handled;
    }

    private class XMWebViewClient extends WebViewClient {
        /**
         * True between onPageStarted and onPageFinished; shouldInterceptRequest reads it to skip
         * playlists requested while a page is loading.
         */
        private boolean isLoading = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isLoading = true;
            super.onPageStarted(view, url, favicon);
            // Each page start disables the tool bar buttons and recomputes bar visibility from the
            // new URL.
            disableOperations();
            showTitleBarAndToolBar(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            enableOperations();
            currentUrl = url;
            isLoading = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only an http or https URL ending in m3u8, requested after the page finished loading,
            // starts an external player as audio/x-mpegurl; in every case the request then goes on
            // to default handling.
            if (!isLoading && !TextUtils.isEmpty(url) && url.endsWith("m3u8") && url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/x-mpegurl");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    private class XMWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String receiveTitle) {
            // An empty page title falls back to the title from the intent.
            if (TextUtils.isEmpty(receiveTitle)) {
                titleBar.setTitle(title);
            } else {
                titleBar.setTitle(receiveTitle);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 hides the bar; any lower value shows it if hidden and updates its
            // position.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * Decides how a URL is loaded: straight into the web view, or wrapped in the auth page, with
     * login cookies written first where the checks call for it.
     */
    static class PCMSHelper {
        /**
         * A URL starting with this prefix gets cookies written for the prefix itself and loads
         * unchanged.
         */
        private static final String PUB_URL = "https://cms-host.example/cms";
        /**
         * Filled with PUB_URL and the encoded target, so a target a?b=1&__SAit=1 becomes
         * PUB_URL/content/auth?url=a%3Fb%3D1%26__SAit%3D1.
         */
        private static final String PPSC_URL_TEMPLATE = "%s/content/auth?url=%s";
        /**
         * A URL containing this marker anywhere, and not starting with PUB_URL, is sent through
         * the auth page.
         */
        private static final String AUTH_FLAG = "&__SAit=1";

        private SafeWebView mWebView;
        private WebViewActivity mWebViewActivity;

        public PCMSHelper(WebViewActivity webViewActivity, SafeWebView webView) {
            this.mWebViewActivity = webViewActivity;
            this.mWebView = webView;
        }

        // always reports the url as handled
        private boolean checkUrl(final String url) {
            ProtoLog.d("WebViewActivity.checkUrl, " + url);
            // A null or empty URL loads nothing. The PUB_URL prefix is checked first, so a PUB_URL
            // page that also holds AUTH_FLAG still opens directly.
            if (!TextUtils.isEmpty(url)) {
                // 公开平台的页面直接打开
                if (url.startsWith(PUB_URL)) {
                    ProtoLog.d("WebViewActivity.checkUrl," +
                            "pub platform's page, open directly");
                    writeCookie(PUB_URL);
                    openUrl(url);
                } // 不需要登陆的页面
                else if (!url.contains(AUTH_FLAG)) {
                    ProtoLog.d("WebViewActivity.checkUrl," +
                            "do not need auth, open page directly");
                    openUrl(url);
                } // 其他走ppsc
                else {
                    // contact the ppsc to login the page
                    String encodeUrl = URLEncoder.encode(url);
                    String tmp = String.format(PPSC_URL_TEMPLATE, PUB_URL, encodeUrl);
                    // write the auth cookies first, for the portal's own host only
                    if (isPortalHost(url)) {
                        writeCookie(getHostAndPort(url));
                    }
                    openUrl(tmp);
                }
            }
            return true;
        }

        private boolean isPortalHost(String url) {
            try {
                // A malformed URL or any other host gives false.
                return HOST_URL.equalsIgnoreCase(new URL(url).getHost());
            } catch (MalformedURLException e) {
                return false;
            }
        }

        private void openUrl(final String url) {
            ProtoLog.d("WebViewActivity.openUr,url= " + url);
            // Loading is posted to the web view's queue, so it runs later on the UI thread, after
            // any cookies were written, and the bars are set from the URL about to load.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null && !TextUtils.isEmpty(url)) {
                        mWebViewActivity.showTitleBarAndToolBar(url);
                        mWebView.loadUrl(url);
                    }
                }
            });
        }

        private void writeCookie(String url) {
            // write cookie
            if (!TextUtils.isEmpty(url)) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookies are read before and after setting only to log whether any exist for the
                // URL.
                String c = cookieManager.getCookie(url);
                // only log whether a cookie exists, never its value
                ProtoLog.d("WebViewActivity.writeCookie before,hasCookie: " + !TextUtils.isEmpty(c));
                cookieManager.setAcceptCookie(true);
                setCookie(cookieManager, url);
                c = cookieManager.getCookie(url);
                ProtoLog.d("WebViewActivity.writeCookie after,hasCookie: " + !TextUtils.isEmpty(c));
            }
        }

        private void setCookie(CookieManager cookieManager, String url) {
            if (cookieManager != null && !TextUtils.isEmpty(url)) {
                MessageTransferManager messageTransferManager = MessageTransferManager.getInstance();
                long uid = messageTransferManager.getMyUId();
                short appid = messageTransferManager.getMyAppid();
                int deviceType = messageTransferManager.getDeviceType();
                String cookie = messageTransferManager.getCookie();
                long date = System.currentTimeMillis();
                // The token is the MD5 of uid, session cookie and millisecond time joined as text;
                // for example, uid 42, cookie c and date 1000 hash the string 42c1000, and that
                // same date is written as its own cookie.
                String token = HashUtils.MD5(uid + cookie + date);
                // Each setCookie call adds one name=value pair for the URL.
                cookieManager.setCookie(url, String.format("uid=%d", uid));
                cookieManager.setCookie(url, String.format("appId=%d", appid));
                cookieManager.setCookie(url, String.format("deviceType=%d", deviceType));
                cookieManager.setCookie(url, String.format("date=%d", date));
                cookieManager.setCookie(url, String.format("token=%s", token));
            }
        }

        private String getHostAndPort(String url) {
            String ret = null;
            URL u = null;
            String host;
            int port;

            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (u != null) {
                host = u.getHost();
                port = u.getPort();
                ret = u.getProtocol() + "://" + host + (port == -1 ? "" : ":" + port);
            }
            return ret;
        }
    }
}
