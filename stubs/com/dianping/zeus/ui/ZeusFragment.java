// Stand-in for the maker's Zeus web container SDK (com.dianping.zeus.ui.ZeusFragment), the older
// container its Titans one replaced: a Titans page (a WebView whose bridge calls run as handlers)
// with a Zeus title bar, whose own method table answers a page's calls before the Titans one.
package com.dianping.zeus.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.UrlVerifyStrategy;
import com.dianping.titans.ui.TitansBaseFragment;
import com.dianping.titansadapter.TitansWebManager;
import com.dianping.zeus.client.ZeusWebChromeClient;
import com.dianping.zeus.client.ZeusWebViewClient;
import com.dianping.zeus.js.JsHost;
import com.dianping.zeus.widget.BaseTitleBar;

import java.util.HashMap;
import java.util.Map;

public abstract class ZeusFragment extends TitansBaseFragment implements JsHost {
    /** The Zeus pages' own methods: method name to handler class. */
    private static final Map<String, Class<? extends JsHandler>> METHODS = new HashMap<>();

    /** The Zeus title bar the screen sets its buttons on. */
    protected BaseTitleBar mLayTitle;
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    public static void registerJsHandler(String method, Class<? extends JsHandler> handlerClass) {
        synchronized (METHODS) {
            METHODS.put(method, handlerClass);
        }
    }

    @Override
    protected com.dianping.titans.widget.BaseTitleBar createTitleBar(Context context) {
        return new BaseTitleBar(context);
    }

    @Override
    protected void setupWebView(WebView webView) {
        super.setupWebView(webView);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
    }

    protected ZeusWebViewClient createWebViewClient() {
        return new ZeusWebViewClient(this);
    }

    protected ZeusWebChromeClient createWebChromeClient() {
        return new ZeusWebChromeClient(this);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        initTitleBar();
        super.onViewCreated(view, savedInstanceState);
    }

    /** Sets up the title bar before the page loads: its left button goes back. */
    protected void initTitleBar() {
        mLayTitle.setLLDefaultListener(backListener);
        mLayTitle.setLLButton("返回", 0, false, null);
    }

    @Override
    public BaseTitleBar getTitleBarHost() {
        return mLayTitle;
    }

    @Override
    public void replaceTitleBar(com.dianping.titans.widget.BaseTitleBar titleBar) {
        super.replaceTitleBar(titleBar);
        if (titleBar instanceof BaseTitleBar) {
            mLayTitle = (BaseTitleBar) titleBar;
            mLayTitle.setLLDefaultListener(backListener);
        }
    }

    /** A Zeus method runs its own handler; any other goes to the Titans table. */
    @Override
    public boolean handleMessage(String message) {
        JsBean bean = message == null || !message.startsWith("js://_") ? null : JsBean.parse(message);
        Class<? extends JsHandler> handlerClass;
        synchronized (METHODS) {
            handlerClass = bean == null ? null : METHODS.get(bean.methodName);
        }
        if (handlerClass == null) {
            return super.handleMessage(message);
        }
        JsHandler handler;
        try {
            handler = handlerClass.newInstance();
        } catch (Exception e) {
            return false;
        }
        handler.setJsHost(this);
        handler.setJsBean(bean);
        handler.setJsHandlerVerifyStrategy(new UrlVerifyStrategy());
        handler.doExec();
        putJsHandler(handler);
        return true;
    }

    @Override
    public com.dianping.zeus.js.jshandler.JsHandler getJsHandler(String method) {
        JsHandler handler = super.getJsHandler(method);
        return handler instanceof com.dianping.zeus.js.jshandler.JsHandler
                ? (com.dianping.zeus.js.jshandler.JsHandler) handler : null;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void share() {
    }

    @Override
    public void ga() {
    }

    @Override
    public String requestId() {
        return "";
    }

    @Override
    public int getWebTimeout() {
        return 10000;
    }

    @Override
    public boolean isInWhiteList(String url) {
        return TitansWebManager.isInWhiteList(url);
    }
}
