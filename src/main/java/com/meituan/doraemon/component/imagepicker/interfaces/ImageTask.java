/*
 * Describes one pick operation that carries a source, its parameters and a tag, receives a result,
 * and ends through complete or cancel.
 */
package com.meituan.doraemon.component.imagepicker.interfaces;

import com.meituan.doraemon.component.imagepicker.model.ImageParams;

public interface ImageTask<Source, Result> {

    void setResult(Result result);

    void setTag(String tag);

    void cancel();

    void complete();

    void setImageParams(ImageParams imageParams);

    ImageParams getImageParams();

    void setSource(Source source);

    Source getSource();

}
