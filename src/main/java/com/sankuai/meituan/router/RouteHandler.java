/*
 * Base route handler whose methods supply the defaults. It has no URI filter, handles no intent,
 * uses theme id -1 and has no loading view. On create it finishes the loading activity, and on
 * result it passes the result code and extra intent back.
 */
package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class RouteHandler {

    static final String KEY_INTENT_ROUTE_KEY = ":k:i:r:";
    static final String KEY_INTENT_EXTRA_ORIGINAL_INTENT = ":k:i:e:o:i:";

    static {
        com.meituan.android.paladin.b.a("e8e4735fef44995815f7f33900a71cc7");
    }

    protected String[] uriWithoutQueryFilter() {
        return null;
    }

    protected boolean processIntent(Context context, Intent routingIntent, int originRequestCode, Bundle optionsBundle) {
        return false;
    }

    protected int getLoadingThemeId() {
        return -1;
    }

    protected View getLoadingContentView(Activity activity) {
        return null;
    }

    protected void onLoadingActivityCreate(Activity loadingActivity, Intent extraIntent) {
        // Finishes the loading activity at once unless a subclass overrides this.
        loadingActivity.finish();
    }

    protected void onLoadingActivityDestroy(Activity loadingActivity, Intent extraIntent) {
    }

    protected void onLoadingActivityResult(Activity loadingActivity, Intent data, int originRequestCode, int resultCode, Intent extraLoadingIntent) {
        // Sets resultCode with the extra loading intent as the result data, not the data intent
        // received.
        loadingActivity.setResult(resultCode, extraLoadingIntent);
    }

}
