/*
 * Runs one verification for a caller that opens this activity through a URI carrying requestCode,
 * action and env, then reports the outcome as a JSON object through JsEventDispatcher.publish.
 * onCreate parses the URI and keeps env in finalEnv, which the inner NetEnvHook returns from
 * getNetEnv. It then registers and starts that hook and starts YodaConfirm with a listener. Each
 * listener callback adds a result code and message to one shared JSON object, publishes it and
 * finishes the activity after 500 ms. onDestroy stops the hook.
 */
package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dianping.titans.js.JsEventDispatcher;
import com.meituan.android.paladin.Paladin;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.plugins.BaseNetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched from a URI carrying requestCode, action and env. It runs one verification and hands the
 * result back through JsEventDispatcher as a JSON object.
 */
public class BridgeActivity extends AppCompatActivity {

    private static final String TAG = "BridgeActivity";

    private final static int ONLINE = 1;
    private final static int ONLINE_TEST = 2;
    private final static int OFFLINE_TEST = 3;
    private final static int OFFLINE_PPE = 4;
    private final static int OFFLINE_VERIFY_INF_TEST = 5;

    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String ERROR_CODE = "errorCode";

    /**
     * Created on the main looper in onCreate; finishActivityDelayed posts to it, so it must be set
     * before any listener callback can arrive.
     */
    private Handler mHandler = null;

    private NetEnvHook mMyNetEnvHook = new NetEnvHook();
    /**
     * Read by NetEnvHook.getNetEnv each time the hook is consulted; assigned in onCreate before
     * the hook is registered.
     */
    private int finalEnv;

    static {
        Paladin.register("d893a1686e9ef4b5b2158d750f3c920b");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // An exception from the superclass is printed and swallowed, so parsing the URI and
        // starting the verification still go ahead.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String requestCode = "";
        String action = "";
        // Kept as 1 when there is no URI, when env is missing or when env is not a number.
        int environment = 1;

        final Intent intent = getIntent();
        final Uri uri = intent.getData();
        // Finishing is posted to the main thread whichever thread the listener callbacks run on.
        mHandler = new Handler(Looper.getMainLooper());
        final JSONObject json = new JSONObject();

        if (uri != null) {
            requestCode = uri.getQueryParameter("requestCode");
            action = uri.getQueryParameter("action");

            try {
                // For env=3 this gives 3; a missing env yields null and "abc" is not a number, so
                // parseInt throws, the exception is caught and environment stays 1.
                environment = Integer.parseInt(uri.getQueryParameter("env"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (environment == 0) {
            environment = 1; //为0时用在线环境
        }

        if (TextUtils.isEmpty(action)) {
            action = "yoda_default_callback";
        }
        // action and requestCode are set once here; each outcome below adds its own fields to this
        // same object before publishing it.
        try {
            json.put("action", action);
            json.put("requestCode", requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With an empty or missing requestCode nothing is registered or started, nothing is
        // published and onCreate does not finish the activity.
        if (!TextUtils.isEmpty(requestCode)) {
            try {
                // Assigned before the hook is registered and started, so getNetEnv returns the
                // parsed environment from the first query.
                finalEnv = environment;
                YodaPlugins.getInstance().registerNetEnvHook(mMyNetEnvHook);
                YodaPlugins.getInstance().startHook();
                YodaConfirm.create(BridgeActivity.this, new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(String requestCode, String responseCode) { //Yoda 验证成功的回调
                        try {
                            // Success publishes code 0 with the responseCode; the 500 ms delay
                            // before finishing applies to all three outcomes.
                            json.put("responseCode", responseCode);
                            json.put("code", 0);
                            json.put(MESSAGE, "success");
                            JsEventDispatcher.publish(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finishActivityDelayed(500);
                    }

                    @Override
                    public void onCancel(String requestCode) { //Yoda 验证取消时的回调
                        try {
                            // Cancel publishes code 1.
                            json.put(CODE, 1);
                            json.put(MESSAGE, "cancel");
                            JsEventDispatcher.publish(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finishActivityDelayed(500);
                    }

                    @Override
                    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                        try {
                            // Error publishes code 2 together with the Error's code and message.
                            json.put(CODE, 2);
                            json.put(ERROR_CODE, error.code);
                            json.put(MESSAGE, error.message);
                            JsEventDispatcher.publish(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finishActivityDelayed(500);
                    }

                }).start(requestCode);
            } catch (Exception e) {
                // If registering the hook or creating or starting YodaConfirm throws, code 2 with
                // message "exception" is published and the activity finishes at once instead of
                // after a delay.
                e.printStackTrace();
                try {
                    json.put(CODE, 2);
                    json.put(MESSAGE, "exception");
                    JsEventDispatcher.publish(json);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Called on every destroy, including when onCreate started no hook because requestCode was
        // empty.
        YodaPlugins.getInstance().stopHook();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Exceptions raised while restoring saved state are printed and swallowed instead of
        // propagating.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts finish() to mHandler instead of calling it directly, so it runs after the delay in
     * milliseconds.
     */
    private void finishActivityDelayed(long delay) {
        mHandler.postDelayed(this::finish, delay);

    }

    /**
     * Inner class, so getNetEnv reads the outer activity's current finalEnv.
     */
    private class NetEnvHook extends BaseNetEnvHook {
        @Override
        public int getNetEnv() {
            return finalEnv;
        }
    }
}
