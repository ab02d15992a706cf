/*
 * Default page opener: builds an ACTION_VIEW intent for the request URI and starts it for a
 * result, returning false if uri or ctx is null or no activity resolves the intent.
 */
package com.meituan.doraemon.router;

import android.content.Intent;
import android.os.SystemClock;

import com.meituan.android.paladin.b;

public class DefaultPageHandler implements IPageHandler {
    static {
        b.a("ab10465d80e243d26eb50e4e3fb5d584");
    }

    @Override
    public boolean handle(RouterPageRequest request) {
        if (request.uri == null || request.ctx == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(MCPageRouter.DORAEMON_INTENT_START_TIME, SystemClock.elapsedRealtime());
        intent.setData(request.uri);
        // Extras are merged after the start time is stamped, so a bundle key with the same name
        // replaces that stamp.
        if (request.bundle != null) {
            intent.putExtras(request.bundle);
        }

        //判断该路由是否能够存在
        if (intent.resolveActivity(request.ctx.getPackageManager()) != null) {
            request.ctx.startActivityForResult(intent, request.requestCode);
        } else {
            return false;
        }

        return true;
    }
}
