/*
 * Wires a BannerView to its items: each image is fetched through Picasso from the URL rewritten by
 * ImageTypeUtils.getWebpUrl, and a tap on an item with a link opens that link in WebViewActivity.
 */
package com.meituan.android.cashier.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meituan.android.cashier.base.view.BannerView;
import com.meituan.android.cashier.model.bean.BannerItem;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class BannerUtils {

    public static void initBannerView(List<BannerItem> imageUrlList, BannerView<BannerItem> bannerView, final Picasso picasso, final Activity activity) {
        bannerView.init(imageUrlList, new BannerView.BannerImageLoader() {
            @Override
            public Bitmap load(String imgUrl) {
                Bitmap bitmap = null;
                // Empty or null URLs skip loading and return null; a failed load is logged and
                // also returns null.
                if (TextUtils.isEmpty(imgUrl)) {
                    return null;
                }
                try {
                    // Picasso's get() loads synchronously, so load must be called off the main
                    // thread.
                    bitmap = picasso.load(ImageTypeUtils.getWebpUrl(imgUrl)).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }, new BannerView.BannerOnClickListener<BannerItem>() {
            @Override
            public void onClick(BannerItem bannerItem) {
                // Taps on items without a link are ignored.
                if (!TextUtils.isEmpty(bannerItem.getLinkUrl())) {
                    WebViewActivity.openWithLinkedUrl(activity, bannerItem.getLinkUrl());
                }
            }
        });
    }

}
