/*
 * Shows a small floating thumbnail of a new screenshot at the right edge of the screen, with the
 * items from ScreenShotManager beside it. The window closes itself after five seconds unless it is
 * finished sooner. A failed thumbnail load is retried with a short delay while the window is
 * visible, up to a fixed number of times.
 */
package com.meituan.android.screenshot;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.screenshot.manager.ScreenShotManager;
import com.meituan.android.screenshot.utils.ImageUtils;
import com.meituan.android.screenshot.view.ScreenShotFloatItemView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.k;
import com.squareup.picasso.m;

import java.io.File;

public class ScreenShotFloatWindowActivity extends AppCompatActivity {
    static {
        b.a("0634b3d2af5fe23c563b12347359b745");
    }

    private String picPath;

    private ImageView screenshotPic;

    private ScreenShotFloatItemView screenShotFloatItemView;

    /**
     * Counts retries after the first failed load, so at most six load attempts are made.
     */
    private static final int MAX_TRY_COUNT = 5;

    /**
     * Cleared in onStop so that retries scheduled earlier do not reload the image while the window
     * is hidden.
     */
    private boolean isActive = false;

    /**
     * Never reset, so the retry limit covers the whole life of the activity.
     */
    private int tryCount;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setTheme(ScreenShotManager.getInstance().getConfig().getFloatThemeStyle());
        } catch (Exception e) {
            setTheme(R.style.ScreenshotFloatThemeBase);
        }
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.screenshot_float_window));

        picPath = getIntent().getStringExtra(ScreenShotActivity.ARG_SCREEN_SHOT_IMG_URI);

        if (TextUtils.isEmpty(picPath)) {
            finish();
            return;
        }
        initView();
        loadImg(picPath);
    }

    private void initView() {
        screenshotPic = findViewById(R.id.screenshot_pic);
        screenShotFloatItemView = findViewById(R.id.screenshot_item_view);
        screenShotFloatItemView.setItems(ScreenShotManager.getInstance().getScreenShotItems(), picPath);
        isActive = true;
        handler = new Handler();
        // Closes the preview automatically after 5000 ms.
        handler.postDelayed(finishRunnable, 5000);
    }

    private void loadImg(String path) {
        File screenshotFile = new File(path);

        Picasso.with(this).load(Uri.fromFile(screenshotFile))
                .resize(ImageUtils.dpToPx(getApplicationContext(), (float) 84.0),
                        ImageUtils.dpToPx(getApplicationContext(),(float) 52.0))
                .into(new m() {
                    @Override
                    public void onResourceReady(k resource, Picasso.LoadedFrom from) {
                        screenshotPic.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Each failure schedules one more attempt 100 ms later, until tryCount
                        // reaches MAX_TRY_COUNT.
                        if (tryCount < MAX_TRY_COUNT) {
                            tryCount++;
                            screenshotPic.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActive) {
                                        loadImg(picPath);
                                    }
                                }
                            }, 100);
                        }
                    }
                });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A transparent decor background leaves only the content visible as a floating card.
        getWindow().getDecorView().setBackgroundColor(0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Because the gravity is RIGHT, x is the offset from the right edge, giving a 118 dp wide
        // window 12 dp from the right and centred vertically.
        lp.x = ImageUtils.dpToPx(getApplicationContext(), (float) 12.0);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.width = ImageUtils.dpToPx(getApplicationContext(), (float) 118.0);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ScreenShotFloatWindowActivity.this.isFinishing()) {
                ScreenShotFloatWindowActivity.this.finish();
            }
        }
    };

    @Override
    public void finish() {
        if (handler != null) {
            // Removes the pending auto-close so it cannot fire after a manual finish.
            handler.removeCallbacks(finishRunnable);
        }
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        // Also covers destruction without a call to finish, so the runnable never runs against a
        // destroyed activity.
        if (handler != null) {
            handler.removeCallbacks(finishRunnable);
        }
        super.onDestroy();
    }
}
