package com.sankuai.android.share.request;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * The share service's short-link call: the long link that a short-link code stands for.
 */
interface ShareShortUrlRetrofitService {
    @GET("/shortlink/resolve")
    Call<ShareShortUrlResult> getShareShortUrl(@Query("code") String shortLinkCode);
}
