/*
 * On subscription, opens ImagePickActivity for a result and passes it the params registered for
 * this task's tag. When executeFilter runs, doFilter reconciles the picked result with the
 * preselected source, fixes the orientation and scale of the picked images and emits the result.
 * Results set from outside move to an io thread before emission.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.UiThread;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.component.imagepicker.views.ImagePickActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 直接选择图片
 *
 */
public class SelectImageTaskImpl extends BaseImageTaskImpl<List<ImageItem>, SelectImageResult> {

    /**
     * Starts empty rather than null, so a task never given a source still has a list to filter
     * against.
     */
    private List<ImageItem> source = new ArrayList<>();

    static {
        b.a("b1a49e28f0148c23a9cc88c7311ae05f");
    }

    SelectImageTaskImpl(ImageParams mImageParams) {
        setImageParams(mImageParams);
    }

    @UiThread
    @Override
    protected void doExecute(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ImagePickActivity.class);
            // The params are read from the registry by tag, not from this object's field, so the
            // task must be registered under its tag before subscription.
            ImageParams imageParams = ImagePickerImpl.getInstance().getImageTask(getTag()).getImageParams();
            intent.putExtra("toPickImageKey", imageParams);
            // Request code 1 marks this pick in the calling activity's onActivityResult.
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void doFilter(SelectImageResult source) {
        // Runs before the null check below, so it also sees a null source.
        mImageFilterAdapter.filterResultAndSource(this.source, source);
        if (source != null && !CollectionUtils.isEmpty(source.getSelectImageList())) {
            mImageFilterAdapter.filterImageOrientation(source.getSelectImageList());
            mImageFilterAdapter.filterImageScale(source.getSelectImageList());
        }
        // Calls the base setResult directly, skipping this class's io hop, since doFilter already
        // runs on an io thread.
        super.setResult(source);
    }

    @Override
    public void setSource(List<ImageItem> source) {
        this.source = source;
    }

    @Override
    public List<ImageItem> getSource() {
        return source;
    }

    @Override
    public synchronized void setResult(final SelectImageResult result) {
        // Moves emission to an io thread and returns at once; the base method then emits and
        // completes.
        Observable.create(new Observable.OnSubscribe<SelectImageResult>() {
            @Override
            public void call(Subscriber<? super SelectImageResult> subscriber) {
                SelectImageTaskImpl.super.setResult(result);
                subscriber.onCompleted();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe();
    }
}
