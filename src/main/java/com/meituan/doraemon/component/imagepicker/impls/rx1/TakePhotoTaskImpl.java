/*
 * On subscription, starts TakePhotoActivity with the task's tag, and keeps the caller's Uri list
 * as the source. setResult moves emission to an io thread, where the base class emits the
 * SelectImageResult and completes. doFilter is not overridden, so executeFilter only stores the
 * subscriber.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.component.imagepicker.views.TakePhotoActivity;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 拍照
 *
 */
public class TakePhotoTaskImpl extends BaseImageTaskImpl<ArrayList<Uri>, SelectImageResult> {

    /**
     * Null when takePhoto is given a null list.
     */
    private ArrayList<Uri> source;

    static {
        b.a("ce32316a27e2c8f45e1596972e350e07");
    }

    public TakePhotoTaskImpl(ImageParams mImageParams) {
        setImageParams(mImageParams);
    }

    @Override
    protected void doExecute(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, TakePhotoActivity.class);
            // Started without a result request; the tag under "TAG" is the only data passed.
            intent.putExtra("TAG", getTag());
            activity.startActivity(intent);
        }
    }

    @Override
    public void setSource(ArrayList<Uri> source) {
        this.source = source;
    }

    @Override
    public ArrayList<Uri> getSource() {
        return source;
    }

    @Override
    public synchronized void setResult(final SelectImageResult result) {
        // Returns at once; the base setResult runs later on an io thread and drops the result if
        // no subscriber is stored by then.
        Observable.create(new Observable.OnSubscribe<SelectImageResult>() {
            @Override
            public void call(Subscriber<? super SelectImageResult> subscriber) {
                TakePhotoTaskImpl.super.setResult(result);
                subscriber.onCompleted();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe();
    }

}
