package com.sankuai.meituan.android.knb.util;

import android.app.Activity;

/**
 * The web container's screen helpers.
 */
public class UIUtil {
    public static void showShortToast(Activity activity, String text) {
        ToastUtil.showShort(activity, text);
    }
}
