/*
 * Hosts the image picker: an album list fragment in an overlay panel and an ImageGridFragment in
 * the content area, returning the chosen images as the activity result. On a fresh start it adds
 * the album list and opens the unfiltered recent view; openBucket and openPercentBucket swap in a
 * grid fragment and remember bucketId, so reopening the current one only hides the panel. The
 * title bar's right button toggles the panel, and the back key or a touch outside the panel hides
 * it before anything else. finishPick and cancelPick set RESULT_OK or RESULT_CANCELED and close.
 */
package com.sankuai.xm.ui.imagepick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseActivity;
import com.sankuai.xm.ui.titlebar.TitleBar;

public class ImagePickActivity extends BaseActivity {
    private TitleBar titleBar;
    /**
     * Selection limit handed to every grid fragment; read from the "limit" extra, default 1.
     */
    private int limit;
    /**
     * Id of the album whose grid is showing, or the recent-view marker; null until one is opened.
     */
    public String bucketId = null;
    static final String PERCENT_IAMGE_BUCKET_ID = "percent_image_bucket_id";
    /**
     * Cap on images shown in the unfiltered recent view.
     */
    public static final int PERCENT_IMAGE_MAX_COUNT = 30;

    private void initTitleBar() {
        this.titleBar.setupLayout();
        this.titleBar.setRightText(R.string.pick_image_galleries);
        this.titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPick();
            }
        });
        this.titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageBucketList();
            }
        });
        setTitle(R.string.pick_image_recent_images);

    }

    private void showImageBucketList() {
        // The back button is hidden while the panel shows and shown again when it hides.
        if (findViewById(R.id.rl_img_bucket).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rl_img_bucket).setVisibility(View.GONE);
            showBackButton(true);
        } else {
            findViewById(R.id.rl_img_bucket).setVisibility(View.VISIBLE);
            showBackButton(false);
        }
    }

    /**
     * 取消操作
     */
    public void cancelPick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        View imgBucketView = findViewById(R.id.rl_img_bucket);
        View contentView = findViewById(R.id.content);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Screen height minus content height is taken as the offset above the content. Example:
        // height 1920 and content 1700 give 220, so a raw Y of 500 is tested as 280 against the
        // panel bounds.
        int height = wm.getDefaultDisplay().getHeight();

        Rect imgBuckRect = new Rect(imgBucketView.getLeft(), imgBucketView.getTop(),
                imgBucketView.getRight(), imgBucketView.getBottom());
        // A touch outside the visible panel hides it and is not dispatched, so the grid below
        // doesn't react to it.
        if (!imgBuckRect.contains((int) ev.getRawX(), (int) ev.getRawY() -
                (height-contentView.getHeight())) &&
              findViewById(R.id.rl_img_bucket).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rl_img_bucket).setVisibility(View.GONE);
            showBackButton(true);
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 完成选择
     */
    public void finishPick(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the panel; only with the panel hidden does it cancel the pick.
        if (findViewById(R.id.rl_img_bucket).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rl_img_bucket).setVisibility(View.GONE);
            showBackButton(true);
        } else {
            cancelPick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity_fragment_frame);

        ViewGroup fragmentToolbarVg = (ViewGroup) findViewById(R.id.fragment_toolbar);
        this.titleBar = new TitleBar(this, fragmentToolbarVg);

        initTitleBar();

        // Read before any grid fragment is created, since each one gets this limit.
        limit = getIntent().getIntExtra("limit", 1);

        if (savedInstanceState == null) {
            ImageBucketFragment fragment = new ImageBucketFragment();
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().replace(R.id.rl_img_bucket, fragment).commit();

            // Runs only on a fresh start; after recreation the grid fragment is restored.
            openPercentBucket();
        } else if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ImageGridFragment) {
            ((ImageGridFragment) getSupportFragmentManager().findFragmentById(R.id.content)).setLimit(limit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void openBucket(Bundle args) {
        // Reopening the album already shown only hides the panel; otherwise a new grid with these
        // arguments replaces the content and goes on the back stack.
        if (bucketId != null && args.getString("bucketId").equals(bucketId)) {
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            showBackButton(true);
        } else {
            bucketId = args.getString("bucketId");
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);

            ImageGridFragment fragment = new ImageGridFragment();
            fragment.setArguments(args);
            fragment.setLimit(limit);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null)
                    .commit();
        }
    }

    public void openPercentBucket() {
        // The recent view uses a marker id, and its fragment gets no arguments, so it queries all
        // images.
        if (bucketId != null && bucketId.equals(PERCENT_IAMGE_BUCKET_ID)) {
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            showBackButton(true);
        } else {
            bucketId = PERCENT_IAMGE_BUCKET_ID;
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            ImageGridFragment fragment = new ImageGridFragment();
            fragment.setLimit(limit);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void setTitle(int resId) {
        // titleBar is null until onCreate creates it, so earlier title calls are dropped.
        if(null != titleBar) {
            titleBar.setTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if(null != titleBar) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Does nothing until the title bar exists.
     */
    public void showBackButton(boolean show) {
        if(null != titleBar) {
            if(show) {
                titleBar.showBackButton();
            } else {
                titleBar.hideBackButton();
            }
        }
    }
}
