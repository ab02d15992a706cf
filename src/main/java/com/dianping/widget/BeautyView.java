/*
 * Card that shows a cover image, an optional duration label laid over it, a title and a view
 * count, filled from a DPObject in setData. Cover images load through Universal Image Loader,
 * cached in memory and on disk. The same placeholder drawable is shown while loading, for an empty
 * URL and on failure. The duration label is positioned after the first layout pass, because its
 * place depends on the cover's measured height. secToTime and unitFormat turn a second count into
 * a clock string.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.utils.PXUtils;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BeautyView extends LinearLayout {


    static {
        b.a("eec4062f399ee0fc9e9513aaaf9f8517");
    }

    View rootView;
    RoundImageView ivCover;
    TextView tvTime;
    TextView tvTitle;
    TextView tvSeeCount;

    DisplayImageOptions displayImageOptions;

    public BeautyView(Context context) {
        super(context);
        initView(context);
    }

    public BeautyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BeautyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void initView(final Context context) {
        // Inflated without attaching, so the root can be added as this view's single child by
        // addView at the end.
        rootView = LayoutInflater.from(context).inflate(b.a(R.layout.home_beauty_view), this, false);
        displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(b.a(R.drawable.bucket_default)).showImageForEmptyUri(b.a(R.drawable.bucket_default)).showImageOnFail(b.a(R.drawable.bucket_default)).build();
        ivCover = (RoundImageView) rootView.findViewById(R.id.ivCover);
        tvTime = (TextView) rootView.findViewById(R.id.tvTime);

        // Posted so it runs after layout, when ivCover.getHeight() is no longer 0. The cast
        // requires tvTime's parent in the layout to be a RelativeLayout.
        ivCover.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
                // Places the label 5dp from the left and 24dp above the cover's bottom edge. For
                // example, a 300px cover at density 3 gives a top margin of 228px.
                lps.setMargins(PXUtils.dip2px(context, 5), ivCover.getHeight() - PXUtils.dip2px(context, 24), 0, 0);
                tvTime.setLayoutParams(lps);
                ivCover.setCornerRadius(20, 20, 0, 0);
            }
        });

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvSeeCount = (TextView) rootView.findViewById(R.id.tvSeeCount);

        addView(rootView);
    }

    public void setData(DPObject object) {
        ImageLoader.getInstance().displayImage(object.getString("Cover"), ivCover, displayImageOptions);
        int type = object.getInt("Type");
        // Only Type 1 shows the duration, prefixed with two spaces. Any other type hides the
        // label, and setting VISIBLE again restores it when the view is refilled.
        if (type == 1) {
            tvTime.setVisibility(VISIBLE);
            tvTime.setText("  " + object.getString("VideoLength"));
        } else {
            tvTime.setVisibility(GONE);
        }
        tvTitle.setText(object.getString("Title"));
        tvSeeCount.setText(object.getString("WatchCount"));
    }

    public String secToTime(int time) {
        String timeStr = null;

        // Zero and negative inputs both give "00:00".
        if (time <= 0) {
            timeStr = "00:00";
        } else {
            int minute = time / 60;
            // Anything under an hour uses the mm:ss form, e.g. 75 gives "01:15".
            if (minute < 60) {
                int second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // Example: 3725 gives minute 62, hour 1, minute 2, second 5, so "01:02:05". From
                // 360000 seconds (hour 100) upward, the result is capped at "99:59:59".
                int hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                int second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    public String unitFormat(int i) {
        String retStr = null;
        // Pads only 0 to 9 to two digits. Values of 10 and over, and negatives, are printed
        // unchanged.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
}
