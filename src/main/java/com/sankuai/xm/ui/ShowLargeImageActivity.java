/*
 * Shows a swipeable pager of large images that LargeImageAdapter builds from the uuid extra, with
 * a "current/total" counter that hides 1500 ms after each change. The activity registers with
 * MessageTransferManager under TAG as a download listener. onDownloadFinish moves each result to
 * the UI thread, where onDownloadUIFinish finds the page view tagged with the url, hides its
 * spinner, and shows the file or a failure toast. setPos and setPicAllNum set the counter's state,
 * and onDestroy unregisters the listener.
 */
package com.sankuai.xm.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.ui.adapter.LargeImageAdapter;
import com.sankuai.xm.ui.service.DownloadUIListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.FileType;
import com.sankuai.xm.ui.util.ProtoLog;
import com.squareup.picasso.Picasso;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class ShowLargeImageActivity extends BaseActivity implements DownloadUIListener, ViewPager.OnPageChangeListener {
    public static final String STRING_CURRENT_UUID = "uuid";
    public static final String TAG = "ShowLargeImageActivity";
    private ViewPager mViewPager;
    /**
     * Index of the current page, shown in the counter as pos + 1.
     */
    private int pos = 0;
    /**
     * Last page for which the counter was reshown after scrolling settled.
     */
    private int old_pos = 0;
    /**
     * Total shown after the slash in the counter.
     */
    private int pic_num = 0;
    private TextView mPicNum;
    private LargeImageAdapter mAdapter;
    /**
     * Runs the delayed hiding of the counter.
     */
    private Handler mHandler = new Handler();
    private Runnable hidePicNumRunnable = new Runnable() {
        @Override
        public void run() {
            mPicNum.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_large_image);
        mPicNum = (TextView) findViewById(R.id.large_pic_num);
        // TAG is the key; onDestroy removes the listener with the same key.
        MessageTransferManager.getInstance().registerDownloadUIListener(TAG, this);//TAG作为标识
        mViewPager = (ViewPager) findViewById(R.id.pager_large_image);
        String uuid = getIntent().getStringExtra(STRING_CURRENT_UUID);
        mAdapter = new LargeImageAdapter(this, uuid);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mViewPager.setOffscreenPageLimit(0);
        }
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(pos, false);
        // Removing before posting leaves a single pending hide.
        mHandler.removeCallbacks(hidePicNumRunnable);
        mHandler.postDelayed(hidePicNumRunnable, 1500);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page cancels the pending hide; onPageScrollStateChanged reshows the counter
        // and posts a new hide once scrolling stops.
        mHandler.removeCallbacks(hidePicNumRunnable);
        pos = position;
        mPicNum.setText(pos + 1 + "/" + pic_num);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager's idle state; the counter shows only when scrolling settles on a
        // page other than old_pos. Example: pos 2 with pic_num 5 shows "3/5".
        if (state == 0 && old_pos != pos) {
            old_pos = pos;
            if (mPicNum.getVisibility() != View.VISIBLE) {
                mPicNum.setVisibility(View.VISIBLE);
            }
            mHandler.postDelayed(hidePicNumRunnable, 1500);
        }
    }

    public void setPos(int xpos) {
        pos = xpos;
        // On page 0 old_pos is synced too, so settling on page 0 afterwards does not reshow the
        // counter.
        if (pos == 0) {
            old_pos = pos;
        }
        mPicNum.setText(pos + 1 + "/" + pic_num);
        mHandler.removeCallbacks(hidePicNumRunnable);
        mHandler.postDelayed(hidePicNumRunnable, 1500);
    }

    public int getPos() {
        return pos;
    }

    public void setPicAllNum(int num) {
        // Only stores the total; the counter text picks it up on the next setPos or page
        // selection.
        pic_num = num;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageTransferManager.getInstance().removeDownloadUIListener(TAG);
    }

    public void onDownloadUIFinish(final int res, String url, String filePath) {
        // Pages are tagged with their download url; if the page is not in the pager, the result is
        // dropped.
        final View view = (View) mViewPager.findViewWithTag(url);
        if (view != null) {
            GifImageView mImageView = (GifImageView) view.findViewById(R.id.img_large_image);
            ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.progress_bar_large_pic);
            mProgress.setVisibility(View.GONE);
            // Only res 14 loads the image; any other value shows the download-failed toast.
            if (res == 14) {
                ProtoLog.d("onUIDownloadBigImgRes uri = file://" + filePath);
                String type = FileType.getFileType(filePath);
                // GIFs are set by uri on the GifImageView, with a placeholder if the file is gone;
                // other types load through Picasso with the same placeholder on error.
                if (TextUtils.equals(type, "gif")) {
                    File img = new File(filePath);
                    if (img.exists()) {
                        mImageView.setImageURI(Uri.fromFile(img));
                    } else {
                        mImageView.setImageResource(R.drawable.img_no_exist);
                    }
                } else {
                    Picasso.with(this).load("file://" + filePath).error(R.drawable.img_no_exist).into(mImageView);
                }
            } else {
                Toast.makeText(this, R.string.large_image_download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDownloadProgress(String url, int schedule) {

    }

    @Override
    public void onDownloadFinish(final int res, final String url, final String filePath) {
        // The views are only touched on the UI thread; runOnUiThread runs at once when already
        // there and posts otherwise.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onDownloadUIFinish(res, url, filePath);
            }
        });
    }
}
