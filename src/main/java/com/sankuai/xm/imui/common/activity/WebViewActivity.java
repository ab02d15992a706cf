/*
 * Shows a web page named in the launching intent inside a WebView, with a title bar, a "more" menu
 * and a bottom row of back, forward and refresh buttons. onCreate reads the title and link extras,
 * builds the title bar and menu dialog, configures the WebView in initView, then passes the link
 * to PCMSHelper.checkUrl. checkUrl either hands non-web schemes to other apps, loads the page
 * directly, or loads an auth page that wraps the link after writing login cookies. Links tapped
 * inside the page go through XMWebViewClient.shouldOverrideUrlLoading to handleUrl and then the
 * same checkUrl path. Page start and finish callbacks switch the toolbar buttons off and on and
 * record currentUrl, while the chrome client drives the title and progress bar.
 */
package com.sankuai.xm.imui.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.dianping.dppos.R;
import com.meituan.SafeWebView;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.base.util.ReflectUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.common.view.ProfileShowTipsDialog;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.imui.theme.ThemeManager;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, DownloadListener{
    /**
     * Set in onPageFinished to the URL of the page that just finished; the menu actions read
     * webView.getUrl() through getCurrentUrl instead.
     */
    String currentUrl;
    private static final String ERROR_URL = "about:blank";
    public static final String HOST_URL = "www.host.example";
    /**
     * Menu positions that must match the order of the string array given to the dialog; the chain
     * gives COPY_LINK 0, OPEN_IN_BROWSER 1 and REFRESH 2.
     */
    private static final int COPY_LINK = 0;
    private static final int OPEN_IN_BROWSER = COPY_LINK + 1;
    private static final int REFRESH = OPEN_IN_BROWSER + 1;
    public static final String HEADER_KEY_CLIENT_AGENT = "Client-Agent";
    public static final String HEADER_CLIENT_AGENT_PREFIX = "XM/";

    protected DefaultTitleBarAdapter titleBar;
    /**
     * Intent extra keys; onCreate reads only KEY_TITLE and KEY_LINK.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "message_id";
    public static final String KEY_LINK = "link_url";
    public static final String KEY_BODY_TYPE = "body_type";
    private ProgressBar progressBar;
    private View titleBarRootView;
    private PCMSHelper mPCMSHelper;
    private SafeWebView webView;
    private ProfileShowTipsDialog downToUpSlideDialog;

    /**
     * Title from the intent, kept so ChromeClient can fall back to it when a page reports an empty
     * title.
     */
    private String title;

    static {
        PaladinResources.register("7e8e37895ffdf233c14e4fbce871e07a");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent and come back null; a null link makes checkUrl return without
        // loading anything.
        title = getIntent().getStringExtra(KEY_TITLE);
        String url = getIntent().getStringExtra(KEY_LINK);
        setContentView(PaladinResources.resolve(R.layout.xm_sdk_webview_activity));
        // Both lookups return the same view, so hiding titleBarRootView in showTitleBarAndToolBar
        // hides the whole title bar.
        ViewGroup titleBarContainer = findViewById(R.id.fragment_toolbar);
        titleBarRootView = findViewById(R.id.fragment_toolbar);
        titleBar = new DefaultTitleBarAdapter();
        titleBar.onAttach(this);
        titleBar.createView(this, titleBarContainer);
        titleBar.setTitle(title);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setupActions();
        titleBar.setRightImage(PaladinResources.resolve(R.drawable.xm_sdk_ic_title_more));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downToUpSlideDialog is assigned a few lines below; clicks can only arrive after
                // onCreate returns, so the field is set by then.
                downToUpSlideDialog.show();
            }
        });
        downToUpSlideDialog = new ProfileShowTipsDialog(this);
        DialogUtils.showWithLifecycle(downToUpSlideDialog, this);
        downToUpSlideDialog.setItems(getResources().getStringArray(R.array.xm_sdk_imui_webpage_dialog_items_with_transmit));
        downToUpSlideDialog.setOnItemClickListener(new ProfileShowTipsDialog.OnItemClickListener2() {

            @Override
            public void onItemClick(int which) {
                // Dismissed first so the dialog is not left over the browser app or the reloading
                // page.
                DialogUtils.dismissIfAlive(downToUpSlideDialog);
                switch (which) {
                    case COPY_LINK:
                        ClipboardUtils.copyText(WebViewActivity.this, getCurrentUrl());
                        ToastUtils.showToast(WebViewActivity.this, R.string.xm_sdk_web_view_copy_link_prompt);
                        break;
                    case OPEN_IN_BROWSER: {
                        // getUrl is null before any page has loaded, which lands here.
                        if (TextUtils.isEmpty(getCurrentUrl())) {
                            ToastUtils.showToast(getBaseContext(), R.string.xm_sdk_open_app_fail);
                            return;
                        }
                        Uri uri = Uri.parse(getCurrentUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Checked first because startActivity throws ActivityNotFoundException
                        // when no app handles the intent.
                        if (!ActivityUtils.canResolveIntent(getApplicationContext(), intent)) {
                            ToastUtils.showToast(getBaseContext(), R.string.xm_sdk_open_app_fail);
                            return;
                        }
                        startActivity(intent);
                        break;
                    }
                    case REFRESH:
                        webView.reload();
                        break;
                    default:
                        break;
                }
            }
        });
        // The bar starts hidden; ChromeClient shows it on the first progress value below 100.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);
        // initView must run before PCMSHelper is built, because the helper keeps the webView
        // reference; built earlier it would hold null and openUrl would fail.
        initView();
        mPCMSHelper = new WebViewActivity.PCMSHelper(this, webView);
        mPCMSHelper.checkUrl(url);
        initTheme();
    }

    private void initView() {
        ImageView refresh = findViewById(R.id.refresh);
        ImageView back = findViewById(R.id.go_back);
        ImageView forward = findViewById(R.id.go_forward);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Script and DOM storage are on for pages that rely on JavaScript and localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Together with overview mode the page is laid out at its own viewport width, then zoomed
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // File downloads started by the page arrive in onDownloadStart.
        webView.setDownloadListener(this);
        webView.setWebViewClient(new XMWebViewClient());
        webView.setWebChromeClient(new ChromeClient());

        refresh.setOnClickListener(this);
        back.setOnClickListener(this);
        forward.setOnClickListener(this);

        // Both start disabled; enableOperations sets them from the WebView history after each page
        // finishes.
        back.setEnabled(false);
        forward.setEnabled(false);
    }

    /**
     * Keeps the title bar text and progress bar in step with the page being loaded.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A page without a title, or with an empty one, shows the title passed in the intent
            // instead.
            if (TextUtils.isEmpty(title)) {
                titleBar.setTitle(WebViewActivity.this.title);
            } else {
                titleBar.setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // For example 40 shows the bar if it was gone and sets it to 40; 100 hides it again.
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

    private class XMWebViewClient extends WebViewClient {
        /**
         * True between onPageStarted and onPageFinished; shouldInterceptRequest only acts on m3u8
         * requests made outside that window.
         */
        private boolean  pageLoading = false;
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            super.onPageStarted(view, url, favicon);
            // Buttons stay disabled while the page loads and are restored in onPageFinished.
            disableOperations();
            // The new URL's query decides whether the title bar is shown.
            showTitleBarAndToolBar(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            enableOperations();
            currentUrl = url;
            pageLoading = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. checkUrl returns true
            // on every path, loading through openUrl when needed, so only a failed tel, mailto or
            // geo hand-off returns false and lets the WebView try the URL.
            return handleUrl(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!pageLoading && !TextUtils.isEmpty(url) && url.endsWith("m3u8") && url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/x-mpegurl");
                    if (!ActivityUtils.canResolveIntent(getBaseContext(), intent)) {
                        ToastUtils.showToast(getBaseContext(), R.string.xm_sdk_open_download_fail);
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    ErrorReporter.reportException("imui", "WebViewActivity::XMWebViewClient::shouldInterceptRequest", e);
                    ImLog.logThrowable(e);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Decides how a URL is opened and, for some URLs, writes login cookies before loading; it
     * holds the activity and its WebView.
     */
    static class PCMSHelper {
        private WebViewActivity activity;
        private SafeWebView webView;
        public PCMSHelper(WebViewActivity activity, SafeWebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        private boolean checkUrl(String url) {
            ImLog.logDebug("WebViewActivity.checkUrl, " + url);
            // An empty link loads nothing, so the WebView stays blank when the intent carries no
            // link.
            if (TextUtils.isEmpty(url)) {
                return true;
            }

            // Platform pages get cookies on the platform base URL and load as they are, without
            // the auth wrapper.
            if (url.startsWith("https://mp.platform.example/cms")) {
                ImLog.logDebug("WebViewActivity.checkUrl,pub platform's page, open directly");
                writeCookie("https://mp.platform.example/cms");
                openUrl(url);
                return true;
            }

            // Other schemes, such as intent or app links, are parsed into an Intent marked
            // BROWSABLE, with component and selector cleared so it resolves only through normal
            // intent matching. If parsing or starting fails, the URL falls through to the checks
            // below.
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                try {
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ErrorReporter.reportException("imui", "WebViewActivity::PCMSHelper::checkUrl", e);
                    ImLog.logThrowable(e);
                }
            }
            // The marker must be preceded by '&'; a link whose query starts "?__SAit=1" does not
            // match and is opened directly.
            if (!url.contains("&__SAit=1")) {
                ImLog.logDebug("WebViewActivity.checkUrl,do not need auth, open page directly");
                openUrl(url);
                return true;
            }
            String authUrl = String.format("%s/content/auth?url=%s", "https://mp.platform.example/cms", URLEncoder.encode(url));
            // Cookies go to the target's scheme, host and port only when its host equals HOST_URL,
            // ignoring case; the auth page gets none here.
            if (isPortalHost(url)) {
                writeCookie(getHostAndPort(url));
            }
            openUrl(authUrl);
            return true;
        }

        private boolean isPortalHost(String url) {
            try {
                // A malformed URL counts as not the portal host.
                return HOST_URL.equalsIgnoreCase(new URL(url).getHost());
            } catch (MalformedURLException e) {
                return false;
            }
        }

        /**
         * Posting puts loadUrl on the WebView's UI-thread queue, so it runs after the calling
         * WebView callback has returned.
         */
        private void openUrl(final String url) {
            ImLog.logDebug("WebViewActivity.openUr,url= " + url);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView == null || TextUtils.isEmpty(url)) {
                        return;
                    }
                    // update titlebar and toolbar visibility
                    activity.showTitleBarAndToolBar(url);
                    webView.loadUrl(url);
                }
            });
        }

        /**
         * Turns on cookie acceptance before writing and logs whether a cookie existed for the URL
         * before and after.
         */
        private void writeCookie(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            ImLog.logDebug("WebViewActivity.writeCookie before,hasCookie: " + !TextUtils.isEmpty(cookieManager.getCookie(url)));
            cookieManager.setAcceptCookie(true);
            applyCookies(cookieManager, url);
            ImLog.logDebug("WebViewActivity.writeCookie after,hasCookie: " + !TextUtils.isEmpty(cookieManager.getCookie(url)));
        }

        private void applyCookies(CookieManager cookieManager, String url) {
            if (cookieManager == null || TextUtils.isEmpty(url)) {
                return;
            }
            // The token is a hash of uid, client token and current millis joined as text; for uid
            // 42, token "t" and time 1000 it hashes "42t1000", and that same time goes into the
            // date cookie.
            LoginMyInfo loginManager = LoginMyInfo.getInstance();
            long uid = loginManager.getUid();
            short appId = loginManager.getAppId();
            String clientToken = loginManager.getToken();
            long date = System.currentTimeMillis();
            String token = HashUtils.hash(uid + clientToken + date);

            // Each setCookie call adds one name=value cookie for the URL.
            cookieManager.setCookie(url, String.format("uid=%d", uid));
            cookieManager.setCookie(url, String.format("appId=%d", appId));
            // deviceType is always 1.
            cookieManager.setCookie(url, String.format("deviceType=%d", (byte) 1));
            cookieManager.setCookie(url, String.format("date=%d", date));
            cookieManager.setCookie(url, String.format("token=%s", token));
        }

        private String getHostAndPort(String url) {
            String strHostPort = null;
            URL urlObj = null;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e) {
                ErrorReporter.reportException("imui", "WebViewActivity::PCMSHelper::getHostAndPort", e);
                ImLog.logThrowable(e);
            }
            if (urlObj != null) {
                int port = urlObj.getPort();
                strHostPort = urlObj.getProtocol() + "://" + urlObj.getHost() + (port == -1 ? "" : ":" + port);
            }
            return strHostPort;
        }
    }




    /**
     * Maps screen density to a zoom density: 120 gives CLOSE, 160 MEDIUM, 240 FAR, and any other
     * value, such as 480, MEDIUM.
     */
    private WebSettings.ZoomDensity getZoomDensity(){
        int deviceDensity = getResources().getDisplayMetrics().densityDpi;
        switch(deviceDensity){
            case 120:
                return WebSettings.ZoomDensity.CLOSE;

            case 160:
                return WebSettings.ZoomDensity.MEDIUM;

            case 240:
                return WebSettings.ZoomDensity.FAR;
        }
        return WebSettings.ZoomDensity.MEDIUM;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SafeWebView webView = findViewById(R.id.webview);
        if (null != webView) {
            // Invoked by reflection on the WebView; its onResume restarts processing that onPause
            // stopped.
            ReflectUtils.invokeMethodQuietly(webView, "onResume", null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SafeWebView webView = findViewById(R.id.webview);
        if (null != webView) {
            // WebView.onPause pauses processing it can safely stop, such as animations, while the
            // activity is hidden.
            ReflectUtils.invokeMethodQuietly(webView, "onPause", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and its child views removed before destroy, and
        // all of this happens before super.onDestroy.
        SafeWebView webView = findViewById(R.id.webview);
        if(null != webView) {
            // detach the WebView from its parent before destroying it
            ViewGroup parent = (ViewGroup) webView.getParent();
            if(parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Looked up by id; this is the same view initView stored in the webView field.
        final SafeWebView webView = findViewById(R.id.webview);
        int id = v.getId();
        if (R.id.go_back == id) {
            webView.goBack();
        } else if (R.id.go_forward == id) {
            webView.goForward();
        } else if (R.id.refresh == id) {
            webView.reload();
        }
    }

    /**
     * Refresh uses INVISIBLE, not GONE, so the toolbar layout does not shift during loading.
     */
    private void disableOperations() {
        findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
        findViewById(R.id.go_back).setEnabled(false);
        findViewById(R.id.go_forward).setEnabled(false);
        titleBar.setEnabled(false);
    }

    /**
     * Back and forward follow the WebView history, so on the first page both stay disabled.
     */
    private void enableOperations() {
        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        SafeWebView webView = findViewById(R.id.webview);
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
        titleBar.setEnabled(true);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Playlist links over http are skipped here; shouldInterceptRequest may open them. Other
        // downloads go to any app that can view the URL.
        if (TextUtils.isEmpty(url) || (url.endsWith("m3u8") && url.startsWith("http"))) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!ActivityUtils.canResolveIntent(getBaseContext(), intent)) {
            ToastUtils.showToast(getBaseContext(), R.string.xm_sdk_open_download_fail);
            return;
        }
        startActivity(intent);
    }

    /**
     * Phone, mail and "geo:0,0?q=" links go to another app; on failure this returns false so the
     * WebView tries the URL. Everything else goes to checkUrl.
     */
    private boolean handleUrl(String url) {
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!ActivityUtils.canResolveIntent(getBaseContext(), intent)) {
                    ToastUtils.showToast(getBaseContext(), R.string.xm_sdk_open_app_fail);
                    return false;
                } else {
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                ErrorReporter.reportException("imui", "WebViewActivity::handleUrl", e);
                ImLog.logThrowable(e);
                return false;
            }
        } else {
            return mPCMSHelper.checkUrl(url);
        }
    }

    /**
     * Null until the WebView has started loading a page.
     */
    private String getCurrentUrl() {
        return webView.getUrl();
    }

    private void setToolBarShowing(boolean showToolBar) {
        if (showToolBar) {
            findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
        }
    }

    /**
     * A missing value or "1" means visible; "titlebarVisible=0" hides the title bar.
     */
    private boolean getTitleBarVisible(String title) {
        return title == null || title.equals("1");
    }

    private boolean getToolbarVisible(String toolbar) {
        return toolbar == null || toolbar.equals("1");
    }

    /**
     * Uri.getQueryParameter throws on non-hierarchical URIs such as "mailto:x"; the catch reports
     * it and leaves visibility unchanged. The bottom toolbar is hidden on every call.
     */
    private void showTitleBarAndToolBar(String url) {
        try{
            Uri uri = Uri.parse(url);
            String title = uri.getQueryParameter("titlebarVisible");
            uri.getQueryParameter("toolbarVisible");
            if (getTitleBarVisible(title)) {
                titleBarRootView.setVisibility(View.VISIBLE);
            } else {
                titleBarRootView.setVisibility(View.GONE);
            }

            setToolBarShowing(false);
        }catch (Exception e) {
            ErrorReporter.reportException("imui", "WebViewActivity::showTitleBarAndToolBar", e);
            ImLog.logThrowable(e);
        }
    }
    /**
     * Passes the theme to the title bar, then applies its status bar colour and both background
     * settings to the activity's content view.
     */
    @Override
    public void onThemeChanged(PageTheme pageTheme) {
        titleBar.onThemeChanged(pageTheme);
        ThemeManager.applyStatusBarColor(pageTheme.getStatusBarColor(), this);
        ThemeManager.applyBackground(pageTheme.getPageBackgroundRes(), pageTheme.getPageBackgroundColor(), getActivityContentView());
        ThemeManager.applyBackground(pageTheme.getContentAreaBackgroundRes(), pageTheme.getContentAreaBackgroundColor(), getActivityContentView());
    }

}
