/*
 * Runs permission requests for one mini app through an ordered chain of permission managers, one
 * request at a time. Requests are queued, handleRequest starts the next one only when none is in
 * progress, and performHandle hands it to the first manager with a LinkSequenceCallback. A grant
 * passes the request to the next manager, while a denial ends the chain at once. The caller's
 * callback fires only at the end, after which the next queued request starts. System permission
 * results are fanned out to the managers that handle them.
 */
package com.meituan.doraemon.permission;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.permission.internal.MCRemoteServiceAuthManager;
import com.meituan.doraemon.permission.internal.MCSystemPermissionManager;
import com.meituan.doraemon.permission.internal.MCUserAuthManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class APIPermissionsManager {
    final MCContext mcContext;
    final List<IPermissionManager> permissionManagers;
    final List<IRequestPermissionsResult> requestPermissionsResults;
    final Queue<PermissionsRequest> pendingQueue;
    /**
     * True from the moment a request is polled until its final callback. It keeps two chains from
     * running at once.
     */
    private boolean isHanding;
    /**
     * Counts requests that have started but not yet been answered. With one chain running it
     * should be 0 or 1, and any other value is logged.
     */
    private int callbackInvokeCount;

    static {
        b.a("88378754926ebe58fb5c40d33b5695fb");
    }

    public APIPermissionsManager(@NonNull MCContext miniAppEvn) {
        this.mcContext = miniAppEvn;
        pendingQueue = new LinkedList<PermissionsRequest>();
        permissionManagers = new ArrayList<>(3);
        requestPermissionsResults = new ArrayList<>(2);

        // Manager order fixes the order of checks. For third-party mini apps it is remote service
        // authorization, then system permission, then user authorization; otherwise only the
        // system permission manager is used.
        if (mcContext.getMiniAppEvn().getThirdParty()) {
            permissionManagers.add(new MCRemoteServiceAuthManager(mcContext.getMiniAppEvn().getMiniAppId()));
        }
        permissionManagers.add(new MCSystemPermissionManager(mcContext.getMiniAppEvn().getMiniAppName()));
        if (mcContext.getMiniAppEvn().getThirdParty()) {
            permissionManagers.add(new MCUserAuthManager(mcContext.getMiniAppEvn().getMiniAppName(), mcContext.getPermissionCacheName()));
        }

        for (IPermissionManager permission : permissionManagers) {
            if (permission instanceof IRequestPermissionsResult) {
                //后来者优先处理下回调
                requestPermissionsResults.add(0, (IRequestPermissionsResult) permission);
            }
        }
    }

    @UiThread
    public void requestAPIPermissons(final Activity activity, @NonNull String method, @NonNull String[] permissions, @NonNull IPermissionCallback callback) {
        // The request is queued before handling, so a call made while another request is in flight
        // waits instead of starting a second chain.
        pendingQueue.add(new PermissionsRequest(activity, method, permissions, callback));
        handleRequest();
    }

    void onRequestSystemPermissionsResult(final Activity activity, final int requestCodeA, final String[] permissions, final int[] grantResults) {
        // Results for a null, finishing or destroyed activity are dropped.
        if (checkActivityInvalide(activity)) {
            return;
        }

        for (IRequestPermissionsResult permission : requestPermissionsResults) {
            permission.onRequestPermissionsResult(activity, requestCodeA, permissions, grantResults);
        }
    }

    public void onDestory() {
        pendingQueue.clear();
        for (IPermissionManager permission : permissionManagers) {
            permission.onDestory();
        }
    }

    private boolean checkCallbackInvokeInvalude() {
        return callbackInvokeCount < 0 || callbackInvokeCount > 1;
    }

    private void handleRequest() {
        boolean leak = checkCallbackInvokeInvalude();
        if (leak) {
            MCLog.codeLog("PermissionsManagerWrapper", "存在没有调用callback的流程，check吧！！！");
        }

        if (!isHanding && pendingQueue.size() > 0) {
            PermissionsRequest request = pendingQueue.poll();
            if (request != null) {
                isHanding = true;
                this.callbackInvokeCount++;
                performHandle(request);
            } else {
                handleRequest();
            }
        }
    }

    private void performHandle(@NonNull PermissionsRequest request) {
        // Each request starts at the first manager. The activity may be null if it was collected
        // after the request was queued.
        IPermissionManager permission = permissionManagers.get(0);
        IPermissionManager next = getNextManager(permission);
        permission.requestAPIPermissons(request.activityReference.get(), request.method, request.permissions, new LinkSequenceCallback(next, request));
    }

    /**
     * Returns the manager after the given one in list order, or null after the last. With three
     * managers, index 0 gives index 1, and index 2 gives null.
     */
    private IPermissionManager getNextManager(IPermissionManager permission) {
        int index = permissionManagers.indexOf(permission);
        index++;
        if (index < permissionManagers.size()) {
            return permissionManagers.get(index);
        }
        return null;
    }

    private class LinkSequenceCallback implements IPermissionCallback {
        private final IPermissionManager next;
        private final PermissionsRequest orignalRequest;
        /**
         * Each callback object acts only once. Repeated grant or deny calls are logged and
         * ignored, so the caller is never answered twice.
         */
        private boolean invoked;

        LinkSequenceCallback(IPermissionManager next, PermissionsRequest orignalRequest) {
            this.next = next;
            this.orignalRequest = orignalRequest;
        }

        @Override
        public void onGranted(String permissionTips) {
            if (invoked) {
                MCLog.codeLog("PermissionsManagerWrapper", orignalRequest.method + " Alreay invoked, next: " + (next != null ? next.getClass() : "last"));
                return;
            }
            invoked = true;
            // If this is not the last manager, the grant is only an intermediate step and the
            // caller hears nothing yet.
            if (next != null) {
                invokeNext();
            } else {
                callbackInvokeCount--;
                orignalRequest.callback.onGranted(permissionTips);
                // This is cleared only after the caller's callback runs. A request made inside
                // that callback is therefore queued and started by the handleRequest call that
                // follows.
                isHanding = false;
                handleRequest();
            }
        }

        @Override
        public void onDenied(int code, String errorMsg) {
            if (invoked) {
                MCLog.codeLog("PermissionsManagerWrapper", "Alreay invoked: " + (next != null ? next.getClass() : "last"));
                return;
            }
            invoked = true;
            callbackInvokeCount--;
            orignalRequest.callback.onDenied(code, errorMsg);
            //回调后处理下个请求
            isHanding = false;
            handleRequest();
        }

        private void invokeNext() {
            // Each new link gets a fresh callback that points one manager further along.
            next.requestAPIPermissons(orignalRequest.activityReference.get(), orignalRequest.method, orignalRequest.permissions, new LinkSequenceCallback(getNextManager(next), orignalRequest));
        }
    }

    private boolean checkActivityInvalide(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
