/*
 * Turns a download request into an MApiService call wrapped in an RxJava Observable. download
 * builds a form body from the request body's "picassolist" and "lastupdatetime" entries and copies
 * every header except User-Agent. It then returns a cold Observable: nothing is sent until it is
 * subscribed, and each subscription runs the call again. On success transform packs the raw bytes
 * and message JSON into one JsResponse, which is emitted and followed by completion; on failure
 * the subscriber gets only an error.
 */
package com.dianping.picassoclient.network;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MApiDownloader implements Downloader {
    static {
        b.a("36cccc4d4a371e8e48a7be7fab8ddaa4");
    }

    private final MApiService mApiService;

    public MApiDownloader(MApiService mApiService) {
        this.mApiService = mApiService;
    }

    @Override
    public Observable<JsResponse> download(JsRequest request) {
        // Only these two body keys are sent; any other entries in request.body are ignored.
        MApiFormInputStream inputStream = new MApiFormInputStream("picassolist", request.body.get("picassolist"),
                "lastupdatetime", request.body.get("lastupdatetime"));

        // Built once for each download call, so every subscription to the returned Observable
        // executes this same request object.
        final BasicMApiRequest mApiRequest = new BasicMApiRequest(request.url, request.method, inputStream, CacheType.NORMAL, false, null);
        List<NameValuePair> httpHeaders = new ArrayList<>();
        for (String key : request.headers.keySet()) {
            //这里不要设置User-Agent
            if ("User-Agent".equals(key)) {
                continue;
            }
            httpHeaders.add(new BasicNameValuePair(key, request.headers.get(key)));
        }
        mApiRequest.addHeaders(httpHeaders);
        return Observable.create(new Observable.OnSubscribe<JsResponse>() {
            @Override
            public void call(final Subscriber<? super JsResponse> subscriber) {
                mApiService.exec(mApiRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest mapiRequest, MApiResponse mapiResponse) {
                        subscriber.onNext(transform(mapiResponse));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onRequestFailed(MApiRequest mapiRequest, MApiResponse mapiResponse) {
                        // On failure the message JSON, when present, becomes the Throwable's message,
                        // and no JsResponse is emitted.
                        subscriber.onError(new Throwable(mapiResponse != null && mapiResponse.message() != null
                                ? mapiResponse.message().toJson() : ""));
                    }
                });
            }
        });
    }

    /**
     * A null response still yields a JsResponse, with empty bytes and an empty error. The error
     * field is filled from the message JSON whenever the response has a message, even on success,
     * so an empty error does not by itself mean success.
     */
    private JsResponse transform(MApiResponse mApiResponse) {
        byte[] data = new byte[0];
        String errorMessage = "";
        if (mApiResponse != null) {
            data = mApiResponse.rawData();
            if (mApiResponse.message() != null) {
                errorMessage = mApiResponse.message().toJson();
            }
        }
        JsResponse jsResponse = new JsResponse();
        jsResponse.result = data;
        jsResponse.error = errorMessage;
        return jsResponse;
    }
}
