/*
 * Runs on the main-process side of the account IPC: it wraps the real AbstractAccountProvider and
 * answers the requests that IPCAccountProvider sends. The constructor registers two handlers with
 * MCProcessManager. The async handler serves login, logout, getUserInfo and getMerchantInfo and
 * replies later through the remote callback. The sync handler serves isLogin, getUserId and
 * getLoginToken and returns its result directly. Every reply is built by genIPCResult, which
 * stores the value under the method name with code 0. As an IAccountEvent, it turns login and
 * logout into event-router messages and package-limited broadcasts that IPCAccountProvider
 * instances pick up.
 */
package com.meituan.doraemon.sdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.account.IAccountEvent;
import com.meituan.doraemon.api.account.IGetUserInfoCallback;
import com.meituan.doraemon.api.account.ILoginCallback;
import com.meituan.doraemon.api.account.ILogoutCallback;
import com.meituan.doraemon.api.account.MCUserInfo;
import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.merchant.MCMerchantInfo;
import com.meituan.doraemon.api.router.MCEventRouter;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;
import com.meituan.doraemon.sdk.process.ipc.IRemoteCallback;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;

public class IPCMainAccountProviderWrapper implements IAccountEvent {

    /**
     * The real provider; every request is delegated to it.
     */
    private AbstractAccountProvider proxy;

    static {
        b.a("dd1cf1e20b28121c5fc8c14c0cc011a5");
    }

    public IPCMainAccountProviderWrapper(@NonNull AbstractAccountProvider sourceProvider) {
        this.proxy = sourceProvider;
        // Field initializers run before the constructor body, so both handler fields are already
        // set here even though they are declared further down.
        MCProcessManager.getInstance().addEventHandler(eventHandler);
        MCProcessManager.getInstance().addEventSyncHandler(mEventSyncHandler);
    }

    /**
     * Always returns null; results reach the caller only through remoteCallback.notifySuccess.
     * Records with another action, no params or no method key are ignored.
     */
    private IIPCEventHandler eventHandler = new IIPCEventHandler() {
        @Override
        public IPCResult process(MCIPCBaseService.WorkerInfo record, IRemoteCallback remoteCallback) {
            if (!IPCAccountProvider.ACTION.equals(record.getAction())) {
                return null;
            }
            Bundle params = record.getMsg().getParams();
            if (params == null) {
                return null;
            }
            String methodKey = params.getString(IPCAccountProvider.METHOD_KEY, null);
            if (methodKey == null) {
                return null;
            }

            switch (methodKey) {
                case "login":
                    proxy.login(new ILoginCallback() {
                        @Override
                        public void onSuccess() {
                            if (remoteCallback != null) {
                                // Failures are also sent with notifySuccess, carrying login=false;
                                // the client maps false to its own error 1011.
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("login", true));
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            if (remoteCallback != null) {
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("login", false));
                            }
                        }
                    });
                    break;
                case "logout":
                    // Default used when the request carries no PARAM_KEY;
                    // IPCAccountProvider.logout always sends one.
                    int timeout = 20000;
                    if (params != null && params.containsKey(IPCAccountProvider.PARAM_KEY)) {
                        timeout = params.getInt(IPCAccountProvider.PARAM_KEY);
                    }
                    proxy.logout(timeout, new ILogoutCallback() {
                        @Override
                        public void onSuccess() {
                            if (remoteCallback != null) {
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("logout", true));
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            if (remoteCallback != null) {
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("logout", false));
                            }
                        }
                    });
                    break;
                case "getMerchantInfo":
                    proxy.getMerchantInfo(new IGetMerchantInfoCallback() {
                        @Override
                        public void onSuccess(@NonNull MCMerchantInfo merchantInfo) {
                            if (remoteCallback != null) {
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("getMerchantInfo", merchantInfo));
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            if (remoteCallback != null) {
                                // A failure becomes an empty MCMerchantInfo, so the client always
                                // receives a parcelable value.
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("getMerchantInfo", new MCMerchantInfo()));
                            }
                        }
                    });
                    break;
                case "getUserInfo":
                    proxy.getUserInfo(new IGetUserInfoCallback() {
                        @Override
                        public void onSuccess(@NonNull MCUserInfo userInfo) {
                            if (remoteCallback != null) {
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("getUserInfo", userInfo));
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            if (remoteCallback != null) {
                                remoteCallback.notifySuccess(record.getCallback(), genIPCResult("getUserInfo", new MCUserInfo()));
                            }
                        }
                    });
                    break;
                // Unknown method names get no reply through remoteCallback.
                default:
                    break;
            }
            return null;
        }
    };

    /**
     * Runs the provider calls inline and returns their value as the synchronous reply. A null
     * return, for a foreign action or an unknown method, is read by the client as a failed read.
     */
    private IIPCEventHandler mEventSyncHandler = new IIPCEventHandler() {
        @Override
        public IPCResult process(MCIPCBaseService.WorkerInfo record, IRemoteCallback remoteCallback) {
            if (record == null || !IPCAccountProvider.ACTION.equals(record.getAction())) {
                return null;
            }
            Bundle params = record.getMsg().getParams();
            if (params == null) {
                return null;
            }
            String methodKey = params.getString(IPCAccountProvider.METHOD_KEY, null);
            if (methodKey == null) {
                return null;
            }
            switch (methodKey) {
                case "isLogin":
                    return genIPCResult("isLogin", proxy.isLogin());
                case "getUserId":
                    // getUserId may return null; genIPCResult then writes nothing, leaving the
                    // Bundle empty, and the client's getString("getUserId", null) yields null.
                    return genIPCResult("getUserId", proxy.getUserId());
                case "getLoginToken":
                    return genIPCResult("getLoginToken", proxy.getLoginToken());
                default:
                    break;
            }
            return null;
        }
    };

    /**
     * Chooses the Bundle put method from the runtime type. Null data, or an unsupported type in a
     * release build, leaves the Bundle empty. An unsupported non-null type throws only when
     * MCDebug.isDebug() is true. The code is 0 in every case.
     */
    private <T> IPCResult genIPCResult(@NonNull String methodKey, @NonNull T data) {
        IPCResult ipcResult = new IPCResult();
        Bundle bundle = new Bundle();
        if (data instanceof Boolean) {
            bundle.putBoolean(methodKey, (Boolean) data);
        } else if (data instanceof String) {
            bundle.putString(methodKey, (String) data);
        } else if (data instanceof Parcelable) {
            bundle.putParcelable(methodKey, (Parcelable) data);
        } else {
            if (data != null && MCDebug.isDebug()) {
                throw new UnsupportedOperationException("IPCMainAccountProviderWrapper：不支持的数据类型，" + data);
            }
        }
        ipcResult.setCode(0);
        ipcResult.setData(bundle);
        return ipcResult;
    }


    @Override
    public void onLogin() {
        // Notifies in-process listeners through the event router first, then other processes
        // through the broadcast.
        MCEventRouter.getInstance().send("app:login", "");
        sendAccountBroadCast(true);
    }

    @Override
    public void onLogout() {
        MCEventRouter.getInstance().send("app:logout", "");
        sendAccountBroadCast(false);
    }


    private void sendAccountBroadCast(boolean isLogin) {
        Intent intent = new Intent(isLogin ? "app:login" : "app:logout");
        // Restricting the intent to this app's package keeps the broadcast inside the app, while
        // still reaching the receivers that IPCAccountProvider registered in any of its processes.
        intent.setPackage(MCEnviroment.getAppContext().getPackageName());
        MCEnviroment.getAppContext().sendBroadcast(intent);
    }
}
