/*
 * Picks the dialog proxy for a hosting activity from the integer "type" extra of its launch
 * intent; the chosen proxy's constructor then builds the layout, background and fragment.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;

/**
 * Activity作为容器时，背景和布局的代理的工厂类
 */
public final class ActivityProxyFactory {

    static {
        b.a("2ba2fa522ee790c6a09876fb8a714913");
    }

    private ActivityProxyFactory() {
        // Throwing here keeps the class static-only, even against a reflective constructor call.
        throw new AssertionError();
    }

    /**
     * Activity作为容器时，背景和布局的代理接口的工厂方法
     *
     * @param activity 承载背景、布局容器的Activity
     * @param creator  布局的创建类
     * @return 代理
     */
    public static IActivityDialogProxy getProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        Intent intent = activity.getIntent();
        // Read only as an intent extra, never from the data URI; a missing extra gives -1, which
        // falls to the full-screen default.
        int layoutType = intent.getIntExtra("type", -1);
        IActivityDialogProxy proxy = null;
        switch (layoutType) {
            case 1:
                proxy = new CenterDialogProxy(activity, creator);
                break;

            case 2:
                proxy = new CustomDialogProxy(activity, creator);
                break;

            default:
                proxy = new FullScreenDialogProxy(activity, creator);
                break;
        }
        return proxy;
    }
}
