/*
 * Declares the picker contract: an environment that can be set and read, an ImagePickerRxJava1
 * accessor, and image tasks stored, fetched and removed under a string key.
 */
package com.meituan.doraemon.api.component.imagepicker.interfaces;

import com.meituan.doraemon.api.component.imagepicker.environment.ImagePickerEnvironment;
import com.meituan.doraemon.api.component.imagepicker.impls.rx1.ImagePickerRxJava1;

public interface ImagePicker {
    void setImagePickerEnvironment(ImagePickerEnvironment environment);

    ImagePickerEnvironment getImagePickerEnvironment();

    ImagePickerRxJava1 getImagePickerWithRxJava1();

    void addTask(String key, ImageTask task);

    <T, R> ImageTask<T, R> getImageTask(String key);

    void removeImageTask(String key);
}
