/*
 * Adapts an RxJava Subscriber so subclasses only implement onSuccess and onFailure. Each emitted
 * item goes to onSuccess, every error is first converted to a BizApiException through
 * ExceptionMapper, and completion is ignored.
 */
package com.meituan.epassport.network;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.ExceptionMapper;
import com.meituan.epassport.utils.StringUtils;

import rx.Subscriber;

/**
 * Subscriber for biz api that return wrapped BizApi Results.
 */
public abstract class BizApiSubscriber<T> extends Subscriber<T> {
    private final Context mContext;

    public BizApiSubscriber(Context context) {
        mContext = context;
    }

    @Override
    public void onError(Throwable e) {
        try {
            BizApiException exception = ExceptionMapper.toBizApiException(e);
            onFailure(exception);
        } catch (Throwable throwable) {
            // If the mapping itself throws, the original error is still delivered, wrapped with
            // code 1000 and the system-error text, so onFailure is reached on both paths.
            BizApiException exception = new BizApiException(e, 1000);
            exception.setShowMessage(StringUtils.getString(R.string.epassport_system_error));
            onFailure(exception);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T result) {
        onSuccess(result);
    }

    protected abstract void onSuccess(T result);

    protected abstract void onFailure(BizApiException exception);
}
