/*
 * A vertical cell built in code: a FrameLayout holding a square icon, with a title and a subtitle
 * below it, all centred horizontally. Icons load by URL through the Universal Image Loader
 * singleton. The frame around the icon is handed out so callers can add a badge over it, and a GA
 * string and a GAUserInfo are kept for callers to read.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.widget.view.GAUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A grid cell of the "my" page: an icon from a URL above a title and a subtitle, with a spot for
 * a red dot over the icon.
 */
public class UserProfileVerticalItem extends LinearLayout {

    private final FrameLayout reddotLayout;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subTitleView;
    private String gaString;
    /**
     * Created once with the item; getGAUserInfo returns this same object, so callers fill it in
     * place.
     */
    private GAUserInfo gaUserInfo = new GAUserInfo();

    public UserProfileVerticalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 10 dp of padding above and below; at density 3 that is 30 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        reddotLayout = new FrameLayout(context);
        iconView = new ImageView(context);
        // The icon is three times the padding, 30 dp square; at density 3 that is 90 px.
        int size = pad * 3;
        reddotLayout.addView(iconView, new FrameLayout.LayoutParams(size, size));
        addView(reddotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(titleView);
        subTitleView = new TextView(context);
        subTitleView.setTextColor(0xFF999999);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(subTitleView);
    }

    public void setIconUrl(String url) {
        // Empty URLs are ignored, as are calls made before the image loader is initialised; the
        // icon then keeps whatever it showed before.
        if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, iconView);
        }
    }

    /**
     * Does the same as setIconUrl under another name.
     */
    public void setItemImageView(String url) {
        setIconUrl(url);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        // An empty or null subtitle hides the view (GONE), so the cell shrinks to icon and title.
        // Setting text again shows it.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    /** The frame around the icon, where a badge goes. */
    public FrameLayout getReddotLayout() {
        return reddotLayout;
    }

    public void setGAString(String gaString) {
        this.gaString = gaString;
    }

    public String getGAString() {
        return gaString;
    }

    public GAUserInfo getGAUserInfo() {
        return gaUserInfo;
    }
}
