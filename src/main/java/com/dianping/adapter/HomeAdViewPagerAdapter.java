package com.dianping.adapter;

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

import com.dianping.activity.HomeAdActivity;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainMRNFragment;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.model.PicAd;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.HomeAdvertisementControl;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首屏广告 适配器
 */

public class HomeAdViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    private List<PicAd> data;
    /**
     * Every page made by instantiateItem is appended here, including empty pages for missing ads.
     * Nothing in this class removes them.
     */
    private List<View> views;
    /**
     * 128 shows the skip button on every page; 256 shows the try-now button on the last page only.
     * Any other value shows neither.
     */
    private int type;
    /**
     * For statistics only: 128 picks one view-event id, and 256 adds the picture URL to the view
     * event.
     */
    private int subType;
    private int deliveryId;
    private SkipClickListener listener;

    static {
        b.a("eb97197f3c6ec341777c387ebcbf4f84");
    }

    public HomeAdViewPagerAdapter(Context context) {
        this.context = context;
        views = new ArrayList<>();
    }

    /**
     * 注册跳过点击事件
     * @param listener
     */
    public void registerListener(SkipClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置显示广告的类型  ：闪屏 或者 首页浮层
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取广告的数量
     *
     * @return the number of elements in this container
     */
    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * 设置广告数据
     *
     * @param data
     */
    public void setData(List<PicAd> data, int subType, int deliveryId) {
        // Stores the list reference. subType and deliveryId apply to every page's statistics.
        this.data = data;
        this.subType = subType;
        this.deliveryId = deliveryId;
        notifyDataSetChanged();
    }

    /**
     * 获取指定position的广告
     *
     * @param position
     * @return
     */
    public PicAd getItem(int position) {
        // Out-of-range positions give null instead of throwing; instantiateItem and onClick both
        // check for null.
        if (position < 0 || position >= getCount())
            return null;
        return data.get(position);
    }

    /**
     * 展示图像，包括动态的和静态的
     *
     * @param file    文件
     * @param imageView 要显示的View
     * @param animate  是否是动图
     */
    private void showImage(String picUrl, File file, DPNetworkImageView imageView, boolean animate) {
        // Only images already cached on disk are shown; without a file the view stays empty. For
        // GIFs the file only confirms the cache, and the image is loaded from picUrl.
        if (file == null || !file.exists()) {
            return;
        }
        if (animate) {
            try {
                //加载gif图片
                imageView.setAnimatedImageLooping(1);
                // Looping is set to 1 before the image is given.
                imageView.setImage(picUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Bitmap bitmap = getBitmap(file);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "parse drawable failed：" + e.getMessage());
            }
        }
    }

    /**
     * 根据文件获取到bitmap，并根据屏幕尺寸进行缩放
     *
     * @param file
     * @return
     */
    private Bitmap getBitmap(File file) {
        if (file == null || !file.exists())
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the bounds, so the width is known without allocating pixels.
        // On a failed decode outWidth is -1 and the sample size stays 1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int originalWidth = opts.outWidth;
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int size = 1;
        if (originalWidth > screenWidth) {
            // The truncated width ratio: a 2160 px image on a 1080 px screen gives 2; 1600 px
            // gives 1 (1.48 truncated).
            size = (int) ((float) originalWidth / (float) screenWidth);
        }
        // The second pass decodes pixels at the chosen sample size.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = size;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.
     */
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(b.a(R.layout.item_home_advertisement), container, false);
        PicAd picAd = getItem(position);
        // A position without an ad still gets an empty page, so the pager has as many pages as
        // getCount.
        if (picAd == null) {
            views.add(view);
            container.addView(view);
            return view;
        }

        // 显示图像
        boolean isGif = !TextUtils.isEmpty(picAd.picUrl) && picAd.picUrl.endsWith(".gif");
        DPNetworkImageView iv_advertisement;
        if (isGif) {
            iv_advertisement = (DPNetworkImageView) view.findViewById(R.id.iv_advertisement_gif);
        } else {
            iv_advertisement = (DPNetworkImageView) view.findViewById(R.id.iv_advertisement_normal);
        }
        File file = HomeAdvertisementControl.getInstance().findImageLocal(picAd.picUrl);
        showImage(picAd.picUrl, file, iv_advertisement, isGif);

        // 跳过按钮
        View tv_skip = view.findViewById(R.id.tv_skip);
        tv_skip.setVisibility(type == 128 ? View.VISIBLE : View.GONE);
        // '立即体验'按钮，仅在最后一页显示
        View tv_taste_now = view.findViewById(R.id.tv_taste_now);
        tv_taste_now.setVisibility((type == 256 && position == getCount() - 1) ? View.VISIBLE : View.GONE);
        tv_skip.setOnClickListener(this);
        // The position is kept in a view tag so the shared onClick can find the ad.
        tv_skip.setTag(R.id.home_ad_position, position);
        tv_taste_now.setOnClickListener(this);
        view.setTag(R.id.home_ad_position, position);
        // onClick handles this view only if the layout root has the id rl_root.
        view.setOnClickListener(this);
        views.add(view);
        container.addView(view);

        Map<String, Object> map = new HashMap<>();
        JSONObject custom = new JSONObject();
        try {
            custom.put("biz_id", deliveryId);
            if (subType == 256) {
                custom.put("url", String.valueOf(picAd.picUrl));
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        map.put("custom", custom);
        String page = AppUtil.generatePageInfoKey((HomeAdActivity.class));
        // A view event is written each time a page is created, so a page the pager destroys and
        // creates again is logged again.
        Statistics.getChannel("cbg").writeModelView(page, subType == 128 ? "b_d98ixwqe" : "b_a9p6l6z0", map, "c_8x7udnff");
        return view;
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by
     *                  {@link #instantiateItem(View, int)}.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, every click is ignored, including its statistics.
        if (listener == null) {
            return;
        }
        int i = v.getId();
        if (i == R.id.tv_skip) {
            listener.skip();

            // A missing or non-Integer tag falls back to position 0.
            int position = v.getTag(R.id.home_ad_position) instanceof Integer ? (int) v.getTag(R.id.home_ad_position) : 0;
            PicAd picAd = getItem(position);
            if (picAd != null) {
                Map<String, Object> map = new HashMap<>();
                // Here biz_id is a string at the top of the map, while the other events put it as
                // a number inside custom.
                map.put("biz_id", String.valueOf(deliveryId));
                JSONObject json = new JSONObject();
                try {
                    json.put("url", picAd.picUrl);
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
                map.put("custom", json);
                String page = AppUtil.generatePageInfoKey((HomeMainMRNFragment.class));
                Statistics.getChannel("cbg").writeModelClick(page, "b_vzrxtwms", map, "c_ko3vwbya");
            }

        } else if (v.getId() == R.id.tv_taste_now) {
            listener.tasteNow();
        } else if (v.getId() == R.id.rl_root) {
            int position = 0;
            if (v.getTag(R.id.home_ad_position) instanceof Integer) {
                position = (int) v.getTag(R.id.home_ad_position);
            }
            PicAd picAd = getItem(position);
            if (picAd != null) {
                Map<String, Object> map = new HashMap<>();
                JSONObject custom = new JSONObject();
                try {
                    custom.put("biz_id", deliveryId);
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
                map.put("custom", custom);
                String page = AppUtil.generatePageInfoKey((HomeMainMRNFragment.class));
                Statistics.getChannel("cbg").writeModelClick(page, "b_mi1y8ylz", map, "c_8x7udnff");
            }
            // adClicked is called even when no ad exists at the position; only the event is
            // skipped.
            listener.adClicked(position);
        }
    }



    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page view is itself the key object returned by instantiateItem.
        return view == object;
    }

    /**
     * 用户事件监听
     */
    public interface SkipClickListener {
        void skip();

        void tasteNow();

        void adClicked(int position);
    }
}
