/*
 * Starts image loading during the background init step by calling Picasso.with, which creates the
 * shared Picasso instance on its first call. The step's tag is GlideInit.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.AbstractSdkInit;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

/**
 * desc: 初始化图片加载
 */
@Deprecated
public class GlideInit extends AbstractSdkInit {

    static {
        b.a("a8c87a9dd9cc8f6d4f9e5a72419bee96");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        Picasso.with(application);
    }


    @Override
    public String tag() {
        return "GlideInit";
    }
}
