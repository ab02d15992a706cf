/*
 * Subclass of the support FileProvider that adds only a static initializer.
 */
package com.dianping.provider;

import android.support.v4.content.FileProvider;

import com.meituan.android.paladin.b;

public class DownloadFileProvider extends FileProvider{

    static {
        b.a("");
    }
}
