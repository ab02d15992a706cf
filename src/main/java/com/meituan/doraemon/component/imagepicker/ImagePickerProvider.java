package com.meituan.doraemon.component.imagepicker;

import android.support.v4.content.FileProvider;

import com.meituan.android.paladin.b;

/**
 * Subclasses the support library's FileProvider unchanged, giving the picker a provider class of
 * its own.
 */
public class ImagePickerProvider extends FileProvider {
    static {
        b.a("6a87f535ca428d58ba978a5b5d9b60cd");
    }
}
