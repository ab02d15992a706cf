/*
 * Chat message list inside a pull-to-refresh layout: it inflates a layout holding a RecyclerView
 * and keeps a CommonListStyle parsed from the view's XML attributes. The many style setters write
 * into that one style object, which callers read back through getStyle. setAdapter gives the
 * RecyclerView and the adapter the same reversed vertical layout manager. scrollToEndByPosition
 * starts a custom smooth scroller that brings a target item's end edge to the middle of the list.
 * Both recyclerView and style are set only by the attribute constructor, so that constructor must
 * run before any other method is used.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.meituan.android.paladin.b;

public class MessageList extends SuperSwipeRefreshLayout {
    private RecyclerView recyclerView;
    private CommonListStyle style;

    static {
        b.a("36335d6314ae648cef38655d0bb70c78");
    }

    /**
     * Does not call initView, so recyclerView and style stay null with this constructor.
     */
    public MessageList(Context context) {
        super(context);
    }

    public MessageList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this view as the root adds the layout's children to this view, which lets
        // findViewById on the next line find the RecyclerView.
        inflate(context, b.a(R.layout.message_list), this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        parseStyle(context, attrs);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void parseStyle(Context context, AttributeSet attrs) {
        style = CommonListStyle.parse(context, attrs);
    }

    public CommonListStyle getStyle() {
        return style;
    }

    /**
     * Must be called after the attribute constructor has set recyclerView; scrollToEndByPosition
     * does nothing until this has set a layout manager.
     */
    public <MESSAGE extends BaseMessage> void setAdapter(MessageAdapter<MESSAGE> adapter) {
        // reverseLayout is true, so adapter position 0 is drawn at the bottom and later positions
        // stack above it.
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same manager instance as the RecyclerView, so both work on one
        // layout state.
        adapter.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * This setter and the ones below only write into the shared style object; nothing in this
     * class redraws or re-binds items afterwards.
     */
    public void setSendBubbleDrawable(int sendBubbleDrawable) {
        this.style.setSendBubbleDrawable(sendBubbleDrawable);
    }

    public void setSendBubbleColor(int sendBubbleColor) {
        this.style.setSendBubbleColor(sendBubbleColor);
    }

    public void setSendBubblePressedColor(int sendBubblePressedColor) {
        this.style.setSendBubblePressedColor(sendBubblePressedColor);
    }

    public void setSendBubbleTextSize(int sendBubbleTextSize) {
        this.style.setSendBubbleTextSize(sendBubbleTextSize);
    }

    public void setSendBubbleTextColor(int sendBubbleTextColor) {
        this.style.setSendBubbleTextColor(sendBubbleTextColor);
    }

    public void setSendBubblePaddingLeft(int sendBubblePaddingLeft) {
        this.style.setSendBubblePaddingLeft(sendBubblePaddingLeft);
    }

    public void setSendBubblePaddingTop(int sendBubblePaddingTop) {
        this.style.setSendBubblePaddingTop(sendBubblePaddingTop);
    }

    public void setSendBubblePaddingRight(int sendBubblePaddingRight) {
        this.style.setSendBubblePaddingRight(sendBubblePaddingRight);
    }

    public void setSendBubblePaddingBottom(int sendBubblePaddingBottom) {
        this.style.setSendBubblePaddingBottom(sendBubblePaddingBottom);
    }

    public void setReceiveBubbleDrawable(int receiveBubbleDrawable) {
        this.style.setReceiveBubbleDrawable(receiveBubbleDrawable);
    }

    public void setReceiveBubbleColor(int receiveBubbleColor) {
        this.style.setReceiveBubbleColor(receiveBubbleColor);
    }

    public void setReceiveBubblePressedColor(int receiveBubblePressedColor) {
        this.style.setReceiveBubblePressedColor(receiveBubblePressedColor);
    }

    public void setReceiveBubbleTextSize(int receiveBubbleTextSize) {
        this.style.setReceiveBubbleTextSize(receiveBubbleTextSize);
    }

    public void setReceiveBubbleTextColor(int receiveBubbleTextColor) {
        this.style.setReceiveBubbleTextColor(receiveBubbleTextColor);
    }

    public void setReceiveBubblePaddingLeft(int receiveBubblePaddingLeft) {
        this.style.setReceiveBubblePaddingLeft(receiveBubblePaddingLeft);
    }

    public void setReceiveBubblePaddingTop(int receiveBubblePaddingTop) {
        this.style.setReceiveBubblePaddingTop(receiveBubblePaddingTop);
    }

    public void setReceiveBubblePaddingRight(int receiveBubblePaddingRight) {
        this.style.setReceiveBubblePaddingRight(receiveBubblePaddingRight);
    }

    public void setReceiveBubblePaddingBottom(int receiveBubblePaddingBottom) {
        this.style.setReceiveBubblePaddingBottom(receiveBubblePaddingBottom);
    }

    public void setDateTextSize(int dateTextSize) {
        this.style.setDateTextSize(dateTextSize);
    }

    public void setDateTextColor(int dateTextColor) {
        this.style.setDateTextColor(dateTextColor);
    }

    public void setDatePadding(int datePadding) {
        this.style.setDatePadding(datePadding);
    }

    public void setAvatarWidth(int avatarWidth) {
        this.style.setAvatarWidth(avatarWidth);
    }

    public void setAvatarHeight(int avatarHeight) {
        this.style.setAvatarHeight(avatarHeight);
    }

    public void setShowDisplayName(int showDisplayName) {
        this.style.setShowDisplayName(showDisplayName);
    }

    public void setSendVoiceDrawable(int sendVoiceDrawable) {
        this.style.setSendVoiceDrawable(sendVoiceDrawable);
    }

    public void setReceiveVoiceDrawable(int receiveVoiceDrawable) {
        this.style.setReceiveVoiceDrawable(receiveVoiceDrawable);
    }

    public void setPlaySendVoiceAnim(int playSendVoiceAnim) {
        this.style.setPlaySendVoiceAnim(playSendVoiceAnim);
    }

    public void setPlayReceiveVoiceAnim(int receiveVoiceAnim) {
        this.style.setPlayReceiveVoiceAnim(receiveVoiceAnim);
    }

    public void setBubbleMaxWidth(float bubbleMaxWidth) {
        this.style.setBubbleMaxWidth(bubbleMaxWidth);
    }

    /**
     * The third argument of getIdentifier is the package to search, so defType must name the
     * package that holds the drawable.
     */
    public void setSendingProgressDrawable(String name, String defType) {
        int id = getResources().getIdentifier(name, "drawable", defType);
        // getIdentifier returns 0 when no drawable matches, and getDrawable then throws
        // Resources.NotFoundException instead of storing anything.
        Drawable drawable = getResources().getDrawable(id);
        this.style.setSendingProgressDrawable(drawable);
    }

    /**
     * Same lookup as setSendingProgressDrawable, but the drawable is stored as the indeterminate
     * one.
     */
    public void setSendingIndeterminateDrawable(String name, String defType) {
        int id = getResources().getIdentifier(name, "drawable", defType);
        Drawable drawable = getResources().getDrawable(id);
        this.style.setSendingIndeterminateDrawable(drawable);
    }

    /**
     * Each call builds a new scroller aimed at the adapter position. The scroller's onTargetFound
     * then moves the list so that the item's end edge sits at the middle.
     */
    public void scrollToEndByPosition(int position) {
        MyLinearSmoothScroller linearSmoothScroller =
                new MyLinearSmoothScroller(MessageList.this.getContext());
        linearSmoothScroller.setTargetPosition(position);

        // The layout manager is null until setAdapter has run; in that case no scroll starts.
        if (MessageList.this.getRecyclerView().getLayoutManager() != null) {
            MessageList.this.getRecyclerView().getLayoutManager().startSmoothScroll(linearSmoothScroller);
        }
    }

    /**
     * Smooth scroller that moves at one millisecond per inch. When the target is laid out, it aims
     * for the target's end edge at the center of the list, not at its edge.
     */
    class MyLinearSmoothScroller extends LinearSmoothScroller {
        public MyLinearSmoothScroller(Context context) {
            super(context);
        }

        // 返回：滑过1px时经历的时间(ms)。
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 480 dpi this gives about 0.002 ms per pixel, which is 1 ms for each inch of
            // travel.
            return 1f / displayMetrics.densityDpi;
        }

        @Override
        protected void onTargetFound(@NonNull View targetView, @NonNull RecyclerView.State state, @NonNull Action action) {
            OrientationHelper orientationHelper = getOrientationHelper(getLayoutManager());
            int distanceToEnd = distanceToEnd(getLayoutManager(), targetView, orientationHelper);
            final int dx;
            final int dy;


            // The time is derived from the distance and the per-pixel speed. A zero distance gives
            // 0, so the action is not updated.
            final int time = calculateTimeForDeceleration(distanceToEnd);
            if (time > 0) {
                // Only one axis moves: dy on a vertical manager, dx otherwise.
                if (getLayoutManager().canScrollVertically()) {
                    dx = 0;
                    dy = distanceToEnd;
                    action.update(dx, dy, time, mDecelerateInterpolator);
                } else {
                    dx = distanceToEnd;
                    dy = 0;
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }
        }

        //根据LayoutManager和滚动方向计算查看距离
        private int distanceToEnd(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
            // The distance runs from the target's decorated end to the middle of the space. With
            // clipToPadding on, padding 0, totalSpace 1000, target start 900 and height 300, it is
            // 1200 - 500 = 700, so the list scrolls 700 px forward. With clipToPadding off, half
            // of getEnd is the middle.
            return helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView)
                    - (layoutManager.getClipToPadding() ?
                    (helper.getStartAfterPadding() + helper.getTotalSpace() / 2)
                    : helper.getEnd() / 2);

        }

        /**
         * Vertical is checked first. A manager that scrolls on neither axis gets null.
         */
        private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
            if (layoutManager.canScrollVertically()) {
                return OrientationHelper.createVerticalHelper(layoutManager);
            } else if (layoutManager.canScrollHorizontally()) {
                return OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return null;
        }
    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * An IndexOutOfBoundsException thrown in the layout pass is printed and swallowed. That
         * pass then ends early and the exception does not reach the RecyclerView.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
