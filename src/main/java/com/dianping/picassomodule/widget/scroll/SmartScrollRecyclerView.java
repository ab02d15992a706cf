/*
 * Decides per gesture whether this list or its parent scrolls by tracking one pointer. Both touch
 * callbacks run handleTouchEvent before the normal RecyclerView handling, so tracking sees events
 * from either path. A down event stops the parent from intercepting. Once the move passes the
 * touch slop, a move mostly across the layout's scroll axis hands interception back to the parent,
 * and any other move marks a drag. Nothing is tracked until setLayoutManager stores a layout
 * manager.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.meituan.android.paladin.PaladinResources;

//处理嵌套滚动视图时的事件冲突
public class SmartScrollRecyclerView extends RecyclerView {

  static {
    PaladinResources.record("889a43e60aca60285cc3cf1e662ccc79");
  }

  private static final int INVALID_POINTER = -1;

  /**
   * 接触点数据
   * mScrollPointerId Pointer Id 当前滑动的接触点id
   * mInitialTouchX、mInitialTouchY ACTION_DOWN时的接触点坐标
   */
  private int mScrollPointerId = INVALID_POINTER;
  private int mInitialTouchX, mInitialTouchY;
  /**
   * Kept in step with RecyclerView's own slop by setScrollingTouchSlop, and compared squared
   * against the squared move distance.
   */
  private int mTouchSlop;

  private boolean mIsBeingDragged = false;
  /**
   * Cached because its scroll axes decide which directions go to the parent.
   */
  private LayoutManager mLayout;

  public SmartScrollRecyclerView(Context context) {
    this(context, null);
  }

  public SmartScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public SmartScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public void setLayoutManager(LayoutManager layout) {
    super.setLayoutManager(layout);
    mLayout = layout;
  }

  /**
   * {@link RecyclerView#setScrollingTouchSlop(int)}
   */
  @Override
  public void setScrollingTouchSlop(int slopConstant) {
    super.setScrollingTouchSlop(slopConstant);
    final ViewConfiguration vc = ViewConfiguration.get(getContext());
    // Only the two slop constants change the local value; any other argument leaves mTouchSlop as
    // it was.
    switch (slopConstant) {
      case TOUCH_SLOP_DEFAULT:
        mTouchSlop = vc.getScaledTouchSlop();
        break;
      case TOUCH_SLOP_PAGING:
        mTouchSlop = vc.getScaledPagingTouchSlop();
        break;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    handleTouchEvent(e);
    return super.onInterceptTouchEvent(e);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    handleTouchEvent(e);
    return super.onTouchEvent(e);
  }

  /**
   * {@link RecyclerView#onTouchEvent(MotionEvent)}
   */
  private void handleTouchEvent(MotionEvent e) {
    if (mLayout == null) {
      return;
    }
    final int action = e.getActionMasked();
    final int actionIndex = e.getActionIndex();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        getParent().requestDisallowInterceptTouchEvent(true);
        mScrollPointerId = e.getPointerId(0);
        // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel, so
        // 10.6 becomes 11.
        mInitialTouchX = (int) (e.getX() + 0.5f);
        mInitialTouchY = (int) (e.getY() + 0.5f);
        mIsBeingDragged = false;
        return;

      // The newest finger takes over tracking and its position becomes the new origin, but the
      // drag flag is not reset.
      case MotionEvent.ACTION_POINTER_DOWN:
        mScrollPointerId = e.getPointerId(actionIndex);
        mInitialTouchX = (int) (e.getX(actionIndex) + 0.5f);
        mInitialTouchY = (int) (e.getY(actionIndex) + 0.5f);
        return;

      // Once dragging, every later move keeps allowing the parent to intercept, and the slop test
      // below is skipped.
      case MotionEvent.ACTION_MOVE:
        // Handle special scroll cases
        if (mIsBeingDragged) {
          // 如果已经在滑动状态下，允许父布局截断事件
          getParent().requestDisallowInterceptTouchEvent(false);
          break;
        }

        final int index = e.findPointerIndex(mScrollPointerId);
        if (index < 0) {
          return;
        }

        boolean canScrollHorizontally = mLayout.canScrollHorizontally();
        boolean canScrollVertically = mLayout.canScrollVertically();
        final int x = (int) (e.getX(index) + 0.5f);
        final int y = (int) (e.getY(index) + 0.5f);

        float dx = Math.abs(x - mInitialTouchX);
        float dy = Math.abs(y - mInitialTouchY);

        // The squared distance avoids a square root. With a slop of 8, dx 3 and dy 10 give 109,
        // which is above 64, so the axis checks run.
        final float distance = dx * dx + dy * dy;
        if (distance > mTouchSlop * mTouchSlop) {
          // A move along the layout's own axis falls to the else branch. In a layout that scrolls
          // both ways, every move except an exact tie of dx and dy goes to the parent.
          if (canScrollHorizontally && dy > dx) {
            // Y轴上滑动距离大于X轴，交由父布局处理
            getParent().requestDisallowInterceptTouchEvent(false);
          } else if (canScrollVertically && dx > dy) {
            // X轴上滑动距离大于Y轴，交由父布局处理
            getParent().requestDisallowInterceptTouchEvent(false);
          } else {
            // 滑动距离大于touchSlop,设置状态为滑动中
            mIsBeingDragged = true;
          }
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        onPointerUp(e);
        break;
    }
  }

  /**
   * 当多点触控时，传递接触点Id给下一个接触点
   */
  private void onPointerUp(MotionEvent e) {
    final int actionIndex = e.getActionIndex();
    if (e.getPointerId(actionIndex) == mScrollPointerId) {
      // Pick a new pointer to pick up the slack.
      final int newIndex = actionIndex == 0 ? 1 : 0;
      mScrollPointerId = e.getPointerId(newIndex);
      mInitialTouchX = (int) (e.getX(newIndex) + 0.5f);
      mInitialTouchY = (int) (e.getY(newIndex) + 0.5f);
    }
  }
}
