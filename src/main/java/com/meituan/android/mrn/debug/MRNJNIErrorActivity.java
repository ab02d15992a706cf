/*
 * Asks LogUtils for log output tagged ReactNativeJNI at level E and shows it in a single text
 * view. A waiting message is displayed until the callback arrives, and a fallback message replaces
 * it when the reported log is empty.
 */
package com.meituan.android.mrn.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.utils.LogUtils;

public class MRNJNIErrorActivity extends AppCompatActivity {
    private TextView error;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("logger");
        setContentView(R.layout.mrn_common_jni_error);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        error = (TextView)findViewById(R.id.mrn_jni_error);
        error.setText("异常捕获中...");

        LogUtils.getInstance().reportLog("ReactNativeJNI", "E", new LogUtils.OnLogCatListener() {
            @Override
            public void logContent(final String log) {
                // The update is posted through the view so it runs on the UI thread whichever
                // thread calls logContent, and only after a 1000 ms delay.
                error.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(log)) {
                            error.setText(log);
                        } else {
                            error.setText("主人，目前没有找到 ReactNativeJNI 奔溃信息哦");
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
