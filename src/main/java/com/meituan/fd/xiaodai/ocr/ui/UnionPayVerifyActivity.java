/*
 * Hosts a web page given by the launch Uri and watches every request its WebView makes. onCreate
 * reads url, redirect and the optional rules regex from the Uri, themes the title bar, configures
 * the WebView and loads the page. When a request URL matches the regex, the client builds a
 * callback URL from redirect plus the encoded request URL. It posts that URL as a ResultEvent on
 * the default EventBus and schedules the activity to finish. Load results for the main URL go to
 * reportCat, with isError shared between the error callbacks and onPageFinished.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.SafeWebView;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.adapter.ThemeConfig;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.event.ResultEvent;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class UnionPayVerifyActivity extends BaseActivity implements View.OnClickListener {
    private SafeWebView mWebView;
    private ImageView img_back;
    private TextView txt_close;
    private String rules; //拦截规则 正则
    /**
     * Compiled from rules only when rules is non-empty and otherwise stays null, so every use
     * checks rules first.
     */
    private Pattern pattern;
    private String unionPayUrl;
    /**
     * Created with the activity on the main thread, so jumpTask runs there even when it is
     * scheduled from the WebView's request callback.
     */
    private final Handler handler = new Handler();
    /**
     * Set when the main URL fails so that onPageFinished skips the success report; onPageFinished
     * then clears it for the next load.
     */
    private boolean isError = false;
    private String redirect;
    private String loadUrl;
    /**
     * Finishes the activity; it is posted with a delay after a rule match and removed in
     * onDestroy.
     */
    private final Runnable jumpTask = new Runnable() {
        @Override
        public void run() {
            UnionPayVerifyActivity.this.finish();
        }
    };

    static {
        b.a("9b587b75ef020d7f444770ef9ef7d9de");
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.activity_union_pay_verify);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A data Uri with both url and redirect is required; otherwise the activity finishes
        // before any view setup, and because mWebView stays null, onDestroy skips the WebView
        // teardown.
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        loadUrl = uri.getQueryParameter("url");
        rules = uri.getQueryParameter("rules");
        redirect = uri.getQueryParameter("redirect");
        if (TextUtils.isEmpty(loadUrl) || TextUtils.isEmpty(redirect)) {
            finish();
            return;
        }
        txt_close = (TextView) findViewById(R.id.txt_close);
        img_back = (ImageView) findViewById(R.id.img_back);
        ThemeConfig themeConfig = ApiClient.getInstance().getThemeConfig();
        txt_close.setTextColor(themeConfig.getTitleTextColor());
        img_back.setImageResource(themeConfig.getImgBack());
        findViewById(R.id.title_layout).setBackgroundColor(themeConfig.getTitleBackgroundColor());

        txt_close.setOnClickListener(this);
        img_back.setOnClickListener(this);


        // An invalid expression makes Pattern.compile throw a PatternSyntaxException here.
        if (!TextUtils.isEmpty(rules)) {
            pattern = Pattern.compile(rules);
        }
        mWebView = (SafeWebView) findViewById(R.id.web_view);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        setupWebSettings(mWebView.getSettings());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Testing rules first keeps the null pattern from being used when no rules were
                // given. Any matching request, subresources included, triggers this, and the
                // request itself still goes through the default handling below.
                if (!TextUtils.isEmpty(rules) && pattern.matcher(url).find()) {
                    unionPayUrl = url;
                    Log.d(TAG, "正则匹配:" + url);
                    String callUrl = redirect + "?originUrl=" + URLEncoder.encode(unionPayUrl);
                    if (redirect.contains("?")) {
                        callUrl = redirect + "&originUrl=" + URLEncoder.encode(unionPayUrl);
                    }

                    Log.d(TAG, "url:" + callUrl);
                    ResultEvent resultEvent = new ResultEvent();
                    resultEvent.url = callUrl;
                    EventBus.getDefault().post(resultEvent);
                    // Removing before posting leaves at most one pending finish, so a burst of
                    // matches finishes once, 300 ms after the last match.
                    handler.removeCallbacks(jumpTask);
                    handler.postDelayed(jumpTask, 300);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the initial URL is reported; pages reached later by navigation are ignored.
                if (loadUrl.equals(url)) {
                    //加载成功了
                    if (!isError) {
                        reportCat(url, 200, "成功");
                    }
                    isError = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (loadUrl.equals(failingUrl)) {
                    isError = true;
                    // WebView error codes are negative, so shifting them by 600 keeps them apart
                    // from the 200 success code and the SSL primary-error codes; for example, -2
                    // is reported as -602.
                    reportCat(failingUrl, errorCode - 600, description);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// Android默认的处理方式
                // After cancelling, only a failure on the main URL is reported, using the SslError
                // primary error as its code.
                if (loadUrl.equals(error.getUrl())) {
                    isError = true;
                    reportCat(error.getUrl(), error.getPrimaryError(), "ssl安全认证");
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (txtTitle != null) {
                    txtTitle.setText(title);
                }
            }
        });
        mWebView.loadUrl(loadUrl);
    }

    /**
     * Builds a three-line url, code and description message and hands it, with this class, to
     * ErrorLogger.a.
     */
    private void reportCat(String url, int code, String description) {
        StringBuilder builder = new StringBuilder();
        builder.append("url:").append(url).append("\n");
        builder.append("code:").append(code).append("\n");
        builder.append("description:").append(description).append("\n");
        ErrorLogger.a(this.getClass(), builder.toString());
    }

    /**
     * Maps http URLs to 0 and https URLs to 8; any other string also gives 0.
     */
    public static int getTunnel(String paramString) {

        if (URLUtil.isHttpUrl(paramString))
            return 0;
        if (URLUtil.isHttpsUrl(paramString))
            return 8;
        return 0;

    }

    public static String formatTitansXCommand(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (URLUtil.isHttpUrl(url)) {
            return "titansx" + url.substring(4);
        } else if (URLUtil.isHttpsUrl(url)) {
            return "titansx" + url.substring(5);
        } else {
            return url;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending jumpTask so that finish is not called after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy, and the reference is cleared
            // afterwards.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.destroy();
            mWebView.removeAllViews();
            mWebView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {

        // Close leaves at once, while back steps through the web history first.
        if (v.getId() == R.id.txt_close) {
            finish();
        } else if (v.getId() == R.id.img_back) {
            h5GoBack();
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key also calls goBackStat before the same history-or-finish step.
        goBackStat();
        h5GoBack();
    }

    private void h5GoBack() {

        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();

        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebSettings(WebSettings ws) {
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        ws.setSaveFormData(false);
        ws.setSavePassword(false);
        ws.setAllowFileAccess(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setDatabasePath(getApplicationContext().getDatabasePath("webview").getAbsolutePath());
        ws.setAppCacheEnabled(true);
        ws.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + "webview");
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setAllowUniversalAccessFromFileURLs is looked up and called by reflection, and any
            // exception goes to ErrorLogger.a.
            Class<? extends WebSettings> wsClass = ws.getClass();
            try {
                Method method = wsClass.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null)
                    method.invoke(ws, true);
            } catch (Exception e) {
                ErrorLogger.a(this.getClass(), e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            //不允许http与https混合使用 tips: 5.0新特性
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ws.setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception e) {
                ErrorLogger.a(this.getClass(), e);
            }
        }
    }


    /**
     * Renders the whole page, not just the visible area, at the view's width: height is content
     * height times scale, so 1000 at 1.5 gives 1500 px. RGB_565 has no alpha and uses 2 bytes per
     * pixel, and the view needs a non-zero width.
     */
    public Bitmap getCaptureWebview() {

        float scale = mWebView.getScale();
        int width = mWebView.getWidth();
        int height = (int) (mWebView.getContentHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mWebView.draw(canvas);
        return bitmap;
    }
}
