/*
 * Abstracts how a NetworkRequest is sent, returning its response as an Observable.
 */
package com.dianping.picassoclient.network;

import rx.Observable;

public interface RequestService {
    Observable<NetworkResponse> request(NetworkRequest networkRequest);
}
