package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A list row whose icon is an image at a URL.
 */
public class NetworkBasicSingleItem extends BasicSingleItem {

    public NetworkBasicSingleItem(Context context) {
        super(context);
    }

    public NetworkBasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at url as the row's icon; an empty url hides the icon. */
    public void setIconUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            iconView.setVisibility(GONE);
            return;
        }
        iconView.setVisibility(VISIBLE);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, iconView);
        }
    }

    public void setItemImageView(String url) {
        setIconUrl(url);
    }

    public void setCountColor(int color) {
        countView.setTextColor(color);
    }
}
