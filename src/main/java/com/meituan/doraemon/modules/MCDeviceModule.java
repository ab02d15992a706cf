/*
 * Exposes device features to a JavaScript mini-app container. invoke routes each method key to
 * phone dialing, clipboard access, screenshot and network-change events, screen brightness,
 * keep-screen-on, network type or code scanning. Results go back through the per-call
 * IModuleResultCallback, while screenshot and network events are pushed to JS with
 * emitEventMessageToJS. Three pieces of state outlive a single call: the active screenshot
 * listener, the network receiver and the pending scan callback. A repeated on-call replaces the
 * listener or receiver rather than adding another, and onActivityResult answers the pending scan.
 * The container lifecycle listener added in onCreate clears both subscriptions and the cached
 * brightness when the host is destroyed.
 */
package com.meituan.doraemon.modules;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.aj;
import com.meituan.android.mrn.utils.NetworkUtils;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.media.screenshot.ScreenShotListener;
import com.meituan.doraemon.media.screenshot.ScreenShotWatcher;
import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.internal.PermissionRegisterHelper;
import com.meituan.doraemon.scancode.bean.ScanCodeInfo;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.utils.MCToastUtil;

import java.math.BigDecimal;

public class MCDeviceModule extends MCBaseModule {
    static {
        b.a("88b75d7f26cda3c19a403d887f871a4d");
    }

    /**
     * Request code passed to startActivityForResult in scanCode. onActivityResult matches results
     * to the scan only by this value and ignores every other code.
     */
    private static final int SCAN_CODE_REQUEST_CODE = 16;

    /**
     * Intent-extra name under which the host-supplied scanner returns the decoded text. scanCode
     * sets it before the scanner starts, and onActivityResult reads it.
     */
    private String mScanCodeResultKey;

    /**
     * Callback of the one pending scan, cleared once it is answered. A second scanCode call before
     * a result arrives overwrites it, so only the latest caller hears back.
     */
    private IModuleResultCallback mScanCodeCallback;
    private ScreenShotListener screenShotListener;
    /**
     * Last brightness this module applied to the window, already rounded. -1 means no value was
     * applied, and getScreenBrightness then reads the system setting. Volatile so that the write
     * in the window runnable and the reset in onHostDestroy are visible to later reads.
     */
    private volatile double currentScreenBrightnessValue = -1;
    private BroadcastReceiver networkStatusChangeReceiver;

    public MCDeviceModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onHostDestroy can only unregister the receiver and screenshot watcher if this listener
        // is registered; onDestroy removes the same instance.
        getMCContext().addLifecycleEventListener(containerLifecycleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMCContext().removeLifecycleEventListener(containerLifecycleListener);
    }

    @Override
    public void invoke(@NonNull final String methodKey, IModuleMethodArgumentMap argumentMap, IModuleResultCallback callback) {
        switch (methodKey) {
            case "makePhoneCall":
                makePhoneCall(argumentMap);
                break;
            case "setClipboardData":
                setClipboardData(argumentMap);
                break;
            case "getClipboardData":
                getClipboardData(callback);
                break;
            case "onUserCaptureScreen":
                onUserCaptureScreen();
                break;
            case "offUserCaptureScreen":
                offUserCaptureScreen();
                break;
            case "setScreenBrightness":
                setScreenBrightness(argumentMap);
                break;
            case "getScreenBrightness":
                getScreenBrightness(callback);
                break;
            case "setKeepScreenOn":
                setKeepScreenOn(argumentMap);
                break;
            case "getNetworkType":
                getNetworkType(callback);
                break;
            case "onNetworkStatusChange":
                onNetworkStatusChange();
                break;
            case "offNetworkStatusChange":
                offNetworkStatusChange();
                break;
            case "scanCode":
                scanCode(argumentMap, callback);
                break;
            default:
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }
    }

    /**
     * A missing or empty phoneNumber returns with no effect. Otherwise the call is placed with
     * ACTION_CALL, which dials at once instead of opening the dialer, so it only runs after the
     * phone permissions are granted.
     */
    private void makePhoneCall(final IModuleMethodArgumentMap argumentMap) {
        if (argumentMap.hasKey("phoneNumber")) {
            final String phoneNumber = argumentMap.getString("phoneNumber");
            if (TextUtils.isEmpty(phoneNumber)) {
                return;
            }
            getMCContext().requestAPIPermissons("makePhoneCall", PermissionRegisterHelper.getPhonePermissions(), new IPermissionCallback() {
                @SuppressLint("MissingPermission")
                @Override
                public void onGranted(String requestCode) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:"
                            + phoneNumber);
                    intent.setData(data);
                    getContext().startActivity(intent);
                }

                @Override
                public void onDenied(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Does nothing when there is no data key. The text is stored as a plain-text clip labelled
     * OcrText, and a short toast on the current activity then confirms the copy.
     */
    private void setClipboardData(final IModuleMethodArgumentMap argMap) {
        if (argMap.hasKey("data")) {
            aj.a(new Runnable() {
                @Override
                public void run() {
                    String data = argMap.getString("data");
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("OcrText", data);
                    clipboard.setPrimaryClip(clip);
                    MCToastUtil.showShortToast(getCurrentActivity(), "内容已复制");
                }
            });
        }
    }

    /**
     * With no callback, the clipboard is not read. Otherwise the text of the first clip item is
     * returned under data. data is null when there is no clipboard service, no clip, or the first
     * item holds no text, for example a URI-only item.
     */
    private void getClipboardData(final IModuleResultCallback callback) {
        if (callback != null) {
            aj.a(new Runnable() {
                @Override
                public void run() {
                    final ClipboardManager clipboard = (ClipboardManager)
                            getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence data = null;
                    if (clipboard != null
                            && clipboard.getPrimaryClip() != null
                            && clipboard.getPrimaryClip().getItemAt(0) != null) {
                        data = clipboard.getPrimaryClip().getItemAt(0).getText();
                    }
                    final IModuleMethodArgumentMap argumentMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    if (data == null) {
                        argumentMap.putNull("data");
                    } else {
                        argumentMap.putString("data", data.toString());
                    }
                    callback.success(argumentMap);
                }
            });
        }
    }

    /**
     * Starts the new watcher before stopping the previous one, so there is no gap in watching and
     * repeated calls leave one stored listener. Synchronized with offUserCaptureScreen so that the
     * field and the watcher registrations stay in step.
     */
    private synchronized void onUserCaptureScreen() {
        final ScreenShotListener listener = new ScreenShotListener() {
            @Override
            public void onScreenshoted() {
                // The event carries no payload.
                getMCContext().emitEventMessageToJS("UserCaptureScreeAction", null);
            }
        };
        ScreenShotWatcher.startWatch(listener);
        if (screenShotListener != null) {
            ScreenShotWatcher.stopWatch(screenShotListener);
        }
        screenShotListener = listener;
    }

    private synchronized void offUserCaptureScreen() {
        if (screenShotListener != null) {
            ScreenShotWatcher.stopWatch(screenShotListener);
            screenShotListener = null;
        }
    }

    /**
     * The value is validated before the runnable is posted. Anything outside 0..1 becomes -1,
     * which as a window screenBrightness means no override, so the window follows the system
     * brightness. For example, 0.456 is applied and cached as 0.46, while 1.5 applies -1 and
     * resets the cache.
     */
    private void setScreenBrightness(final IModuleMethodArgumentMap argumentMap) {
        if (argumentMap.hasKey("value")) {
            final Double value = getValideScreenBrightnessValue(argumentMap.getDouble("value"));
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentActivity() != null) {
                        Window window = getCurrentActivity().getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.screenBrightness = value.floatValue();
                            // Caching the applied value lets getScreenBrightness return it; a
                            // per-window override does not change the system setting it would
                            // otherwise read.
                            currentScreenBrightnessValue = params.screenBrightness;
                            window.setAttributes(params);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the cached window value when one exists. When the cache is negative (never set, set
     * out of range, or reset on host destroy), the system setting in 0..255 is scaled to 0..1. For
     * example, a setting of 128 gives 128/255 ≈ 0.502, which is returned as 0.5. A missing setting
     * fails with 1101.
     */
    private void getScreenBrightness(final IModuleResultCallback callback) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                double brightness = currentScreenBrightnessValue;
                if (brightness < 0) {
                    try {
                        brightness = Settings.System.getInt(getContext().getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS) / 255.0F;
                    } catch (Settings.SettingNotFoundException e) {
                        callback.fail(1101, ErrorCodeMsg.getMsg(1101));
                        return;
                    }
                }
                IModuleMethodArgumentMap argumentMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                argumentMap.putDouble("value", getValideScreenBrightnessValue(brightness));
                callback.success(argumentMap);
            }
        });
    }

    /**
     * Out-of-range input becomes the sentinel -1 rather than the nearest bound. The value is then
     * rounded half-up to two decimals through BigDecimal: 0.125 gives 0.13, and -0.3 gives -1.0.
     * NaN passes both comparisons, and the BigDecimal constructor then throws
     * NumberFormatException.
     */
    private double getValideScreenBrightnessValue(double value) {
        if (value < 0 || value > 1) {
            value = -1;
        }
        BigDecimal bigDecimal = new BigDecimal(value);
        value = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return value;
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the current activity's window. Nothing happens when
     * there is no keepScreenOn key, no activity or no window.
     */
    private void setKeepScreenOn(final IModuleMethodArgumentMap argumentMap) {
        if (argumentMap.hasKey("keepScreenOn")) {
            final boolean keepScreenOn = argumentMap.getBoolean("keepScreenOn");
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentActivity() != null) {
                        Window window = getCurrentActivity().getWindow();
                        if (window != null) {
                            if (keepScreenOn) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } else {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Answers on the calling thread and requests no permission. Any type that
     * translateNetworkTypeToDesc does not list comes back as unknown.
     */
    private void getNetworkType(final IModuleResultCallback callback) {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getContext());
        IModuleMethodArgumentMap argumentMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
        argumentMap.putString("networkType", translateNetworkTypeToDesc(networkType));

        callback.success(argumentMap);
    }

    /**
     * Builds and registers the new receiver before unregistering the old one, so repeated calls
     * keep one stored receiver with no gap between them. Each connectivity broadcast emits
     * NetworkStatusChangeAction with isConnected, which is false only for NETWORK_NO, and the same
     * networkType string that getNetworkType returns.
     */
    private void onNetworkStatusChange() {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            NetworkUtils.NetworkType mNetWorkType = NetworkUtils.getNetworkType(context);
                            IModuleMethodArgumentMap argumentMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                            argumentMap.putBoolean("isConnected", mNetWorkType != NetworkUtils.NetworkType.NETWORK_NO);
                            argumentMap.putString("networkType", (translateNetworkTypeToDesc(mNetWorkType)));
                            getMCContext().emitEventMessageToJS("NetworkStatusChangeAction", argumentMap);
                        }
                    }
                };
                getContext().registerReceiver(receiver, intentFilter);
                if (networkStatusChangeReceiver != null) {
                    getContext().unregisterReceiver(networkStatusChangeReceiver);
                }
                networkStatusChangeReceiver = receiver;
            }
        });
    }

    /**
     * With no active receiver this does nothing, which lets onHostDestroy call it unconditionally.
     */
    private void offNetworkStatusChange() {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (networkStatusChangeReceiver != null) {
                    getContext().unregisterReceiver(networkStatusChangeReceiver);
                    networkStatusChangeReceiver = null;
                }
            }
        });
    }

    /**
     * Without a callback a scan result could not be reported, so nothing starts. The host must
     * have supplied ScanCodeInfo through MCEnviroment with an intent and a non-empty result key;
     * otherwise the call is logged and fails with 8001. The callback is kept in a field because
     * the result arrives later in onActivityResult.
     */
    private void scanCode(IModuleMethodArgumentMap argumentMap, final IModuleResultCallback callback) {
        if (callback == null) {
            return;
        }
        final ScanCodeInfo scanCodeInfo = MCEnviroment.getScanCodeInfo();
        if (scanCodeInfo != null && scanCodeInfo.getIntent() != null && !TextUtils.isEmpty(scanCodeInfo.getResultKey())) {
            mScanCodeResultKey = scanCodeInfo.getResultKey();
            final Intent scanCodeIntent = scanCodeInfo.getIntent();
            if (argumentMap != null && argumentMap.hasKey("onlyFromCamera")) {
                argumentMap.getBoolean("onlyFromCamera");
            }

            mScanCodeCallback = callback;
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            // Camera permission is requested first. If there is then no current activity to launch
            // from, the scan fails with 8001 and the pending callback is cleared.
            getMCContext().requestAPIPermissons("scanCode", permissions, new IPermissionCallback() {
                @Override
                public void onGranted(String requestCode) {
                    if (getCurrentActivity() == null) {
                        if (mScanCodeCallback != null) {
                            mScanCodeCallback.fail(8001, ErrorCodeMsg.getMsg(8001));
                            mScanCodeCallback = null;
                        }
                        return;
                    }
                    // The scanner's answer comes back through onActivityResult under
                    // SCAN_CODE_REQUEST_CODE.
                    getCurrentActivity().startActivityForResult(scanCodeIntent, SCAN_CODE_REQUEST_CODE);
                }

                @Override
                public void onDenied(int errorCode, String errorMsg) {
                    if (mScanCodeCallback != null) {
                        mScanCodeCallback.fail(errorCode, errorMsg);
                    }
                }
            });
        } else {
            MCLog.codeLog(getModuleName(), "宿主APP没有注入扫码相关信息");
            callback.fail(8001, ErrorCodeMsg.getMsg(8001));
        }
    }

    /**
     * Any value not listed here, including null, maps to unknown.
     */
    private String translateNetworkTypeToDesc(NetworkUtils.NetworkType networkType) {
        if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
            return "wifi";
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_2G) {
            return "2g";
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_3G) {
            return "3g";
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_4G) {
            return "4g";
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_NO) {
            return "none";
        } else {
            return "unknown";
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == SCAN_CODE_REQUEST_CODE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                if (mScanCodeCallback == null) {
                    return;
                }

                String result = data.getStringExtra(mScanCodeResultKey);

                IModuleMethodArgumentMap argumentMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                argumentMap.putString("result", result);
                mScanCodeCallback.success(argumentMap);
                mScanCodeCallback = null;
            } else {
                if (mScanCodeCallback != null) {
                    mScanCodeCallback.fail(8001, ErrorCodeMsg.getMsg(8001));
                    mScanCodeCallback = null;
                }
            }
        }
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCDeviceModule";
    }

    /**
     * onHostDestroy drops both event subscriptions and the cached brightness, so the next
     * getScreenBrightness reads the system setting again. The other hooks do nothing.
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
            offNetworkStatusChange();
            offUserCaptureScreen();
            currentScreenBrightnessValue = -1;
        }

        @Override
        public void onHostCreate() {

        }
    };
}
