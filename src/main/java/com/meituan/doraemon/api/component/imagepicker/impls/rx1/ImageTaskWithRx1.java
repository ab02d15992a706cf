/*
 * Adds RxJava 1 entry points to ImageTask: execute starts the screen flow, and executeFilter
 * post-processes an existing selection.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import android.app.Activity;

import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;

import rx.Observable;

public interface ImageTaskWithRx1<Source, Result> extends ImageTask<Source, Result> {

    Observable<Result> execute(Activity act);

    Observable<Result> executeFilter(SelectImageResult imageResult);
}
