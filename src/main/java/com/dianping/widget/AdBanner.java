/*
 * Shows a carousel of AdItems in a ViewPager with a row of indicator dots. With two or more items,
 * setData pads the page list with a copy of the last item in front and a copy of the first at the
 * end. Swiping past either edge therefore lands on a copy, and once scrolling goes idle the page
 * listener jumps silently to the matching real page. A single item gets one page with no dots and
 * no looping. While startWheel is active, MHandler advances one page every delayTime milliseconds,
 * skipping a step if the pager was just released, and taps open the item's jumpURL after logging a
 * click event.
 */
package com.dianping.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.dianping.base.widget.NetworkImageView;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainMRNFragment;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 轮播图控件
 */
public class AdBanner extends FrameLayout {

    private Context context;
    static {
        b.a("ba893c7b0a89d02b18a7e11396cd72be");
    }
    //广告区域ViewPager，包含了轮盘部分
    private MyViewPager viewPager;
    private MyAdapter mAdapter;
    /**
     * Time of the last idle scroll or automatic step; MHandler compares against it to avoid
     * advancing right after a user swipe.
     */
    private long releaseTime;
    //底部小圆点容器
    private LinearLayout dotContainer;
    /**
     * Number of real items, excluding the two padding copies.
     */
    private int bannerSize;
    private List<AdItem> dataC;
    /**
     * Message code used for the auto-advance messages that startWheel posts and stopWheel removes.
     */
    private int WHEEL = 1;
    //代表正在显示的页面
    private int currentPosition = 1;
    //轮询的时间
    private int delayTime = 5000;
    /**
     * A value of 0 means no placeholder or error image is configured.
     */
    private int defaultResId = 0;
    private String elementId = "clickbanner";

    public AdBanner(Context context) {
        this(context, null);
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        viewPager = new MyViewPager(context);
        viewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1));
        dotContainer = new LinearLayout(context);
        setDotGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addView(viewPager);
        addView(dotContainer);
        // The adapter is created here, so setData relies on the constructor having run
        // initViewPager first.
        initViewPager();
    }

    // 广告位数据
    private List<AdItem> adData = new ArrayList<>();
    //轮盘上显示的图片
    private List<ImageView> networkImageViews = new ArrayList<>();
    //轮盘指示小圆点
    private List<ImageView> dots = new ArrayList<>();

    /**
     * 数据设置
     */
    public void setData(List<AdItem> adData, int delayTime, int defaultResId) {
        // All three lists are rebuilt from scratch on each call; earlier views and dots are
        // dropped.
        this.adData.clear();
        this.networkImageViews.clear();
        this.dots.clear();
        bannerSize = adData.size();
        this.defaultResId = defaultResId;
        //处理轮播延迟时间
        if (delayTime > 0) {
            this.delayTime = delayTime;
        }
        // With no items, the dots are removed and the adapter reports zero pages.
        if (bannerSize == 0) {
            dotContainer.removeAllViews();
            mAdapter.notifyDataSetChanged();
        } else if (bannerSize == 1) {
            //单张图片，不需要循环
            initDataForOne(adData);
            mAdapter.notifyDataSetChanged();
        } else {
            //多张图片，viewpager设置为图集大小+两个轮盘式的占位
            initData(adData);
            mAdapter.notifyDataSetChanged();
            //设置展示图集中的第一张
            viewPager.setCurrentItem(1);
        }
    }

    public void setData(List<AdItem> adData, int delayTime) {
        setData(adData, delayTime, 0);
    }

    public void setData(List<AdItem> adData) {
        setData(adData, -1, 0);
    }

    public void setDotGravity(int gravity) {
        LayoutParams param = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                gravity);
        dotContainer.setLayoutParams(param);
    }

    /**
     * 初始化轮盘+viewpager
     */
    private void initData(List<AdItem> adData) {
        //首尾添加占位
        this.adData.add(adData.get(bannerSize - 1));
        // With items A, B and C the padded list becomes C, A, B, C, A; indices 1 to 3 are the real
        // items.
        this.adData.addAll(adData);
        this.adData.add(adData.get(0));

        //添加所有轮盘到容器，此时首尾各有一张额外的“轮盘”
        for (int i = 0; i < bannerSize + 2; i++) {
            // Each padded entry gets its own ImageView, so the two copies are separate views
            // loading the same images as their real counterparts.
            ImageView networkImageView = new ImageView(context);
            networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            DisplayImageOptions options = null;
            // Display options are built only when a placeholder is set; otherwise ImageLoader uses
            // its default options.
            if (defaultResId != 0) {
                options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).build();
            }

            if (options == null) {
                ImageLoader.getInstance().displayImage(this.adData.get(i).getImageURL(), networkImageView);
            } else {
                ImageLoader.getInstance().displayImage(this.adData.get(i).getImageURL(), networkImageView, options);
            }
            //记录轮盘在数据中的下标
            networkImageView.setTag(R.id.tag_index, i);
            networkImageViews.add(networkImageView);
        }

        //为真实轮盘设置点击跳转
        for (int i = 1; i < this.bannerSize + 1; i++) {
            if (i >= this.adData.size() || i >= this.networkImageViews.size()) {
                continue;
            }
            // Only the real pages, 1 to bannerSize, get click listeners; the two padding copies
            // get none, and neither does a real page whose jumpURL is empty.
            final String jumpURL = this.adData.get(i).getJumpURL();
            if (!TextUtils.isEmpty(jumpURL)) {
                networkImageViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the padded index, which is used to look up the ad id for
                        // the click statistic.
                        if (v.getTag(R.id.tag_index) instanceof Integer){
                            int currentIndex = (int)v.getTag(R.id.tag_index);
                            if (currentIndex >= 0 && currentIndex < AdBanner.this.adData.size()){
                                HashMap<String, Object> mediaValue = new HashMap<>();
                                JSONObject custom = new JSONObject();
                                custom.put("biz_id", AdBanner.this.adData.get(currentIndex).getAdId());
                                mediaValue.put("custom", custom);
                                String pageKey = AppUtil.generatePageInfoKey(HomeMainMRNFragment.class);

                                Statistics.getChannel("cbg").writeModelClick(pageKey,"b_zf1k8x66",mediaValue, "c_8x7udnff");
                            }
                        }
                        // startActivity throws ActivityNotFoundException if no app handles the
                        // parsed URL; it is caught.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpURL));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
            }
        }

        //小圆点设置
        dotContainer.removeAllViews();
        for (int i = 0; i < bannerSize; i++) {
            // One dot is inflated per real item, and only the first starts in the selected state.
            View rootView = LayoutInflater.from(context).inflate(b.a(R.layout.adbanner_dot), null);
            ImageView dotImage = (ImageView) rootView.findViewById(R.id.dot);
            dots.add(dotImage);
            //设置第一张（轮播前）的小点选中状态
            if (i == 0) {
                rootView.findViewById(R.id.dot).setBackgroundResource(b.a(R.drawable.dpgj_icon_point_selected));
            }
            dotContainer.addView(rootView);
        }

        //设置小圆点容器可见
        if (dotContainer.getVisibility() == View.GONE || dotContainer.getVisibility() == View.INVISIBLE) {
            dotContainer.setVisibility(View.VISIBLE);
        }
    }

    //当只有一条数据时，设置无轮播内容
    private void initDataForOne(List<AdItem> adData) {
        // A single item is not padded, so the adapter reports one page at index 0.
        this.adData.addAll(adData);
        // The single-item path uses NetworkImageView with placeholderError instead of ImageLoader.
        NetworkImageView networkImageView = new NetworkImageView(context);
        networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (defaultResId != 0) {
            networkImageView.placeholderError = defaultResId;
        }
        networkImageView.setImage(this.adData.get(0).getImageURL());
        networkImageViews.add(networkImageView);
        //设置轮盘的跳转链接
        final String jumpURL = this.adData.get(0).getJumpURL();
        if (!TextUtils.isEmpty(jumpURL)) {
            final String adId = adData.get(0).getAdId();
            networkImageViews.get(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAUserInfo info = new GAUserInfo();
                    info.biz_id = adId;
                    // The single-item path logs its tap through GAHelper rather than through the
                    // Statistics channel used for multi-item banners.
                    GAHelper.instance().contextStatisticsEvent(context, "home_ad", info, "tap");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpURL));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }
        //隐藏小圆点容器，无需轮盘图片指示了
        dotContainer.removeAllViews();
        dotContainer.setVisibility(View.GONE);
    }

    private void initViewPager() {
        // Keeps up to three pages on each side attached, so neighbouring images stay loaded while
        // the user swipes.
        viewPager.setOffscreenPageLimit(3);
        mAdapter = new MyAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Maps padding pages to their real twins. With three items the list size is 5:
                // index 0 maps to 3 (C) and index 4 maps to 1 (A), and the highlighted dot is
                // currentPosition minus 1.
                currentPosition = index;
                int temp = networkImageViews.size();
                //viewpager的实际取位，用于轮播轮盘选择过程中的指示，会利用上面两个备用轮盘，属于不可见逻辑
                if (index == 0) {
                    currentPosition = temp - 2;
                } else if (index == temp - 1) {
                    currentPosition = 1;
                }

                // 点颜色更换
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setBackgroundResource(b.a(R.drawable.dpgj_icon_point_normal));
                }
                int pos = currentPosition - 1;
                // With one item the dot list is empty, so the range check leaves nothing
                // highlighted.
                if (dots != null && pos < dots.size() && pos >= 0) {
                    dots.get(pos).setBackgroundResource(b.a(R.drawable.dpgj_icon_point_selected));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //当轮播换到首尾占位轮盘时，无动画跳转到对应的真实轮盘，用户无感知
                    viewPager.setCurrentItem(currentPosition, false);
                    // Marks the release so the next auto-advance tick can skip if it comes too
                    // soon.
                    releaseTime = System.currentTimeMillis();
                }
            }
        });
        // This runs before any data exists, while the adapter still reports zero pages.
        viewPager.setCurrentItem(1);
    }

    /**
     * Holds the banner through a WeakReference; once the banner has been collected, handleMessage
     * does nothing and stops rescheduling.
     */
    static class MHandler extends Handler {
        WeakReference<AdBanner> outerClass;

        MHandler(AdBanner adBanner) {
            outerClass = new WeakReference<>(adBanner);
        }

        @Override
        public void handleMessage(Message msg) {
            AdBanner outer = outerClass.get();
            if (outer != null && msg.what == outer.WHEEL && outer.bannerSize > 1) {
                long now = System.currentTimeMillis();
                // With delayTime 5000, a tick advances only if more than 4500 ms have passed since
                // the last release or step; a swipe released 2 s earlier makes this tick skip.
                if (now - outer.releaseTime > outer.delayTime - 500) {
                    // Advancing from the last real page lands on the end copy, and the idle
                    // callback then jumps back to page 1.
                    outer.viewPager.setCurrentItem(outer.currentPosition + 1);
                }
                outer.releaseTime = System.currentTimeMillis();
                // The handler reschedules itself, so the loop runs until stopWheel removes pending
                // WHEEL messages or bannerSize drops to 1 or less.
                outer.handler.sendEmptyMessageDelayed(outer.WHEEL, outer.delayTime);
            }
        }
    }

    //轮播启动关键
    private final MHandler handler = new MHandler(this);


    /**
     * 开启轮播
     */
    public void startWheel() {
        // Does nothing for zero or one item, since there is nothing to rotate.
        if (bannerSize > 1) {
            if (handler != null) {
                // Clearing pending messages first keeps repeated startWheel calls from running
                // several loops at once.
                stopWheel();
                handler.sendEmptyMessageDelayed(WHEEL, delayTime);
            }
        }
    }

    /**
     * 停止轮播
     */
    public void stopWheel() {
        handler.removeMessages(WHEEL);
    }

    /**
     * 自定义ViewPager
     */
    public class MyViewPager extends ViewPager {
        private GestureDetector mGestureDetector;

        public MyViewPager(Context context) {
            this(context, null);
        }

        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
            mGestureDetector = new GestureDetector(context,
                    new MyGestureListener());
            setFadingEdgeLength(0);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Once the detector reports a mostly horizontal scroll, the parent is asked not to
            // intercept, so the swipe stays with the pager inside vertically scrolling containers.
            if (mGestureDetector.onTouchEvent(ev)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.dispatchTouchEvent(ev);
        }

        class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returns true only when horizontal movement exceeds vertical movement in this
                // scroll step.
                if (Math.abs(distanceY) < Math.abs(distanceX)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }



    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count is the padded size: n + 2 for n of two or more, 1 for a single item, and 0
            // when there is no data.
            return adData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so
            // the views built by setData replace the old ones.
            return POSITION_NONE;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view that setData already built for this index instead of creating a new
            // one.
            ImageView view = networkImageViews.get(position);
            ViewPager pager = (ViewPager) container;
            pager.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ViewPager pager = (ViewPager) container;
            pager.removeView((View) object);
        }
    }

    public void setElementId(String elementId){
        this.elementId = elementId;
    }
}
