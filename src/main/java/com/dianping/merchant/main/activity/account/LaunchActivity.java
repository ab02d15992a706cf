/*
 * Serves as the entry screen for users who are not logged in. It shows four banner images in a
 * pager that auto-scrolls and does not loop, with page dots, and offers login and register
 * buttons. A logged-in user is sent straight to the main tab. The views are set up by a handler
 * message posted on every resume, and onDestroy removes any pending message and stops the
 * auto-scroll. The activity closes itself when any screen it started returns RESULT_OK.
 */
package com.dianping.merchant.main.activity.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.SkipClickListeners;
import com.dianping.widget.AutoScrollViewPager;
import com.dianping.widget.NavigationDot;
import com.dianping.widget.RecyclingPagerAdapter;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends MerchantActivity implements View.OnClickListener {
    private AutoScrollViewPager viewPager;
    private NavigationDot navigationDot;
    private View loginButton;
    private View registerButton;
    private List<Integer> imageIdList;

    static {
        b.a("906445800dcad756bc82911b1f434a84");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        checkOverlayEnabled();
        if (isLogined()) {
            AppNavigator.loadMainTab(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Message 1 runs setupView through the handler, so the views are set up again on each
        // resume.
        dsHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        // A pending message is removed before teardown, so setupView cannot run after the fields
        // are cleared.
        dsHandler.removeMessages(1);
        super.onDestroy();
        if (viewPager != null) {
            viewPager.stopAutoScroll();
            viewPager = null;
        }
        navigationDot = null;
        loginButton = null;
        registerButton = null;
        imageIdList = null;
    }

    private final SkipClickListeners dsHandler = new SkipClickListeners(this) {
        @Override
        public void onHandleMessage(Message message) {
            switch (message.what) {
                case 1:
                    setupView();
                    break;
            }

        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.launch_activity));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login) {
            AppNavigator.openLoginByEnv(this);
        } else if (view.getId() == R.id.register) {
            startActivity("dpmer://mtapicasso?url=key://MTAPicassoJS/src/merchantRegisterChooseRole-bundle.js");
        }
    }

    public void setupView() {
        navigationDot = (NavigationDot) findViewById(R.id.navidot);
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        registerButton = findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        imageIdList = new ArrayList<Integer>();
        imageIdList.add(b.a(R.drawable.banner1));
        imageIdList.add(b.a(R.drawable.banner2));
        imageIdList.add(b.a(R.drawable.banner3));
        imageIdList.add(b.a(R.drawable.banner4));
        // The dot count matches the four banners, and a page change moves the current dot to the
        // same index.
        navigationDot.setTotalDot(imageIdList.size());
        // Looping is off, so the pager has exactly four pages and positions map straight to
        // images.
        viewPager.setAdapter(new ImagePagerAdapter(this, imageIdList).setInfiniteLoop(false));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                navigationDot.setCurrentIndex(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Pages advance every 5000 ms until stopAutoScroll is called in onDestroy.
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();
    }

    public void sendSSOBroadCast() {
        Intent intent = new Intent();
        // Sends the broadcast to one receiver named by an explicit package and class, not to every
        // receiver.
        intent.setComponent(new ComponentName("com.dianping.v1", "com.dianping.main.login.sso.PosSSOBroadCast"));
        this.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with RESULT_OK, whatever the request code, finishes this screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    public class ImagePagerAdapter extends RecyclingPagerAdapter {

        private Context context;
        private List<Integer> imageIds;
        /**
         * The size is fixed when the adapter is built and is used only for the looping modulo.
         */
        private int itemCount;

        private boolean infiniteLoop;

        public ImagePagerAdapter(Context context, List<Integer> imageIds) {
            this.context = context;
            this.imageIds = imageIds;
            this.itemCount = imageIds.size();
            this.infiniteLoop = false;
        }

        @Override
        public int getCount() {
            // With looping on, the count is effectively unbounded and toRealPosition wraps it. For
            // example, position 9 with four images gives image 1.
            return infiniteLoop ? Integer.MAX_VALUE : imageIds.size();
        }

        private int toRealPosition(int position) {
            if (infiniteLoop) {
                return position % itemCount;
            } else {
                return position;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ImageHolder holder;
            // Recycled pages keep their ImageView and holder; only the image resource is replaced.
            if (view == null) {
                holder = new ImageHolder();
                view = holder.imageView = new ImageView(context);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }
            holder.imageView.setImageResource(this.imageIds.get(toRealPosition(position)));
            return view;
        }

        /**
         * Returns the adapter itself, so the call can be chained onto the constructor as setupView
         * does.
         */
        public ImagePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
            this.infiniteLoop = infiniteLoop;
            return this;
        }

        private class ImageHolder {

            ImageView imageView;

        }
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    protected boolean needCheckUpload() {
        return true;
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }
}
