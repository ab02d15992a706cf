/*
 * Shows a web page in a WebView built in code and added to the layout's container; the URL comes
 * from the arguments and is loaded in onActivityCreated, after onViewCreated has built and
 * configured the view. The page reports back through window.prompt: after each same-origin page
 * finishes, a script defines YODA_Bridge.publish as a prompt call, and onJsPrompt hands
 * same-origin prompts to handleJSMessage. A "regionalChoice" message sends country data to the
 * host's messengers and goes back one fragment; other messages with a data object report a
 * responseCode to mFragmentSwitchListener. recycle unregisters from the host and destroys the
 * WebView.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.util.ViewUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.meituan.SafeWebView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.callbacks.CallbackHost;
import com.meituan.android.yoda.interfaces.ActivityLifecycleObserver;
import com.meituan.android.yoda.interfaces.Messenger;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.FragmentStackManager;
import com.meituan.android.yoda.util.YodaLog;

import org.json.JSONObject;

public class YodaWebViewFragment extends BaseFragment implements ActivityLifecycleObserver {
    private static final String BRIDGE_NAME = "YODA_Bridge";
    /**
     * The page must pass a string to YODA_Bridge.publish, since that string becomes the prompt
     * message that handleJSMessage parses as JSON.
     */
    private static final String INJECTED_JS = "javascript:var YODA_Bridge = {}; YODA_Bridge.publish = function (obj) { window.prompt(obj) }";
    private WebView mWebView;
    private FrameLayout mWebViewContainer;
    private CallbackHost mActivityLifecycleController;
    private String mUrl;

    static {
        PaladinResources.register("d7f2a7b272aa0f85eac0f4ab5f84f0bf");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallbackHost) {
            mActivityLifecycleController = (CallbackHost) context;
            mActivityLifecycleController.add(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolveLayout(R.layout.yoda_fragment_webview), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when parseArguments found a non-empty URL; otherwise the WebView stays blank.
        if (!TextUtils.isEmpty(mUrl))
            mWebView.loadUrl(mUrl);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs first so mUrl is set before the clients exist; isSameOrigin compares every
        // URL against it.
        initData();
        mWebView = new SafeWebView(getActivity());
        mWebViewContainer = (FrameLayout) view.findViewById(R.id.yoda_webview_container);
        mWebViewContainer.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initWebView();
    }

    private void initData() {
        // TAG becomes the simple class name, used by the log call in onJsPrompt.
        TAG = getClass().getSimpleName();
        parseArguments();
    }

    private void parseArguments() {
        if (getArguments() != null) {
            mUrl = getArguments().getString("wenview_url");
            String listIndex = getArguments().getString("listIndex");
            if (!TextUtils.isEmpty(listIndex)) {
                // Example: a URL ending in "?a=1" with listIndex "3" becomes
                // "...?a=1&listIndex=3"; appendQueryParameter encodes the value.
                mUrl = Uri.parse(mUrl).buildUpon().appendQueryParameter("listIndex", listIndex).build().toString();
            }
        }
    }

    // Forwards the chosen country data to every messenger of the host activity.
    private void setCountryCodeData(JSONObject data) {
        // When the activity is not a CallbackHost, including when getActivity returns null, no
        // messenger is told.
        if (getActivity() instanceof CallbackHost) {
            for (Messenger messenger : ((CallbackHost) getActivity()).getMessengers()) {
                messenger.setCountryCode(data);
            }
        }
    }

    private void initWebView() {
        // Order matters: initWebViewClient installs a chrome client that initWebChromeClient then
        // replaces, so only the prompt-handling chrome client stays active.
        initSetting();
        initWebViewClient();
        initWebChromeClient();
        safeWebView();
    }

    private void initSetting() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript must stay on for the injected bridge and the page's prompt calls to work.
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
    }

    private void initWebViewClient() {

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Every navigation, from any origin, is loaded in this same WebView, and returning
            // true stops the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // cancel aborts the load on any SSL error, so a page with a certificate problem is
                // not shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injects the prompt-based bridge used by the page to talk to native code.
                if (isSameOrigin(url)) {
                    // Each finished page starts a fresh script context, so the bridge is injected
                    // again on every same-origin load; pages from another origin get no bridge.
                    loadJs(INJECTED_JS);
                }
            }

        });
    }

    private void initWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                YodaLog.logError(TAG, "onJsPrompt,url:" + url + ", message:" + message);
                if (isSameOrigin(url) && handleJSMessage(message)) {
                    // cancel completes the prompt with no value and true stops WebView from
                    // showing a prompt dialog; other prompts get the default handling.
                    result.cancel();
                    return true;
                } else {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

            }
        });
    }

    private boolean isSameOrigin(String url) {
        // An empty url or an empty mUrl counts as a different origin.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mUrl)) {
            return false;
        }
        final Uri target = Uri.parse(url);
        final Uri base = Uri.parse(mUrl);
        // Scheme and host compare case-insensitively and ports exactly; getPort returns -1 when no
        // port is written, so a URL without a port and one naming 443 explicitly count as
        // different origins.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    private void safeWebView() {
        // Removes any JavaScript interfaces registered under these three names; a name with
        // nothing registered is left as is.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onResume() {
        ViewUtils.refreshView(getView());
        super.onResume();
    }

    @Override
    public boolean onActivityBackPressed() {
        // Back first walks the WebView's history; returning false once there is none lets the host
        // handle the press.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return null;
    }

    private boolean handleJSMessage(String msg) {
        if (TextUtils.isEmpty(msg))
            return false;
        CallbackBean callback = null;
        try {
            final JSONObject json = new JSONObject(msg);
            // Example: {"action":"regionalChoice","data":{"name":"N","code":"C"}} forwards data to
            // the messengers; a data object lacking name or code is skipped, but the stack still
            // goes back and true is returned.
            if (json.has("action") && "regionalChoice".equals(json.get("action"))) {
                final JSONObject data = json.getJSONObject("data");
                if (data.has("name") && data.has("code")) {
                    setCountryCodeData(data);
                }
                FragmentStackManager.getInstance().goBack(getActivity());
                return true;
            }
            // If "data" is absent or not an object, getJSONObject throws, the empty catch swallows
            // it, callback stays null and the method returns false.
            final String jsonContent = json.getJSONObject("data").toString();
            callback = new Gson().fromJson(jsonContent, CallbackBean.class);
        } catch (Exception e) {
        }
        // Any JSON with a "data" object yields a non-null bean, even "{}" with both fields null,
        // so such messages count as handled even with no listener set.
        if (callback != null) {
            if (mFragmentSwitchListener != null) {
                // The listener gets this fragment's request code; the bean's requestCode field is
                // not read here.
                mFragmentSwitchListener.onYodaResponse(mRequestCode, callback.responseCode);
            }
            return true;
        }
        return false;
    }

    @Override
    int getType() {
        return 2147483644;
    }

    private void loadJs(final String javaScript) {
        if (TextUtils.isEmpty(javaScript))
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String js = javaScript;
            // evaluateJavascript takes bare script, so INJECTED_JS loses its "javascript:" prefix
            // here; before KitKat loadUrl needs the prefix kept.
            if (js.startsWith("javascript:")) {
                js = js.substring("javascript:".length());
            }
            mWebView.evaluateJavascript(js, null);
        } else {
            mWebView.loadUrl(javaScript);
        }
    }

    /**
     * Host lifecycle callbacks arrive through CallbackHost but have empty bodies here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        
    }

    @Override
    public void onActivityStarted(Activity activity) {
        
    }

    @Override
    public void onActivityResumed(Activity activity) {
        
    }

    @Override
    public void onActivityPaused(Activity activity) {
        
    }

    @Override
    public void onActivityStopped(Activity activity) {
        
    }

    @Override
    public void onActivitySaveInstanceStated(Activity activity, Bundle outState) {
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        
    }

    @Override
    public void onActivityRequestPermissionsResulted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Activity-level permission and activity results are routed into this fragment's own
        // handlers.
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResulted(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Only becoming visible refreshes the WebView; hiding does nothing.
        if (visible) {
            ViewUtils.refreshView(mWebView);
        }
    }

    @Override
    void recycle() {
        if (mActivityLifecycleController != null) {
            // Clearing the field after unregistering makes a second recycle skip this step.
            mActivityLifecycleController.remove(this);
            mActivityLifecycleController = null;
        }

        // mWebViewContainer is used without a null check, so recycle expects onViewCreated to have
        // run.
        mWebViewContainer.removeAllViews();
        if (mWebView != null) {
            // The WebView is taken out of the container before being blanked and destroyed, and
            // the field is nulled so later recycle calls skip it.
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Keep
    private static final class CallbackBean {
        String requestCode;
        String responseCode;
    }
}
