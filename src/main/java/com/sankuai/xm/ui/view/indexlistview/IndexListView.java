/*
 * Combines a ListView inflated from a layout resource, a side letter index bar and a centred
 * overlay text view into one RelativeLayout. The constructor builds the overlay and the bar in
 * code and gives the overlay to the bar. It wires item clicks, item long clicks and bar letter
 * touches to relay to optional listeners held in fields. Because each relay reads its field when
 * the event arrives, listeners can be set or replaced at any time after construction. Callers
 * supply data through setAdapter and jump to a row with setSelection.
 */
package com.sankuai.xm.ui.view.indexlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.ui.R;

public class IndexListView extends RelativeLayout {
    private ListView listView;
    private SideIndexBar sideIndexBar;
    private TextView overlayText;
    private Context context = null;

    private OnIndexScrollListener indexScrollListener;
    private OnListItemClickListener itemClickListener;
    private OnSideIndexLetterTouchListener letterTouchListener;
    private OnListItemLongClickListener itemLongClickListener;

    public IndexListView(Context context) {
        this(context, null);
        // The three-argument constructor has already stored this context, so this assignment sets
        // the same value again.
        this.context = context;
    }

    public IndexListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        // Inflating with this view as root attaches the layout to it and returns this view, so
        // layout is this IndexListView and the overlay and bar become its direct children.
        RelativeLayout layout = (RelativeLayout) inflate(context, R.layout.index_listview, this);
        listView = (ListView) layout.findViewById(R.id.list);

        overlayText = new TextView(this.context);
        // The overlay is a square whose sides both come from one dimension resource, and it is
        // centred over the list.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.width_50dp),
                (int) getResources().getDimension(R.dimen.width_50dp));
        params.addRule(CENTER_IN_PARENT);
        overlayText.setTextColor(getResources().getColor(R.color.text_color_green));
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_10));
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setBackgroundResource(R.drawable.index_bg);
        overlayText.setLayoutParams(params);
        layout.addView(overlayText);
        // It starts hidden, and this class never shows it again; its only other holder is the side
        // bar, which receives it below.
        overlayText.setVisibility(GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before a listener is set are dropped.
                if (itemClickListener != null) {
                    itemClickListener.onListItemClick(parent, view, position, id);
                }
            }
        });

        sideIndexBar = new SideIndexBar(this.context);
        // The bar is a fixed-width column that spans the full height, less the top and bottom
        // margins, and is pinned to the right edge. It is added after the list and the overlay, so
        // it draws above them.
        RelativeLayout.LayoutParams sideParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.margin_24dp),
                LayoutParams.MATCH_PARENT);
        sideParams.topMargin = (int) getResources().getDimension(R.dimen.margin_20dp);
        sideParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_20dp);
        sideParams.addRule(ALIGN_PARENT_RIGHT);

        sideIndexBar.setLayoutParams(sideParams);
        layout.addView(sideIndexBar);
        layout.setVisibility(VISIBLE);

        sideIndexBar.setTextView(overlayText);
        sideIndexBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter string from the bar is passed through unchanged.
                if (letterTouchListener != null) {
                    letterTouchListener.onLetterTouched(s);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onListItemLongClick(parent, view, position, id);
                }
                // This returns true even when no listener is set, so every long press counts as
                // handled and the list does not also deliver an item click for it.
                return true;
            }
        });

        ChatLogger.log("IndexListView,construct list view.");
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnEditTextChangingListener(OnEditTextChangingListener listener) {
    }

    public void setOnIndexScrollListener(OnIndexScrollListener listener) {
        indexScrollListener = listener;
    }

    /**
     * 添加listView item点击事件
     *
     * @param listener
     */
    public void setOnListItemClickListener(OnListItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * listView item长按事件
     *
     * @param listener
     */
    public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * 添加索引栏点击事件
     *
     * @param listener
     */
    public void setOnSideIndexLetterTouchListener(OnSideIndexLetterTouchListener listener) {
        this.letterTouchListener = listener;
    }

    /**
     * Scrolls the list so the row at this adapter position is selected or shown at the top.
     */
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    /**
     * 索引右侧栏
     *
     * @param visible
     */
    public void setSideIndexBarVisible(int visible) {
        // visible takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, and it
        // changes only the bar, never the list.
        sideIndexBar.setVisibility(visible);
    }

    public interface OnEditTextChangingListener {
    }

    public interface OnIndexScrollListener {
    }

    public interface OnListItemClickListener {
        public void onListItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnListItemLongClickListener {
        public void onListItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnSideIndexLetterTouchListener {
        public void onLetterTouched(String letter);
    }
}
