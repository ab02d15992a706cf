package com.sankuai.xm.integration.imageloader.utils;

import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.sankuai.xm.integration.imageloader.ImageLoader2;

/**
 * Description: 图片加载工具类，封装imageloader使用过程
 */
public class ImageLoaderUtils {
    static {
        com.meituan.android.paladin.b.a("6b756f0ee7094b6de963b5ed05c862ef");
    }

    /**
     * 显示指定uri的图片
     *
     * @param image The image view to display loaded bitmap.
     * @param uri   The source {@link android.net.Uri uri} of image.
     */
    public static void displayImage(@NonNull final View image, @NonNull Uri uri) {
        // Same chain as displayImageWithPlaceholders but with no loading or failure drawable set
        // on the request.
        ImageLoader2.load(uri).size(0).into(image);
    }

    /**
     * @param image   The image view to display loaded bitmap.
     * @param uri     The source {@link android.net.Uri uri} of image.
     * @param maxSize 缩放尺寸
     * @param loading 加载中图片
     * @param failure 加载失败图片
     */
    public static void displayImageWithOptions(@NonNull View image,
                                               @NonNull Uri uri,
                                               int maxSize,
                                               @DrawableRes int loading,
                                               @DrawableRes int failure) {
        // maxSize is passed on as given, with no range check here, so 0 or negative values reach
        // ImageLoader2 unchanged.
        ImageLoader2.load(uri).size(maxSize).placeholder(loading).error(failure).into(image);
    }


    public static void displayImageWithPlaceholders(View image, @NonNull Uri uri,
                                                    @DrawableRes int loading,
                                                    @DrawableRes int failure) {
        // Same as displayImageWithOptions with maxSize fixed at 0.
        ImageLoader2.load(uri).size(0).placeholder(loading).error(failure).into(image);
    }
}
