/*
 * Runs the take-photo flow: doExecute opens TakePhotoActivity with the task's tag under the TAG
 * extra, and setResult delivers the SelectImageResult on an io thread. The Uri list source is
 * stored for callers but not put in the intent.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.api.component.imagepicker.views.TakePhotoActivity;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TakePhotoTaskImpl extends BaseImageTaskImpl<ArrayList<Uri>, SelectImageResult> {

    private ArrayList<Uri> source;

    static {
        b.a("a3f772f84afbd48f7e99636066587099");
    }

    public TakePhotoTaskImpl(ImageParams imageParams) {
        setImageParams(imageParams);
    }

    @Override
    protected void doExecute(Activity activity) {
        // Without an activity nothing opens, and the subscriber stays pending until cancel.
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra("TAG", getTag());
        activity.startActivity(intent);
    }

    @Override
    public void setSource(ArrayList<Uri> imageUris) {
        this.source = imageUris;
    }

    @Override
    public ArrayList<Uri> getSource() {
        return source;
    }

    /**
     * Hands the emission to a new io-scheduled Observable and returns at once; the base setResult
     * then emits and completes the caller's subscriber.
     */
    @Override
    public synchronized void setResult(final SelectImageResult result) {
        Observable.create(new Observable.OnSubscribe<SelectImageResult>() {
            @Override
            public void call(Subscriber<? super SelectImageResult> subscriber) {
                TakePhotoTaskImpl.super.setResult(result);
                subscriber.onCompleted();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe();
    }
}
