/*
 * Runs the pick-images flow. doExecute starts ImagePickActivity for a result and passes the params
 * and previous selection, which it reads back from the ImagePickerImpl registry by tag. doFilter
 * reconciles the result with the source list, corrects the orientation and scale of the chosen
 * images, then emits through the base setResult; the public setResult instead emits on an io
 * thread.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.UiThread;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.api.component.imagepicker.views.ImagePickActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SelectImageTaskImpl extends BaseImageTaskImpl<List<ImageItem>, SelectImageResult> {

    /**
     * Replaced by the factory's setSource call, which may set it to null.
     */
    private List<ImageItem> source = new ArrayList<>();

    static {
        b.a("a5f7aad2a0316a78d9b5a00f4b0eaa25");
    }

    SelectImageTaskImpl(ImageParams imageParams) {
        setImageParams(imageParams);
    }

    @Override
    @UiThread
    protected void doExecute(Activity activity) {
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent(activity, ImagePickActivity.class);
        // Reads back the task registered under this tag, so the task must be registered before
        // subscription, as ImagePickerRxJava1Impl does.
        final ImageTask mImageTaskImpl = ImagePickerImpl.getInstance().getImageTask(getTag());
        intent.putExtra("toPickImageKey", mImageTaskImpl.getImageParams());
        intent.putExtra("LAST_SELECT_IMAGE_IDS",
                (Serializable) mImageTaskImpl.getSource());
        // Request code 1 is what the launching activity's onActivityResult receives for this flow.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void doFilter(SelectImageResult result) {
        mImageFilterAdapter.filterResultAndSource(source, result);

        if (result != null && !CollectionUtils.isEmpty(result.getSelectImageList())) {
            mImageFilterAdapter.filterImageOrientation(result.getSelectImageList());
            mImageFilterAdapter.filterImageScale(result.getSelectImageList());
        }

        // Calls the base setResult directly and skips this class's io hop, since executeFilter
        // already runs this on an io thread.
        super.setResult(result);
    }

    @Override
    public void setSource(List<ImageItem> imageItems) {
        this.source = imageItems;
    }

    @Override
    public List<ImageItem> getSource() {
        return source;
    }

    /**
     * Returns at once; the value is emitted and the subscriber completed on an io thread, so
     * synchronized covers only the scheduling.
     */
    @Override
    public synchronized void setResult(final SelectImageResult result) {
        Observable.create(new Observable.OnSubscribe<SelectImageResult>() {
            @Override
            public void call(Subscriber<? super SelectImageResult> subscriber) {
                SelectImageTaskImpl.super.setResult(result);
                subscriber.onCompleted();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe();
    }
}
