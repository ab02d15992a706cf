/*
 * Forwards the intent it was launched with and then closes itself. If the SDK is not initialized,
 * it reports the failure and closes without forwarding. Otherwise it starts the same intent only
 * when the intent passes CommonUtils.verifyIntent and resolves to an activity, and reports a
 * routing failure if not.
 */
package com.meituan.doraemon.sdk.process;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.router.RouterPageRequest;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.monitor.MCPageLoadMetricMonitor;
import com.meituan.doraemon.sdk.utils.CommonUtils;

/**
 * 跳转到小程序的进程
 */

public class MCTransferUI extends AppCompatActivity {

    static {
        b.a("9902e1db0f28ca67f920580a5d237779");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A miniappid query parameter means the request reached this fallback screen. The request
        // is only reported and still goes through the steps below.
        if (getIntent().getData() != null && getIntent().getData().getQueryParameter("miniappid") != null) {
            MCLog.report("小程序启动",
                    "入口拦截存在问题",
                    "不该进入备份的MCTransferUI，uri=" + getIntent().getData());
        }

        if (!MCEnviroment.isInitialized()) {
            MCLog.report("小程序启动", "灰度未完成或者不开启容器，直接跳转容器", "跳转失败");
            MCMetricsData.obtain().addValue("MCSDKNotInitialized", 1).send();

            MCPageLoadMetricMonitor.reportOpenFailWithMCNotInit();

            finish();
            return;
        }

        Intent intent = getIntent();
        // The received intent is passed on unchanged.
        if (CommonUtils.verifyIntent(this, RouterPageRequest.DEF_REQUEST_CODE, intent) && intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            MCPageLoadMetricMonitor.reportOpenFailWithRoute();
        }
        // Runs on every path except the uninitialized one, which already finished and returned
        // above.
        finish();
    }
}
