/*
 * Base subscriber that reduces the RxJava callbacks to two hooks: each item goes straight to
 * onSuccess, and every error is turned into a BizApiException by BizExceptionHandler before it
 * reaches onFailure. Completion is ignored.
 */
package com.meituan.epassport.network;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.utils.StringUtils;

import rx.Subscriber;

public abstract class RxSubscriber<T> extends Subscriber<T> {

    private final Context mContext;

    public RxSubscriber(Context context) {
        mContext = context;
    }

    @Override
    public void onError(Throwable e) {
        try {
            BizApiException bizApiException = BizExceptionHandler.handleException(e);
            onFailure(bizApiException);
        } catch (Throwable throwable) {
            BizApiException bizApiException = new BizApiException(e, 1000);
            bizApiException.setShowMessage(StringUtils.getString(R.string.epassport_system_error));
            onFailure(bizApiException);
        }
    }

    protected abstract void onSuccess(T data);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onCompleted() {
    }

    protected abstract void onFailure(BizApiException epassportException);
}
