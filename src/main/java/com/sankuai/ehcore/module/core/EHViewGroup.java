/*
 * Root container for a page. It holds a full-screen snapshot ImageView, the supplied content view
 * and, when DebugSwitch reports debug enabled, a bar that opens the log dialog. During a swipe,
 * updateOffset captures the content into the snapshot and hides the content; transition then
 * reveals the content again, animated or at once. swipeOffset adds up the deltas, and canMoveBy
 * keeps it from going below zero. When the view leaves the window it releases the page registered
 * for its activity.
 */
package com.sankuai.ehcore.module.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.ehcore.EhCoreWrapper;
import com.sankuai.ehcore.debug.DebugSwitch;
import com.sankuai.ehcore.debug.LogcatDialog;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.util.ActivityTransitionUtils;

public class EHViewGroup extends FrameLayout {
    View contentView;
    private ImageView snapshotView;
    /**
     * Running sum of swipe deltas. EHPage finishes the activity rather than apply a negative delta
     * that would make it negative.
     */
    int swipeOffset = 0;

    /**
     * Played on the content view for a forward transition.
     */
    Animation enterAnimation;
    /**
     * Played on the snapshot for a backward transition.
     */
    Animation exitAnimation;
    private Activity activity;

    static {
        com.meituan.android.paladin.b.a("08bd455396c489a79010bcf1fc4f8685");
    }

    public EHViewGroup(Activity activity, View contentView) {
        super(activity);
        this.activity = activity;
        this.contentView = contentView;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setId(R.id.eh_layout);
        setupViews();
    }

    private void setupViews() {
        // 截图视图位于内容视图下方，切换时用来展示上一屏的画面
        snapshotView = new ImageView(getContext());
        snapshotView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        snapshotView.setVisibility(INVISIBLE);

        addView(snapshotView);
        addView(contentView);

        addDebugButton();

        // Enter: the content slides in over the snapshot, which is still visible and is hidden
        // only at the end.
        enterAnimation = ActivityTransitionUtils.createSlideAnimation(ActivityTransitionUtils.ANIM_SLIDE_IN,
                new ActivityTransitionUtils.SlideAnimationListener() {
                    @Override
                    public void onSlideStart(Animation animation) {
                        contentView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSlideEnd(Animation animation) {
                        snapshotView.setVisibility(View.INVISIBLE);
                    }
                });

        // Exit: the snapshot is raised and slides out, uncovering the content beneath it; at the
        // end the content is put back on top.
        exitAnimation = ActivityTransitionUtils.createSlideAnimation(ActivityTransitionUtils.ANIM_SLIDE_OUT, new ActivityTransitionUtils.SlideAnimationListener() {
            @Override
            public void onSlideStart(Animation animation) {
                snapshotView.bringToFront();
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSlideEnd(Animation animation) {
                snapshotView.setVisibility(View.INVISIBLE);
                contentView.bringToFront();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EhLogger.logInfo("------------ContentView Detached---------------");
        // Detaching releases the page this activity registered; getPage returns null if it was
        // already removed.
        EhCoreWrapper.release(EHPageRegistry.getPage(activity));
    }

    public void updateOffset(int offsetDelta) {
        // Every call adds the delta. A positive delta leaves the snapshot below the content, and a
        // negative one raises the snapshot to cover it. The content is hidden in every case, even
        // for a zero delta, until transition shows it again.
        swipeOffset += offsetDelta;
        if (offsetDelta > 0) {
            snapshotView.setImageBitmap(snapshot(contentView));
            snapshotView.setVisibility(View.VISIBLE);
        } else if (offsetDelta < 0) {
            snapshotView.setImageBitmap(snapshot(contentView));
            snapshotView.setVisibility(View.VISIBLE);
            snapshotView.bringToFront();
        }
        contentView.setVisibility(View.INVISIBLE);
    }

    public void transition(int direction, boolean animated) {
        // A zero direction changes nothing.
        if (direction > 0) {
            if (animated) {
                contentView.startAnimation(enterAnimation);
            } else {
                contentView.setVisibility(View.VISIBLE);
                snapshotView.setVisibility(INVISIBLE);
            }
        } else if (direction < 0) {
            if (animated) {
                snapshotView.startAnimation(exitAnimation);
            } else {
                contentView.setVisibility(View.VISIBLE);
                snapshotView.setVisibility(INVISIBLE);
                contentView.bringToFront();
            }
        }
    }

    private Bitmap snapshot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache(true);
        // An RGB_565 copy is taken so the drawing cache can be destroyed right after. The cache
        // can be null, for example when the view has no size.
        Bitmap bitmap = cache != null ? cache.copy(Bitmap.Config.RGB_565, false) : null;
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);

        // 复制失败时用纯色图代替
        if (bitmap == null) {
            // Math.max keeps both sides at least 1, because Bitmap.createBitmap rejects a zero
            // width or height, as with a view not yet laid out.
            bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.RGB_565);
            bitmap.eraseColor(0xFF);
        }

        return bitmap;
    }

    public boolean canMoveBy(int delta) {
        // True while the resulting offset stays at zero or above. An offset of 2 with delta -2
        // gives 0, which is allowed; delta -3 gives -1, which is refused.
        return swipeOffset + delta > -1;
    }

    private void addDebugButton() {
        if (DebugSwitch.getInstance().isDebugEnabled()) {
            TextView button = new TextView(getContext());
            // Full-width bar, 60 px high, pinned to the bottom.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 60);
            params.gravity = Gravity.BOTTOM;
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(params);
            button.setText("EH 调试窗口");
            button.setBackgroundColor(Color.parseColor("#66ff00ff"));
            button.setOnClickListener(DebugClickListener.create(this));

            // Added last, so it draws over the snapshot and the content until bringToFront moves
            // one of them above it.
            addView(button);
        }
    }

    void openDebugWindow(View view) {
        LogcatDialog.show(getContext());
    }
}
