/*
 * Builds a small test screen in code: a centered title, a one-pixel divider and a text view that
 * shows the token or server address taken from the launch intent. When a debug address is found,
 * it points LiveLoadManager at that address and starts it. It then creates a SimpleTaskController
 * from the bundled script asset and tells it to load. Parameters are read first from intent extras
 * and then from the query of the intent's data URI. onDestroy stops LiveLoadManager and finishes
 * the controller before the activity is torn down.
 */
package com.dianping.quakerbird.controller;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.quakerbird.AssetLoader;
import com.dianping.quakerbird.controller.debug.LiveLoadManager;
import com.dianping.quakerbird.controller.task.SimpleTaskController;
import com.meituan.android.paladin.b;

public class QBTestActivity extends AppCompatActivity {

    private Context mContext;
    private TextView textView;

    private SimpleTaskController qbTaskHost;

    static {
        b.a("2096886054c5ee09e60de12604a7438c");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setContentView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);

        //小标题
        TextView title = new TextView(mContext);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText("QB LiveLoad 测试页面");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(0,20,0,20);
        layout.addView(title);

        //分割线
        View line = new View(mContext);
        // A height of 1 is in raw pixels, not dp, so the divider is one pixel thick on every
        // screen density.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line.setBackgroundColor(Color.BLACK);
        line.setLayoutParams(lineParams);
        layout.addView(line);

        textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 20, 0, 0);
        textView.setLayoutParams(params);
        layout.addView(textView);

        String server = debugServer();
        // With neither parameter present, server is null and the concatenation shows the word
        // null.
        textView.setText("该次Token为：" + server);
        // needLiveLoad reads the same intent parameters again, so live loading starts only when a
        // token or server ip was supplied.
        if (needLiveLoad()) {
            if (server != null) {
                LiveLoadManager.getInstance().setDebugAddress(server);
                LiveLoadManager.getInstance().start();
            }
        }
        // The controller is created whether or not live loading started, and it is kept in a field
        // so stopQBTask can finish it later.
        qbTaskHost = new SimpleTaskController(
            mContext,
            AssetLoader.readAsset(mContext, "qb-liveload-vc.js"),
            new int[]{1,2,3,4,5,6,7,8,9,10,11,12},
            null,
            null,
            "__for_QBTest_only__"
        );

        qbTaskHost.notifyLoad();
    }

    @Override
    protected void onDestroy() {
        // Shutting down before super.onDestroy stops live loading and finishes the controller
        // while the activity still exists.
        stopQBTask();
        super.onDestroy();
    }

    protected boolean needLiveLoad() {
        return !TextUtils.isEmpty(debugServer());
    }

    protected String debugServer() {
        String paramToken = getParam("token");
        String serverip   = getParam("serverip");
        if (!TextUtils.isEmpty(paramToken)) {
            return paramToken;
        } else if (!TextUtils.isEmpty(serverip)) {
            return "http://" + serverip;
        }
        return null;
    }

    /**
     * The intent extra is checked first. If it is empty or absent, the query parameter of the
     * intent's data URI is used instead, so a data URI with query token=abc yields abc. Returns
     * null when neither source has the key.
     */
    protected String getParam(String keyName) {
        String keyValue = getIntent().getStringExtra(keyName);
        if (TextUtils.isEmpty(keyValue)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                keyValue = uri.getQueryParameter(keyName);
            }
        }
        return keyValue;
    }

    private void stopQBTask() {
        LiveLoadManager.getInstance().stop();
        // The null check plus the reset mean finish runs at most once per controller, even if this
        // method is called again.
        if (qbTaskHost != null) {
            qbTaskHost.finish();
            qbTaskHost = null;
        }
    }

}
