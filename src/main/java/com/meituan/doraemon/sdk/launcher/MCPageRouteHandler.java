/*
 * Route hook for the default mini-app page URL. Intents whose URI, without its query, equals that
 * URL go through CommonUtils.verifyIntent first, and then the normal handler chain continues.
 */
package com.meituan.doraemon.sdk.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.sdk.utils.CommonUtils;
import com.sankuai.meituan.router.HookRouteManager;

public class MCPageRouteHandler extends HookRouteManager.ChainRouteHandler {

    static {
        PaladinResources.register("");
    }

    @Override
    protected String[] uriWithoutQueryFilter() {
        return new String[]{CommonUtils.getDefaultMiniAppPageUrl()};
    }

    @Override
    protected boolean processIntent(Context context, Intent intent, int flagMask, Bundle options) {
        CommonUtils.verifyIntent(context, flagMask, intent);
        return super.processIntent(context, intent, flagMask, options);
    }
}
