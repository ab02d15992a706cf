package com.dianping.base.web.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.app.DPActivity;
import com.dianping.dppos.R;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.TitleBarStyle;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;
import com.dianping.widget.view.GAHelper;
import com.sankuai.ehcore.EhCoreWrapper;
import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.WebChromeListenerAdapter;
import com.sankuai.meituan.android.knb.listener.WebViewClientAdapter;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.android.knb.listener.UrlChecker;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一整理了KNB的一些接口。
 */
public abstract class JlaNovaTitansFragment extends KNBWebFragment {

    /*package*/ static final int REQUEST_FILE_CHOOSE = 3;
    /*package*/ Uri imageUri;
    /**
     * This is null until onViewCreated, and refreshWebView and loadJs do nothing while it is null.
     */
    protected WebView webView;
    // Android 5.0及以上版本中上传文件字段
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    // Android 5.0以下版本中上传文件字段
    protected ValueCallback<Uri> mUploadMessage;
    // 上传文件属性
    protected WebChromeClient.FileChooserParams mFileChooserParams;
    /**
     * Written by NovaAnalyzeParamsListener and onPageFinished. getWebUrl returns it when called
     * off the main thread.
     */
    @Deprecated
    protected String url;
    /**
     * Created in onCreate, or later in loadUrl if onCreate returned before creating it.
     */
    private NovaAnalyzeParamsListener analyzeParamsListener;
    /**
     * Taken from knbWebCompat in onViewCreated. It may be null, which setTitle and
     * initTitleBarColor check.
     */
    private BaseTitleBar mTitleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            try {
                // The url argument is decoded before super.onCreate, so the base fragment reads
                // the decoded form. If decoding throws, the argument keeps its original value.
                getArguments().putString("url", URLDecoder.decode(getArguments().getString("url")));
            } catch (Exception e) {
            }
        }
        super.onCreate(savedInstanceState);

        // Without intent data the hosting activity is finished and none of the listeners below are
        // installed.
        if (getActivity() == null || getActivity().getIntent() == null || getActivity().getIntent().getData() == null) {
            if (getActivity() == null) {
                return;
            } else {
                getActivity().finish();
                return;
            }
        }

        analyzeParamsListener = new NovaAnalyzeParamsListener();
        knbWebCompat.setOnAnalyzeParamsListener(analyzeParamsListener);
        knbWebCompat.setOnWebViewClientListener(new NovaOnWebViewClientListener());
        knbWebCompat.setOnWebChromeClientListener(new NovaOnWebChromeClientListener());
        // Only logs a back tap event; the back navigation itself is left to the web handler.
        knbWebCompat.getWebHandler().setBackClickListener(new ComplexButton.PerformClickListener() {
            @Override
            public void onPerformClick(View button) {
                GAHelper.instance().contextStatisticsEvent(button.getContext(), "back", null, "tap");
            }
        });
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        knbWebCompat.getUIManager().setTitleBarStyle(titleBarStyle);

        // The pull-to-refresh gesture and the loading indicator are both turned off for every
        // page.
        knbWebCompat.setPullToRefreshEnabled(false);
        knbWebCompat.setLoadingEnabled(false);
        // The title bar is hidden when the showTitleBar argument is false, or when the scheme's
        // notitlebar query parameter is "1" or "true".
        if (!getArguments().getBoolean("showTitleBar", true) ||
                "1".equals(getSchemeParam("notitlebar")) || "true".equals(getSchemeParam("notitlebar"))) {
            knbWebCompat.getUIManager().hideTitleBar();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the URL checker that onViewCreated installs in debug builds.
        if (KNBDebugHelper.isDebug()) {
            KNBDebugHelper.setUrlChecker(null);
        }
    }

    public void refreshWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * 包裹页面内容视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        // The base content view is wrapped by EhCoreWrapper, which is given the url argument as it
        // stands after onCreate decoded it.
        return EhCoreWrapper.wrap(getActivity(), content, knbWebCompat, getArguments().getString("url"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the title bar host is a BaseTitleBar.
        mTitleBar = (BaseTitleBar) knbWebCompat.getTitleBarHost();

        webView = (WebView) view.findViewById(R.id.layout_webview);

        initTitleBarColor();

        // In debug builds the analyze-params listener set in onCreate is replaced. Page URLs then
        // go through replaceUrlByDebug instead, so product=dpapp is no longer added there and the
        // url field is not updated by it.
        if (KNBDebugHelper.isDebug()) {
            KNBDebugHelper.setUrlChecker(new UrlChecker() {
                @Override
                public boolean isTrusted(String url) {
                    return true;
                }
            });
            knbWebCompat.setOnAnalyzeParamsListener(new OnAnalyzeParamsListener() {
                @Override
                public String analyzeParams(String url) {
                    return replaceUrlByDebug(url
                    );
                }
            });
        }
    }

    private void initTitleBarColor() {
        if (mTitleBar != null) {
            // All four title bar buttons get the same orange text color.
            mTitleBar.mButtonRR.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
            mTitleBar.mButtonRL.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
            mTitleBar.mButtonLL.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
            mTitleBar.mButtonLR.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSE) {
            // On Lollipop and later the array callback is used; the single-Uri callback is the
            // fallback when that callback is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && mUploadCallbackAboveL != null) {
                // A non-OK result delivers null, which tells the WebView the choice was cancelled.
                if (resultCode != Activity.RESULT_OK) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                } else if (data == null) {
                    // A null result intent is treated as a camera capture, so the file that
                    // createImageCaptureIntent pointed imageUri at is returned.
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});

                } else {
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    mUploadCallbackAboveL.onReceiveValue(results);
                }
                // The callback is cleared after one delivery so a later result cannot answer the
                // same request again.
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                if (resultCode != Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    // Same rule as above: a null intent means the camera file at imageUri,
                    // otherwise the picked URI.
                    mUploadMessage.onReceiveValue(data == null ? imageUri : data.getData());
                }
                mUploadMessage = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getSchemeParam(String key) {
        // Returns an empty string when there is no intent data. When the key is absent,
        // getQueryParameter returns null.
        if (getActivity() == null || getActivity().getIntent() == null || getActivity().getIntent().getData() == null) {
            return "";
        }
        return getActivity().getIntent().getData().getQueryParameter(key);
    }

    public String getWebUrl() {
        // Off the main thread, the cached url field is returned instead of asking the web handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return url;
        }
        return knbWebCompat.getWebHandler().getUrl();
    }

    public void setTitle(String title) {
        if (mTitleBar != null) {
            mTitleBar.setWebTitle(title);
        }
    }

    public void loadUrl(String url) {
        if (analyzeParamsListener == null) {
            analyzeParamsListener = new NovaAnalyzeParamsListener();
        }
        url = analyzeParamsListener.analyzeParams(url);
        getWebHandler().loadUrl(url);
    }

    public void loadJs(String js) {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // evaluateJavascript takes bare script, so javascript:foo() becomes foo(). The older
            // path loads the string as a URL and needs the prefix kept.
            if (js.startsWith("javascript:")) {
                js = js.substring("javascript:".length());
            }
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

    public void goBack() {
        knbWebCompat.onBackPressed();
    }

    public void ga() {
        ga(getWebUrl());
    }

    public void ga(String url) {

        // Only URLs starting with http, which covers https, are tracked; empty or other-scheme
        // URLs return at once.
        if (TextUtils.isEmpty(url) || !url.startsWith("http"))
            return;

        if (getContext() != null && getContext() instanceof DPActivity) {
            DPActivity context = (DPActivity) getContext();
            // Runs only inside a DPActivity. Each call stores the URL in gaExtra and sets a fresh
            // random request id, so every page start gets its own id.
            boolean hasMatchedGaStrategy = GAHelper.instance().getUtmAndMarketingSource(context.gaExtra, context.getIntent().getData());
            GAHelper.instance().setGAPageName(context.getPageName());
            context.gaExtra.url = url;
            GAHelper.instance().setRequestId(getContext(), UUID.randomUUID().toString(), context.gaExtra, hasMatchedGaStrategy);
        }
    }

    public void replaceTitleBar(BaseTitleBar titleBar) {
        knbWebCompat.getWebHandler().replaceTitleBar(titleBar);
    }

    public boolean canGoBack() {
        return knbWebCompat.getWebHandler().canGoBack();
    }

    public boolean isActivated() {

        // True only while the activity exists, is not finishing and the fragment is visible.
        return getActivity() != null && !getActivity().isFinishing() && isVisible();
    }

    public void publish(String action) {
        // Wraps the action as {"action": action} before publishing it through JsEventDispatcher.
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
        } catch (JSONException e) {
        }
        publish(json);
    }

    public void publish(JSONObject json) {
        JsEventDispatcher.publish(json);
    }


    public String getPageName() {
        return "web";
    }

    /**
     * Called for every URL analyzed in debug builds, in place of NovaAnalyzeParamsListener.
     */
    protected abstract String replaceUrlByDebug(String url);

    class CreateChooser {

        public Intent createChooser(Intent chooserIntent, String acceptTypes) {
            Intent i = null;
            if (chooserIntent == null) {
                i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (TextUtils.isEmpty(acceptTypes)) {
                    i.setType("*/*");
                } else {
                    i.setType(acceptTypes);
                }
            } else {
                i = chooserIntent;
            }
            // Building the image capture intent here also resets imageUri, so each chooser gets a
            // new target file.
            Intent result = wrapInitialIntents(createImageCaptureIntent(), createVideoCaptureIntent(),
                    createAudioCaptureIntent());

            result.putExtra(Intent.EXTRA_INTENT, i);
            return result;
        }

        private Intent wrapInitialIntents(Intent... extraInitialIntents) {
            Intent result = new Intent(Intent.ACTION_CHOOSER);
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraInitialIntents);
            result.putExtra(Intent.EXTRA_TITLE,
                    getString(R.string.image_chooser));
            return result;
        }

        private Intent createImageCaptureIntent() {
            // The external Pictures folder is created if missing, so the camera has somewhere to
            // write.
            final File SDCardRoot = Environment.getExternalStorageDirectory();
            if (SDCardRoot != null) {
                final File picPath = new File(SDCardRoot, Environment.DIRECTORY_PICTURES);
                if (!picPath.exists()) {
                    picPath.mkdirs();
                }
            }
            // The file name is IMG_ followed by the current time in milliseconds and .jpg, so
            // consecutive captures do not reuse a name.
            final File SDPicPath = new File(SDCardRoot + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            imageUri = Uri.fromFile(SDPicPath);
            final Intent takePhotoIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write to this file, which is why onActivityResult
            // falls back to imageUri when no intent data comes back.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            return takePhotoIntent;

        }

        private Intent createVideoCaptureIntent() {
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        private Intent createAudioCaptureIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }

    }

    /**
     * URL 的参数进行处理
     */
    public class NovaAnalyzeParamsListener implements OnAnalyzeParamsListener {

        @Override
        public String analyzeParams(String url) {

            // A null URL is passed through unchanged and still stored in the url field.
            if (url != null) {
                Uri tmpUri = Uri.parse(url);
                // The product parameter is appended only when it is absent or empty; an existing
                // value is kept.
                if (TextUtils.isEmpty(tmpUri.getQueryParameter("product")))
                    url = tmpUri.buildUpon().appendQueryParameter("product", "dpapp").build().toString();
            }
            JlaNovaTitansFragment.this.url = url;
            return url;
        }

    }

    public class NovaOnWebViewClientListener extends WebViewClientAdapter {

        @Override
        public boolean shouldOverrideUrlLoading(String url) {

            if (url.startsWith("js://_")) {
                // 通过反射取得宿主，手动执行并登记对应的 handler
                try {
                    Field field = KNBWebCompat.class.getDeclaredField("delegate");
                    field.setAccessible(true);
                    JsHost host = (JsHost) field.get(knbWebCompat);
                    JsHandler handler = JsEventDispatcher.create(host, url);
                    if (handler != null) {
                        handler.doExec();
                        host.putJsHandler(handler);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("file:///")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            // Every other URL is left to the WebView.
            return false;
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            // Tracking runs on every page start, and each start gets a new request id from ga.
            ga(url);
            EhCoreWrapper.applyProgressColor(getActivity(), knbWebCompat);
        }

        @Override
        public void onPageFinished(String url) {
            EhCoreWrapper.autoShow(getActivity());
            super.onPageFinished(url);
            // The finished URL overwrites the cached url, so getWebUrl off the main thread reports
            // the last loaded page.
            JlaNovaTitansFragment.this.url = url;
        }

        @Override
        public void onReceivedSslError(SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of continuing to the page.
            handler.cancel();
        }
    }

    public class NovaOnWebChromeClientListener extends WebChromeListenerAdapter {

        /*package*/ CreateChooser chooser = new CreateChooser();

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // The callback and params are stored before the permission check, because the
            // permission result arrives later through a callback.
            mUploadCallbackAboveL = filePathCallback;
            mFileChooserParams = fileChooserParams;

            if (!PermissionUtils2.hasCameraAndStoragePermission()) {
                PermissionUtils2.requestCameraAndStoragePermission(new PermissionCallbacks.PermissionCallback() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        // The chooser is launched only if all three requested permissions were
                        // granted; otherwise the page receives null.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                                grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            startActivityForResult(chooser.createChooser(mFileChooserParams.createIntent(), ""), REQUEST_FILE_CHOOSE);
                        } else {
                            // The field is cleared even if delivering null throws, so a stale
                            // callback is not reused.
                            try {
                                mUploadCallbackAboveL.onReceiveValue(null);
                                mUploadCallbackAboveL = null;
                            } catch (Throwable e) {
                                mUploadCallbackAboveL = null;
                            }
                        }
                    }
                });
            } else {
                startActivityForResult(chooser.createChooser(mFileChooserParams.createIntent(), ""), REQUEST_FILE_CHOOSE);
            }
            // Returning true tells the WebView that this code takes over the callback and will
            // answer it.
            return true;
        }
    }

}
