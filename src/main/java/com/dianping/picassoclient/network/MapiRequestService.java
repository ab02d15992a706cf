/*
 * Adapts a generic network request to the MApi service and exposes the outcome as an RxJava
 * Observable. request builds a form body from two fixed parameters, copies the caller's headers
 * onto a secure request, and defers execution until subscription. The service's finish callback
 * emits one NetworkResponse and then completes. The failure callback signals an error carrying the
 * response message as JSON.
 */
package com.dianping.picassoclient.network;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.FormBody2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MapiRequestService implements RequestService {

    private final MApiService mapiService;

    static {
        PaladinResources.register("36cccc4d4a371e8e48a7be7fab8ddaa4");
    }

    public MapiRequestService(MApiService mapiService) {
        this.mapiService = mapiService;
    }

    @Override
    public Observable<NetworkResponse> request(NetworkRequest networkRequest) {
        // Only the picassolist and lastupdatetime params are sent; any other entry in params is
        // ignored.
        FormBody2 body = new FormBody2("picassolist", networkRequest.params.get("picassolist"), "lastupdatetime",
                networkRequest.params.get("lastupdatetime"));
        final SecureMApiRequest mapiRequest =
                new SecureMApiRequest(
                        networkRequest.url,
                        networkRequest.method,
                        body,
                        CacheType.NORMAL,
                        false, null);

        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        for (String key : networkRequest.headers.keySet()) {
            // The User-Agent header is dropped; every other header is copied with its value.
            if ("User-Agent".equals(key)) {
                continue;
            }
            headerList.add(new BasicNameValuePair(key, networkRequest.headers.get(key)));
        }
        mapiRequest.addHeaders(headerList);

        // Nothing is sent until subscription, and each subscription calls exec again on the same
        // request object, so subscribing twice sends the request twice.
        return Observable.create(new Observable.OnSubscribe<NetworkResponse>() {
            @Override
            public void call(final Subscriber<? super NetworkResponse> subscriber) {
                mapiService.exec(mapiRequest, new RequestListener2() {
                    @Override
                    public void onRequestFailed(Request2 request, Response2 response) {
                        handleFailure((MApiRequestSpec) request, (MApiResponse) response);
                    }

                    @Override
                    public void onRequestFinish(Request2 request, Response2 response) {
                        handleSuccess((MApiRequestSpec) request, (MApiResponse) response);
                    }

                    public void handleSuccess(MApiRequestSpec request, MApiResponse res) {
                        subscriber.onNext(toResponse(res));
                        subscriber.onCompleted();
                    }

                    public void handleFailure(MApiRequestSpec request, MApiResponse res) {
                        // The error's message is the response message as JSON, or an empty string
                        // when there is no response or no message.
                        subscriber.onError(new Throwable(res != null && res.getMsg() != null ? res.getMsg().toJson() : ""));
                    }
                });
            }
        });
    }

    /**
     * A null response becomes an empty byte array with empty JSON. A non-null response without a
     * message keeps its body but gets empty JSON.
     */
    private NetworkResponse toResponse(MApiResponse response) {
        byte[] data = new byte[0];
        String json = "";
        if(response != null) {
            data = response.getBody();
            if (response.getMsg() != null) {
                json = response.getMsg().toJson();
            }
        }
        NetworkResponse networkResponse = new NetworkResponse();
        networkResponse.data = data;
        networkResponse.json = json;

        return networkResponse;
    }
}
