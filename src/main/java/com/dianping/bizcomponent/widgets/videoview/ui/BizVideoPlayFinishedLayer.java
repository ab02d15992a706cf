/*
 * Overlay shown over a finished video that exposes a replay control and an exit-full-screen image
 * to its owner. The child views are looked up only once inflation completes, so the setters do
 * nothing before then. Each setter checks for null because the layout may lack either child. All
 * touches are consumed, so they never reach views beneath the overlay.
 */
package com.dianping.bizcomponent.widgets.videoview.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 视频播放结束后显示的浮层，提供重播和退出全屏入口
 */
public class BizVideoPlayFinishedLayer extends RelativeLayout {

    View replayBtn;
    ImageView exitFullImg;

    static {
        b.a("cbe36b2356491e1e60e5a7d34e471e88");
    }

    public BizVideoPlayFinishedLayer(Context context) {
        super(context);
    }

    public BizVideoPlayFinishedLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BizVideoPlayFinishedLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are resolved here rather than in the constructors because they exist only after
        // XML inflation finishes.
        replayBtn = findViewById(R.id.biz_video_replay);
        exitFullImg = findViewById(R.id.biz_video_exit_full);
    }

    public void setOnReplayBtnClickListener(OnClickListener listener) {
        if (replayBtn != null) {
            replayBtn.setOnClickListener(listener);
        }
    }

    public void setExitFullVisible(boolean visible) {
        if (exitFullImg != null) {
            // GONE rather than INVISIBLE, so the hidden image also gives up its layout space.
            exitFullImg.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setExitFullImgClickListener(OnClickListener listener) {
        if (exitFullImg != null) {
            exitFullImg.setOnClickListener(listener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch, including taps on blank areas, so none fall through
        // to the player below.
        return true;
    }
}
