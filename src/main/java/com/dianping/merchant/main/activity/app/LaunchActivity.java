/*
 * Welcome screen: a pager auto-scrolls through four banner images while a row of navigation dots
 * tracks the page, and an update check runs on create. The login and register buttons both first
 * send an explicit broadcast to a component in another app package. Login then opens the login
 * flow and closes. Register starts phone registration for a result and closes only when that
 * returns RESULT_OK. The inner adapter maps pager positions onto the image list and can wrap
 * positions for an endless pager, but setupView turns that off. needCheckLogin returns false,
 * opting this screen out of the base class login check.
 */
package com.dianping.merchant.main.activity.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.UpdateHelper;
import com.dianping.widget.AutoScrollViewPager;
import com.dianping.widget.NavigationDot;
import com.dianping.widget.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends MerchantActivity implements View.OnClickListener{

    private AutoScrollViewPager viewPager;
    private List<Integer> imageIdList;
    private NavigationDot navigationDot;
    private View loginButton;
    private View registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        UpdateHelper.instance().checkUpdate(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.launch_activity);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.login){
            sendSSOBroadCast();
            IntentUtils.login(this);
            // Login closes immediately, unlike register, which waits for its result.
            finish();
        }else if (v.getId() == R.id.register){
            sendSSOBroadCast();
            // Request code 1 is never inspected: onActivityResult finishes on any RESULT_OK.
            startActivityForResult("dpmer://registerbyphone",1);
        }
    }

    @Override
    public ActionBarType actionBarType() {
        return ActionBarType.NONE;
    }

    public void setupView(){
        navigationDot = (NavigationDot)findViewById(R.id.navidot);
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        registerButton = findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        imageIdList = new ArrayList<Integer>();
        imageIdList.add(R.drawable.banner1);
        imageIdList.add(R.drawable.banner2);
        imageIdList.add(R.drawable.banner3);
        imageIdList.add(R.drawable.banner4);

        // The dot count comes from the list size, so dots and pages stay in step, four of each
        // here.
        navigationDot.setTotalDot(imageIdList.size());
        // Looping is off, so getCount is the list size and each pager index maps straight to an
        // image index and a dot index.
        viewPager.setAdapter(new ImagePagerAdapter(this, imageIdList ).setInfiniteLoop(false));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedIndex) {
                navigationDot.setCurrentIndex(selectedIndex);
                // The dots follow the selected index.
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Auto-scroll advances every 5000 ms, i.e. every five seconds.
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();
    }

    public void sendSSOBroadCast(){
        Intent mIntent=new Intent();
        // Explicit component target: only that receiver class in that package gets the broadcast,
        // and if no such component exists nothing receives it.
        ComponentName component = new ComponentName("com.dianping.v1", "com.dianping.main.login.sso.PosSSOBroadCast");
        mIntent.setComponent(component);
        sendBroadcast(mIntent);
    }

    private class ViewHolder {
        ImageView imageView;
    }

    /**
     * Binds each pager page to an ImageView showing one drawable id from the list, and reuses
     * recycled views through a ViewHolder stored as the view's tag.
     */
    public class ImagePagerAdapter extends RecyclingPagerAdapter {

        private Context context;
        private List<Integer> imageIdList;
        /**
         * Captured at construction, so later changes to the list do not change how positions wrap.
         */
        private int size;
        private boolean isInfiniteLoop;

        public ImagePagerAdapter(Context context, List<Integer> imageIdList) {
            this.context = context;
            this.imageIdList = imageIdList;
            this.size = imageIdList.size();
            isInfiniteLoop = false;
        }

        @Override
        public int getCount() {
            // Infinite loop
            return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
        }

        /**
         * get really position
         */
        private int getPosition(int position) {
            // With looping on, position 6 over 4 images wraps to 6 % 4 = 2, the third banner; with
            // looping off the position is used unchanged.
            return isInfiniteLoop ? position % size : position;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ViewHolder holder;
            // A new view keeps its holder in the tag so a recycled view can be rebound without
            // allocating another ImageView.
            if (view == null) {
                holder = new ViewHolder();
                view = holder.imageView = new ImageView(context);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.imageView.setImageResource(imageIdList.get(getPosition(position)));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return view;
        }

        /**
         * @return the isInfiniteLoop
         */
        public boolean isInfiniteLoop() {
            return isInfiniteLoop;
        }

        /**
         * @param isInfiniteLoop the isInfiniteLoop to set
         */
        public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            // Returns this so the call can be chained inside the setAdapter argument.
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result, including one from registration, closes the launch screen; other
        // results keep it open.
        if(resultCode==RESULT_OK){
            finish();
        }
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }
}
