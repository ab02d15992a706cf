/*
 * Bridges an image task to an RxJava 1 Observable. Subscribing to what execute returns stores the
 * subscriber and runs the subclass's doExecute on the main thread. A later setResult emits one
 * value and calls complete, which completes the subscriber, drops it and removes the task from the
 * ImagePickerImpl registry by tag. Only the latest subscriber is kept, and cancel completes it
 * without a value.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import android.app.Activity;

import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageFilterAdapter;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseImageTaskImpl<Source, Result> implements ImageTaskWithRx1<Source, Result> {

    protected ImageFilterAdapter mImageFilterAdapter;
    protected String tag;
    private ImageParams mImageParams;
    private Observable<Result> mTObservable;
    /**
     * Set on each subscription and null once completed, which turns later setResult and complete
     * calls into no-ops.
     */
    private Subscriber<? super Result> tSubscriber;

    @Override
    public ImageParams getImageParams() {
        return mImageParams;
    }

    /**
     * Also rebuilds the filter adapter, so params must be set before doFilter runs.
     */
    @Override
    public void setImageParams(ImageParams mImageParams) {
        this.mImageParams = mImageParams;
        mImageFilterAdapter = new ImageFilterAdapter(mImageParams);
    }

    @Override
    public Observable<Result> execute(final Activity activity) {
        // Nothing runs until the Observable is subscribed, and each subscription calls doExecute
        // again.
        mTObservable = Observable.create(new Observable.OnSubscribe<Result>() {
            @Override
            public void call(final Subscriber<? super Result> tSubscriber) {
                BaseImageTaskImpl.this.tSubscriber = tSubscriber;
                doExecute(activity);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread());
        return mTObservable;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void cancel() {
        complete();
    }

    @Override
    public synchronized void complete() {
        if (tSubscriber != null) {
            tSubscriber.onCompleted();
            tSubscriber = null;
            ImagePickerImpl.getInstance().removeImageTask(tag);
        }
    }

    @Override
    public synchronized void setResult(Result result) {
        if (tSubscriber != null) {
            tSubscriber.onNext(result);
            complete();
        }
    }

    @Override
    public Observable<Result> executeFilter(final SelectImageResult result) {
        // Replaces the subscriber just as execute does. The filter runs on the shared io scheduler.
        mTObservable = Observable.create(new Observable.OnSubscribe<Result>() {
            @Override
            public void call(final Subscriber<? super Result> tSubscriber) {
                BaseImageTaskImpl.this.tSubscriber = tSubscriber;
                doFilter(result);
            }
        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io());
        return mTObservable;
    }

    protected abstract void doExecute(Activity activity);

    /**
     * The default does nothing, so the subscriber gets no value unless a subclass calls setResult.
     */
    protected void doFilter(SelectImageResult result) {

    }
}
