package com.sankuai.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;

/**
 * Stand-in for the maker's share SDK (absent here): opens the share panel the intent names. Where
 * no screen on this device takes the intent, the share ends at once as cancelled. Also shows the
 * message a share ended with.
 */
public final class ShareMessageCache {
    private ShareMessageCache() {
    }

    public static void dispatchIntent(Activity activity, Intent intent) {
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            return;
        }
        ShareChannelListener listener = ShareActivity.Companion.takeListener(intent.getStringExtra("listenercode"));
        if (listener != null) {
            listener.onShare(null, OnShareListener.ShareStatus.CANCEL);
        }
    }

    public static void putMessage(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void putMessageRes(Context context, int resId) {
        putMessage(context, context.getString(resId));
    }
}
