/*
 * Implements a draggable numbered marker that shows its model's index; a gesture detector moves it
 * with the finger, clamps it to the screen and writes the position back into the model. While a
 * delete target is set, dragging shows that target and hides the shared menu. Bringing the
 * marker's centre close enough to the bottom-right screen corner removes the marker from its
 * parent. Locking blocks dragging and changes the background tint, and lifting the finger hides
 * the delete target and shows the menu again.
 */
package com.meituan.android.uitool.biz.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.utils.DisplayUtils;

public class PxeMarkItemView extends FrameLayout {
    private TextView textView;
    private View markContainer;
    /**
     * Distance in pixels that separates a tap from a drag in onSingleTapUp.
     */
    private int touchSlop;
    private GestureDetectorCompat gestureDetector;

    static {
        b.a("b1956b5cdfe1f59779b79ad59e5b773b");
    }

    /**
     * Screen size is read once when the class loads and serves as the drag bounds.
     */
    private static final int screenWidth = DisplayUtils.getScreenWidth();
    private static final int screenHeight = DisplayUtils.getScreenHeight();
    /**
     * Must be set through setModel before any drag, because onScroll writes x and y into it.
     */
    private MarkItemModel model;
    private View deleteMarkView;
    /**
     * When true, onScroll ignores drags; taps still go through.
     */
    private boolean locked = false;

    public PxeMarkItemView(Context context) {
        this(context, null);
    }

    public PxeMarkItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(b.a(R.layout.pxe_mark_item_view), this);
        markContainer = findViewById(R.id.markContainer);
        textView = findViewById(R.id.textView);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
        // Wrap-content params let the marker take its inflated size when it is added to a parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on finger lift before the detector sees the event, so the end of any drag hides the
        // delete target and shows the menu.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (deleteMarkView != null) {
                deleteMarkView.setVisibility(GONE);
            }
            UiTool.getMenu().setVisible(true);
        }
        // onDown returns true, so the detector claims the whole gesture and later moves keep
        // coming here.
        return gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Raw screen position at touch-down, compared with the release position to detect a tap.
         */
        private float downRawX;
        private float downRawY;
        /**
         * Offset from the touch point to the view's centre: a 100 px wide view touched at x=20
         * gives offsetX 50-20=30, so the view keeps its grip point while dragging.
         */
        private float offsetX;
        private float offsetY;

        @Override
        public boolean onDown(MotionEvent e) {
            downRawX = e.getRawX();
            downRawY = e.getRawY();

            offsetX = PxeMarkItemView.this.getWidth() / 2 - e.getX();
            offsetY = PxeMarkItemView.this.getHeight() / 2 - e.getY();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (locked) {
                return false;
            }
            // New left edge is the raw x minus half the width plus the offset; with the example
            // above and raw x 500, x = 500-50+30 = 480.
            float x = e2.getRawX() - PxeMarkItemView.this.getWidth() / 2 + offsetX;
            float y = e2.getRawY() - PxeMarkItemView.this.getHeight() / 2 + offsetY;
            // Past the right edge the view is pinned to screenWidth minus its width, at or left of
            // 0 it is pinned to 0; the vertical axis below follows the same rule.
            if ((x + PxeMarkItemView.this.getWidth()) > screenWidth) {
                PxeMarkItemView.this.setX(screenWidth - PxeMarkItemView.this.getWidth());
            } else if (x <= 0) {
                PxeMarkItemView.this.setX(0);
            } else {
                PxeMarkItemView.this.setX(x);
            }
            if ((y + PxeMarkItemView.this.getHeight()) > screenHeight) {
                PxeMarkItemView.this.setY(screenHeight - PxeMarkItemView.this.getHeight());
            } else if (y <= 0) {
                PxeMarkItemView.this.setY(0);
            } else {
                PxeMarkItemView.this.setY(y);
            }
            // The model stores the clamped position, so it matches what is drawn.
            model.x = PxeMarkItemView.this.getX();
            model.y = PxeMarkItemView.this.getY();
            if (PxeMarkItemView.this.deleteMarkView != null) {
                //划过底部的目标位置就隐藏
                int separationX = (int) (model.x + PxeMarkItemView.this.getWidth() / 2);
                int separationY = (int) (model.y + PxeMarkItemView.this.getHeight() / 2);
                // Compares the squared distance from the marker's centre to the bottom-right
                // corner with the delete view's squared measured width. With width 200 and a
                // centre 120 px left of and 90 px above the corner, 14400+8100=22500 is below
                // 40000, so the marker is removed.
                if ((screenWidth - separationX) * (screenWidth - separationX) + (screenHeight - separationY) * (screenHeight - separationY) < deleteMarkView.getMeasuredWidth() * deleteMarkView.getMeasuredWidth()) {
                    deleteMarkView.setVisibility(GONE);
                    ViewParent viewParent = PxeMarkItemView.this.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) viewParent;
                        viewGroup.removeView(PxeMarkItemView.this);

                        // The menu returns 200 ms later, posted on the parent because this view
                        // has just been removed from it.
                        viewGroup.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UiTool.getMenu().setVisible(true);
                            }
                        }, 200);

                    }
                } else {
                    // Outside the removal zone the delete target stays shown and the menu hidden.
                    deleteMarkView.setVisibility(VISIBLE);
                    UiTool.getMenu().setVisible(false);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Counts as a click only if the finger stayed within touch slop of the down point on
            // both axes.
            if (Math.abs(event.getRawX() - downRawX) <= touchSlop && Math.abs(event.getRawY() - downRawY) <= touchSlop) {
                PxeMarkItemView.this.performClick();
            }
            return true;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // The tint changes only when the background is a GradientDrawable; the lock state is
        // stored either way.
        if (markContainer.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) markContainer.getBackground();
            if (locked) {
                gradientDrawable.setColor(getResources().getColor(R.color.pxe_theme_color_light));
            } else {
                gradientDrawable.setColor(getResources().getColor(R.color.pxe_theme_color));
            }
            markContainer.setBackground(gradientDrawable);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setModel(MarkItemModel model) {
        this.model = model;
        // Shows the index as text; the model must be non-null.
        textView.setText(model.index + "");
    }

    public void setDeleteMarkView(View deleteMarkView) {
        this.deleteMarkView = deleteMarkView;
    }

    public MarkItemModel getModel() {
        return model;
    }
}
