/*
 * Wraps a single KNBWebDelegate page behind methods that mirror Activity lifecycle callbacks.
 * Configuration held in fields (URL, url key, page listener, back and scroll flags) is copied into
 * the page when initPage creates it, and initPage does nothing once a page exists. Most public
 * methods forward to the page only when it is non-null, so calls made before initPage are ignored
 * and most getters return null. The inner WebViewController and TitleBarController are created
 * during initPage and reach the same page through the outer instance. Most of their methods
 * dereference page without a check.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.ui.TitleBarStyle;
import com.dianping.titans.widget.BaseTitleBar;
import com.sankuai.meituan.android.knb.listener.ErrorListener;
import com.sankuai.meituan.android.knb.listener.LoadListener;
import com.sankuai.meituan.android.knb.listener.PageEventListener;
import com.sankuai.meituan.android.knb.listener.ProgressListener;
import com.sankuai.meituan.android.knb.listener.WebChromeListener;
import com.sankuai.meituan.android.knb.listener.WebViewClientListener;

public final class KnbDelegate {

    static {
        com.meituan.android.paladin.b.a("ac71aee5ba755e4f79412320b9cc64d3");
    }

    /**
     * Passed to KNBWebDelegate.create when the page is built. It stays 0 unless the int
     * constructor is used.
     */
    private int pageType = 0;
    /**
     * This and the other configuration fields are read only once, by initPage2, when the page is
     * created. Changing them afterwards does not reach the page.
     */
    private String url;
    private KNBWebDelegate page;
    private boolean backEnabled = true;
    private PageEventListener pageListener;
    private WebViewController webViewController;
    private TitleBarController titleBarController;
    /**
     * Pending scroll flag stored by setPendingScroll before the page exists. initPage2 applies it
     * through page.setCanScroll.
     */
    private boolean scrollable = true;
    /**
     * Defaults to "url" and is copied into page.urlKey when the page is created.
     */
    private String urlKey = "url";

    KnbDelegate() {
    }

    KnbDelegate(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Shared body of both initPage overloads. The early return makes it effective once per
     * delegate: a second call, or a call on a delegate that already has a page, changes nothing
     * and keeps the existing controllers.
     */
    private void initPage2(Context context, Bundle savedInstanceState) {
        if (page != null) {
            return;
        }
        // A holder left in KNBDebugHelper is initialised with this context and then cleared, so
        // the next page to initialise does not run it again.
        KnbHandlerHolder h = KNBDebugHelper.getHolder();
        if (h != null) {
            h.init(context);
            KNBDebugHelper.setHolder(null);
        }
        page = createPage(context);
        // url, urlKey and the event listener are assigned before onCreate and init run.
        // backEnabled and the scroll flag are applied only after init.
        page.url = url;
        page.urlKey = urlKey;
        page.setPageEventListener(pageListener);
        page.onCreate(savedInstanceState);
        page.init();
        page.backEnabled = backEnabled;
        page.setCanScroll(scrollable);
        // The controllers are made only here, so getWebViewController and getTitleBarController
        // return null until initPage has run.
        webViewController = new WebViewController();
        titleBarController = new TitleBarController();
    }

    /**
     * 初始化当前页面,此方法只执行一次
     * @param activity 页面所在Activity
     * @param savedInstanceState 页面之前的状态
     * @deprecated use @initPage(Context context, Bundle savedInstanceState) instead
     */
    @Deprecated
    public void initPage(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
        initPage2(activity, savedInstanceState);
    }

    /**
     * 初始化当前页面,此方法只执行一次
     * @param context 页面所在Context
     * @param savedInstanceState 页面之前的状态
     */
    public void initPage(@NonNull Context context, @NonNull Bundle savedInstanceState) {
        initPage2(context, savedInstanceState);
    }

    /**
     * 创建相应的视图
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @return 页面视图, 页面未初始化时返回null
     */
    public View createView(@NonNull LayoutInflater inflater, ViewGroup container) {
        return page != null ? page.createView(inflater, container) : null;
    }

    /**
     * 保存页面状态
     */
    public void saveState(Bundle outState) {
        // Like the other lifecycle forwards, a call made before initPage is dropped, not queued
        // for later.
        if (page != null) {
            page.saveState(outState);
        }
    }

    /**
     * 恢复页面状态
     */
    public void restoreState(Bundle savedInstanceState) {
        if (page != null) {
            page.restoreState(savedInstanceState);
        }
    }

    /**
     * 从用户交互的角度看,页面可见时执行
     */
    public void onResume() {
        if (page != null) {
            page.onResume();
        }
    }

    /**
     * 从用户交互的角度看,页面不可见时执行
     */
    public void onPause() {
        if (page != null) {
            page.onPause();
        }
    }

    /**
     * 页面可见时调用
     */
    public void onStart() {
        if (page != null) {
            page.onStart();
        }
    }

    /**
     * 页面不可见时调用
     */
    public void onStop() {
        if (page != null) {
            page.onStop();
        }
    }

    /**
     * 页面销毁时调用
     */
    public void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
    }

    /**
     * 处理页面跳转后的返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理返回键
     */
    public void onBackPressed() {
        if (page != null) {
            page.onBackPressed();
        }
    }

    /**
     * 处理权限请求结果
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 注册文件下载回调
     */
    public void setDownloadListener(com.sankuai.meituan.android.knb.listener.DownloadCallback listener) {
        // Unlike the methods around it, this one has no null check on page, so it must only be
        // called after initPage.
        page.setDownloadListener(listener);
    }

    /**
     * 注册webView相应的监听器
     */
    public void setWebListener(WebViewClientListener listener) {
        if (page != null) {
            page.setWebListener(listener);
        }
    }

    /**
     * 注册webChrome相应的监听器
     */
    public void setPageListener(WebChromeListener listener) {
        if (page != null) {
            page.setPageListener(listener);
        }
    }


    /**
     * 进度相应的监听器
     */
    public void setNavigationListener(ProgressListener listener) {
        if (page != null) {
            page.setNavigationListener(listener);
        }
    }

    /**
     * 添加加载监听器
     */
    public void addListener(LoadListener listener) {
        if (page != null) {
            page.addListener(listener);
        }
    }

    /**
     * 移除加载监听器
     */
    public void removeListener(LoadListener listener) {
        if (page != null) {
            page.removeListener(listener);
        }
    }

    /**
     * 错误页面回调
     */
    public void setErrorListener(ErrorListener listener) {
        if (page != null) {
            page.setErrorListener(listener);
        }
    }

    /**
     * 设置点击监听
     */
    @Deprecated
    public void setOnClickListener(View.OnClickListener clickListener) {
        if (page != null) {
            // Only the page field is assigned; the listener is not attached to any view here.
            page.onClickListener = clickListener;
        }
    }


    /**
     * 获取标题栏的host, 页面未初始化时返回null
     */
    public TitleBarHost getTitleBarHost() {
        return page == null ? null : page.getTitleBarHost();
    }

    /**
     * TitleBar控制器
     */
    public TitleBarController getTitleBarController() {
        return titleBarController;
    }

    /**
     * WebView控制器
     */
    public WebViewController getWebViewController() {
        return webViewController;
    }

    @NonNull
    private KNBWebDelegate createPage(@NonNull Context context) {
        // Returns the existing page if there is one. Otherwise it builds one with
        // KNBWebDelegate.create using the stored pageType and keeps it in the field, so repeated
        // calls return the same instance.
        if (page == null) {
            page = KNBWebDelegate.create(context, pageType);
        }
        return page;
    }

    /**
     * 设置webView 是否可以滑动
     */
    public void setCanScroll(boolean enabled) {
        if (page != null) {
            page.setCanScroll(enabled);
        }
    }

    /**
     * 向当前页面注入Activity,需在initPage()之后调用
     */
    public void attachActivity(Activity activity) {
        if (page != null) {
            // The Activity is wrapped in an ActivityWrapper before being handed to the page.
            page.attachActivity(new ActivityWrapper(activity));
        }
    }

    /**
     * 是否启用titleBar
     * true : 使用
     * false : 不使用
     */
    public void setTitleBarEnabled(boolean enable) {
        if (page != null) {
            // Stored as a short, with 1 for enabled and 2 for disabled; for example,
            // setTitleBarEnabled(false) stores 2. No other value is written from here.
            page.titleBarEnabled = (short) (enable ? 1 : 2);
        }
    }

    /**
     * 显示titleBar
     * true : 显示
     * false : 不显示
     */
    public void setTitleBarVisible(boolean enable) {
        if (page != null) {
            // Uses the same 1/2 encoding as titleBarEnabled.
            page.titleBarVisible = (short) (enable ? 1 : 2);
        }
    }

    /**
     * 只能在initPage()之前设置
     * @return 页面已初始化时返回false
     */
    public boolean setPendingScroll(boolean enable) {
        // Once the page exists, the request is refused and false is returned. Before that, the
        // flag is stored and applied during initPage2; setCanScroll is the call that acts on a
        // live page.
        if (page != null) {
            return false;
        }
        scrollable = enable;
        return true;
    }

    /**
     * 是否可以刷新
     */
    public void setRefreshEnabled(boolean enable) {
        // Only the page field is set. Like the loading flag below, it is ignored before initPage.
        if (page != null) {
            page.refreshEnabled = enable;
        }
    }

    /**
     * 是否启用加载中布局
     */
    public void setLoadingEnabled(boolean enable) {
        if (page != null) {
            page.loadingEnabled = enable;
        }
    }

    /**
     * 获取当前Delegate中的webView, 页面未初始化时返回null
     */
    public WebView getWebView() {
        return page != null ? page.getWebView() : null;
    }

    /**
     * WebView控制器
     */
    public class WebViewController {
        /**
         * 加载链接
         * @param url 需要加载的url
         */
        public void loadUrl(String url) {
            // Ignored before initPage.
            if (page != null) {
                page.loadUrl(url);
            }
        }

        /**
         * 加载js脚本（必须以@javascript:开头)
         */
        public void loadJs(String url) {
            if (page != null) {
                // Scripts that are empty or lack the javascript: prefix are silently dropped. For
                // example, "alert(1)" is ignored, while "javascript:alert(1)" is passed to
                // page.loadJs.
                if (!TextUtils.isEmpty(url) && url.startsWith("javascript:")) {
                    page.loadJs(url);
                }
            }
        }

        /**
         * 获取当前链接
         */
        public String getUrl() {
            // From here on the controller dereferences page without a null check. The controllers
            // this class hands out are created in initPage2 right after the page. page.webView can
            // still be null, in which case an empty string is returned.
            if (page.webView != null) {
                return page.webView.getUrl();
            }
            return "";
        }

        /**
         * 设置按钮的点击方法
         * @param clickListener ComplexButton.PerformClickListener
         */
        public void setButtonClickListener(ComplexButton.PerformClickListener clickListener) {
            // Only a BaseTitleBar host exposes the button row. With any other host, or none, the
            // listener is not set.
            if (page.getTitleBarHost() instanceof BaseTitleBar) {
                //noinspection ConstantConditions
                ((BaseTitleBar) page.getTitleBarHost()).mButtonLL.setPerformClickListener(clickListener);
            }
        }

        /**
         * 对titleBar进行替换
         */
        public void replaceTitleBar(BaseTitleBar baseTitleBar) {
            // A null replacement is ignored, and the current title bar stays.
            if (baseTitleBar != null) {
                page.replaceTitleBar(baseTitleBar);
            }
        }

        /**
         * 能否返回上一页
         */
        public boolean canGoBack() {
            if (page.webView != null) {
                return page.webView.canGoBack();
            }
            return false;
        }

        /**
         * 用户自定义WebViewClient
         */
        void setWebViewClient(WebViewClient client) {
            // These package-private setters do nothing while the page has no WebView.
            if (page.webView != null) {
                page.webView.setWebViewClient(client);
            }
        }

        /**
         * 用户自定义文件下载
         */
        void setDownloadListener(DownloadListener listener) {
            if (page.webView != null) {
                page.webView.setDownloadListener(listener);
            }
        }

        void setWebChromeClient(WebChromeClient client) {
            if (page.webView != null) {
                page.webView.setWebChromeClient(client);
            }
        }

        /**
         * 获取WebSettings
         */
        WebSettings getSettings() {
            // Returns null when there is no WebView, so callers must check before changing
            // settings.
            if (page.webView != null) {
                return page.webView.getSettings();
            }
            return null;
        }

        float getScale() {
            if (page.webView != null) {
                return page.webView.getScale();
            }
            // Falls back to a scale of 1.0 when there is no WebView.
            return 1.0f;
        }

        /**
         * These two methods toggle only whether scrollbars are drawn, not whether the WebView
         * scrolls.
         */
        void setHorizontalScrollEnabled(boolean enable) {
            if (page.webView != null) {
                page.webView.setHorizontalScrollBarEnabled(enable);
            }
        }

        void setVerticalScrollEnabled(boolean enable) {
            if (page.webView != null) {
                page.webView.setVerticalScrollBarEnabled(enable);
            }
        }
    }

    /**
     * 标题栏控制器
     */
    public class TitleBarController {

        /**
         * 隐藏标题栏
         */
        public void hideTitleBar() {
            // The hidden flag is recorded on the page before the host is told, so it is set even
            // when there is no title bar host yet. The mask view is hidden along with the bar, and
            // setVisibility is skipped if it is already gone.
            page.titleBarHidden = true;
            TitleBarHost host = page.getTitleBarHost();
            if (host != null) {
                host.showTitleBar(false);
            }
            View mask = page.maskView;
            if (mask != null && mask.getVisibility() != View.GONE) {
                mask.setVisibility(View.GONE);
            }
        }

        /**
         * 显示标题栏
         */
        public void showTitleBar() {
            // Mirror of hideTitleBar: it clears the flag, shows the bar when a host exists, and
            // makes the mask visible again if it was not.
            page.titleBarHidden = false;
            TitleBarHost host = page.getTitleBarHost();
            if (host != null) {
                host.showTitleBar(true);
            }
            View mask = page.maskView;
            if (mask != null && mask.getVisibility() != View.VISIBLE) {
                mask.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 设置标题
         * @param title String
         */
        public void setTitle(String title) {
            // Only page.title is assigned; nothing here pushes the new title to a visible title
            // bar.
            page.title = title;
        }

        /**
         * 设置UIManager
         * @param titleBarStyle TitleBarStyle
         */
        public void setUIManager(TitleBarStyle titleBarStyle) {
            // Forwarded as is; there is no null check on page, so call this only after initPage.
            page.setUIManager(titleBarStyle);
        }
    }
}
