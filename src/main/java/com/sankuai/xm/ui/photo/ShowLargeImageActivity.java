/*
 * Shows a session's image messages full screen in a swipeable pager, with a "current/total"
 * counter that hides itself 1.5 seconds later. The adapter is built from the uuid in the launching
 * intent. While it is being built it calls setPicAllNum and then setPos, so the total and the
 * starting index are known before the pager is shown. Selecting a page updates the counter and
 * rebuilds the pages, and settling on a new page shows the counter again and schedules it to hide.
 */
package com.sankuai.xm.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseActivity;
import com.sankuai.xm.ui.photo.adapter.LargeImageAdapter;
import com.sankuai.xm.ui.view.photodrawee.MultiTouchViewPager;

public class ShowLargeImageActivity extends BaseActivity implements OnPageChangeListener {

    public static final String TAG = "ShowLargeImageActivity";

    private MultiTouchViewPager mViewPager;

    private TextView mPicNum;

    /**
     * Index of the page being shown. It is set by the adapter through setPos and by
     * onPageSelected.
     */
    private int pos = 0;

    /**
     * Last index at which the counter was shown again; a settle on any other index shows it once
     * more.
     */
    private int old_pos = 0;

    private int pic_num = 0;

    private LargeImageAdapter mAdapter;

    private Handler mHandler = new Handler();

    private Runnable hidePicNumRunnable = new Runnable() {

        @Override
        public void run() {
            mPicNum.setVisibility(View.INVISIBLE);
        }
    };

    public static final String STRING_CURRENT_UUID = "uuid";

    public int getPos() {
        return pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_large_image);
        // The counter view must be found before the adapter is built, because the adapter's
        // constructor calls setPos, which writes to it.
        mPicNum = (TextView) findViewById(R.id.large_pic_num);
        mViewPager = (MultiTouchViewPager)this.findViewById(R.id.pager_large_image);

        Intent intent = getIntent();
        String uuid = intent.getStringExtra(STRING_CURRENT_UUID);
        mAdapter = new LargeImageAdapter(getSupportFragmentManager(), this, uuid);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(0);
        mAdapter.notifyDataSetChanged();
        // pos already holds the index of the image whose uuid matched, set while the adapter was
        // built; false jumps there without animation.
        mViewPager.setCurrentItem(pos, false);
        mHandler.removeCallbacks(hidePicNumRunnable);
        mHandler.postDelayed(hidePicNumRunnable, 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Acts only when a swipe has fully settled on a page other than the one last recorded, so
        // a swipe that comes back to the same page leaves the counter as it is.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE && old_pos != pos) {
            old_pos = pos;
            if (mPicNum.getVisibility() != View.VISIBLE) {
                mPicNum.setVisibility(View.VISIBLE);
            }
            mHandler.postDelayed(hidePicNumRunnable, 1500);
        }
    }

    public void setPicAllNum(int picAllNum) {
        pic_num = picAllNum;
    }

    public void setPos(int selectPos) {
        pos = selectPos;
        if (pos == 0) {
            old_pos = pos;
        }
        // The counter is one-based: pos 2 with pic_num 5 shows "3/5". pic_num must already be set,
        // which the adapter does by calling setPicAllNum first.
        mPicNum.setText((pos + 1) + "/" + pic_num);
        mHandler.removeCallbacks(hidePicNumRunnable);
        mHandler.postDelayed(hidePicNumRunnable, 1500);
    }

    @Override
    public void onPageSelected(int arg0) {
        mHandler.removeCallbacks(hidePicNumRunnable);
        pos = arg0;
        mPicNum.setText((pos + 1) + "/" + pic_num);
        // Because the adapter's getItemPosition returns POSITION_NONE, this makes the pager
        // recreate its page fragments.
        mAdapter.notifyDataSetChanged();
    }

    //请求收取大图通知CALLBACK
    public void onDownloadUIFinish(int errCode, String uuid, String err) {
    }
}
