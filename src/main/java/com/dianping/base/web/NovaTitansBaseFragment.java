/*
 * Hosts a web page in a fragment that hides the activity's title bar unless the arguments ask to
 * keep it. On view creation it turns web downloads into enqueued download requests, sends a
 * finished APK to the system installer, and on Android O and later wraps the web view client in a
 * PrefetchWebViewClient. Refreshes can be deferred: reloadConfig either reloads at once or sets
 * isNeedRefresh, which onResume or onHiddenChanged later clears before calling refresh.
 * fragmentResume and fragmentPause tell the page about visibility through guarded loadJs calls.
 * The startActivity overrides adjust the intent's scheme first, and open a download page when no
 * activity can handle the intent.
 */
package com.dianping.base.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.MerFragmentLifeCycle;
import com.dianping.base.web.ui.JlaNovaTitansFragment;
import com.dianping.download.DefaultDownloadService;
import com.dianping.download.DownloadManager2;
import com.dianping.dppos.R;
import com.dianping.prenetwork.web.PrefetchWebViewClient;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.ui.TitleBarStyle;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.utils.AppDownloadRedirector;
import com.dianping.utils.AppInfoUtils;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.LogUtils3;
import com.dianping.utils.ToastUtils;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public abstract class NovaTitansBaseFragment extends JlaNovaTitansFragment implements MerFragmentLifeCycle, JsHost {
    /**
     * Deferred-refresh flag set by reloadConfig while the fragment is not visible. It is cleared
     * before refresh runs, so one pending request causes exactly one reload.
     */
    private boolean isNeedRefresh;
    /**
     * When true, onHiddenChanged refreshes on every un-hide, whether or not a refresh is pending.
     */
    private boolean tabRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 允许外部设定
        if (getArguments().getBoolean("showActivityTitleBar", false)) {
            // getArguments() is dereferenced directly, so arguments must be set before onCreate. A
            // true showActivityTitleBar leaves the host's title bar as it is.
            return;
        }

        // The cast and the title bar call may fail in a host that is not a NovaActivity. The
        // exception is swallowed so the fragment still starts.
        try {
            ((NovaActivity) getActivity()).getTitleBar().hide();
        } catch (Exception e) {

        }
    }

    @Override
    public void finish() {

    }

    public boolean tabRefreshed() {
        return tabRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // webView comes from the superclass and may not exist yet. Both the download listener and
        // the client wrapping depend on it.
        if (webView != null) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                    ToastUtils.showToast(getActivity(), "正帮您火速下载中，请耐心等待");
                    final Context context = getActivity();
                    // With no activity attached, nothing is enqueued. The finish check below still
                    // runs.
                    if (context != null) {
                        DownloadManager2.DownloadRequest downloadRequest = new DownloadManager2.DownloadRequest(Uri.parse(url), new DownloadManager2.DownloadCallback() {

                            @Override
                            public void onFallback() {
                                // The fallback service gets the application instance, not the
                                // fragment's activity, because the listener finishes that activity
                                // right after enqueueing.
                                DefaultDownloadService.serviceStart(MerBaseApplication.instance(), url, AppInfoUtils.getPreferredCacheDirectory(
                                        MerBaseApplication.instance()), PaladinResources.resolve(R.drawable.merlogo));
                            }

                            @Override
                            public void onStart(long requestId) {

                            }

                            @Override
                            public void onError(long requestId, int code) {

                            }

                            @Override
                            public void onProgress(long requestId, int bytesRead, int totalBytes) {

                            }

                            @Override
                            public void onComplete(long requestId, String filePath) {
                                try {
                                    URI result = new URI(filePath);
                                    File file = new File(result);
                                    // The suffix test has no dot, so both "x.apk" and "xapk" reach
                                    // the installer. Any other existing file stays where it was
                                    // saved.
                                    if (file.exists() && file.getAbsolutePath().endsWith("apk"))
                                        gotoInstall(file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel(long requestId) {

                            }
                        });
                        downloadRequest.setShowNotification(true);
                        downloadRequest.setOverwrite(true);
                        // 30 * 60 * 1000 = 1,800,000 ms, a 30-minute limit. Overwrite lets a
                        // repeated download replace an existing file at the target.
                        downloadRequest.setTimeout(30 * 60 * 1000);
                        // The manager is obtained with the application context, so it does not
                        // hold the activity that is about to finish.
                        DownloadManager2.getInstance(context.getApplicationContext()).enqueue(downloadRequest);
                    }

                    // Closes the hosting page once the download starts. Later callbacks therefore
                    // run without this fragment's activity, which is why gotoInstall uses
                    // DPApplication.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }
            });

            // WebView.getWebViewClient() exists only from API 26, so older versions keep their
            // original client unwrapped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WebViewClient client = webView.getWebViewClient();
                if (client != null) {
                    // Wraps the current client together with this fragment. If no client is set,
                    // nothing is wrapped.
                    webView.setWebViewClient(new PrefetchWebViewClient(client, this));
                }
            }

        }
    }

    protected void refresh() {
        if (webView != null) {
            // false clears only the in-memory cache and keeps disk files. reload then fetches the
            // current URL again.
            webView.clearCache(false);
            webView.reload();
        }
    }

    /**
     * While visible the page reloads now; otherwise the reload waits for onResume or the next
     * un-hide.
     */
    private void reloadConfig() {
        if (isVisible()) {
            refresh();
        } else {
            isNeedRefresh = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Example: reloadConfig while hidden sets isNeedRefresh. Showing the fragment clears it
        // and reloads once, and a later show does nothing unless tabRefresh is true.
        if (!hidden && (isNeedRefresh || tabRefreshed())) {
            isNeedRefresh = false;
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a fragment that was hidden by its activity going to the background rather than by
        // a hide transaction.
        if (isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    public void webViewAppear() {
        // The && chain makes the script do nothing on pages without window.DPApp or its onAppear
        // function.
        loadJs("javascript:window.DPApp && window.DPApp.onAppear && window.DPApp.onAppear()");
    }

    public void webViewDisappear() {
        loadJs("javascript:window.DPApp && window.DPApp.onDisappear && window.DPApp.onDisappear()");
    }

    /**
     * Unlike onCreate, this cast is unguarded, so the host must be a NovaActivity with a title bar
     * when this runs.
     */
    @Override
    public void fragmentResume() {
        webViewAppear();
        ((NovaActivity) getActivity()).getTitleBar().hide();
    }

    @Override
    public void fragmentPause() {
        webViewDisappear();
    }

    @Override
    public void startActivity(Intent intent) {
        // Intents sent while the fragment is detached, and null intents, are dropped silently.
        if (isAdded()) {
            if (intent == null) return;
            // The intent is adjusted in place before launch, so the download fallback below reads
            // the adjusted scheme.
            IntentUtils.fixIntentScheme(intent);
            try {
                super.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppDownloadRedirector appDownloadRedirector = new AppDownloadRedirector();
                appDownloadRedirector.openDownloadPage(intent.getScheme(), getActivity());
            } catch (Exception e) {
                LogUtils3.error(e.getMessage());
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same guards and fallbacks as startActivity, with the request code passed through.
        if (isAdded()) {
            if (intent == null) return;
            IntentUtils.fixIntentScheme(intent);
            try {
                super.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                AppDownloadRedirector appDownloadRedirector = new AppDownloadRedirector();
                appDownloadRedirector.openDownloadPage(intent.getScheme(), getActivity());
            } catch (Exception e) {
                LogUtils3.error(e.getMessage());
            }
        }
    }

    private void gotoInstall(File file) {
        if (file == null)
            return;
        AppInfoUtils.chmod("644", file.getAbsolutePath());
        Intent intent = new Intent();
        // NEW_TASK is required because the activity is started from the application context, not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(DPApplication
                    .instance(), DPApplication.instance().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        DPApplication.instance().startActivity(intent);
    }

    public boolean isShowTitlebarOnReceivedError() {
        return false;
    }

    @Override
    public WebView getWebView() {
        return null;
    }


    @Override
    public String getUrl() {
        return null;
    }

    public void setUrl(String url) {

    }

    public void loadUrl(String url, Map<String, String> headers, boolean isHideNavigationBar) {

    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    public String getTitleText() {
        return null;
    }


    public void share() {

    }

    @Override
    public void loadJs(String url) {
        super.loadJs(url);
    }

    @Override
    public JSONObject getResult() {
        return null;
    }

    public void getCapture(String s, CaptureJsHandler.BitmapCallbackListener captureCallback) {

    }

    public void showMask() {

    }

    public void hiddenWindow() {

    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public String getPackageName() {
        return null;
    }

    public String getVersionName() {
        return null;
    }

    @Override
    public void subscribe(String s, JsHandler jshandler) {

    }

    @Override
    public void unsubscribe(String s) {

    }

    public void setUIManager(TitleBarStyle titlebarstyle) {

    }

    public TitleBarStyle getUIManager() {
        return null;
    }

    @Override
    public void publish(String s) {
        super.publish(s);
    }

    @Override
    public void publish(JSONObject jsonobject) {
        super.publish(jsonobject);
    }

    @Override
    public void putJsHandler(JsHandler jshandler) {

    }

    public void resetJsHandler() {

    }

    @Override
    public void post(Runnable runnable) {

    }

    public void setBackgroundColor(int color) {

    }

    @Override
    public boolean isActivated() {
        return super.isActivated();
    }

    @Override
    public String requestId() {
        return null;
    }

    @Override
    public boolean isInWhiteList(String s) {
        return false;
    }

    @Override
    public void replaceTitleBar(BaseTitleBar basetitlebar) {
        super.replaceTitleBar(basetitlebar);
    }

    public boolean isDebug() {
        return false;
    }

    public JSONObject getWebViewEnv() {
        return null;
    }

    @Override
    public TitleBarHost getTitleBarHost() {
        return null;
    }

    public FrameLayout getLayVideo() {
        return null;
    }

    public LinearLayout getLayWeb() {
        return null;
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    public TextView getTvUrl() {
        return null;
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

    }

    public boolean isOnScroll() {
        return false;
    }

    public void setOnScroll(boolean onScroll) {

    }

    public JsHandler getJsHandler(String name) {
        return null;
    }

    public int getWebTimeout() {
        return 0;
    }

    public void onWebViewTitleReceived(String title) {

    }

    public boolean isBtnCloseShow() {
        return false;
    }
}
