/*
 * Subclasses the support FileProvider without changes, so the library has its own provider class
 * to declare.
 */
package com.sankuai.meituan.android.knb;

import android.support.v4.content.FileProvider;

public class KNBFileProvider extends FileProvider{
    static {
        com.meituan.android.paladin.b.a("03cada748f962390db6c2dacca4dccaf");
    }
}
