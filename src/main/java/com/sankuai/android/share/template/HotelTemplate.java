/*
 * Renders a hotel share card in the same flow as the other templates: Picasso loads the image, and
 * renderTemplate fills the inflated layout with score, description, star level, area and address
 * text, then snapshots it. The score's leading number is enlarged with a span, and a missing score
 * hides its view. Too little hotel information makes it return the plain image instead.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.util.ImageUrlUtil;
import com.sankuai.android.share.util.TextViewUtil;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelTemplate extends ShareTemplate {

    static {
        com.meituan.android.paladin.b.a("562a49f752a870aa87694329d43840e8");
    }

    private View rootView;

    private ImageView backImage;

    private TextView scoreView;

    private TextView descView;

    private TextView levelView;

    private TextView areaView;

    private TextView addressView;

    private TextView landMarkView;

    public HotelTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        rootView = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.share_hotel_template_layout), null);
        backImage = (ImageView) rootView.findViewById(R.id.img_back);
        scoreView = (TextView) rootView.findViewById(R.id.hotel_score);
        descView = (TextView) rootView.findViewById(R.id.hotel_desc);
        levelView = (TextView) rootView.findViewById(R.id.hotel_level);
        areaView = (TextView) rootView.findViewById(R.id.hotel_area);
        addressView = (TextView) rootView.findViewById(R.id.hotel_address);
        landMarkView = (TextView) rootView.findViewById(R.id.hotel_land_market);
    }

    @Override
    protected void renderTemplate(MiniProgramBaseBean bean, Bitmap bitmap, TemplateCallback callback) {
        if (isInsufficientHotelInfo(bean)) {
            if (callback != null) {
                callback.onLoadSucceeded(bitmap);
            }
            return;
        }
        backImage.setImageBitmap(bitmap);
        if (!TextUtils.isEmpty(bean.hotelScore)) {
            SpannableString spannableString = new SpannableString(bean.hotelScore);
            // The pattern needs digits, a dot and optional digits at the very start, so "4.8
            // great" enlarges "4.8", while "5 great" has no dot, matches nothing and keeps normal
            // size.
            Pattern p = Pattern.compile("^[0-9]+(\\.[0-9]*)");
            Matcher m = p.matcher(bean.hotelScore);
            // 15 is a size in dp because the second argument is true.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
            // 开头的数字部分放大显示
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                // Inclusive bounds let text inserted at either edge take the enlarged size too.
                spannableString.setSpan(absoluteSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            scoreView.setText(spannableString);
        } else {
            // GONE removes the score view from layout, so it takes no space in the snapshot.
            scoreView.setVisibility(View.GONE);
        }
        TextViewUtil.setText(descView, bean.hotelDescription);
        // Star level is set directly, not through TextViewUtil.
        levelView.setText(bean.hotelLevel);
        TextViewUtil.setText(addressView, bean.addressName);
        TextViewUtil.setText(landMarkView, bean.landMarkName);
        TextViewUtil.setText(areaView, bean.hotelArea);

        if (callback != null) {
            callback.onLoadSucceeded(captureViewBitmap(rootView));
        }
    }

    @Override
    public void loadTemplate(MiniProgramBaseBean bean, TemplateCallback callback) {
        Picasso.with(context).load(ImageUrlUtil.removeSizeSuffix(bean.imageUrl)).into(new BitmapLoadTarget(bean, callback));
    }

    /**
     * Three groups count: any of score, description or level; area; either address or landmark.
     * Example: hotelArea and addressName alone give count 2 and the card is drawn; only hotelScore
     * gives 1 and the raw image is used.
     */
    private boolean isInsufficientHotelInfo(MiniProgramBaseBean bean) {
        //必要信息：评分/描述/星级、区域、地址信息三个中有两个不为空
        int count = 0;
        if (!TextUtils.isEmpty(bean.hotelScore) || !TextUtils.isEmpty(bean.hotelDescription) || !TextUtils.isEmpty(bean.hotelLevel)) {
            count++;
        }
        if (!TextUtils.isEmpty(bean.hotelArea)) {
            count++;
        }
        if (!TextUtils.isEmpty(bean.addressName) || !TextUtils.isEmpty(bean.landMarkName)) {
            count++;
        }
        if (count < 2) {
            return true;
        }
        return false;
    }

}
