/*
 * Listener interface that receives the result of an image selection.
 */
package com.meituan.doraemon.image;

import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;

public interface OnSelectImageListener {
    void onSelected(SelectImageResult selectImageResult);
}
