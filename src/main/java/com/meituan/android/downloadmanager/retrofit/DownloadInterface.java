/*
 * Declares the streamed GET the download task uses; @Streaming keeps the body unbuffered, so a
 * large file is read as it arrives.
 */
package com.meituan.android.downloadmanager.retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Streaming;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/** A file's bytes, from the given offset when a range is given. */
public interface DownloadInterface {
    /**
     * A null range leaves the Range header out, so the whole file is asked for; extra headers come
     * from the map.
     */
    @Streaming
    @GET
    Call<ResponseBody> getDownloadBody(@Url String url, @Header("Range") String range,
                                       @HeaderMap Map<String, String> headers);
}
