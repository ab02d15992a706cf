package com.meituan.android.yoda;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.callbacks.StartVerifyCallback;
import com.meituan.android.yoda.config.ErrorCodeConfig;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.YodaLog;

import java.lang.ref.WeakReference;

/**
 * Yoda Restful Caller Easy way to use Yoda, just two steps:
 * 1. create a caller 2. call caller's start method with a request code.
 * <p>
 * Here is the sample:
 * <p>
 * YodaConfirm.create(activity, listener).start(requestCode);
 */
public final class YodaConfirm implements YodaResponseListener {

    private static final String tag = YodaConfirm.class.getSimpleName();

    static {
        PaladinResources.register("7f32daf335fef4eeafef0c20156278bb");
    }

    /* new build fields */
    private YodaUiConfig uiConfig;
    private YodaLaunchConfig launchConfig;
    private int styleRes = -1;
    private String themeName;

    /**
     * Weak so a pending request does not keep the Activity alive. start returns early once the
     * Activity is gone.
     */
    private WeakReference<FragmentActivity> activityRef;
    private YodaResponseListener listener;
    private StartVerifyCallback requestHandler;

    /**
     * init Caller with a {@link FragmentActivity} and {@link YodaResponseListener}
     */
    private YodaConfirm(FragmentActivity activity, YodaResponseListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.requestHandler = StartVerifyCallback.newInstance(activity, this);
    }

    /**
     * Fails by throwing, not by returning null. YodaSetup.init runs before the constructor, so the
     * display and network helpers are ready when StartVerifyCallback is built.
     */
    public static YodaConfirm create(
            @NonNull FragmentActivity activity,
            @NonNull YodaResponseListener listener) throws Exception {
        if (ActivityStateUtil.isDestroyed(activity)) {
            throw new Exception("YodaConfirm init failed due to a destroyed activity !");
        }
        if (listener == null) {
            throw new Exception("YodaConfirm init failed due to a null listener !");
        }
        YodaSetup.init(activity);
        return new YodaConfirm(activity, listener);
    }

    public YodaConfirm setUiConfig(YodaUiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    @Deprecated
    public YodaConfirm setStyleRes(@StyleRes int styleRes) {
        this.styleRes = styleRes;
        return this;
    }

    @Deprecated
    public YodaConfirm setThemeName(@Nullable String themeName) {
        this.themeName = themeName;
        return this;
    }

    /**
     * 开始一次请求
     * <p>
     * 此接口为易用性接口，所以会对参数 {@param requestCode}做判空操作
     *
     * @param requestCode || Yoda对应产出的requestCode
     */
    public void start(@NonNull String requestCode) {
        FragmentActivity activity = activityRef == null ? null : activityRef.get();
        // release nulls requestHandler, so after any callback start does nothing. Each instance
        // serves one request.
        if (requestHandler == null
                || TextUtils.isEmpty(requestCode)
                || ActivityStateUtil.isDestroyed(activity)) {
            return;
        }

        applyConfig(activity);

        sendRequest(requestCode);
    }

    private void applyConfig(FragmentActivity activity) {
        // This package-wide state lasts until release calls YodaSetup.resetAll.
        YodaSetup.setLaunchConfig(launchConfig);
        YodaSetup.setUiConfig(activity, buildUiConfig());

        // 用完即清空，不留缓存.
        launchConfig = null;
        uiConfig = null;
    }

    /**
     * 提供兼容的 uiConfig。 以满足旧有的 styleRes & themeName
     * (1)uiConfig != null 且 styleRes != -1 且 !TextUtils.isEmpty(themeName): 重新设置为 styleRes 和 themeName
     * (2)uiConfig != null 且 styleRes == -1 且 TextUtils.isEmpty(themeName): 不动, 返回原来的
     * (3)uiConfig == null 且 styleRes != -1 且 !TextUtils.isEmpty(themeName): 重新创建, 设为 styleRes 和 themeName
     * (4)uiConfig == null 且 styleRes == -1 且 TextUtils.isEmpty(themeName): 返回 null
     *
     * @return uiConfig
     */
    private YodaUiConfig buildUiConfig() {
        // A caller-supplied uiConfig is changed in place. Example: uiConfig null, styleRes 5,
        // themeName empty gives a new config with styleRes 5 and a null title.
        YodaUiConfig uiConfig = this.uiConfig;
        // A styleRes of -1 and an empty themeName both mean unset; only set values override.
        if (styleRes == -1 && TextUtils.isEmpty(themeName)) {
            return uiConfig;
        }
        if (uiConfig == null) {
            uiConfig = YodaUiConfig.create();
        }
        if (styleRes != -1) {
            uiConfig.setStyleRes(styleRes);
        }
        if (!TextUtils.isEmpty(themeName)) {
            uiConfig.setTitle(themeName);
        }
        return uiConfig;
    }


    /**
     * 提交一个请求，请求验证的结果会回调各个接口
     *
     * @param requestCode || Yoda对应产出的requestCode
     */
    private void sendRequest(String requestCode) {
        this.requestHandler.start(requestCode);
    }

    /**
     * 发送业务响应,至业务.
     *
     * @param requestCode  || Yoda对应产出的requestCode
     * @param responseCode 验证通过时返回的code
     */
    @Override
    public void onYodaResponse(String requestCode, String responseCode) {
        // The listener always runs before release, while the configs and registries are still set.
        YodaLog.logWarning(tag, "onYodaResponse,requestCode:" + requestCode);
        if (listener != null) {
            listener.onYodaResponse(requestCode, responseCode);
        }
        release();
    }

    /**
     * 用户取消验证,通知业务.
     *
     * @param requestCode || Yoda对应产出的requestCode
     */
    @Override
    public void onCancel(String requestCode) {
        YodaLog.logWarning(tag, "onCancel,requestCode:" + requestCode);
        if (listener != null) {
            listener.onCancel(requestCode);
        }
        release();
    }

    /**
     * 请求本身失败,告知业务.
     *
     * @param requestCode || Yoda对应产出的requestCode
     * @param error       request错误信息
     */
    @Override
    public void onError(String requestCode, Error error) {
        YodaLog.logWarning(tag, "onError,requestCode:" + requestCode);
        if (listener != null) {
            // The code is rewritten on the same Error object the listener receives.
            if (ErrorCodeConfig.isSpecialError(error)) {
                error.code = 121000;
            }
            listener.onError(requestCode, error);
        }
        release();
    }

    /**
     * Runs after every outcome. Dropping the references lets the Activity and listener be
     * collected.
     */
    private void release() {
        activityRef = null;
        listener = null;
        requestHandler = null;

        YodaSetup.resetAll();
    }
}
