/*
 * DragCallback captures the content when a drag starts at the tracked edge, or anywhere when
 * edgeMode is not 0. It keeps the content within one width sideways and turns its offset into a
 * progress from 0 to 1. On release the content settles back to 0 or fully off screen, and progress
 * reaching 1 finishes the activity with no transition. While the content is away from 0, drawChild
 * draws the previous activity behind it through the chosen transform.
 */
package com.dianping.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.dianping.swipeback.transform.ParallaxTransform;
import com.dianping.swipeback.transform.SlideTransform;
import com.dianping.swipeback.transform.ViewTransform;

/**
 * Holds an activity's content so it can be dragged from the screen's edge to go back: behind the
 * moving content the previous activity is drawn (BackgroundView), and releasing it past a third of
 * the way finishes the activity. Edge flags: 1 left, 2 right, 4 top, 8 bottom (left and right
 * are dragged).
 */
public class SwipeBackLayout extends FrameLayout {

    /** Draws what lies behind the swiped page and says whether a swipe may start. */
    public interface BackgroundView {
        void drawPreviousActivity(Canvas canvas);

        boolean canSwipeBack();
    }

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    /**
     * On a 1080-pixel-wide layout, a release after more than 360 pixels goes back.
     */
    private static final float FINISH_RATIO = 1 / 3f;

    private Activity activity;
    private View content;
    private BackgroundView backgroundView;
    private SwipeBackListener swipeBackListener;
    private ViewTransform transform = new SlideTransform();
    /**
     * Only EDGE_RIGHT is handled apart; any other value, top or bottom included, acts as left.
     */
    private int edgeFlag = EDGE_LEFT;
    private int edgeMode;
    private boolean captured;
    private float progress;
    private final ViewDragHelper dragHelper;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Moves the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child holds the activity's whole content; it moves into this layout,
        // which is then added to the decor, so touches and drawing pass through here first.
        View child = decor.getChildAt(0);
        decor.removeView(child);
        addView(child);
        content = child;
        decor.addView(this);
    }

    public void setBackgroundView(BackgroundView backgroundView) {
        this.backgroundView = backgroundView;
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    public void setEdgeFlag(int edgeFlag) {
        this.edgeFlag = edgeFlag;
        dragHelper.setEdgeTrackingEnabled(edgeFlag == EDGE_RIGHT ? ViewDragHelper.EDGE_RIGHT : ViewDragHelper.EDGE_LEFT);
    }

    public int getEdgeFlag() {
        return edgeFlag;
    }

    /** 0: a swipe starts only at the edge; otherwise anywhere. */
    public void setEdgeMode(int edgeMode) {
        this.edgeMode = edgeMode;
    }

    /** How the previous page moves: 1 slides with the content, others follow at half speed. */
    public void setLayoutType(int type, ViewTransform viewTransform) {
        // A non-null transform is used as given, and type is then ignored.
        transform = viewTransform != null ? viewTransform : (type == 1 ? new SlideTransform() : new ParallaxTransform());
    }

    public int getSystemLeft() {
        return getPaddingLeft();
    }

    public int getSystemTop() {
        return getPaddingTop();
    }

    /** Whether a swipe is under way. */
    public boolean isCaptured() {
        return captured;
    }

    /** The first visible view under parent that scrolls sideways (pager, horizontal list...). */
    public View findScrollableChild(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // A list counts only while it can still scroll right; the search is depth first, so
            // the first match in child order wins.
            if (child instanceof ViewPager || child instanceof HorizontalScrollView
                    || (child instanceof AbsListView && child.canScrollHorizontally(1))) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findScrollableChild((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean swipeAllowed() {
        return content != null && (backgroundView == null || backgroundView.canSwipeBack())
                && (swipeBackListener == null || swipeBackListener.isSwipeBackEnabled());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeAllowed()) {
            return false;
        }
        // An IllegalArgumentException from the helper counts as no interception, so the event goes
        // on to the children.
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeAllowed()) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs each frame while the helper settles the content after a release; the redraw keeps
        // the animation going until it stops.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The background is drawn only once the content has moved; saving and restoring the canvas
        // keeps the transform off the content itself.
        if (child == content && child.getLeft() != 0 && backgroundView != null) {
            int save = canvas.save();
            transform.applyTransform(canvas, this, child);
            backgroundView.drawPreviousActivity(canvas);
            canvas.restoreToCount(save);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // With edgeMode 0 the touch must begin at the tracked edge; any other value lets a
            // drag start anywhere on the content.
            return child == content && (edgeMode != 0 || dragHelper.isEdgeTouched(
                    edgeFlag == EDGE_RIGHT ? ViewDragHelper.EDGE_RIGHT : ViewDragHelper.EDGE_LEFT, pointerId));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With width 1000 and the left edge, left -50 becomes 0 and 1200 becomes 1000; the
            // right edge allows -1000 to 0.
            return edgeFlag == EDGE_RIGHT ? Math.min(0, Math.max(-getWidth(), left)) : Math.max(0, Math.min(getWidth(), left));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            captured = true;
            if (swipeBackListener != null) {
                swipeBackListener.onSwipeBackStart(capturedChild);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Width 1000 and left -400 give progress 0.4; a zero width gives 0 rather than
            // dividing by zero.
            progress = getWidth() == 0 ? 0 : Math.abs(left) / (float) getWidth();
            if (swipeBackListener != null) {
                swipeBackListener.onSwipeProgress(progress);
            }
            invalidate();
            // Reached once the content is fully off screen, by drag or by settling; the
            // isFinishing check stops a second finish on later frames.
            if (progress >= 1f && activity != null && !activity.isFinishing()) {
                if (swipeBackListener != null) {
                    swipeBackListener.onSwipeBackEnd(changedView);
                }
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            captured = false;
            // Goes back when past a third, or on a fling toward the far side faster than ten times
            // the helper's minimum velocity: rightward for the left edge, leftward for the right.
            // Progress 0.2 with such a fling still goes back.
            boolean back = progress > FINISH_RATIO || (edgeFlag == EDGE_RIGHT ? xvel < -dragHelper.getMinVelocity() * 10 : xvel > dragHelper.getMinVelocity() * 10);
            int target = back ? (edgeFlag == EDGE_RIGHT ? -getWidth() : getWidth()) : 0;
            // computeScroll carries the settle; reaching the far target drives progress to 1,
            // which finishes the activity.
            dragHelper.settleCapturedViewAt(target, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (swipeBackListener != null) {
                swipeBackListener.onSwipeStateChange(state);
            }
        }
    }
}
