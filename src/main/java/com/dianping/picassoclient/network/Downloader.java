package com.dianping.picassoclient.network;

import rx.Observable;

/**
 * 用来下载Picasso
 */
public interface Downloader {

    /**
     * 下载接口
     *
     * @param request JsRequest
     *
     * @return Observable<JsResponse>
     */
    Observable<JsResponse> download(JsRequest request);
}
