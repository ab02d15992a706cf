/*
 * On subscribe, emits one request built by the subclass's initParams; it calls only onNext, never
 * onCompleted or onError.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.MApiRequest;

import rx.Observable;
import rx.Subscriber;

public abstract class MApiOnSubscribe implements Observable.OnSubscribe<MApiRequest> {
    @Override
    public void call(Subscriber<? super MApiRequest> s) {
        BaseRequestBin bin = initParams();
        s.onNext((MApiRequest) bin.getRequest());
    }

    public abstract BaseRequestBin initParams();
}
