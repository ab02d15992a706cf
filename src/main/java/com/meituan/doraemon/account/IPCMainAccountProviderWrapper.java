/*
 * Lets other processes use the account provider over IPC. The constructor stores the provider and
 * registers two handlers with the process manager. The async handler runs getUserInfo,
 * getMerchantInfo and logout and posts each answer back through the remote callback. The sync
 * handler returns isLogin, getUserId and getLoginToken directly. genIPCResult packs each answer
 * into a Bundle keyed by the method name. Login and logout are announced both as router events and
 * as app-wide broadcasts.
 */
package com.meituan.doraemon.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.merchant.MCMerchantInfo;
import com.meituan.doraemon.process.MCProcessManager;
import com.meituan.doraemon.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.process.ipc.IPCResult;
import com.meituan.doraemon.process.ipc.IRemoteCallback;
import com.meituan.doraemon.process.ipc.MCIPCBaseService;
import com.meituan.doraemon.router.MCEventRouter;

public class IPCMainAccountProviderWrapper implements IAccountEvent {
    static {
        b.a("0dc539ff5a033e2e5234c4ef58c372f5");
    }

    private IIPCEventHandler eventHandler = new IIPCEventHandler() {
        @Override
        public IPCResult process(MCIPCBaseService.WorkerInfo workerInfo, IRemoteCallback remoteCallback) {
            if ("@app:Account_Manager".equals(workerInfo.getAction())) {
                Bundle params = workerInfo.getMsg().getParams();
                if (params != null) {
                    String key = params.getString("method_key", null);
                    if (key != null) {
                        switch (key) {
                            case "getUserInfo":
                                // The workerInfo callback id is captured so the reply can be
                                // routed to the caller once the provider answers, possibly on
                                // another thread.
                                proxy.getUserInfo(new IGetUserInfoCallback() {
                                    @Override
                                    public void onSuccess(@NonNull MCUserInfo userInfo) {
                                        if (remoteCallback != null) {
                                            remoteCallback.notifySuccess(workerInfo.getCallback(), genIPCResult("getUserInfo", userInfo));
                                        }
                                    }

                                    @Override
                                    public void onFail(int errorCode, String msg) {
                                        // A failure is also sent through notifySuccess, carrying
                                        // an empty MCUserInfo. The caller receives a blank object,
                                        // and the error code and message are dropped here.
                                        if (remoteCallback != null) {
                                            remoteCallback.notifySuccess(workerInfo.getCallback(), genIPCResult("getUserInfo", new MCUserInfo()));
                                        }
                                    }
                                });
                                break;
                            case "getMerchantInfo":
                                proxy.getMerchantInfo(new IGetMerchantInfoCallback() {
                                    @Override
                                    public void onSuccess(@NonNull MCMerchantInfo merchantInfo) {
                                        if (remoteCallback != null) {
                                            remoteCallback.notifySuccess(workerInfo.getCallback(), genIPCResult("getMerchantInfo", merchantInfo));
                                        }
                                    }

                                    @Override
                                    public void onFail(int errorCode, String msg) {
                                        if (remoteCallback != null) {
                                            // As with user info, a failure becomes a success reply
                                            // with an empty MCMerchantInfo.
                                            remoteCallback.notifySuccess(workerInfo.getCallback(), genIPCResult("getMerchantInfo", new MCMerchantInfo()));
                                        }
                                    }
                                });
                                break;
                            case "logout":
                                proxy.logout(new ILogoutCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (remoteCallback != null) {
                                            remoteCallback.notifySuccess(workerInfo.getCallback(), genIPCResult("logout", true));
                                        }
                                    }

                                    @Override
                                    public void onFail(int errorCode, String msg) {
                                        if (remoteCallback != null) {
                                            // The caller can tell a failed logout only by the
                                            // boolean under "logout" being false.
                                            remoteCallback.notifySuccess(workerInfo.getCallback(), genIPCResult("logout", false));
                                        }
                                    }
                                });
                                break;
                        }
                    }
                }
            }
            return null;
        }


    };
    /**
     * Serves calls that need an immediate answer, and returns the IPCResult to the process
     * manager. Unlike eventHandler, it also guards against a null workerInfo. An unknown key
     * returns null.
     */
    private IIPCEventHandler mEventSyncHandler = new IIPCEventHandler() {
        @Override
        public IPCResult process(MCIPCBaseService.WorkerInfo workerInfo, IRemoteCallback remoteCallback) {
            if (workerInfo != null && "@app:Account_Manager".equals(workerInfo.getAction())) {
                Bundle params = workerInfo.getMsg().getParams();
                if (params != null) {
                    String key = params.getString("method_key", null);
                    if (key != null) {
                        IPCResult ipcResult = null;
                        switch (key) {
                            case "isLogin":
                                ipcResult = genIPCResult("isLogin", proxy.isLogin());
                                break;
                            case "getUserId":
                                // If the provider returns null, genIPCResult matches no type
                                // branch, so the Bundle holds no "getUserId" entry even though the
                                // code is 0.
                                ipcResult = genIPCResult("getUserId", proxy.getUserId());
                                break;
                            case "getLoginToken":
                                ipcResult = genIPCResult("getLoginToken", proxy.getLoginToken());
                                break;

                        }
                        return ipcResult;
                    }
                }
            }
            return null;
        }
    };
    /**
     * All six request types delegate here. It is assigned in the constructor, before either
     * handler is registered.
     */
    private AbstractAccountProvider proxy;

    public IPCMainAccountProviderWrapper(@NonNull AbstractAccountProvider provider) {
        proxy = provider;
        // The handler fields are initialised before this body runs, and proxy is set one line
        // earlier. So a request arriving right after registration finds both ready.
        MCProcessManager.getInstance().addEventHandler(eventHandler);
        MCProcessManager.getInstance().addEventSyncHandler(mEventSyncHandler);
    }

    /**
     * The type of obj picks the Bundle put method. For example, genIPCResult("logout", true)
     * yields code 0 with a Bundle holding logout=true. Any type other than Boolean, String or
     * Parcelable throws in debug builds; in release it leaves the Bundle empty. A null obj also
     * leaves the Bundle empty and throws nothing.
     */
    private <T> IPCResult genIPCResult(@NonNull String key, @NonNull T obj) {
        IPCResult result = new IPCResult();
        Bundle bundle = new Bundle();
        if (obj instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof String) {
            bundle.putString(key, (String) obj);

        } else if (obj instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) obj);
        } else {
            if (obj != null && MCDebug.isDebug()) {
                throw new UnsupportedOperationException("IPCMainAccountProviderWrapper：不支持的数据类型，" + obj);
            }
        }

        // Code 0 is set for every result, including the failure replies built in eventHandler.
        result.setCode(0);
        result.setData(bundle);
        return result;
    }

    @Override
    public void onLogin() {
        // The same action string serves as the router event name and, through
        // sendAccountBroadCast, as the Intent action.
        MCEventRouter.getInstance().send("app:login", "");
        sendAccountBroadCast(true);
    }

    @Override
    public void onLogout() {
        MCEventRouter.getInstance().send("app:logout", "");
        sendAccountBroadCast(false);
    }

    /**
     * The Intent carries no extras; receivers learn the state only from the action "app:login" or
     * "app:logout".
     */
    private void sendAccountBroadCast(boolean isLogin) {
        Intent intent = new Intent(isLogin ? "app:login" : "app:logout");
        MCEnviroment.getAppContext().sendBroadcast(intent);
    }
}
