/*
 * Extends ImageTask with two RxJava 1 entry points: one runs the task against an activity, the
 * other post-processes a given SelectImageResult.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import android.app.Activity;

import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;

import rx.Observable;

public interface ImageTaskWithRx1<Source, Result> extends ImageTask<Source, Result> {

    Observable<Result> execute(final Activity activity);

    Observable<Result> executeFilter(final SelectImageResult selectImageResult);

}
