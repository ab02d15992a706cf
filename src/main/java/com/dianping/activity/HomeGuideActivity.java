/*
 * Runs a full-screen swipeable guide of three or four images, chosen by account user type, with a
 * dot indicator that follows the current page. The pager adapter decodes each image the first time
 * its page is shown and caches the bitmap by position in sparseBitmap, which onDestroy recycles
 * and drops. The skip text and the button on the last page both store a "guide shown" flag in
 * shared preferences and then go home through IntentUtils.
 */
package com.dianping.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dppos.R;
import com.dianping.utils.IntentUtils;
import com.dianping.widget.AutoScrollViewPager;
import com.dianping.widget.NavigationDot;
import com.dianping.widget.RecyclingPagerAdapter;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeGuideActivity extends MerchantActivity {

    private AutoScrollViewPager mAutoScrollViewPager;

    /**
     * Resource ids of the guide images in page order; the adapter indexes this list by page
     * position, so its size must match guideImageCount.
     */
    private List<Integer> mBannerDrawableList;

    /**
     * Decoded bitmaps keyed by page position and shared by every recycled page view, so each image
     * is decoded at most once while the activity lives.
     */
    private SparseArray<Bitmap> sparseBitmap;

    private TextView tvSkip;

    private NavigationDot mNavigationDot;

    //引导图片数量
    private int guideImageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(b.a(R.layout.home_guide_activity));
        initViewAndData();
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @SuppressWarnings("deprecation")
    private void initViewAndData() {
        // An initial capacity of 4 covers the largest guide set.
        sparseBitmap = new SparseArray<Bitmap>(4);
        mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.guide_view_pager);
        mNavigationDot = (NavigationDot) findViewById(R.id.guide_navidot);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSharedPreferences();
                IntentUtils.goHome(HomeGuideActivity.this);
            }
        });
        mBannerDrawableList = new ArrayList<Integer>();


        // User types 2 and 3 get a fourth page, and all other types see three. The dot count,
        // guideImageCount and list size are set together and must stay equal, because getCount
        // returns guideImageCount and getView reads the list at each position below it.
        if (accountService().userType() != 2 && accountService().userType() != 3) {
            mNavigationDot.setTotalDot(3);
            guideImageCount = 3;
            mBannerDrawableList.add(b.a(R.drawable.home_guide_one));
            mBannerDrawableList.add(b.a(R.drawable.home_guide_two));
            mBannerDrawableList.add(b.a(R.drawable.home_guide_three));
        } else {
            mNavigationDot.setTotalDot(4);
            guideImageCount = 4;
            mBannerDrawableList.add(b.a(R.drawable.home_guide_one));
            mBannerDrawableList.add(b.a(R.drawable.home_guide_two));
            mBannerDrawableList.add(b.a(R.drawable.home_guide_three));
            mBannerDrawableList.add(b.a(R.drawable.home_guide_four));
        }

        mAutoScrollViewPager.setAdapter(new BannerPagerAdapter());
        mAutoScrollViewPager.setOnPageChangeListener(new BannerPagerChangeListener());

    }

    private void setSharedPreferences() {

        // The file name and the key are both "hasshowguidepage"; apply writes to disk in the
        // background, so the navigation that follows does not wait for it.
        SharedPreferences preference = getApplicationContext().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("hasshowguidepage", true);
        editor.apply();
    }

    public class BannerPagerAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            return guideImageCount;
        }

        @Override
        public View getView(int position, View v, ViewGroup container) {

            Holder holder;
            // A new view is inflated and its child views are kept in a Holder tag; a recycled view
            // reuses its Holder, so every field it shows must be reset below.
            if (v == null) {
                holder = new Holder();
                v = LayoutInflater.from(HomeGuideActivity.this).inflate(b.a(R.layout.home_guide_item), null);
                holder.tvExperienceNow = (TextView) v.findViewById(R.id.tv_experience_now);
                holder.imageView = (ImageView) v.findViewById(R.id.ima_guide);

                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            // The first visit to a page decodes the raw resource; later visits, including those
            // through recycled views, take the cached bitmap.
            if (null == sparseBitmap.get(position)) {
                InputStream is = getResources().openRawResource(mBannerDrawableList.get(position));
                try {
                    sparseBitmap.put(position, BitmapFactory.decodeStream(is));
                } finally {
                    // The stream is closed even if decoding throws, and a failure to close is
                    // ignored.
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            holder.imageView.setImageBitmap(sparseBitmap.get(position));
            // Only the last page (index 2 of 3, or index 3 of 4) shows the button. The else branch
            // hides it again because a recycled view may previously have been the last page.
            if (position == guideImageCount - 1) {
                holder.tvExperienceNow.setVisibility(View.VISIBLE);
                holder.tvExperienceNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSharedPreferences();
                        IntentUtils.goHome(HomeGuideActivity.this);
                    }
                });
            } else {
                holder.tvExperienceNow.setVisibility(View.GONE);
            }

            return v;
        }

        class Holder {
            ImageView imageView;
            TextView tvExperienceNow;
        }

    }

    public class BannerPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the dot indicator on the index of the selected page.
            mNavigationDot.setCurrentIndex(arg0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads by key i starting from 0, which matches the positions used as keys, then empties
        // the cache and sets it to null.
        for (int i = 0; i < sparseBitmap.size(); i++) {
            Bitmap bitmap = sparseBitmap.get(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        sparseBitmap.clear();
        sparseBitmap = null;
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }
}
