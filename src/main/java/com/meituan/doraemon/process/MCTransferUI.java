/*
 * Forwards the intent this activity was launched with, then closes itself. If the MCEnviroment SDK
 * is not initialized, it logs, records a metric and finishes without forwarding. Otherwise it
 * calls startActivity only when CommonUtils.verifyIntent accepts the intent and some activity
 * resolves it.
 */
package com.meituan.doraemon.process;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.utils.CommonUtils;

public class MCTransferUI extends AppCompatActivity {

    static {
        b.a("671eae979e492a8c70c6624fddaa863a");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!MCEnviroment.isInitialized()) {
            MCLog.codeLog("MCTransferUI", "灰度未完成或者不开启容器，直接跳转容器");
            // Records a count of 1 under MCSDKNotInitialized, then finishes without looking at the
            // intent.
            MCMetricsData.obtain().addValue("MCSDKNotInitialized", 1).send();
            finish();
            return;
        }

        Intent intent = getIntent();
        boolean canVerifyIntent = CommonUtils.verifyIntent(this, 0, intent);
        boolean canStartScheme = false;
        if (canVerifyIntent) {
            // resolveActivity returns null when no installed activity matches, so startActivity is
            // skipped instead of throwing ActivityNotFoundException.
            final ResolveInfo info = intent.resolveActivity(getPackageManager());
            canStartScheme = info != null;
        }
        if (canStartScheme) {
            startActivity(intent);
        }
        // finish runs whether or not the intent was started, so this activity is gone as soon as
        // onCreate returns.
        finish();
    }

}
