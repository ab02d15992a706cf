package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONObject;

/**
 * A native method a page calls through the JS bridge.
 */
public interface JsHandler {
    void setJsHost(JsHost jsHost);

    void setJsBean(JsBean jsBean);

    JsHost jsHost();

    JsBean jsBean();

    void setJsHandlerVerifyStrategy(JsHandlerVerifyStrategy strategy);

    void setJsHandlerReportStrategy(StatsReporter reporter);

    /** Checks the call and runs exec. */
    void doExec();

    void exec();

    void jsCallback(JSONObject result);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
