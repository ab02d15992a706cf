/*
 * Opens a routed page by firing an ACTION_VIEW intent for the request's URI, with the request
 * bundle as extras, and returns whether an activity was started.
 */
package com.meituan.doraemon.api.router;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;

/**
 * 默认页面跳转处理器，通过ACTION_VIEW打开请求中的uri
 */
public class DefaultPageHandler implements IPageHandler {
    public static final String TAG = "DefaultPageHandler";

    static {
        b.a("8a877a5329570abb1225a819dc0c5610");
    }
    @Override
    public boolean handle(RouterPageRequest routerPageRequest) {
        if (routerPageRequest.uri == null || routerPageRequest.ctx == null) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(routerPageRequest.uri);
        if (routerPageRequest.bundle != null) {
            intent.putExtras(routerPageRequest.bundle);
        }

        PackageManager packageManager = routerPageRequest.ctx.getPackageManager();
        // The activity is started only when MCPageRouterUtil accepts the intent for this package
        // manager; otherwise the failure is logged and false is returned.
        if (MCPageRouterUtil.isIntentCanOpenPage(intent, packageManager)) {
            routerPageRequest.ctx.startActivityForResult(intent, routerPageRequest.requestCode);
            MCLog.babel(TAG, "打开页面成功：" + routerPageRequest);
            return true;
        }
        MCLog.babel(TAG, "打开页面失败：" + routerPageRequest);
        return false;
    }
}
