/*
 * Subclasses FileProvider without overriding anything, so it behaves as the support library
 * FileProvider.
 */
package com.meituan.doraemon.api.component.imagepicker;

import android.support.v4.content.FileProvider;

import com.meituan.android.paladin.b;

public class ImagePickerProvider extends FileProvider {

    static {
        b.a("43a53dbe00c44e42fe375874fe7af664");
    }

}
