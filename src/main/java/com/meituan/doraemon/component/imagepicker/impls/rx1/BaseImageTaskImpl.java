/*
 * Base for picker tasks that report through an RxJava 1 Observable. execute and executeFilter each
 * build a new Observable that, on subscription, stores the subscriber and runs a subclass hook:
 * doExecute on the main thread or doFilter on an io thread. setResult then sends one value and
 * completes. complete or cancel ends the stream and removes the task from the ImagePickerImpl
 * registry by its tag.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import android.app.Activity;

import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.impls.ImageFilterAdapter;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 行为操作的基类
 *
 */
public abstract class BaseImageTaskImpl<Source, Result> implements ImageTaskWithRx1<Source, Result> {

    /**
     * Rebuilt from the params on every setImageParams call.
     */
    protected ImageFilterAdapter mImageFilterAdapter;
    private Observable<Result> mTObservable;
    /**
     * Set on subscription and cleared on completion; a second subscription overwrites the first,
     * so only the latest receives results.
     */
    private Subscriber<? super Result> tSubscriber;
    private ImageParams mImageParams;
    protected String tag;

    @Override
    public ImageParams getImageParams() {
        return mImageParams;
    }

    @Override
    public void setImageParams(ImageParams mImageParams) {
        this.mImageParams = mImageParams;
        mImageFilterAdapter = new ImageFilterAdapter(mImageParams);
    }

    @Override
    public Observable<Result> execute(final Activity activity) {
        // Nothing runs until the Observable is subscribed, and each subscription calls doExecute
        // again.
        this.mTObservable = Observable.create(new Observable.OnSubscribe<Result>() {
            @Override
            public void call(Subscriber<? super Result> subscriber) {
                tSubscriber = subscriber;
                doExecute(activity);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread());
        return mTObservable;
    }

    protected abstract void doExecute(Activity activity);

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void cancel() {
        // Cancelling completes the stream without emitting a value.
        complete();
    }

    @Override
    public synchronized void complete() {
        // The null check means only the first call completes and unregisters; later calls do
        // nothing.
        if (tSubscriber != null) {
            tSubscriber.onCompleted();
            tSubscriber = null;
            ImagePickerImpl.getInstance().removeImageTask(tag);
        }
    }

    @Override
    public synchronized void setResult(final Result result) {
        // With no current subscriber the result is dropped; otherwise one value is emitted and the
        // task completes.
        if (tSubscriber != null) {
            tSubscriber.onNext(result);
            complete();
        }
    }

    @Override
    public Observable<Result> executeFilter(final SelectImageResult result) {
        this.mTObservable = Observable.create(new Observable.OnSubscribe<Result>() {
            @Override
            public void call(Subscriber<? super Result> subscriber) {
                tSubscriber = subscriber;
                doFilter(result);
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
        return mTObservable;
    }

    /**
     * No-op by default, so a subclass that does not override it emits nothing from executeFilter
     * unless setResult is called.
     */
    protected void doFilter(SelectImageResult source) {
    }

}
