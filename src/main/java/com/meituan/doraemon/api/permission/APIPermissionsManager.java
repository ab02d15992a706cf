/*
 * Runs API permission requests for one mini-app context through a chain of sub-managers, one
 * request at a time. Requests wait in pendingQueue. handleRequest takes the next one only while
 * isHanding is false, and performHandle hands it to the first manager together with a
 * LinkSequenceCallback. Each grant passes the request on to the next manager in
 * permissionManagers. The first denial, or a grant from the last manager, answers the caller,
 * clears isHanding and starts the next queued request. System permission results are passed on to
 * the managers that implement IRequestPermissionsResult.
 */
package com.meituan.doraemon.api.permission;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.internal.MCRemoteServiceAuthManager;
import com.meituan.doraemon.api.permission.internal.MCSystemPermissionManager;
import com.meituan.doraemon.api.permission.internal.MCUserAuthManager;
import com.meituan.doraemon.api.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class APIPermissionsManager {

    /**
     * 是否正在处理当前这个Manager
     */
    private boolean isHanding;

    /**
     * 用于校验流程中是否存在实现loakSequence，但是没有调用Callback的流程
     */
    private int callbackInvokeCount;

    /**
     * API的子模块鉴权管理类集合
     */
    final List<IPermissionManager> permissionManagers;

    /**
     * 处理所有有关请求SystemPermission的回调集合
     */
    final List<IRequestPermissionsResult> requestPermissionsResults;

    /**
     * 用于保存进入的权限请求，缓存频繁请求，同时控制鉴权颗粒度（一次只观察一个
     */
    final Queue<PermissionsRequest> pendingQueue;

    final MCContext mcContext;

    static {
        b.a("0f82d15e29f24b07841395f602f6dbab");
    }

    public APIPermissionsManager(@NonNull MCContext context) {
        mcContext = context;
        pendingQueue = new LinkedList<>();
        permissionManagers = new ArrayList<>(3);
        requestPermissionsResults = new ArrayList<>(2);
        //三方小程序才需要远程RPC
        if (mcContext.getMiniAppEvn().getThirdParty()) {
            permissionManagers.add(new MCRemoteServiceAuthManager(mcContext.getMiniAppEvn().getMiniAppId()));
        }
        permissionManagers.add(new MCSystemPermissionManager(DeviceUtils.getAppName(context.getContext())));
        if (mcContext.getMiniAppEvn().getThirdParty()) {
            permissionManagers.add(new MCUserAuthManager(mcContext.getMiniAppEvn().getMiniAppName(), mcContext.getPermissionCacheName()));
        }

        for (IPermissionManager manager : permissionManagers) {
            if (manager instanceof IRequestPermissionsResult) {
                // Inserting at index 0 reverses the order, so for a third-party context the user
                // auth manager receives system results before the system permission manager.
                requestPermissionsResults.add(0, (IRequestPermissionsResult) manager);
            }
        }
    }

    /**
     * 只能在主线程内分发权限
     */
    @UiThread
    public void requestAPIPermissons(Activity activity, @NonNull String method, @NonNull String[] permissions, @NonNull IPermissionCallback callback) {
        // A request arriving while another is in progress is only queued here; it starts once the
        // earlier request's final callback calls handleRequest.
        pendingQueue.add(new PermissionsRequest(activity, method, permissions, callback));
        handleRequest();
    }

    void onRequestSystemPermissionsResult(Activity fromActivity,
                                          int requestCode,
                                          String[] permissions,
                                          int[] grantResults) {
        // Results for a null, finishing or destroyed activity are dropped without reaching any
        // manager.
        if (!checkActivityInvalide(fromActivity)) {
            for (IRequestPermissionsResult result : requestPermissionsResults) {
                result.onRequestPermissionsResult(fromActivity, requestCode, permissions, grantResults);
            }
        }
    }

    public void onDestory() {
        // Queued requests are discarded without their callbacks being called; a request already in
        // the chain is not cancelled here.
        pendingQueue.clear();
        for (IPermissionManager manager : permissionManagers) {
            manager.onDestory();
        }
    }

    private boolean checkCallbackInvokeInvalude() {
        // Any value other than 0 or 1 means a request finished more or fewer times than it
        // started.
        return callbackInvokeCount < 0 || callbackInvokeCount > 1;
    }

    private void handleRequest() {
        // The check only logs; the next request is handled either way.
        if (checkCallbackInvokeInvalude()) {
            MCLog.codeLog("PermissionsManagerWrapper", "存在没有调用callback的流程，check吧！！！");
        }
        if (!isHanding && pendingQueue.size() > 0) {
            PermissionsRequest request = pendingQueue.poll();
            if (request != null) {
                isHanding = true;
                callbackInvokeCount++;
                performHandle(request);
            } else {
                handleRequest();
            }
        }
    }

    private void performHandle(@NonNull PermissionsRequest requestWrapper) {
        IPermissionManager first = permissionManagers.get(0);
        final IPermissionManager next = getNextManager(first);
        // activityReference.get() returns null once the Activity has been collected, so managers
        // can receive a null activity.
        first.requestAPIPermissons(requestWrapper.activityReference.get(), requestWrapper.method, requestWrapper.permissions, new LinkSequenceCallback(next, requestWrapper));
    }

    // 返回链中的下一个Manager，没有则返回null
    private IPermissionManager getNextManager(IPermissionManager current) {
        int currentIndex = permissionManagers.indexOf(current);
        int nextIndex = currentIndex + 1;
        if (nextIndex < permissionManagers.size()) {
            return permissionManagers.get(nextIndex);
        }
        return null;
    }

    private class LinkSequenceCallback implements IPermissionCallback {

        /**
         * Makes each callback object answer at most once; later calls are logged and ignored, so a
         * manager that calls back twice cannot advance the chain twice.
         */
        private boolean invoked;

        private final IPermissionManager next;

        private final PermissionsRequest orignalRequest;

        LinkSequenceCallback(IPermissionManager next, PermissionsRequest originalRequest) {
            this.next = next;
            this.orignalRequest = originalRequest;
        }

        @Override
        public void onGranted(String method) {
            if (invoked) {
                MCLog.codeLog("PermissionsManagerWrapper", orignalRequest.method + " Alreay invoked"
                        + ", next: " + (next != null ? next.getClass() : "last"));
                return;
            }
            invoked = true;
            // A grant from any manager but the last moves the same request on; only the last
            // manager's grant reaches the caller.
            if (next != null) {
                invokeNext();
            } else {
                callbackInvokeCount--;
                // The caller's callback runs while isHanding is still true, so a new request made
                // from inside it is queued, then started by the handleRequest call just below.
                orignalRequest.callback.onGranted(method);
                isHanding = false;
                handleRequest();
            }
        }

        @Override
        public void onDenied(int errorCode, String errorMessage) {
            if (invoked) {
                MCLog.codeLog("PermissionsManagerWrapper",
                        "Alreay invoked: "
                                + (next != null ? next.getClass() : "last"));
                return;
            }
            invoked = true;
            // A denial from any manager ends the chain; the managers after it are never asked.
            callbackInvokeCount--;
            orignalRequest.callback.onDenied(errorCode, errorMessage);
            isHanding = false;
            handleRequest();
        }

        private void invokeNext() {
            // Each step gets a fresh callback whose successor is worked out from the index of
            // next, so the chain walks the list one manager at a time until getNextManager returns
            // null.
            next.requestAPIPermissons(orignalRequest.activityReference.get(), orignalRequest.method, orignalRequest.permissions, new LinkSequenceCallback(getNextManager(next), orignalRequest));
        }
    }

    private boolean checkActivityInvalide(Activity activity) {
        return activity == null ||
                activity.isFinishing() || activity.isDestroyed();
    }
}
