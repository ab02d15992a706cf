/*
 * Exposes device features to a script container: invoke maps each method key to a private handler
 * that checks the argument map and answers through a result callback, directly or through
 * ErrorCodeMsg helpers. Handlers that touch the window, the clipboard or broadcast receivers first
 * move onto the UI thread. Phone call, SMS and scan code first ask for permissions and act only in
 * onGranted. The screenshot listener and the connectivity receiver are held in fields, so
 * subscribing again replaces the old one, and the lifecycle listener added in onCreate removes
 * both when the host is destroyed. Scanning spans two calls: scanCode stores the callback and
 * result key, and onActivityResult later answers that stored callback once.
 */
package com.meituan.doraemon.api.modules;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.UiThreadUtil;
import com.meituan.android.mrn.utils.NetworkUtils;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.time.SntpClock;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.bean.ScanCodeInfo;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.internal.PermissionRegisterHelper;
import com.meituan.doraemon.api.screenshot.ScreenShotListener;
import com.meituan.doraemon.api.screenshot.ScreenShotWatcher;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.DeviceUtils;
import com.meituan.doraemon.api.utils.MCToastUtil;
import com.meituan.doraemon.sdk.MCEnviroment;

import java.math.BigDecimal;

public class MCDeviceModule extends MCBaseModule {

    /**
     * Brightness this module last applied, from 0 to 1. The value -1 means none has been applied,
     * so getScreenBrightness falls back to the system setting. It is written inside a UI-thread
     * runnable and reset from the host-destroy callback; volatile makes each write visible to the
     * other thread.
     */
    private volatile double currentScreenBrightnessValue = -1;

    /**
     * Screenshot listener currently registered with ScreenShotWatcher, or null. It is only read
     * and written inside the two synchronized subscribe and unsubscribe methods.
     */
    private ScreenShotListener screenShotListener;

    /**
     * Connectivity receiver currently registered with the context, or null. It is only read and
     * written inside UI-thread runnables.
     */
    private BroadcastReceiver networkStatusChangeReceiver;

    /**
     * Callback of the scan in progress. onActivityResult answers it and then clears it, and a
     * later scanCode call overwrites it.
     */
    private IModuleResultCallback mScanCodeCallback;

    /**
     * Name of the intent extra under which the host's scanner returns its text. It is copied from
     * ScanCodeInfo on each scan.
     */
    private String mScanCodeResultKey;

    /**
     * Links startActivityForResult in scanCode to onActivityResult, which ignores every other
     * request code.
     */
    private static final int SCAN_CODE_REQUEST_CODE = 16;

    /**
     * Only the destroy hook does work. The other three hooks are empty.
     */
    private IContainerLifecycleEventListener containerLifecycleListener = new IContainerLifecycleEventListener() {
        @Override
        public void onHostResume() {

        }

        @Override
        public void onHostPause() {

        }

        @Override
        public void onHostDestroy() {
            // Ends both subscriptions with null callbacks, since no script call is waiting for an
            // answer. Brightness is reset so that a later read goes back to the system setting.
            offNetworkStatusChange(null);
            offUserCaptureScreen(null);
            currentScreenBrightnessValue = -1;
        }

        @Override
        public void onHostCreate() {

        }
    };

    static {
        PaladinResources.register("a9386db4f39eb57abcaebd0125614eed");
    }

    public MCDeviceModule(MCContext context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Added here and removed in onDestroy, so the host-destroy cleanup only runs while the
        // module is alive.
        getMCContext().addLifecycleEventListener(containerLifecycleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMCContext().removeLifecycleEventListener(containerLifecycleListener);
    }

    @Override
    public void invoke(@NonNull String methodKey, IModuleMethodArgumentMap argumentMap, IModuleResultCallback callback) {
        // Each key calls one handler. Unknown keys get a not-exist error and a code log that
        // carries the key.
        switch (methodKey) {
            case "makePhoneCall":
                makePhoneCall(argumentMap, callback);
                break;
            case "setClipboardData":
                setClipboardData(argumentMap, callback);
                break;
            case "getClipboardData":
                getClipboardData(callback);
                break;
            case "onUserCaptureScreen":
                onUserCaptureScreen(callback);
                break;
            case "offUserCaptureScreen":
                offUserCaptureScreen(callback);
                break;
            case "setScreenBrightness":
                setScreenBrightness(argumentMap, callback);
                break;
            case "getScreenBrightness":
                getScreenBrightness(callback);
                break;
            case "setKeepScreenOn":
                setKeepScreenOn(argumentMap, callback);
                break;
            case "getNetworkType":
                getNetworkType(callback);
                break;
            case "onNetworkStatusChange":
                onNetworkStatusChange(callback);
                break;
            case "offNetworkStatusChange":
                offNetworkStatusChange(callback);
                break;
            case "scanCode":
                scanCode(argumentMap, callback);
                break;
            case "sendSMS":
                sendSMS(argumentMap, callback);
                break;
            case "currentSNTPTime":
                currentSNTPTime(callback);
                break;
            case "print":
                print(argumentMap, callback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, callback);
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }
    }

    @Override
    @NonNull
    public String getModuleName() {
        return "MCDeviceModule";
    }

    private void makePhoneCall(final IModuleMethodArgumentMap argumentMap,
                               final IModuleResultCallback callback) {
        // The phone number must be a non-empty String before any permission is requested.
        if (argumentMap == null
                || !argumentMap.hasKey("phoneNumber")
                || argumentMap.getType("phoneNumber") != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        final String phoneNumber = argumentMap.getString("phoneNumber");
        if (TextUtils.isEmpty(phoneNumber)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        String permissions[] = PermissionRegisterHelper.getPhonePermissions();

        // Dialing happens only after the phone permissions are granted. A denial is reported as a
        // context error, not with the denial's own code.
        getMCContext().requestAPIPermissons("makePhoneCall", permissions,
                new IPermissionCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onGranted(String methodName) {
                        // ACTION_CALL places the call directly instead of opening the dialer. For
                        // example, "123" becomes the URI "tel:123".
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phoneNumber);
                        intent.setData(data);
                        // NEW_TASK is set so the call screen can start from any context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Activity activity = getCurrentActivity();
                        if (activity == null) {
                            ErrorCodeMsg.contextErrorCallBack(callback);
                            return;
                        }
                        activity.startActivity(intent);

                        ErrorCodeMsg.defSuccessCallBack(callback);
                    }

                    @Override
                    public void onDenied(int errorCode, String errorMessage) {
                        ErrorCodeMsg.contextErrorCallBack(callback);
                    }
                });
    }

    private void setClipboardData(final IModuleMethodArgumentMap argumentMap, final IModuleResultCallback callback) {
        // Only checks that the key is present, not its type. The value is read later on the UI
        // thread.
        if (argumentMap == null || !argumentMap.hasKey("data")) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String data = argumentMap.getString("data");
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies plain text with a null label. The toast is shown only when an activity
                // with a window is available, but success is reported either way.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, data));
                if (getCurrentActivity() != null && getCurrentActivity().getWindow() != null) {
                    MCToastUtil.showShortToast(getCurrentActivity(), "内容已复制");
                }

                ErrorCodeMsg.defSuccessCallBack(callback);
            }
        });
    }

    private void getClipboardData(final IModuleResultCallback callback) {
        // With no callback there is nothing to report, so the clipboard is not read.
        if (callback == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first item's text is used. A clip without text gives a null
                // CharSequence.
                if (clipboardManager != null
                        && clipboardManager.getPrimaryClip() != null
                        && clipboardManager.getPrimaryClip().getItemAt(0) != null) {
                    CharSequence charSequence = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                    content = charSequence != null ? charSequence.toString() : null;
                }

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                // An empty or non-text clipboard is reported as "" rather than null.
                if (content == null) {
                    result.putString("data", "");
                } else {
                    result.putString("data", content);
                }

                callback.success(result);
            }
        });
    }

    /**
     * Synchronized together with offUserCaptureScreen, so the field swap cannot interleave with a
     * removal.
     */
    private synchronized void onUserCaptureScreen(IModuleResultCallback callback) {
        ScreenShotListener listener = new ScreenShotListener() {
            @Override
            public void onScreenshoted() {
                getMCContext().emitEventMessageToJS("UserCaptureScreeAction", null);
            }
        };

        // The new listener is started before the previous one is stopped and the field is swapped.
        // Repeated subscribe calls therefore leave this module holding one listener.
        ScreenShotWatcher.startWatch(listener);

        if (this.screenShotListener != null) {
            ScreenShotWatcher.stopWatch(screenShotListener);
        }
        this.screenShotListener = listener;

        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    private synchronized void offUserCaptureScreen(IModuleResultCallback callback) {
        // Reports success even when nothing was subscribed.
        if (screenShotListener != null) {
            ScreenShotWatcher.stopWatch(screenShotListener);
            screenShotListener = null;
        }

        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    private void setScreenBrightness(final IModuleMethodArgumentMap argumentMap,
                                     final IModuleResultCallback callback) {
        // The value must be present and be a Number.
        if (argumentMap.hasKey("value")) {
            if (argumentMap.getType("value") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        } else {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        // Values outside 0–1 come back as exactly -1.0, and valid values are rounded to two
        // places. For example, 0.125 becomes 0.13, and 1.5 becomes -1.0 and is rejected. A value
        // of 0 is accepted.
        final double value = getValideScreenBrightnessValue(argumentMap.getDouble("value"));
        if (value == -1.0) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() == null) {
                    ErrorCodeMsg.contextErrorCallBack(callback);
                    return;
                }

                Window window = getCurrentActivity().getWindow();
                if (window == null) {
                    ErrorCodeMsg.contextErrorCallBack(callback);
                    return;
                }

                WindowManager.LayoutParams lp = window.getAttributes();
                // Sets brightness for this activity's window only, not the system setting.
                lp.screenBrightness = (float) value;
                // Stores the float-cast value so that getScreenBrightness reports what the window
                // actually received.
                currentScreenBrightnessValue = lp.screenBrightness;
                window.setAttributes(lp);
                ErrorCodeMsg.defSuccessCallBack(callback);
            }
        });
    }

    private void print(IModuleMethodArgumentMap argumentMap,
                       IModuleResultCallback callback) {
        // Returns 3500 when the environment supplies no print implementation. scanCode uses the
        // same code when no scan info is supplied.
        if (MCEnviroment.getMCPrint() == null) {
            ErrorCodeMsg.errorCallBack(3500, callback);
            return;
        }

        if (argumentMap == null) {
            ErrorCodeMsg.errorCallBack(3100, callback);
            return;
        }

        String content = null;
        if (argumentMap.hasKey("content")) {
            content = argumentMap.getString("content");
        }

        // A missing key and an empty string both return 3100, the same code as a null map.
        if (TextUtils.isEmpty(content)) {
            ErrorCodeMsg.errorCallBack(3100, callback);
            return;
        }

        MCEnviroment.getMCPrint().print(content);
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    private void getScreenBrightness(final IModuleResultCallback callback) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The system setting is read only when this module has not set a brightness
                // itself. The reported result is the setting divided by the device maximum.
                double brightnessValue = currentScreenBrightnessValue;
                if (brightnessValue < 0) {
                    try {
                        brightnessValue = Settings.System.getInt(getContext().getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS) / DeviceUtils.getMaximumScreenBrightnessSetting(getContext());
                    } catch (Settings.SettingNotFoundException e) {
                        // Returns 1101 when the system brightness setting cannot be read.
                        callback.fail(1101, ErrorCodeMsg.getMsg(1101));
                        return;
                    }
                }

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                // Passes through the same range check and two-place rounding as the setter. A
                // stored 0.456f therefore reads back as 0.46.
                result.putDouble("value", getValideScreenBrightnessValue(brightnessValue));
                callback.success(result);
            }
        });
    }

    //取得有效的屏幕亮度值(-1.0或者0-1.0的小数)
    private double getValideScreenBrightnessValue(double value) {
        // Any input below 0 or above 1 is replaced by -1. Rounding uses BigDecimal with HALF_UP at
        // scale 2, which leaves -1 unchanged. The setter relies on this to detect bad input with
        // an exact comparison.
        final double INVALID_VALUE = -1;
        if (value < 0 || value > 1) {
            value = INVALID_VALUE;
        }

        value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return value;
    }

    private void setKeepScreenOn(final IModuleMethodArgumentMap argumentMap,
                                 final IModuleResultCallback callback) {
        // The keepScreenOn argument must be present and be a Boolean.
        if (argumentMap.hasKey("keepScreenOn")) {
            if (argumentMap.getType("keepScreenOn") != ModuleArgumentType.Boolean) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        } else {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        final boolean keepScreenOn = argumentMap.getBoolean("keepScreenOn");
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() == null) {
                    ErrorCodeMsg.contextErrorCallBack(callback);
                    return;
                }

                Window window = getCurrentActivity().getWindow();
                if (window == null) {
                    ErrorCodeMsg.contextErrorCallBack(callback);
                    return;
                }

                // FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible.
                // Clearing the flag hands control back to the system timeout.
                if (keepScreenOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                ErrorCodeMsg.defSuccessCallBack(callback);
            }
        });
    }

    private void getNetworkType(final IModuleResultCallback callback) {
        // Runs on the calling thread. The NetworkType is mapped to the same strings used by the
        // change event.
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getContext());
        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
        result.putString("networkType", translateNetworkTypeToDesc(networkType));
        callback.success(result);
    }

    private void onNetworkStatusChange(final IModuleResultCallback callback) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Listens for the platform connectivity broadcast. Each receipt recomputes the
                // network type from the context.
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);

                            IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                            // isConnected is true for every type except NETWORK_NO, including
                            // types reported as "unknown".
                            result.putBoolean("isConnected", networkType != NetworkUtils.NetworkType.NETWORK_NO);
                            result.putString("networkType", translateNetworkTypeToDesc(networkType));
                            getMCContext().emitEventMessageToJS("NetworkStatusChangeAction", result);
                        }
                    }
                };

                // The new receiver is registered before the old one is unregistered, so repeated
                // subscribe calls leave one receiver held by this module.
                getContext().registerReceiver(receiver, intentFilter);
                if (networkStatusChangeReceiver != null) {
                    getContext().unregisterReceiver(networkStatusChangeReceiver);
                }

                networkStatusChangeReceiver = receiver;
                ErrorCodeMsg.defSuccessCallBack(callback);
            }
        });
    }

    private void offNetworkStatusChange(final IModuleResultCallback callback) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unsubscribing with no active receiver reports a context error.
                // offUserCaptureScreen reports success in the same case.
                if (networkStatusChangeReceiver != null) {
                    getContext().unregisterReceiver(networkStatusChangeReceiver);
                    networkStatusChangeReceiver = null;

                    ErrorCodeMsg.defSuccessCallBack(callback);
                } else {
                    ErrorCodeMsg.contextErrorCallBack(callback);
                }
            }
        });
    }

    private void scanCode(final IModuleMethodArgumentMap argumentMap, final IModuleResultCallback callback) {
        if (callback == null) {
            return;
        }

        // The host must supply an intent and a non-empty result key. Without them the call fails
        // with 3500 and a code log.
        ScanCodeInfo scanCodeInfo = APIEnviroment.getInstance().getScanCodeInfo();

        if (scanCodeInfo == null || scanCodeInfo.getIntent() == null || TextUtils.isEmpty(scanCodeInfo.getResultKey())) {
            MCLog.codeLog(getModuleName(), "宿主APP没有注入扫码相关信息");
            callback.fail(3500, ErrorCodeMsg.getMsg(3500));
            return;
        }

        mScanCodeResultKey = scanCodeInfo.getResultKey();
        final Intent scanCodeIntent = scanCodeInfo.getIntent();
        if (argumentMap != null && argumentMap.hasKey("onlyFromCamera")) {
            argumentMap.getBoolean("onlyFromCamera");
        }

        // Stored before the permission request, because onGranted, onDenied and onActivityResult
        // all answer through the field rather than the parameter.
        mScanCodeCallback = callback;

        final String permissions[] = {Manifest.permission.CAMERA};

        getMCContext().requestAPIPermissons("scanCode", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String action) {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    if (mScanCodeCallback != null) {
                        ErrorCodeMsg.contextErrorCallBack(mScanCodeCallback);
                        mScanCodeCallback = null;
                    }
                    return;
                }
                // The scanner's answer arrives later in onActivityResult, matched by
                // SCAN_CODE_REQUEST_CODE.
                activity.startActivityForResult(scanCodeIntent, SCAN_CODE_REQUEST_CODE);
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                if (mScanCodeCallback != null) {
                    // Forwards the permission layer's own error code and message.
                    mScanCodeCallback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Maps known types to "wifi", "2g", "3g", "4g" and "none". Any other type, including null,
     * becomes "unknown".
     */
    private String translateNetworkTypeToDesc(NetworkUtils.NetworkType type) {
        if (type == NetworkUtils.NetworkType.NETWORK_WIFI) {
            return "wifi";
        } else if (type == NetworkUtils.NetworkType.NETWORK_2G) {
            return "2g";
        } else if (type == NetworkUtils.NetworkType.NETWORK_3G) {
            return "3g";
        } else if (type == NetworkUtils.NetworkType.NETWORK_4G) {
            return "4g";
        } else if (type == NetworkUtils.NetworkType.NETWORK_NO) {
            return "none";
        } else {
            return "unknown";
        }
    }

    private void sendSMS(final IModuleMethodArgumentMap argumentMap, final IModuleResultCallback callback) {
        final String[] permissions = {Manifest.permission.SEND_SMS};
        getMCContext().requestAPIPermissons("sendSMS", permissions, new IPermissionCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onGranted(String action) {
                // Joins the non-empty recipients with ';'. For example, ["a", "", "b"] gives
                // "a;b". If every recipient is empty the result is "", and the URI becomes
                // "smsto:" with no address.
                String recipientsStr = null;
                if (argumentMap != null && argumentMap.hasKey("recipients")) {
                    IModuleMethodArgumentArray recipients = argumentMap.getArray("recipients");
                    if (recipients != null && recipients.size() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < recipients.size(); i++) {
                            String recipient = recipients.getString(i);
                            if (!TextUtils.isEmpty(recipient)) {
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append(";");
                                }
                                stringBuilder.append(recipient);
                            }
                        }
                        recipientsStr = stringBuilder.toString();
                    }
                }

                String content = null;
                if (argumentMap != null && argumentMap.hasKey("content")) {
                    content = argumentMap.getString("content");
                }

                // ACTION_SENDTO with an smsto URI opens a messaging app prefilled with recipients
                // and body. The user still has to send the message.
                Uri uri = Uri.parse("smsto:" + (TextUtils.isEmpty(recipientsStr) ? "" : recipientsStr));
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                // The body extra is added only for non-empty content.
                if (!TextUtils.isEmpty(content)) {
                    it.putExtra("sms_body", content);
                }
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (getCurrentActivity() != null) {
                    getCurrentActivity().startActivity(it);

                    // Succeeds with a null payload as soon as the messaging screen is started.
                    callback.success(null);
                } else {
                    ErrorCodeMsg.contextErrorCallBack(callback);
                }
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                // Forwards the permission layer's own error code and message.
                callback.fail(errorCode, errorMessage);
            }
        });
    }

    private void currentSNTPTime(final IModuleResultCallback callback) {
        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
        // Milliseconds from the SNTP clock, returned as a decimal string rather than a number.
        result.putString("currentSNTPTime", String.valueOf(SntpClock.currentTimeMillis()));

        callback.success(result);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Other request codes belong to other callers and pass through untouched.
        if (requestCode != SCAN_CODE_REQUEST_CODE) {
            return;
        }

        // RESULT_OK with data answers with the scanned text, which is null if the key's extra is
        // missing. Cancellation, a null intent or any other result code fails with 8001. Either
        // way the callback is cleared so it is answered only once.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (mScanCodeCallback == null) {
                return;
            }

            String result = data.getStringExtra(mScanCodeResultKey);
            IModuleMethodArgumentMap resultInfo = getModuleArgumentFactory().createMethodArgumentMapInstance();
            resultInfo.putString("result", result);
            mScanCodeCallback.success(resultInfo);
            mScanCodeCallback = null;

        } else {
            if (mScanCodeCallback != null) {
                mScanCodeCallback.fail(8001, ErrorCodeMsg.getMsg(8001));
                mScanCodeCallback = null;
            }
        }
    }
}
