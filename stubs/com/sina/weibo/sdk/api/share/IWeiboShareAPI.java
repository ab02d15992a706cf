package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK (vendor SDK, absent here): reads the Weibo app's answer out of
 * the intent it comes back with.
 */
public interface IWeiboShareAPI {

    /** False when the intent carries no answer; else the answer goes to the handler. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
