/*
 * Answers general queries from the module host, dispatched by method key. The queries cover the
 * signed-in user behind a permission check, device and screen metrics, app and engine identifiers,
 * and a device fingerprint, plus forwarding a log line. Most handlers build an argument map with
 * the module's factory and pass it synchronously to callback.success. getUserInfo chains two
 * asynchronous steps: the account lookup starts only from the permission grant, and either step
 * can end the call with fail. logan never answers the callback.
 */
package com.meituan.doraemon.modules;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.util.ViewUtils;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.account.IGetUserInfoCallback;
import com.meituan.doraemon.account.MCAccountManager;
import com.meituan.doraemon.account.MCUserInfo;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.internal.PermissionRegisterHelper;
import com.meituan.doraemon.utils.DeviceUtils;
import com.sankuai.meituan.android.knb.util.UIUtil;

import java.util.Locale;

public final class MCGeneralModule extends MCBaseModule {
    static {
        b.a("64838ed93e0d311fe15bcab73367c8a3");
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCGeneralModule";
    }

    public MCGeneralModule(MCContext mcContext) {
        super(mcContext);
    }

    /**
     * Unknown keys fail with 1001 only when a callback is present, and are logged either way.
     * getUserInfo, getSystemInfo and getAppInfo use the callback without a null check.
     */
    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        switch (methodKey) {
            case "getUserInfo":
                getUserInfo(callback);
                break;
            case "getSystemInfo":
                getSystemInfo(callback);
                break;
            case "getAppInfo":
                getAppInfo(callback);
                break;
            case "logan":
                logan(methodArguments);
                break;
            case "getFingerprint":
                getFingerprint(callback);
                break;
            default:
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
                break;
        }
    }

    /**
     * No user data is read until the helper grants the account permissions. A denial forwards the
     * helper's own code and message unchanged.
     */
    private void getUserInfo(IModuleResultCallback callback) {
        getMCContext().requestAPIPermissons("getUserInfo", PermissionRegisterHelper.getAccountPermissions(), new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                getUserInfoInternal(callback);
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                callback.fail(errorCode, errorMessage);
            }
        });
    }

    private void getUserInfoInternal(final IModuleResultCallback callback) {
        // Copies five fields from MCUserInfo into the result, including the token. An
        // account-manager failure forwards its code and message as they are.
        MCAccountManager.instance().getUserInfo(new IGetUserInfoCallback() {
            @Override
            public void onSuccess(@NonNull MCUserInfo userInfo) {
                IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
                map.putString("id", userInfo.getAccountId());
                map.putString("userName", userInfo.getUserName());
                map.putString("interCode", userInfo.getInterCode());
                map.putString("mobile", userInfo.getMobile());
                map.putString("token", userInfo.getToken());
                callback.success(map);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                callback.fail(errorCode, errorMessage);
            }
        });
    }

    private void getSystemInfo(IModuleResultCallback callback) {
        IModuleMethodArgumentMap map = this.getModuleArgumentFactory().createMethodArgumentMapInstance();

        map.putString("brand", getNonNullString(Build.BRAND));
        map.putString("model", getNonNullString(Build.MODEL));

        // density is the display's scale relative to 160 dpi, so a 480-dpi screen reports 3.0.
        map.putDouble("pixelRatio", getContext().getResources().getDisplayMetrics().density);
        map.putInt("screenWidth", ViewUtils.getScreenWidthPixels(getContext()));
        map.putInt("screenHeight", ViewUtils.getScreenHeightPixels(getContext()));

        // The window size comes from the decor view's measured size, so it reflects the last
        // layout pass. With no current activity, window or decor view, both values are 0.
        if (getCurrentActivity() != null && getCurrentActivity().getWindow() != null
                && getCurrentActivity().getWindow().getDecorView() != null) {
            map.putInt("windowWidth", getCurrentActivity().getWindow().getDecorView().getMeasuredWidth());
            map.putInt("windowHeight", getCurrentActivity().getWindow().getDecorView().getMeasuredHeight());
        } else {
            map.putInt("windowWidth", 0);
            map.putInt("windowHeight", 0);
        }
        map.putInt("statusBarHeight", UIUtil.getStatusBarHeight(getContext()));

        map.putString("language", getNonNullString(Locale.getDefault().getLanguage()));
        map.putString("system", getNonNullString(Build.VERSION.RELEASE));
        map.putString("platform", "android");

        // ip and uuid are stored as returned, without the "unknown" fallback used for brand,
        // model, language and system.
        map.putString("ip", AppUtil.getIPAddress(getContext()));
        map.putString("uuid", MCEnviroment.getUUID());

        map.putDouble("softMenuBarHeight", DeviceUtils.getSoftMenuBarHeight(getContext()));
        callback.success(map);
    }

    private void getAppInfo(IModuleResultCallback callback) {
        IModuleMethodArgumentMap map = this.getModuleArgumentFactory().createMethodArgumentMapInstance();
        map.putString("package", getNonNullString(getContext().getPackageName()));
        map.putString("version", getNonNullString(MCEnviroment.getAppVersion()));
        // appId is the only numeric entry. The engine and container types come from the mini-app
        // environment and fall back to "unknown" when empty.
        map.putInt("appId", MCEnviroment.getAppCatId());

        map.putString("doraemonVersion", getNonNullString("0.3.26"));
        map.putString("enginetype", getNonNullString(getMiniAppEvn().getEngineType()));
        map.putString("containertype", getNonNullString(getMiniAppEvn().getContainerType()));

        callback.success(map);
    }

    @NonNull
    private String getNonNullString(@Nullable String str) {
        // Maps both null and "" to "unknown", so an empty Build or locale field never reaches the
        // caller as empty.
        return TextUtils.isEmpty(str) ? "unknown" : str;
    }

    /**
     * Forwards only the content string, null when the key is absent, with a null first argument.
     * No callback is involved, so the caller gets no answer for this key.
     */
    private void logan(IModuleMethodArgumentMap methodArguments) {
        String content = null;
        if (methodArguments.hasKey("content")) {
            content = methodArguments.getString("content");
        }
        MCLog.logan(null, content);
    }

    private void getFingerprint(IModuleResultCallback callback) {
        // Does nothing when callback is null, because the fingerprint map would have nowhere to
        // go.
        if (callback != null) {
            IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
            map.putString("fingerprint", MCEnviroment.getFingerprint());
            callback.success(map);
        }
    }
}
