/*
 * Runs the same capture flow as the horizontal screen, with a taller frame. onCreate reads the
 * optional "camera" bundle and sizes a centered frame at three fifths of the screen height. It
 * passes the screen size to CustomCameraView height first, with landscape orientation, and
 * positions the tip text from the top instead of the bottom. The confirm flag ties the buttons
 * together: the first take-picture tap captures, onPhotoReady shows the bitmap, and the second tap
 * returns IMG_PATH with RESULT_OK. Re-photo goes back to live mode. Cancel finishes with no result
 * set. One-finger taps in live mode drive the animated focus ring and camera focusing.
 */
package com.dianping.photo.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

/**
 * 自定义相机页
 */
public class CameraVerticalActivity extends Activity {
    static {
        com.meituan.android.paladin.b.a("8ad68f546a7d8ccf351093783ff8540a");
    }
    private ImageView mCancelButton;
    private ImageView mTakePicButton;
    private ImageView mPreviewImage;
    private TextView mRephotoButton;
    private CameraTopRectView mCameraTopRectView;

    private CustomCameraView mCameraSurfaceView;
    private Bundle cameraBundle;
    /**
     * Set only by onPhotoReady and cleared by re-photo; while true, takePic returns the result and
     * taps no longer focus.
     */
    private boolean confirm = false;
    /**
     * Captured image path returned as IMG_PATH after confirmation.
     */
    private String filepath;
    /**
     * Stays null when there is no bundle or the bundle has no "title".
     */
    private String tips;
    /**
     * Used only when no "camera" bundle arrives; a bundle lacking "ratio" gives 1 instead.
     */
    private double ratio = 0.667;
    /**
     * False makes the highlight rectangle the whole screen, leaving nothing masked.
     */
    private boolean hasBorder = true;
    private TextView mTipText;

    private int rectLeft = 0;
    private int rectTop = 0;
    private int rectRight = 0;
    private int rectBottom = 0;
    private int mHighLightW = 0;
    private int mHighLightH = 0;
    /**
     * A quarter of the screen width, handed to FocusView as its size.
     */
    private int focus_size;
    private int mScreenH;
    private int mScreenW;

    //点击对焦相关
    private FocusView mFocusView;
    private FrameLayout mMainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.activity_vertical_camera));

        cameraBundle = getIntent().getBundleExtra("camera");
        if (cameraBundle != null) {
            tips = cameraBundle.getString("title");
            ratio = cameraBundle.getDouble("ratio", 1);
            hasBorder = cameraBundle.getBoolean("hasBorder", true);
        }

        WindowManager manager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        mScreenH = outMetrics.heightPixels;
        mScreenW = outMetrics.widthPixels;
        focus_size = mScreenW / 4;

        // The frame height is 3/5 of the screen height. On 1080x1920 with ratio 0.667 this gives a
        // height of 1152 and a width of (int) 768.38 = 768.
        mHighLightH = mScreenH * 3 / 5;
        mHighLightW = (int) (mHighLightH * ratio);
        // A frame wider than the screen is narrowed to 3/4 of the screen width, keeping the
        // height. For example, ratio 1 gives 1152 on a 1080 px screen, which becomes 810.
        if (mHighLightW > mScreenW) {
            mHighLightW = mScreenW * 3 / 4;
        }

        // Centers the frame: the 768x1152 frame on 1080x1920 gets left 156, top 384, right 924 and
        // bottom 1536.
        rectLeft = (mScreenW - mHighLightW) / 2;
        rectTop = (mScreenH - mHighLightH) / 2;
        rectBottom = rectTop + mHighLightH;
        rectRight = rectLeft + mHighLightW;

        mMainView = (FrameLayout) findViewById(R.id.mainview);
        // The ring is added invisible, not gone, so layout gives it a size before any tap reads
        // its width and height.
        mFocusView = new FocusView(CameraVerticalActivity.this, focus_size);
        FrameLayout.LayoutParams layoutParamsuseReal = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsuseReal.gravity = Gravity.CENTER;
        mFocusView.setLayoutParams(layoutParamsuseReal);
        mFocusView.setVisibility(View.INVISIBLE);
        mMainView.addView(mFocusView);

        mCameraSurfaceView = (CustomCameraView) findViewById(R.id.cameraSurfaceView);
        // Height is passed before width here, with landscape orientation, the reverse of the
        // horizontal screen's call.
        mCameraSurfaceView.setCameraScreen(mScreenH, mScreenW);

        mCameraSurfaceView.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);

        mCameraTopRectView = (CameraTopRectView) findViewById(R.id.rectOnCamera);
        // With hasBorder false the whole screen is passed as the highlight area.
        mCameraTopRectView.setHighLightScreen(hasBorder ? rectLeft : 0, hasBorder ? rectTop : 0, hasBorder ? rectRight : mScreenW,
                hasBorder ? rectBottom : mScreenH, mScreenH, mScreenW);

        mTipText = (TextView) findViewById(R.id.tip_text);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTipText.getLayoutParams();

        // The top margin is rectTop minus 100 px, so 384 gives 284; it goes negative when rectTop
        // is under 100.
        layoutParams.topMargin = rectTop - 100;

        mTipText.setLayoutParams(layoutParams);

        mTipText.setText(tips);


        mCameraSurfaceView.setCameraTopRectView(mCameraTopRectView);

        mCancelButton = (ImageView) findViewById(R.id.cancel_button);
        mPreviewImage = (ImageView) findViewById(R.id.previewImage);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No setResult here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        mRephotoButton = (TextView) findViewById(R.id.rephotoButton);
        mRephotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Restores live mode. The stale filepath is harmless because returning it needs
                // confirm, which only onPhotoReady sets after storing a new path.
                mTakePicButton.setImageDrawable(getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.camera_takepicture)));
                mPreviewImage.setVisibility(View.GONE);
                mCameraSurfaceView.setVisibility(View.VISIBLE);
                mRephotoButton.setVisibility(View.GONE);
                mTipText.setVisibility(View.VISIBLE);
                confirm = false;
            }
        });

        mTakePicButton = (ImageView) findViewById(R.id.takePic);
        mTakePicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Confirm tap: logs the click to the statistics channel, then returns the captured
                // path to the caller.
                if (confirm) {
                    String pageNm = AppUtil.generatePageInfoKey(CameraVerticalActivity.this);
                    Statistics.getChannel("techportal").writeModelClick(pageNm, "b_1hqduije", null, "c_ikzawayp");
                    Intent intent = new Intent().putExtra("IMG_PATH", filepath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Capture tap: nothing changes until onPhotoReady delivers the bitmap and
                    // path, so repeated taps before then request new captures.
                    mCameraSurfaceView.takePicture(new CapturedPhotoListener() {
                        @Override
                        public void onPhotoReady(Bitmap bitmap, String path) {
                            mTakePicButton.setImageDrawable(getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.camera_confirm)));
                            mTipText.setVisibility(View.GONE);
                            filepath = path;
                            mCameraSurfaceView.setVisibility(View.GONE);
                            mPreviewImage.setVisibility(View.VISIBLE);
                            mPreviewImage.setImageBitmap(bitmap);
                            mRephotoButton.setVisibility(View.VISIBLE);
                            confirm = true;
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-pointer ACTION_DOWN while not confirming starts focusing; returning true
        // consumes every event reaching the activity.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!confirm && event.getPointerCount() == 1) {
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    /**
     * 设置聚焦的动画
     */
    private void setFocusViewWidthAnimation(float x, float y) {
        // Keeps the ring inside the screen horizontally and below the top edge. With a 270 px wide
        // ring, x is clamped to [135, mScreenW - 135] and y to at least 135. y uses the width for
        // its bound and has no lower-edge limit.
        mFocusView.setVisibility(View.VISIBLE);
        if (x < mFocusView.getWidth() / 2) {
            x = mFocusView.getWidth() / 2;
        }
        if (x > mScreenW - mFocusView.getWidth() / 2) {
            x = mScreenW - mFocusView.getWidth() / 2;
        }
        if (y < mFocusView.getWidth() / 2) {
            y = mFocusView.getWidth() / 2;
        }
        // Focusing uses the clamped point, and the done callback hides the ring.
        mCameraSurfaceView.focusAt(this, x, y, new CustomCameraView.FocusDoneListener() {
            @Override
            public void onFocusDone() {
                //对焦回调后 设置focus不可见
                mFocusView.setVisibility(View.INVISIBLE);
            }
        });
        // Centers the ring on that clamped point.
        mFocusView.setX(x  - mFocusView.getWidth() / 2);
        mFocusView.setY(y  - mFocusView.getHeight() / 2);

        ObjectAnimator static1 = ObjectAnimator.ofFloat(mFocusView, "scaleX", 1f, 0.6f);
        ObjectAnimator static2 = ObjectAnimator.ofFloat(mFocusView, "scaleY", 1f, 0.6f);
        ObjectAnimator static3 = ObjectAnimator.ofFloat(mFocusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The scale-down to 0.6 runs on both axes together, then three alpha blinks follow. Each
        // child gets 400 ms from setDuration, about 800 ms in total.
        animatorSet.play(static1).with(static2).before(static3);
        animatorSet.setDuration(400);
        animatorSet.start();
    }
}
