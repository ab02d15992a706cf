/*
 * Lays out TabItemViews in a row, each with weight 1 in the container, and keeps them in tabsList,
 * whose order defines the tab indices. currentIndex starts at -1, and taps are ignored until
 * setSelectedTab picks a tab. After that, a tap or setSelectedTab repaints the affected tabs,
 * records the new index and tells the listener.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.base.entity.TabAdapter;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout {

    static {
        b.a("6cf81f590ed6da0f29f5c10506bbe4d3");
    }

    private Context context;
    private LinearLayout containerLayout;

    private List<TabItemView> tabsList;
    private TabAdapter tabAdapter;

    /**
     * -1 means no tab is selected, which also disables tap handling.
     */
    private int currentIndex = -1;

    private TabItemClickListener clickListener;

    public TabView(Context context) {
        super(context);
        init(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(b.a(R.layout.layout_tab), this);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        tabsList = new ArrayList<TabItemView>();
    }

    public void setTabItemClickListener(TabItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Weight 1 with MATCH_PARENT gives every tab an equal share of the row. The tab's index is its
     * position in the order of adding.
     */
    public void addTab(TabItemView tabItemView) {
        LinearLayout.LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1);

        containerLayout.addView(tabItemView, param);

        tabsList.add(tabItemView);

        tabItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores views that are not in the list, taps on the current tab, and any tap
                // before a first selection.
                int index = tabsList.indexOf(v);
                if (index < 0 || index == currentIndex || currentIndex == -1) {
                    return;
                }
                updateView(currentIndex, index);
                currentIndex = index;
                tabItemGA();
                if (clickListener != null) {
                    clickListener.clickItem(index);
                }
            }
        });
    }

    /**
     * Resets to no selection, so taps stay ignored until setSelectedTab is called again. The
     * listener and adapter are kept.
     */
    public void clear() {
        if (tabsList != null) {
            tabsList.clear();
        }
        currentIndex = -1;
        containerLayout.removeAllViews();
    }

    private void tabItemGA() {
        TextUtils.isEmpty(tabsList.get(currentIndex).getTabItem().elementId);
    }

    /**
     * Sets the flag on the adapter's view but repaints the list entry at the same index. These
     * match because setTabAdapter adds views in adapter order.
     */
    protected void updateView(int oldIndex, int newIndex) {
        tabAdapter.getItemView(oldIndex).setIsSelected(false);
        tabsList.get(oldIndex).updateView();
        tabAdapter.getItemView(newIndex).setIsSelected(true);
        tabsList.get(newIndex).updateView();
    }

    /**
     * Out-of-range or already-current indices do nothing. Unlike a tap, this also works from -1.
     * Every other tab is deselected, and the listener is called before currentIndex changes.
     */
    public void setSelectedTab(int index) {
        if (index < 0 || index >= tabsList.size() || index == currentIndex) {
            return;
        }

        for (int i = 0; i < tabsList.size(); i++) {
            if (i != index) {
                TabItemView tabItemView = tabsList.get(i);
                tabItemView.setIsSelected(false);
                tabItemView.updateView();
            }
        }
        tabsList.get(index).setIsSelected(true);
        tabsList.get(index).updateView();

        if (clickListener != null) {
            clickListener.clickItem(index);
        }
        currentIndex = index;
    }

    public int getSize() {
        return tabsList.size();
    }

    /**
     * Appends the adapter's views without removing existing tabs; call clear first to replace
     * them.
     */
    public void setTabAdapter(TabAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            addTab(tabAdapter.getItemView(i));
        }
    }

    public interface TabItemClickListener {
        void clickItem(int index);
    }
}
