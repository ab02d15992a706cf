/*
 * The wheel is a vertical stack of real child views. Every change of adapter, data, row count,
 * cyclic mode or current item calls rebuild, which drops all children and asks the adapter for the
 * rows around currentItem. Vertical drags become whole-item steps through setCurrentItem, so
 * changing listeners hear each step. Scrolling listeners hear the start and end of a drag, and
 * clicking listeners hear about a tapped row before it becomes current.
 */
package com.dianping.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.widget.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A picker wheel: it shows a few items of its adapter around the current one (in the middle,
 * highlighted by a band) and moves one item per item height dragged; tapping an item picks it.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * The rebuild shows visibleItems / 2 rows on each side of the current item, so an even value
     * such as 4 still gives 5 rows.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();
    private float lastY;
    /**
     * This is the drag distance in pixels not yet turned into whole item steps. It keeps its sign
     * and is positive for a downward drag.
     */
    private float dragged;
    private boolean scrolling;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old adapter is unregistered first so that its later data changes no longer rebuild
        // this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(observer);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Picks the item at index (wrapped when cyclic, else kept in range) and tells the listeners. */
    public void setCurrentItem(int index, boolean animated) {
        int count = count();
        if (count == 0) {
            return;
        }
        // With 10 items in cyclic mode, -1 becomes 9 and 12 becomes 2. Without cyclic mode they
        // clamp to 0 and 9.
        if (index < 0 || index >= count) {
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(count - 1, index));
            }
        }
        // Listeners hear only a real change, and only after the rows are rebuilt, getting the old
        // and new index. Picking the current item again just rebuilds.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        } else {
            rebuild();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    private int count() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void rebuild() {
        removeAllViews();
        int count = count();
        if (count == 0) {
            return;
        }
        // When the adapter has shrunk, the current item wraps (7 of 5 items becomes 2) or clamps
        // (becomes 4), and the changing listeners are not told.
        if (currentItem >= count) {
            currentItem = cyclic ? currentItem % count : count - 1;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            }
            // In non-cyclic mode, rows past either end ask for the empty item. A null from the
            // adapter is replaced by a plain view, so the wheel keeps its full row count.
            View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : viewAdapter.getEmptyItem(null, this);
            if (item == null) {
                item = new View(getContext());
            }
            // Checking i as well keeps the band on the middle row only, because in cyclic mode
            // with fewer items than rows, other rows can map to the same index.
            if (index == currentItem && i == currentItem) {
                item.setBackgroundColor(0x22000000);
            }
            // This is copied to a final local for the listener. The clicking listeners run before
            // setCurrentItem, so they still see the old current item.
            final int picked = index;
            if (index >= 0 && index < count) {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (OnWheelClickedListener l : clickingListeners) {
                            l.onItemClicked(WheelView.this, picked);
                        }
                        setCurrentItem(picked, true);
                    }
                });
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int itemHeight() {
        // This assumes rows of equal height: a 250 px wheel with 5 rows gives 50. Before layout
        // the height is 0, and this gives 1.
        return getChildCount() == 0 ? 0 : Math.max(1, getHeight() / getChildCount());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The press is recorded here because a row with a click listener may take the DOWN
                // event itself.
                lastY = event.getY();
                dragged = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                // The wheel takes over once the finger moves more than a quarter item from the
                // press, which is 12.5 px for 50 px rows. Smaller moves stay a tap on the row.
                return Math.abs(event.getY() - lastY) > itemHeight() / 4f;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                dragged += event.getY() - lastY;
                lastY = event.getY();
                int h = itemHeight();
                if (h > 0) {
                    // The cast truncates toward zero. With 50 px rows, dragged 130 gives 2 steps
                    // and leaves 30, while -70 gives -1 and leaves -20. Dragging down moves to
                    // earlier items.
                    int steps = (int) (dragged / h);
                    if (steps != 0) {
                        dragged -= steps * h;
                        setCurrentItem(currentItem - steps, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
