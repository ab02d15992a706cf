/*
 * Subclass of the support FileProvider with no added behaviour, giving sharing its own provider
 * class.
 */
package com.sankuai.android.share.provider;

import android.support.v4.content.FileProvider;

public class ShareFileProvider extends FileProvider {
    static {
        com.meituan.android.paladin.b.a("3bac8b2bf25bbfa12ec94c81f217e3ba");
    }
}
