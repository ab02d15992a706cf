/*
 * Forwards account queries from this process to the main process over the main-process connection,
 * and turns the replies back into provider results. Every request is a Bundle tagged with ACTION,
 * with the method name under METHOD_KEY. isLogin, getUserId and getLoginToken block on sendSync
 * and read a value stored under a key equal to the method name. login, logout, getUserInfo and
 * getMerchantInfo go through the asynchronous send and translate the reply inside IPC callbacks.
 * The lazily created single instance also listens for "app:login" and "app:logout" broadcasts and
 * relays them to the IAccountEvent last passed to bindAccountEvent.
 */
package com.meituan.doraemon.sdk.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.account.IAccountEvent;
import com.meituan.doraemon.api.account.IBindAccountEvent;
import com.meituan.doraemon.api.account.IGetUserInfoCallback;
import com.meituan.doraemon.api.account.ILoginCallback;
import com.meituan.doraemon.api.account.ILogoutCallback;
import com.meituan.doraemon.api.account.MCUserInfo;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.merchant.MCMerchantInfo;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.ipc.IIPCCallback;
import com.meituan.doraemon.sdk.process.ipc.IPCCallback;
import com.meituan.doraemon.sdk.process.ipc.IPCCallbackWrapper;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;

public class IPCAccountProvider extends AbstractAccountProvider implements IBindAccountEvent {
    /**
     * Both sides match on this action string; the main-process handlers in
     * IPCMainAccountProviderWrapper return null for records with any other action.
     */
    public final static String ACTION = "@app:Account_Manager";
    /**
     * Bundle key that carries the method name; reply Bundles then store their value under that
     * same method name, e.g. "isLogin" -> boolean.
     */
    public final static String METHOD_KEY = "method_key";
    /**
     * Only the logout timeout is sent under this key, as an int.
     */
    public final static String PARAM_KEY = "param_key";

    /**
     * Stays null until bindAccountEvent is called; the broadcast receiver drops events while it is
     * null.
     */
    private IAccountEvent event;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile IPCAccountProvider ipcAccountProvider;

    static {
        b.a("00f318f29056169d4ca43888232ad824");
    }

    /**
     * The receiver is registered on the application context, so it lives as long as the process
     * rather than any screen; if registration throws, the error is logged and queries still work,
     * but no login or logout events are relayed.
     */
    private IPCAccountProvider() {
        //登录态广播监听
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive before an event listener is bound are dropped, not
                // queued.
                if (event == null || intent == null) {
                    return;
                } else if ("app:login".equals(intent.getAction())) {
                    event.onLogin();
                } else if ("app:logout".equals(intent.getAction())) {
                    event.onLogout();
                }
            }
        };
        // These are the same two actions that IPCMainAccountProviderWrapper.sendAccountBroadCast
        // emits.
        IntentFilter intentFilter = new IntentFilter("app:login");
        intentFilter.addAction("app:logout");
        try {
            MCEnviroment.getAppContext().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            MCLog.codeLog("IPCAccountProvider", e);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check makes the common case cheap, and the second
     * check inside the lock stops two threads from each building an instance and registering a
     * receiver.
     */
    public static IPCAccountProvider getInstance() {
        if (ipcAccountProvider == null) {
            synchronized (IPCAccountProvider.class) {
                if (ipcAccountProvider == null) {
                    ipcAccountProvider = new IPCAccountProvider();
                }
            }
        }
        return ipcAccountProvider;
    }

    @Override
    public boolean isLogin() {
        try {
            // The call blocks until the main process answers; a null result or a missing data
            // Bundle reads as logged out.
            IPCResult result = sendSync("isLogin");
            if (result != null && result.getData() != null) {
                return result.getData().getBoolean("isLogin", false);
            } else {
                MCLog.codeLog("IPCAccountProvider:isLogin", "读取失败了!!!");
                return false;
            }
        } catch (Exception e) {
            // Logs the cause when there is one, otherwise wraps the message in a new Throwable, so
            // the log always gets a Throwable; the method then falls through to false.
            MCLog.codeLog("IPCAccountProvider:isLogin", e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
        }
        return false;
    }

    @Override
    public String getUserId() {
        try {
            // Null is returned for no reply, no data, an exception, or a reply Bundle without the
            // key.
            IPCResult result = sendSync("getUserId");
            if (result != null && result.getData() != null) {
                return result.getData().getString("getUserId", null);
            } else {
                MCLog.codeLog("IPCAccountProvider:getUserId", "读取失败了!!!");
                return null;
            }
        } catch (Exception e) {
            MCLog.codeLog("IPCAccountProvider:getUserId", e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
        }
        return null;
    }

    @Override
    public String getLoginToken() {
        try {
            IPCResult result = sendSync("getLoginToken");
            if (result != null && result.getData() != null) {
                return result.getData().getString("getLoginToken", null);
            } else {
                MCLog.codeLog("IPCAccountProvider:getLoginToken", "读取失败了!!!");
                return null;
            }
        } catch (Exception e) {
            MCLog.codeLog("IPCAccountProvider:getLoginToken", e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
        }
        return null;
    }

    @Override
    public void getUserInfo(@NonNull IGetUserInfoCallback callback) {
        // Never reports failure: a parse error or an IPC failure both hand an empty MCUserInfo to
        // onSuccess.
        send("getUserInfo", new IPCCallbackWrapper(new IPCCallback() {
            @Override
            public void success(IPCResult ipcResult) {
                try {
                    MCUserInfo userInfo = ipcResult.getData().getParcelable("getUserInfo");
                    callback.onSuccess(userInfo);
                } catch (Exception e) {
                    callback.onSuccess(new MCUserInfo());
                    MCLog.codeLog("IPCAccountProvider:getUserInfo", e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
                }
            }

            @Override
            public void fail(IPCResult ipcResult) {
                callback.onSuccess(new MCUserInfo());
            }
        }));
    }

    @Override
    public void logout(int timeOut, @NonNull ILogoutCallback callback) {
        // Success is reported only when the main process replies with logout=true; a false flag, a
        // missing flag, an unreadable reply or an IPC failure all map to error 1009.
        IPCCallbackWrapper ipcCallbackWrapper = new IPCCallbackWrapper(new IPCCallback() {
            @Override
            public void success(IPCResult ipcResult) {
                try {
                    Boolean result = ipcResult.getData().getBoolean("logout", false);
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(1009, com.meituan.doraemon.api.basic.ErrorCodeMsg.getMsg(1009));
                    }
                } catch (Exception e) {
                    callback.onFail(1009, com.meituan.doraemon.api.basic.ErrorCodeMsg.getMsg(1009));
                    MCLog.codeLog("IPCAccountProvider:logout", e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
                }
            }

            @Override
            public void fail(IPCResult ipcResult) {
                callback.onFail(1009, com.meituan.doraemon.api.basic.ErrorCodeMsg.getMsg(1009));
            }
        });
        // The timeout is boxed so that the three-argument send writes it under PARAM_KEY; the main
        // process uses 20000 when the key is absent.
        send("logout", Integer.valueOf(timeOut), ipcCallbackWrapper);
    }

    @Override
    public void login(@NonNull ILoginCallback callback) {
        // Same scheme as logout, with error 1011: only login=true counts as success.
        IPCCallbackWrapper ipcCallbackWrapper = new IPCCallbackWrapper(new IPCCallback() {
            @Override
            public void success(IPCResult ipcResult) {
                try {
                    Boolean result = ipcResult.getData().getBoolean("login", false);
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(1011, com.meituan.doraemon.api.basic.ErrorCodeMsg.getMsg(1011));
                    }
                } catch (Exception e) {
                    callback.onFail(1011, com.meituan.doraemon.api.basic.ErrorCodeMsg.getMsg(1011));
                    MCLog.codeLog("IPCAccountProvider:login", e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
                }
            }

            @Override
            public void fail(IPCResult ipcResult) {
                callback.onFail(1011, com.meituan.doraemon.api.basic.ErrorCodeMsg.getMsg(1011));
            }
        });
        send("login", ipcCallbackWrapper);
    }

    @Override
    public void getMerchantInfo(@NonNull IGetMerchantInfoCallback callback) {
        // As with getUserInfo, every failure path yields an empty MCMerchantInfo through
        // onSuccess.
        send("getMerchantInfo", new IPCCallbackWrapper(new IPCCallback() {
            @Override
            public void success(IPCResult ipcResult) {
                try {
                    MCMerchantInfo merchantInfo = ipcResult.getData().getParcelable("getMerchantInfo");
                    callback.onSuccess(merchantInfo);
                } catch (Exception e) {
                    callback.onSuccess(new MCMerchantInfo());
                    MCLog.codeLog("IPCAccountProvider:getMerchantInfo", e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
                }
            }

            @Override
            public void fail(IPCResult ipcResult) {
                callback.onSuccess(new MCMerchantInfo());
            }
        }));
    }

    /**
     * Sends only the method name, with no extra parameters, and returns whatever the main-process
     * sync handler produced, which may be null.
     */
    private IPCResult sendSync(@NonNull String methodName) {
        Bundle params = new Bundle();
        params.putString(METHOD_KEY, methodName);
        return MCProcessManager.getInstance().getMainProcessConnetion().sendSync(ACTION, null, params);
    }

    private void send(@NonNull String methodName, @NonNull IIPCCallback callback) {
        Bundle params = new Bundle();
        params.putString(METHOD_KEY, methodName);
        MCProcessManager.getInstance().getMainProcessConnetion().send(ACTION, null, params, callback);
    }

    /**
     * Only Integer parameters are written; any other value is ignored, and the request then
     * carries just the method name, like the two-argument overload.
     */
    private void send(@NonNull String methodName, Object param, @NonNull IIPCCallback callback) {
        Bundle params = new Bundle();
        params.putString(METHOD_KEY, methodName);
        if (param instanceof Integer) {
            params.putInt(PARAM_KEY, (Integer) param);
        }
        MCProcessManager.getInstance().getMainProcessConnetion().send(ACTION, null, params, callback);
    }

    @Override
    public void bindAccountEvent(IAccountEvent event) {
        this.event = event;
    }
}
