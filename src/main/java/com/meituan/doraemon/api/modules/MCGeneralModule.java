/*
 * Exposes a set of general host capabilities to the calling container under one module, choosing
 * the handler by method name in invoke and always answering through the supplied result callback.
 * Account calls pass through a runtime permission request first, and login re-enters getUserInfo
 * after a successful login. The authorize, getSetting and openSetting handlers share one scope
 * validation sequence, and then branch on whether the scope is the notification permission or maps
 * to system permissions checked by checkPermission. The system and app info handlers build a
 * result map from device, display and environment values, replacing missing strings with
 * "unknown".
 */
package com.meituan.doraemon.api.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dianping.util.CameraLogTag;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.ab.IMCCustomAB;
import com.meituan.doraemon.api.account.IGetUserInfoCallback;
import com.meituan.doraemon.api.account.ILoginCallback;
import com.meituan.doraemon.api.account.ILogoutCallback;
import com.meituan.doraemon.api.account.MCUserInfo;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.MCPermissionTransfer;
import com.meituan.doraemon.api.permission.internal.PermissionRegisterHelper;
import com.meituan.doraemon.api.utils.DeviceUtils;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.sankuai.xm.ui.util.PhoneHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class MCGeneralModule extends MCBaseModule {
    static {
        PaladinResources.register("a48e609cd73ab9019d5405d8186b2562");
    }

    public MCGeneralModule(MCContext context) {
        super(context);
    }

    /**
     * 通用 module name
     * @return 返回 module name
     */
    @Override
    @NonNull
    public String getModuleName() {
        // The same name is used as the log tag when invoke receives an unknown method name.
        return "MCGeneralModule";
    }

    /**
     * 通用的 module 入口
     * @param methodName 方法名
     * @param argument 参数
     * @param callback 结果回调
     */
    @Override
    public void invoke(String methodName, IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        // Each case hands over the callback, and the argument map where the handler reads
        // parameters; getUserInfo, getSystemInfo, getAppInfo, getFingerprint and getPushToken take
        // no arguments.
        switch (methodName) {
            case "getUserInfo":
                getUserInfo(callback);
                break;
            case "getSystemInfo":
                getSystemInfo(callback);
                break;
            case "getAppInfo":
                getAppInfo(callback);
                break;
            case "getFingerprint":
                getFingerprint(callback);
                break;
            case "getAB":
                getAB(argument, callback);
                break;
            case "authorize":
                authorize(argument, callback);
                break;
            case "getSetting":
                getSetting(argument, callback);
                break;
            case "openSetting":
                openSetting(argument, callback);
                break;
            case "logan":
                logan(argument, callback);
                break;
            case "getPushToken":
                getPushToken(callback);
                break;
            case "login":
                login(argument, callback);
                break;
            case "logout":
                logout(argument, callback);
                break;
            default:
                // An unknown method name is reported to the caller and also logged, so callers
                // never wait on a method that does not exist.
                ErrorCodeMsg.notExistFunctionCallBack(methodName, callback);
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodName);
                break;
        }
    }

    /**
     * 获取用户登录信息
     * @param callback 结果回调
     */
    private void getUserInfo(IModuleResultCallback callback) {
        MCContext context = getMCContext();
        // The account permissions must be granted before any user data is read; a denial passes
        // the permission layer's own error code and reason straight through to the caller.
        String[] permissons = PermissionRegisterHelper.getAccountPermissions();
        context.requestAPIPermissons("getUserInfo", permissons, new IPermissionCallback() {
            @Override
            public void onGranted(String accessId) {
                getUserInfoInternal(callback);
            }

            @Override
            public void onDenied(int errorCode, String reason) {
                callback.fail(errorCode, reason);
            }
        });
    }

    private void getUserInfoInternal(IModuleResultCallback callback) {
        // Runs only after the permission grant, and asks the environment for the current user
        // asynchronously.
        APIEnviroment.getInstance().getUserInfo(new IGetUserInfoCallback() {
            @Override
            public void onSuccess(@NonNull MCUserInfo userInfo) {
                // A user record that is not logged in counts as a failure with error 21001 rather
                // than an empty success.
                if (userInfo.isLogin()) {
                    IModuleMethodArgumentMap successResult = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    successResult.putString("id", userInfo.getAccountId());
                    successResult.putString("userName", userInfo.getUserName());
                    successResult.putString("interCode", userInfo.getInterCode());
                    successResult.putString("mobile", userInfo.getMobile());
                    successResult.putString("token", userInfo.getToken());
                    successResult.putString("type", userInfo.getAccountType());

                    // 扩展字段
                    IModuleMethodArgumentMap expandPropertiesMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    // An empty extension string, or one that is not valid JSON, still yields an
                    // empty expandProperties map, so callers can rely on the key being present.
                    if (!TextUtils.isEmpty(userInfo.getExpandJSONStr())) {
                        try {
                            JSONObject jsonObject = new JSONObject(userInfo.getExpandJSONStr());
                            expandPropertiesMap.append(jsonObject);
                        } catch (JSONException e) {
                        }
                    }
                    successResult.putMap("expandProperties", expandPropertiesMap);

                    callback.success(successResult);
                } else {
                    ErrorCodeMsg.errorCallBack(21001, callback);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.fail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 登录
     * 方法参数：
     * forceJump（选填），类型：Boolean
     * 默认值：false。是否强制进入登录页。如果为false，则在已经有登录的情况下，还会继续回调用户信息。
     *
     * 返回值：跳转登录后获取对应用户信息
     *
     * @param argument 参数
     * @param callback 结果回调
     */
    private void login(IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        boolean forceJump = false;
        if (argument != null && argument.hasKey("forceJump")) {
            // A present but non-boolean forceJump is rejected outright instead of falling back to
            // false.
            if (argument.getType("forceJump") != ModuleArgumentType.Boolean) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            forceJump = argument.getBoolean("forceJump");
        }
        // With forceJump false and a user already logged in, the login page is skipped and the
        // current user info is returned; for example, an absent forceJump on a logged-in session
        // goes straight to getUserInfo.
        if (forceJump || !APIEnviroment.getInstance().isLogin()) {
            login(callback);
        } else {
            getUserInfo(callback);
        }
    }

    private void login(IModuleResultCallback callback) {
        // On success this re-enters getUserInfo, so the account permission request still runs
        // after login before any user data is returned.
        APIEnviroment.getInstance().login(new ILoginCallback() {

            @Override
            public void onSuccess() {
                // The null checks let a login be started without a callback; the other handlers in
                // this module call the callback without such a check.
                if (callback != null) {
                    getUserInfo(callback);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.fail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 退出登录
     * 方法参数：
     * reason（选填），类型：Number
     * 默认值：20000。仅支持10000和20000。
     *
     * 返回值：用户注销
     *
     * @param argument 参数
     * @param callback 结果回调
     */
    private void logout(IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        int reason = 20000;
        if (argument != null && argument.hasKey("reason")) {
            // The reason must be a Number and one of exactly two values; for example, reason 15000
            // or the string "10000" both end in a params error before logout is attempted.
            if (argument.getType("reason") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            reason = argument.getInt("reason");
            if(reason != 10000 && reason != 20000) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }

        // A successful logout answers with a null result rather than an empty map.
        APIEnviroment.getInstance().logout(reason, new ILogoutCallback() {
            @Override
            public void onSuccess() {
                if (callback != null)
                    callback.success(null);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (callback != null)
                    callback.fail(errorCode, errorMsg);
            }
        });
    }

    private void getSystemInfo(IModuleResultCallback callback) {
        IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();

        // Each string field passes through getNonNullString, so a null or empty build value is
        // sent as "unknown".
        map.putString("brand", getNonNullString(Build.BRAND));
        map.putString("model", getNonNullString(Build.MODEL));
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // This is the display density scale factor, for example 3.0 where one density-independent
        // pixel is three physical pixels.
        map.putDouble("pixelRatio", dm.density);
        map.putInt("screenWidth", CameraLogTag.getScreenWidth(getContext()));
        map.putInt("screenHeight", CameraLogTag.getScreenHeight(getContext()));
        // Window size comes from the decor view's measured size, which is 0 until that view has
        // been measured.
        if(getCurrentActivity() != null && getCurrentActivity().getWindow() != null && getCurrentActivity().getWindow().getDecorView() != null) {
            map.putInt("windowWidth", getCurrentActivity().getWindow().getDecorView().getMeasuredWidth());
            map.putInt("windowHeight", getCurrentActivity().getWindow().getDecorView().getMeasuredHeight());
        }
        else {
            // With no current activity or window, both window dimensions are sent as 0 rather than
            // omitted, so the result always has the same keys.
            map.putInt("windowWidth", 0);
            map.putInt("windowHeight", 0);
        }
        map.putInt("statusBarHeight", PhoneHelper.getStatusBarHeight(getContext()));
        map.putString("language", getNonNullString(Locale.getDefault().getLanguage()));
        map.putString("system", getNonNullString(Build.VERSION.RELEASE));
        map.putString("platform", "android");
        map.putString("ip", AppUtil.getIPAddress(getContext()));
        map.putString("uuid", APIEnviroment.getInstance().getUUID());
        map.putDouble("softMenuBarHeight", DeviceUtils.getSoftMenuBarHeight(getContext()));

        callback.success(map);
    }

    /**
     * 返回app信息
     * @param callback IModuleResultCallback
     */
    private void getAppInfo(IModuleResultCallback callback) {
        IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
        // Every string field goes through getNonNullString except appId, which is an int taken as
        // is.
        map.putString("package", getNonNullString(getContext().getPackageName()));
        APIEnviroment enviroment = APIEnviroment.getInstance();
        map.putString("version", getNonNullString(enviroment.getAppVersion()));
        map.putInt("appId", enviroment.getAppCatId());
        map.putString("doraemonVersion", getNonNullString(enviroment.getDoraemonVersion()));
        map.putString("engineType", getNonNullString(getMiniAppEvn().getEngineType()));
        map.putString("containerType", getNonNullString(getMiniAppEvn().getContainerType()));

        callback.success(map);
    }

    /**
     * Null and empty strings both become "unknown"; any other value, including whitespace, is
     * returned unchanged.
     */
    private @NonNull String getNonNullString(@Nullable String str) {
        return TextUtils.isEmpty(str) ? "unknown" : str;
    }

    /**
     * 日志回传
     */
    @Deprecated
    private void logan(IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        String content = null;
        if (argument != null && argument.hasKey("content")) {
            content = argument.getString("content");
        }

        // A missing key and an empty content string are treated alike and fail with error 3100;
        // nothing is logged in that case.
        if (!TextUtils.isEmpty(content)) {
            MCLog.logan(null, content);
            ErrorCodeMsg.defSuccessCallBack(callback);
        } else {
            ErrorCodeMsg.errorCallBack(3100, callback);
        }
    }

    private void getFingerprint(IModuleResultCallback callback) {
        // With no callback the fingerprint is not even fetched, since nobody could receive it.
        if (callback != null) {
            IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
            String fingerprint = APIEnviroment.getInstance().getFingerprint();
            map.putString("fingerprint", fingerprint);
            callback.success(map);
        }
    }

    /**
     * 获取AB测试结果数据
     * 参数: key
     * 返回参数: data
     */
    private void getAB(IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        // A missing key argument is a params error; a missing AB provider fails with 3500, and an
        // empty result for the key fails with 3700.
        if(argument != null && argument.hasKey("key")) {
            APIEnviroment enviroment = APIEnviroment.getInstance();
            IMCCustomAB ab = enviroment.getMCCustomAB();
            if(ab != null) {
                String data = ab.getAB(argument.getString("key"));
                if(!TextUtils.isEmpty(data)) {
                    IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    map.putString("data", data);
                    callback.success(map);
                }
                else {
                    ErrorCodeMsg.errorCallBack(3700, callback);
                }
            }
            else {
                ErrorCodeMsg.errorCallBack(3500, callback);
            }
        }
        else {
            ErrorCodeMsg.paramsErrorCallBack(callback);
        }
    }

    /**
     * 提前向用户询问权限
     */
    private void authorize(IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        // No callback means no way to report, so the request is dropped before any permission
        // prompt is shown.
        if(callback == null) {
            return;
        }
        if(argument == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        String scope = null;
        // A scope that is present but not a String is treated as missing and ends in a params
        // error below.
        if(argument.hasKey("scope") && argument.getType("scope") == ModuleArgumentType.String) {
            scope = argument.getString("scope");
        }

        if(TextUtils.isEmpty(scope)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        // A non-empty scope that the permission table does not know fails with 5199, separate from
        // the params error for a missing scope.
        if(!MCPermissionTransfer.isValidPermissionName(scope)) {
            int errorCode = 5199;
            callback.fail(errorCode, ErrorCodeMsg.getMsg(errorCode));
            return;
        }

        //判断通知权限
        if(MCPermissionTransfer.isNotificationPermission(scope)) {
            // Notification permission is not requested through a runtime prompt here; the current
            // enabled state decides success or 5001 at once.
            boolean enable = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            if(enable) {
                ErrorCodeMsg.defSuccessCallBack(callback);
            }
            else {
                int errorCode = 5001;
                callback.fail(errorCode, ErrorCodeMsg.getMsg(errorCode));
            }
            return;
        }

        // The scope is mapped to one or more system permission names; a valid scope with no
        // mapping is still a params error.
        List<String> systemPermissions = MCPermissionTransfer.getSystemPermissionInfo(scope);
        if(systemPermissions == null || systemPermissions.isEmpty()) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        // The prompt is shown only when at least one mapped permission is not granted yet;
        // otherwise authorize succeeds without any UI.
        boolean success = checkPermission(systemPermissions);
        if(success) {
            ErrorCodeMsg.defSuccessCallBack(callback);
        }
        else {
            // Any denial is reported as 5001 with its standard message, replacing the error code
            // and reason the permission layer supplied.
            getMCContext().requestAPIPermissons("requestPermission", systemPermissions.toArray(new String[0]), new IPermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    ErrorCodeMsg.defSuccessCallBack(callback);
                }

                @Override
                public void onDenied(int errorCode, String reason) {
                    int errorCodeTemp = 5001;
                    callback.fail(errorCodeTemp, ErrorCodeMsg.getMsg(errorCodeTemp));
                }
            });
        }
    }

    /**
     * 获取用户的当前权限设置
     */
    private void getSetting(IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        // Validates the scope exactly as authorize does, but only reports the current state and
        // never prompts the user.
        if(callback == null) {
            return;
        }
        if(argument == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        String scope = null;
        if(argument.hasKey("scope") && argument.getType("scope") == ModuleArgumentType.String) {
            scope = argument.getString("scope");
        }

        if(TextUtils.isEmpty(scope)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        if(!MCPermissionTransfer.isValidPermissionName(scope)) {
            int errorCode = 5199;
            callback.fail(errorCode, ErrorCodeMsg.getMsg(errorCode));
            return;
        }

        //通知权限
        if(MCPermissionTransfer.isNotificationPermission(scope)) {
            boolean enable = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            if(enable) {
                ErrorCodeMsg.defSuccessCallBack(callback);
            }
            else {
                int errorCode = 5001;
                callback.fail(errorCode, ErrorCodeMsg.getMsg(errorCode));
            }
            return;
        }

        List<String> systemPermissions = MCPermissionTransfer.getSystemPermissionInfo(scope);
        if(systemPermissions == null || systemPermissions.isEmpty()) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        boolean success = checkPermission(systemPermissions);
        if(success) {
            ErrorCodeMsg.defSuccessCallBack(callback);
        }
        else {
            // Not granted is reported as 5001, the same code authorize uses for a denial.
            int errorCode = 5001;
            callback.fail(errorCode, ErrorCodeMsg.getMsg(errorCode));
        }
    }

    /**
     * 跳转系统的应用设置页或通知设置页
     */
    private void openSetting(IModuleMethodArgumentMap argument, IModuleResultCallback callback) {
        // Uses the same scope checks as authorize and getSetting before opening a settings page.
        if(callback == null) {
            return;
        }
        if(argument == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        String scope = null;
        if(argument.hasKey("scope") && argument.getType("scope") == ModuleArgumentType.String) {
            scope = argument.getString("scope");
        }

        if(TextUtils.isEmpty(scope)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        if(!MCPermissionTransfer.isValidPermissionName(scope)) {
            int errorCode = 5199;
            callback.fail(errorCode, ErrorCodeMsg.getMsg(errorCode));
            return;
        }

        // Notification scopes open the per-app notification page; any other valid scope opens the
        // general app details page.
        if(MCPermissionTransfer.isNotificationPermission(scope)) {
            gotoAppNotificationSettings();
        }
        else {
            gotoAppDetailsSettings();
        }

        // Success only means a launch was attempted; it is reported even when no activity was
        // available or the page failed to open.
        ErrorCodeMsg.defSuccessCallBack(callback);

    }

    private void gotoAppDetailsSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package scheme URI targets this app's own details page in system settings.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            // With no current activity nothing is started and no error reaches the caller.
            if(getCurrentActivity() != null) {
                getCurrentActivity().startActivity(intent);
            }
        }
        catch (Exception e) {
            MCLog.codeLog("gotoAppDetailsSettings", e);
        }
    }

    @SuppressLint("InlinedApi")
    private void gotoAppNotificationSettings() {
        try {
            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            // From Android O the standard package extra is used, from Lollipop the older
            // app_package and app_uid extras, and below Lollipop the app details page is opened
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", getContext().getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("app_package", getContext().getPackageName());
                intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
            } else {
                gotoAppDetailsSettings();
                return;
            }
            if(getCurrentActivity() != null) {
                PackageManager manager = getCurrentActivity().getPackageManager();
                // If no installed activity can handle the notification settings intent, the app
                // details page is used as a fallback.
                if (intent.resolveActivity(manager) != null) {
                    getCurrentActivity().startActivity(intent);
                } else {
                    gotoAppDetailsSettings();
                }
            }
        }
        catch (Exception e) {
            MCLog.codeLog("gotoAppNotificationSettings", e);
            // Any exception is logged and then also falls back to the app details page, so the
            // user still lands in settings when possible.
            gotoAppDetailsSettings();
        }
    }

    /**
     * 判断权限集合
     * permissions 权限数组
     * return true-用户已经同意该权限
     */
    private boolean checkPermission(List<String> permissions) {
        // An empty or null list counts as granted, though both callers reject an empty mapping
        // before calling this.
        if(permissions == null || permissions.isEmpty()) {
            return true;
        }

        // Below Android M permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean result = true;
        for(String permission : permissions) {
            // The current activity is preferred as the context for the check, with the module
            // context used when no activity is present.
            int state = ContextCompat.checkSelfPermission(getCurrentActivity() != null ? getCurrentActivity() : getContext(),
                    permission);
            if(state != PackageManager.PERMISSION_GRANTED) {
                result = false;
                // The first permission not granted makes the whole set fail, so the rest are not
                // checked.
                break;
            }
        }
        return result;
    }

    /**
     * 获取推送token
     */
    private void getPushToken(IModuleResultCallback callback) {
        if(callback == null) {
            return;
        }
        String pushToken = MCEnviroment.getPushToken();
        // Null and empty tokens are told apart: null fails with 3500 and an empty string with
        // 3700.
        if(pushToken == null) {
            //客户端没有回调结果
            ErrorCodeMsg.errorCallBack(3500, callback);
            return;
        }

        if(TextUtils.isEmpty(pushToken)) {
            //客户端回调结果为空
            ErrorCodeMsg.errorCallBack(3700, callback);
            return;
        }

        // Only a non-empty token reaches the success result.
        IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
        map.putString("pushToken", pushToken);
        callback.success(map);
    }
}
