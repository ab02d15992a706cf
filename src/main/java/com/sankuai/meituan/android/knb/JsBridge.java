package com.sankuai.meituan.android.knb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.JsHandlerStats;
import com.dianping.titans.js.jshandler.JsHandlerVerifyStrategy;
import com.dianping.titans.js.jshandler.StatsReporter;
import com.dianping.titans.js.jshandler.UrlVerifyStrategy;

public class JsBridge {

    static {
        com.meituan.android.paladin.b.a("9c4b0867e9a6ef7260e862c42fd35865");
    }

    private KNBWebDelegate host;
    private JsHandlerVerifyStrategy verifyStrategy;
    private StatsReporter reportStrategy;

    public JsBridge(KNBWebDelegate host) {
        this.host = host;
        this.reportStrategy = new JsHandlerStats();
        this.verifyStrategy = new UrlVerifyStrategy();
    }

    @JavascriptInterface
    public void sendMessage(final String message) {
        // JavascriptInterface methods are called on a WebView background thread, so the work is
        // moved onto the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // Messages without this prefix are ignored silently. A null message throws
                    // here, and the catch below swallows it.
                    if (message.startsWith("js://_")) {
                        JsHandler jsHandler = JsEventDispatcher.create(host, message);
                        if (jsHandler != null) {
                            jsHandler.setJsHandlerVerifyStrategy(verifyStrategy);
                            jsHandler.setJsHandlerReportStrategy(reportStrategy);
                            jsHandler.doExec();
                            host.putJsHandler(jsHandler);
                        }
                    }}catch (Throwable e){
                    // Errors are logged only when debug mode is on; otherwise a failing message is
                    // dropped without any trace.
                    if (KNBDebugHelper.isDebug()) {
                        Log.e("knb_", null, e);
                    }
                }
            }
        });
    }
}
