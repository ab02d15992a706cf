package com.sankuai.meituan.android.knb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dianping.dppos.R;
import com.dianping.titans.client.TitansWebViewClient;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.ui.TitleBarStyle;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titansadapter.TitansWebManager;
import com.dianping.titans.js.JsBean;
import com.sankuai.meituan.android.knb.listener.DownloadCallback;
import com.sankuai.meituan.android.knb.listener.ErrorListener;
import com.sankuai.meituan.android.knb.listener.LoadListener;
import com.sankuai.meituan.android.knb.listener.PageEventListener;
import com.sankuai.meituan.android.knb.listener.ProgressListener;
import com.sankuai.meituan.android.knb.listener.WebChromeListener;
import com.sankuai.meituan.android.knb.listener.WebViewClientListener;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The page a KNB container shows in its fragment (or a screen in itself): a title bar over Android's WebView, whose
 * script calls native methods through the bridge ("js://_?method=..." sent to the KNBTitansX
 * interface, through prompt(), or as a navigation), each run by the handler JsEventDispatcher
 * registered for the method, with this page as its host.
 */
public class KNBWebDelegate implements JsHost {
    /**
     * Name the page's script uses to reach Bridge.sendMessage; it is registered only on the
     * WebView that createView builds.
     */
    public static final String BRIDGE_NAME = "KNBTitansX";

    /**
     * Null in the activity form; when set, it comes first in getContext, getActivity,
     * startActivity and loadArgumentsUrl.
     */
    private final Fragment fragment;
    /** The screen that holds the page itself (the activity form), when no fragment does. */
    private Activity activity;
    private Bundle arguments;
    /**
     * Bound to the main looper, so Bridge.sendMessage, which runs off the main thread, dispatches
     * its messages here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in registration order; getJsHandler searches from the end, so the newest handler for a
     * method wins. Each handler receives onActivityResult and onDestroy.
     */
    private final List<JsHandler> jsHandlers = new ArrayList<>();
    /**
     * One handler per action name; subscribing again to the same action replaces the earlier
     * handler.
     */
    private final Map<String, JsHandler> subscribers = new HashMap<>();
    /**
     * Random, and fixed for the life of this page.
     */
    private final String requestId = UUID.randomUUID().toString();
    /**
     * Null until createView and again after onDestroy, so every use checks it first.
     */
    WebView webView;
    private FrameLayout titleBarFrame;
    private BaseTitleBar titleBar;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /** The page to load; when none is set, the arguments' value under urlKey (see init). */
    String url;
    String urlKey = "url";
    /** The screen (or, for a preloaded page, the application) a page made from a context lives in. */
    private Context context;
    private final List<LoadListener> loadListeners = new ArrayList<>();
    PageEventListener pageEventListener;
    ErrorListener errorListener;
    DownloadCallback downloadCallback;
    ProgressListener progressListener;
    /** Taps on the title bar's back button, in place of going back (KnbDelegate's setOnClickListener). */
    View.OnClickListener onClickListener;
    /**
     * When false, onBackPressed does nothing, and so does the title bar's back button unless
     * onClickListener is set.
     */
    boolean backEnabled = true;
    /** Whether the screen uses the title bar / shows it: 0 not said, 1 yes, 2 no. */
    short titleBarEnabled;
    /**
     * Uses the same 0/1/2 code as titleBarEnabled; createView hides the whole frame when either
     * value is 2.
     */
    short titleBarVisible;
    /** A title the screen set, which the page's own title does not replace. */
    String title;
    /** A view shown and hidden with the title bar; this container makes none. */
    View maskView;
    /**
     * Remembered so that createView can apply a setting made before the WebView existed.
     */
    private boolean canScroll = true;
    OnAnalyzeParamsListener analyzeParamsListener;
    WebViewClientListener webViewClientListener;
    WebChromeListener webChromeListener;
    ComplexButton.PerformClickListener backClickListener;
    TitleBarStyle titleBarStyle;
    TitansUIManager titansUIManager;
    /**
     * Applied by applyTitleBarStyle, so the setting carries over to a replacement title bar.
     */
    boolean titleBarHidden;
    boolean refreshEnabled = true;
    /**
     * Gates only the progress bar's visibility; progress values still reach progressListener.
     */
    boolean loadingEnabled = true;

    public KNBWebDelegate(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The page of a screen that holds it itself: its url comes from the screen's extras. */
    KNBWebDelegate(Bundle arguments) {
        this.fragment = null;
        this.arguments = arguments;
    }

    /** The page of a screen (or of KNB preload) made from its context; the page types build the same page. */
    static KNBWebDelegate create(Context context, int pageType) {
        // The cast selects the Bundle constructor; a bare null would be ambiguous between the two
        // constructors.
        KNBWebDelegate page = new KNBWebDelegate((Bundle) null);
        page.context = context;
        // An application context leaves activity null, so getActivity, startActivity and finish do
        // nothing until attachActivity or createView sets it.
        if (context instanceof Activity) {
            page.activity = (Activity) context;
        }
        return page;
    }

    /** The page's arguments: the screen's extras and its address's parameters. */
    void onCreate(Bundle arguments) {
        this.arguments = arguments;
    }

    /** The url to load, unless one was set: the arguments' value under urlKey. */
    void init() {
        // A url set earlier wins. Arguments without the key leave url null, and loadUrl then skips
        // it.
        if (TextUtils.isEmpty(url) && arguments != null) {
            url = arguments.getString(urlKey);
        }
    }

    /** Brings back the page's history, or else loads its url. */
    void restoreState(Bundle savedInstanceState) {
        if (webView == null) {
            return;
        }
        // WebView.restoreState returns null when nothing could be restored; in that case, or with
        // no saved state, the stored url is loaded.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            loadUrl(url);
        }
    }

    void saveState(Bundle outState) {
        if (webView != null && outState != null) {
            webView.saveState(outState);
        }
    }

    void onStart() {
    }

    void onStop() {
    }

    void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /** No bridge call of the page asks for a permission, so none waits for the answer. */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    void setPageEventListener(PageEventListener listener) {
        pageEventListener = listener;
    }

    void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    void setDownloadListener(DownloadCallback listener) {
        downloadCallback = listener;
    }

    void setWebListener(WebViewClientListener listener) {
        webViewClientListener = listener;
    }

    void setPageListener(WebChromeListener listener) {
        webChromeListener = listener;
    }

    void setNavigationListener(ProgressListener listener) {
        progressListener = listener;
    }

    void addListener(LoadListener listener) {
        // Null listeners and duplicates are ignored, so a listener is called at most once per
        // message.
        if (listener != null && !loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    void removeListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    /** Hands a page's call to the listener named by its method; false when none is. */
    private boolean toLoadListener(String message) {
        // Parsing is skipped when no listener is registered. A message JsBean cannot parse yields
        // false, which leaves the message to the dispatcher.
        JsBean bean = loadListeners.isEmpty() ? null : JsBean.parse(message);
        if (bean == null) {
            return false;
        }
        // Iterates over a copy, so a listener may add or remove listeners from inside onMessage.
        // Only the first listener with a matching name receives the message, with an empty
        // JSONObject when the message has no arguments.
        for (LoadListener listener : new ArrayList<>(loadListeners)) {
            if (TextUtils.equals(listener.getName(), bean.methodName)) {
                listener.onMessage(bean.argsJson != null ? bean.argsJson : new JSONObject());
                return true;
            }
        }
        return false;
    }

    /** Whether the page follows the finger; a page that may not scroll ignores moves. */
    @SuppressLint("ClickableViewAccessibility")
    void setCanScroll(boolean enabled) {
        canScroll = enabled;
        if (webView != null) {
            // A null listener restores normal touch handling. Otherwise only ACTION_MOVE is
            // consumed by returning true, so down and up events still pass through and taps keep
            // working.
            webView.setOnTouchListener(enabled ? null : new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    return event.getAction() == android.view.MotionEvent.ACTION_MOVE;
                }
            });
        }
    }

    /** The screen a page made before it (a preloaded page) now lives in. */
    void attachActivity(ActivityWrapper wrapper) {
        activity = wrapper.activity;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    View createView(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        // The inflater's context becomes the activity only in the activity form; a fragment-hosted
        // page asks its fragment instead.
        if (fragment == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setId(R.id.lay_web_parent);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleBarFrame = new FrameLayout(context);
        titleBarFrame.setId(R.id.web_title_bar);
        layout.addView(titleBarFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // titleBarFrame must exist before this call, because replaceTitleBar returns early without
        // a frame. The manager's default bar is used when it has one.
        replaceTitleBar(titansUIManager != null && titansUIManager.getDefaultTitleBar() != null
                ? titansUIManager.getDefaultTitleBar() : new BaseTitleBar(context));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLayout = new SwipeRefreshLayout(context);
        // Applies a value that setRefreshEnabled may have stored before the view existed.
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner stops at once; the reload then reports its progress through
                // the progress bar.
                refreshLayout.setRefreshing(false);
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        webView = new WebView(context);
        webView.setId(R.id.layout_webview);
        refreshLayout.addView(webView);
        // A height of 0 with weight 1 makes the refresh layout and WebView fill the space left
        // below the title bar and progress bar.
        layout.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new PageChromeClient());
        // Installs the interface behind Bridge.sendMessage; JavaScript is enabled just above so
        // that the page's script can call it.
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        // Registers this page with the dispatcher so bridge calls can reach it; onDestroy removes
        // it.
        JsEventDispatcher.addHost(this);
        // Reapplies a scroll lock that was requested before the WebView existed.
        if (!canScroll) {
            setCanScroll(false);
        }
        // A title the screen set before the view existed is shown now.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setWebTitle(title);
        }
        // Hides the whole frame, not only the bar, so no empty space is left above the page.
        if (titleBarEnabled == 2 || titleBarVisible == 2) {
            titleBarFrame.setVisibility(View.GONE);
        }
        return layout;
    }

    /** Loads a page, after the container's url listener has rewritten it. */
    @Override
    public void loadUrl(String url) {
        // The listener may rewrite the url; an empty result skips the load and keeps the previous
        // url.
        if (analyzeParamsListener != null) {
            url = analyzeParamsListener.analyzeParams(url);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The url is stored even without a WebView, so a later restoreState loads it.
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Goes back in the page's history, or closes the screen when there is none. */
    void onBackPressed() {
        if (!backEnabled) {
            return;
        }
        // Back navigation stays inside the page's history first; finish runs only when that
        // history is exhausted.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    void hideTitleBar() {
        titleBarHidden = true;
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    void setTitansUIManager(TitansUIManager manager) {
        titansUIManager = manager;
        // Before createView the frame is null, and the manager's bar is instead chosen when
        // createView builds the title bar. The style is applied in both cases.
        if (manager.getDefaultTitleBar() != null && titleBarFrame != null) {
            replaceTitleBar(manager.getDefaultTitleBar());
        }
        applyTitleBarStyle();
    }

    /** Loads the url the fragment's arguments name. */
    void loadArgumentsUrl() {
        // The fragment's arguments take precedence. The key here is always "url", unlike init,
        // which reads urlKey.
        Bundle arguments = fragment != null ? fragment.getArguments() : this.arguments;
        if (arguments != null) {
            loadUrl(arguments.getString("url"));
        }
    }

    void setUIManager(TitleBarStyle style) {
        titleBarStyle = style;
        applyTitleBarStyle();
    }

    @Override
    public TitleBarStyle getUIManager() {
        // A style set through setUIManager overrides the default that JsHost supplies.
        return titleBarStyle != null ? titleBarStyle : JsHost.super.getUIManager();
    }

    void applyTitleBarStyle() {
        if (titleBar == null) {
            return;
        }
        // titleBarStyle wins over the manager. A custom icon id of 0 from the manager means none
        // is set, so the manager's standard back icon is used instead.
        if (titleBarStyle != null) {
                        titleBar.mButtonLL.mIv.setImageResource(titleBarStyle.getBackIcon());
        } else if (titansUIManager != null) {
            titleBar.mButtonLL.mIv.setImageResource(titansUIManager.getCustomBackIconId() != 0
                    ? titansUIManager.getCustomBackIconId() : titansUIManager.getBackIconId());
        }
        // Passes the stored listener as it is, which may be null.
        titleBar.mButtonLL.setPerformClickListener(backClickListener);
        // Reapplies titleBarHidden, so a bar hidden earlier stays hidden after a style change or
        // bar replacement.
        titleBar.setVisibility(titleBarHidden ? View.GONE : View.VISIBLE);
    }

    void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public void replaceTitleBar(BaseTitleBar newTitleBar) {
        if (titleBarFrame == null || newTitleBar == null) {
            return;
        }
        // The current page title is read before the old bar is removed, then copied onto the new
        // one.
        String title = titleBar == null ? null : titleBar.getWebTitle();
        titleBarFrame.removeAllViews();
        titleBarFrame.addView(newTitleBar);
        titleBar = newTitleBar;
        titleBar.mButtonLL.setId(R.id.button_ll);
        // The default back label is used only when the new bar brings no label of its own.
        if (TextUtils.isEmpty(titleBar.mButtonLL.mTv.getText())) {
            titleBar.mButtonLL.mTv.setText(R.string.knb_back);
        }
        // A screen-supplied onClickListener replaces going back entirely; without one, the click
        // follows onBackPressed, including its backEnabled check.
        titleBar.mButtonLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                    return;
                }
                onBackPressed();
            }
        });
        if (!TextUtils.isEmpty(title)) {
            titleBar.setWebTitle(title);
        }
        // Gives the new bar the back icon, click listener and hidden state that the previous bar
        // had.
        applyTitleBarStyle();
    }

    /** The title bar the page's title and bridge calls change; null before the view exists. */
    @Override
    public TitleBarHost getTitleBarHost() {
        return titleBar;
    }

    @Override
    public Context getContext() {
        // Falls back from the fragment's context to the activity, then to the context given to
        // create.
        return fragment != null ? fragment.getContext() : activity != null ? activity : context;
    }

    @Override
    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void loadJs(String js) {
        if (webView != null && !TextUtils.isEmpty(js)) {
            // The script goes through WebView.loadUrl, so it runs in the page only when given as a
            // javascript: url.
            webView.loadUrl(js);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // With neither a fragment nor an activity, the intent is silently dropped.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public String getPackageName() {
        Context context = getContext();
        return context == null ? null : context.getPackageName();
    }

    @Override
    public String requestId() {
        return requestId;
    }

    @Override
    public void putJsHandler(JsHandler jsHandler) {
        if (jsHandler != null && !jsHandlers.contains(jsHandler)) {
            jsHandlers.add(jsHandler);
        }
    }

    @Override
    public JsHandler getJsHandler(String method) {
        // Iterating from the end returns the most recently added handler for the method; a null
        // method finds nothing.
        for (int i = jsHandlers.size() - 1; i >= 0; i--) {
            JsHandler handler = jsHandlers.get(i);
            if (handler.jsBean() != null && method != null && method.equals(handler.jsBean().methodName)) {
                return handler;
            }
        }
        return null;
    }

    @Override
    public void subscribe(String action, JsHandler jsHandler) {
        subscribers.put(action, jsHandler);
    }

    @Override
    public void unsubscribe(String action) {
        subscribers.remove(action);
    }

    /** Hands an event to the handler subscribed to its "action". */
    @Override
    public void publish(JSONObject event) {
        // A null event, or one whose action has no subscriber, is dropped.
        JsHandler subscriber = event == null ? null : subscribers.get(event.optString("action"));
        if (subscriber != null) {
            subscriber.jsCallback(event);
        }
    }

    /** The "extra" the opener handed this screen (openScheme / popToScheme put it there). */
    @Override
    public JSONObject getResult() {
        Activity activity = getActivity();
        // Reads the string extra "extra" from the intent of the screen hosting this page; without
        // an activity or intent, there is no result.
        String extra = activity == null || activity.getIntent() == null ? null
                : activity.getIntent().getStringExtra("extra");
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            return new JSONObject(extra);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Override
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** The app's own pages, and while debugging those the debug checker accepts. */
    @Override
    public boolean isInWhiteList(String url) {
        // The debug check runs first, so a url it accepts never reaches the app's whitelist.
        return KNBDebugHelper.isTrustedByDebug(url) || TitansWebManager.isInWhiteList(url);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Iterates over a copy, so a handler may register another handler while it handles the
        // result.
        for (JsHandler jsHandler : new ArrayList<>(jsHandlers)) {
            jsHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    void onDestroy() {
        // The host is unregistered before its handlers are destroyed and cleared.
        JsEventDispatcher.removeHost(this);
        for (JsHandler jsHandler : jsHandlers) {
            jsHandler.onDestroy();
        }
        jsHandlers.clear();
        // Cleared so that getJsHandler and publish find nothing after destruction.
        subscribers.clear();
        if (webView != null) {
            webView.destroy();
            // Nulled so that later lifecycle calls and callbacks, which all check webView, skip
            // it.
            webView = null;
        }
    }

    /** The page's script calls sendMessage("js://_?method=...") on a WebView thread. */
    private class Bridge {
        @JavascriptInterface
        public void sendMessage(final String message) {
            // Calls through the interface arrive off the main thread; posting moves the dispatch
            // onto the main thread, where the WebView and title bar are used.
            post(new Runnable() {
                @Override
                public void run() {
                    // Only messages with the bridge prefix are handled; a matching LoadListener
                    // takes the message before the dispatcher sees it.
                    if (message != null && message.startsWith("js://_") && !toLoadListener(message)) {
                        JsEventDispatcher.dispatch(KNBWebDelegate.this, message);
                    }
                }
            });
        }
    }

    private class PageClient extends TitansWebViewClient {
        PageClient() {
            super(KNBWebDelegate.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (webViewClientListener != null && webViewClientListener.shouldOverrideUrlLoading(url)) {
                return true;
            }
            if (url != null && url.startsWith("js://_") && toLoadListener(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Keeps url in step with what the WebView actually shows, including redirects and
            // history moves.
            KNBWebDelegate.this.url = url;
            if (webViewClientListener != null) {
                webViewClientListener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webViewClientListener != null) {
                webViewClientListener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Without a listener, the load with the certificate error is cancelled; with one, the
            // listener alone decides through the handler.
            if (webViewClientListener != null) {
                webViewClientListener.onReceivedSslError(handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (webViewClientListener != null) {
                webViewClientListener.onReceivedError(errorCode, description, failingUrl);
            }
        }
    }

    private class PageChromeClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A bridge prompt is answered with confirm() and reported as handled, so no dialog
            // appears and the script's prompt() returns.
            if (message != null && message.startsWith("js://_")) {
                if (!toLoadListener(message)) {
                    JsEventDispatcher.dispatch(KNBWebDelegate.this, message);
                }
                result.confirm();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title the screen set wins; the page's own title is shown only when none was set.
            if (titleBar != null && TextUtils.isEmpty(KNBWebDelegate.this.title)) {
                titleBar.setWebTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressListener != null) {
                progressListener.onProgressChanged(newProgress);
            }
            if (progressBar != null) {
                // The color is 0 when there is no title bar or it gives none, and 0 keeps the bar
                // hidden. For example, progress 40 with a non-zero color and loading enabled shows
                // the bar, while progress 100 hides it.
                int color = titleBar == null ? 0 : titleBar.getProgressColor();
                progressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(color));
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(loadingEnabled && color != 0 && newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Without a listener this returns false, which leaves file choosing to the WebView's
            // default behaviour.
            return webChromeListener != null && webChromeListener.onShowFileChooser(filePathCallback, fileChooserParams);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning false without a listener lets the WebView handle the console message in
            // its default way.
            return webChromeListener != null && webChromeListener.onConsoleMessage(consoleMessage);
        }
    }
}
