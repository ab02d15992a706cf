package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK (vendor SDK, absent here): who takes the Weibo app's answer.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
