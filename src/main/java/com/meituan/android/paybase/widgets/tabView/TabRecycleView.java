/*
 * A horizontal tab strip built on RecyclerView, where each child is a tab and one adapter position
 * is remembered as selected. A click records the child's position, requests a redraw, scrolls the
 * child toward the centre and notifies an optional listener. setSelection only records the
 * position and redraws. Selection is shown only in onDraw, which tells each visible TabItem
 * whether it matches selectedPosition, so every change must be followed by invalidate.
 */
package com.meituan.android.paybase.widgets.tabView;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.paybase.R;

import java.util.List;

/**
 * Description:tabView A tabView implemented by RecyclerView
 * Adapter里面包含一组TabItem
 */

public class TabRecycleView extends RecyclerView implements View.OnClickListener{

    /**
     * Starts at 0, so the first tab draws as selected before any click or setSelection call.
     */
    private int selectedPosition;

    //自定义的TabClick事件传递
    private TabClickListener listener;

    /**
     * 设置自定义的TabClick事件监听器
     * @param listener
     */
    public void setTabClickListener(TabClickListener listener) {
        this.listener = listener;
    }

    public interface TabClickListener {
        void onTabClick(View view, int position);
    }

    private class TabAdapter extends Adapter {

        List<String> items;
        public TabAdapter(List<String> items) {
            this.items = items;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new SimpleTabItem(getContext())) {};
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((TextView)((SimpleTabItem)(holder.itemView)).findViewById(R.id.tab_item_name)).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public TabRecycleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw by default, and clearing this flag makes it run, which is where
        // click listeners and selection state are applied.
        setWillNotDraw(false);
    }

    public TabRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the click listener on every child and marks the child at
     * selectedPosition as selected, all others as unselected.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Listeners are reattached on every draw, so children created or recycled after a
            // scroll also get them.
            view.setOnClickListener(this);
            if (view instanceof TabItem) {
                TabItem tabItem = (TabItem) view;
                int position = getAdapterPositionAt(i);
                if (position == selectedPosition) {
                    tabItem.setTabSelected(true);
                } else {
                    tabItem.setTabSelected(false);
                }
            }
        }
    }

    /**
     * 内部做默认的 Item click 监听
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // For a view not bound to an adapter position this is NO_POSITION (-1), so no tab matches
        // and the listener receives -1.
        selectedPosition = getChildAdapterPosition(v);
        invalidate();
        scrollToCenter(v);
        if (listener != null) {
            listener.onTabClick(v,selectedPosition);
        }
    }

    public void setDefaultAdapterWithData(List<String> data) {
        setAdapter(new TabAdapter(data));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Every adapter, including one set directly by a caller, gets a fresh horizontal
        // LinearLayoutManager that replaces any earlier one.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        super.setAdapter(adapter);
    }

    /**
     * scroll the given TabItem to the center of this view
     * @param view
     */
    private void scrollToCenter(View view) {
        // The child's content centre minus this view's content centre, both in this view's
        // coordinates. For example, a strip from 0 to 400 with no padding has centre 200, and a
        // child from 300 to 400 has centre 350, so the strip scrolls 150 to the right.
        int scrollX = -(getCenterX(this) - getLeft()) + getCenterX(view);
        smoothScrollBy(scrollX, 0);
    }

    private int getCenterX(View view) {
        return (view.getLeft() + view.getPaddingLeft()
                + view.getRight() - view.getPaddingRight()) / 2;
    }

    private int getAdapterPositionAt(int position) {
        return getChildAdapterPosition(getChildAt(position));
    }

    public void setSelection(int position) {
        selectedPosition = position;
        invalidate();
    }

    public int getmSelectedPosition() {
        return selectedPosition;
    }
}
