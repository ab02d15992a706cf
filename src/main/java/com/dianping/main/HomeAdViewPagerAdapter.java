/*
 * Builds one pager page per PicAd. Each page shows a cached image file plus the skip or taste-now
 * button chosen by setType. Pages are inflated on demand in instantiateItem, which also logs an
 * exposure event to the "cbg" statistics channel. Clicks come back through onClick, which logs
 * click events and forwards them to PagerActionListener. setData replaces the list and refreshes
 * the pager. Its subType and deliveryId are added to the logged events.
 */
package com.dianping.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.model.PicAd;
import com.dianping.utils.ScreenUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    public interface PagerActionListener {
        void onSkip();
        void onTasteNow();
        void onItemClick(int position);
    }

    private List<PicAd> ads;
    private List<View> itemViews;
    private Context context;
    private PagerActionListener listener;
    /**
     * adType, from setType, picks which buttons show. subType, from the ad data, picks the
     * exposure event id and whether the url is logged.
     */
    private int adType, subType, deliveryId;

    public HomeAdViewPagerAdapter(Context context) {
        this.context = context;
        itemViews = new ArrayList<>();
    }

    public void setListener(PagerActionListener listener) {
        this.listener = listener;
    }

    // 128 marks a splash ad page, 256 a guide page
    public void setType(int type) {
        adType = type;
    }

    public int getCount() {
        return ads != null ? ads.size() : 0;
    }

    public void setData(List<PicAd> ads, int subType, int deliveryId) {
        this.ads = ads;
        this.subType = subType;
        this.deliveryId = deliveryId;
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position out of range, including every position when no data is set.
     */
    public PicAd getAd(int position) {
        if (position >= 0 && position < getCount()) {
            return ads.get(position);
        }
        return null;
    }

    /**
     * Does nothing if the cached file is missing. A GIF is loaded through DPNetworkImageView by
     * url, looping once. Other images are decoded from the file. Failures are logged rather than
     * thrown.
     */
    private void loadImage(String url, File imgFile, DPNetworkImageView imageView, boolean isGif) {

        if (imgFile == null || !imgFile.exists()) {
            return;
        }
        try {
            if (isGif) {
                try {
                    imageView.setAnimatedImageLooping(1);
                    imageView.setImage(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bitmap bitmap = decodeSampled(imgFile);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "parse drawable failed：" + e.getMessage());
        }
    }

    /**
     * Decodes in two passes: bounds only, then pixels with an integer sample size of width divided
     * by screen width, rounded down. A 2160-wide image on a 1080 screen gives 2. A 1600-wide one
     * gives 1.48, so 1, and it is decoded full size.
     */
    private Bitmap decodeSampled(File imgFile) {
        if (imgFile != null && imgFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFile.getPath(), options);
            int w = options.outWidth;
            int sampleSize = 1;
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (w > screenWidth) {
                sampleSize = (int) ((float) w / (float) screenWidth);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(imgFile.getPath(), options);
        }
        return null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_home_advertisement, container, false);
        PicAd ad = getAd(position);
        // A position without an ad still gets a blank page added, so the pager has a view for it.
        if (ad == null) {
            itemViews.add(view);
            container.addView(view);
            return view;
        }
        // A GIF is detected only by a ".gif" suffix on picUrl, and it chooses which image view the
        // layout uses.
        boolean isGif = !TextUtils.isEmpty(ad.picUrl) && ad.picUrl.endsWith(".gif");
        DPNetworkImageView imageView;
        if (isGif) {
            imageView = view.findViewById(R.id.iv_advertisement_gif);
        } else {
            imageView = view.findViewById(R.id.iv_advertisement_normal);
        }
        File imgFile = OpenScreenAdManager.getInstance().getCachedImageFile(ad.picUrl);
        loadImage(ad.picUrl, imgFile, imageView, isGif);


        View skip = view.findViewById(R.id.tv_skip);
        // Skip shows only on splash pages (128). Taste-now shows only on the last guide page; with
        // 3 guide pages, only position 2.
        skip.setVisibility(adType == 128 ? View.VISIBLE : View.GONE);
        View tastenow = view.findViewById(R.id.tv_taste_now);
        tastenow.setVisibility(adType == 256 && position == getCount() - 1 ? View.VISIBLE : View.GONE);

        skip.setOnClickListener(this);
        // The position is stored on both the skip button and the page root so onClick can find the
        // ad. Taste-now needs no ad, so it gets no tag.
        skip.setTag(R.id.home_ad_position, position);
        tastenow.setOnClickListener(this);
        view.setTag(R.id.home_ad_position, position);
        view.setOnClickListener(this);


        itemViews.add(view);
        container.addView(view);

        // Logged each time a page is instantiated, so a page the pager rebuilds is logged again.
        // The url is added only when subType is 256.
        Map<String, Object> gaInfo = new HashMap<>();
        JSONObject custom = new JSONObject();
        try {
            custom.put("biz_id", deliveryId);
            if (subType == 256) {
                custom.put("url", String.valueOf(ad.picUrl));
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        gaInfo.put("custom", custom);
        String pageKey = AppUtil.generatePageInfoKey(HomeAdActivity.class);
        Statistics.getChannel("cbg").writeModelView(pageKey, subType == 128 ? "b_d98ixwqe" : "b_a9p6l6z0", gaInfo, "c_8x7udnff");

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Dispatches by view id, and the page root is expected to carry id rl_root. A missing tag
     * falls back to position 0. Skip notifies the listener before logging, while a page click logs
     * before calling onItemClick. With no listener, every click is ignored.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.tv_skip) {
                listener.onSkip();

                int pos = v.getTag(R.id.home_ad_position) instanceof Integer ? (int) v.getTag(R.id.home_ad_position) : 0;
                PicAd ad = getAd(pos);
                if (ad != null) {
                    Map<String, Object> gaInfo = new HashMap<>();
                    gaInfo.put("biz_id", String.valueOf(deliveryId));
                    JSONObject custom = new JSONObject();
                    try {
                        custom.put("url", ad.picUrl);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                    gaInfo.put("custom",custom);
                    String pageKey = AppUtil.generatePageInfoKey(HomeMainMRNFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(pageKey, "b_vzrxtwms", gaInfo, "c_ko3vwbya");
                }

            } else if (v.getId() == R.id.tv_taste_now) {
                listener.onTasteNow();
            } else if (v.getId() == R.id.rl_root) {
                int pos = v.getTag(R.id.home_ad_position) instanceof Integer ? (int) v.getTag(R.id.home_ad_position) : 0;
                PicAd ad = getAd(pos);
                if (ad != null) {
                    Map<String, Object> gaInfo = new HashMap<>();
                    JSONObject custom = new JSONObject();
                    try {
                        custom.put("biz_id", deliveryId);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                    gaInfo.put("custom",custom);
                    String pageKey = AppUtil.generatePageInfoKey(HomeMainMRNFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(pageKey, "b_mi1y8ylz", gaInfo, "c_8x7udnff");
                }
                listener.onItemClick(pos);
            }
        }
    }
}
