/*
 * Describes a task typed by its source and result, which also holds a tag and ImageParams and
 * exposes complete and cancel operations.
 */
package com.meituan.doraemon.api.component.imagepicker.interfaces;

import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;

public interface ImageTask<Source, Result> {

    void setTag(String tag);

    Source getSource();

    void setSource(Source source);

    void setResult(Result result);

    void setImageParams(ImageParams params);

    ImageParams getImageParams();

    void complete();

    void cancel();
}
