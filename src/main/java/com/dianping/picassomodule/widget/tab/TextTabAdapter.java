/*
 * Builds one tab view per title string, each a centred single-line TextView inside a LinearLayout
 * of size tabWidth by tabHeight, and restyles those views when the selection changes.
 * updateTabTitleInfo sets the titles, colours, sizes and spacing, so it has to run before getView.
 * It also moves the holders already handed out into a reuse list, which getView drains before it
 * creates new views. getView appends each holder to tabs in call order, and setSelectedIndex,
 * setColor, setTextSize and setVisibleTabs all work on that list. Positions line up with titles
 * only when getView is called for positions 0, 1, 2 and so on in order.
 */
package com.dianping.picassomodule.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassomodule.utils.ColorParser;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Picasso文字滑动导航控件的Adapter
 */
public class TextTabAdapter extends BaseTabAdapter<String> {
    private Context context;
    private static final String DEFAULT_NORMAL_COLOR = "#333333";
    private static final String DEFAULT_SELECTED_COLOR_MT = "#06C1AE";
    private static final String DEFAULT_SELECTED_COLOR_DP = "#FF6633";
    private static final int DEFAULT_TEXT_SIZE = 14;
    /**
     * Horizontal spacing between tabs, already passed through dip2px; together with the paddings
     * it feeds the equal-width formula.
     */
    private int gap;
    private int paddingRight;
    private int paddingLeft;
    /**
     * True when tabWidth was computed by dividing the screen, which is the only mode where
     * setVisibleTabs resizes tabs.
     */
    private boolean isAverage = true;
    /**
     * Holders returned by getView since the last update, in call order; setSelectedIndex treats an
     * index into this list as a tab position.
     */
    private List<ItemViewHolder> tabs = new ArrayList<>();
    /**
     * Holders from earlier updates waiting to be reused; getView takes them from the front.
     */
    private List<ItemViewHolder> tabReuseList = new ArrayList<>();
    private int tabHeight;
    private int tabWidth;
    private String titleColor;
    private String selectedTitleColor;
    private int titleSize;
    private int selectedTitleSize;
    private int typeface;
    private int selectedTypeFace;

    static {
        PaladinResources.record("adfddf91b9784b25e22e9c1d37f09762");
    }

    /**
     * Sets only the titles; colours, sizes and spacing stay unset until updateTabTitleInfo is
     * called.
     */
    public TextTabAdapter(Context context, TabTitleInfo titleInfo) {
        super(titleInfo.getTitles());
        this.context = context;
    }

    /**
     * 过期接口
     * @deprecated
     */
    @Deprecated
    public TextTabAdapter(Context context, List<String> data, final int gap, final int paddingLeft, final int paddingRight) {
        // Sets only the spacing, scaled through dip2px; colours, sizes and tab dimensions still
        // come from updateTabTitleInfo.
        super(data);
        this.context = context;
        this.gap = CameraLogTag.dip2px(context, gap);
        this.paddingLeft = CameraLogTag.dip2px(context, paddingLeft);
        this.paddingRight = CameraLogTag.dip2px(context, paddingRight);
    }

    public void updateTabTitleInfo(TabTitleInfo titleInfo) {
        // A null info returns with no change, so the current titles, tabs and styling stay in
        // place.
        if (titleInfo == null) {
            return;
        }
        setData(titleInfo.getTitles());

        // Existing holders are queued for reuse rather than dropped, so the next round of getView
        // calls recycles their views; any holders not taken stay queued.
        tabReuseList.addAll(tabs);
        tabs.clear();
        gap = CameraLogTag.dip2px(context, titleInfo.getGap());
        paddingRight = CameraLogTag.dip2px(context, titleInfo.getPaddingRight());
        paddingLeft = CameraLogTag.dip2px(context, titleInfo.getPaddingLeft());

        // A colour is accepted only if it starts with "#"; otherwise the normal colour falls back
        // to #333333.
        if (titleInfo.getTitleColor() != null && titleInfo.getTitleColor().startsWith("#")) {
            titleColor = titleInfo.getTitleColor();
        } else {
            titleColor = DEFAULT_NORMAL_COLOR;
        }

        if (titleInfo.getSelectedTitleColor() != null && titleInfo.getSelectedTitleColor().startsWith("#")) {
            selectedTitleColor = titleInfo.getSelectedTitleColor();
        } else {
            selectedTitleColor = getDefaultSelectedColor();
        }

        // A zero title size becomes 14, and a zero selected size follows the title size, so
        // titleSize 16 with selectedTitleSize 0 gives 16 for both.
        titleSize = titleInfo.getTitleSize() == 0 ? DEFAULT_TEXT_SIZE : titleInfo.getTitleSize();
        selectedTitleSize = titleInfo.getSelectedTitleSize() == 0 ? titleSize : titleInfo.getSelectedTitleSize();
        // These ints are passed as the style argument of setTypeface(Typeface.DEFAULT, style), so
        // 0 means the plain style.
        typeface = titleInfo.getTypeface() == 0 ? 0 : titleInfo.getTypeface();
        selectedTypeFace = titleInfo.getSelectedTypeFace() == 0 ? 0 : titleInfo.getSelectedTypeFace();

        // A zero height defaults to 45 before scaling; a zero width is handled by the equal-split
        // branch below.
        tabHeight = CameraLogTag.dip2px(context, titleInfo.getTabHeight() == 0 ? 45.0F : titleInfo.getTabHeight());
        tabWidth = CameraLogTag.dip2px(context, titleInfo.getTabWidth());

        // A zero width means split the screen evenly, e.g. 1080px wide, gap 20, paddings 30 and
        // 30, 4 tabs: (1080 - 3*20 - 60) / 4 = 240px. Integer division drops any remainder. The
        // count of zero leaves the width at 0.
        if (tabWidth == 0) {
            isAverage = true;
            int count = this.getCount();
            // When a display index list is given, its size rather than the title count sets how
            // many tabs share the screen.
            if (titleInfo.getDisplayIndexList() != null) {
                count = titleInfo.getDisplayIndexList().size();
            }
            tabWidth = count > 0 ? (CameraLogTag.getScreenWidth(context) - (count - 1) * gap - paddingLeft - paddingRight) / count : 0;
        } else {
            isAverage = false;
        }
    }

    @Override
    public View getView(int position) {
        ItemViewHolder itemViewHolder;
        // A recycled holder keeps its LinearLayout and TextView; only the size, text, style, index
        // and listener are reset below.
        if (tabReuseList.size() > 0) {
            itemViewHolder = tabReuseList.remove(0);
        } else {
            itemViewHolder = new ItemViewHolder();
            LinearLayout parentLayout = new LinearLayout(context);
            TextView textView = new TextView(context);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setGravity(Gravity.CENTER);
            parentLayout.addView(textView);
            itemViewHolder.textView = textView;
            itemViewHolder.parentLayout = parentLayout;
        }
        itemViewHolder.parentLayout.setGravity(Gravity.CENTER);
        // Fresh layout params replace any width that setVisibleTabs set on a recycled layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, tabHeight);
        itemViewHolder.parentLayout.setLayoutParams(layoutParams);
        itemViewHolder.textView.setText(data.get(position));
        // Every new view starts in the unselected style; a selected look appears only after
        // setSelectedIndex.
        makeUpTextView(itemViewHolder.textView, false);

        tabs.add(itemViewHolder);
        // The index is stored on the holder, and the listener reads it when the click happens, so
        // a reused holder reports its current position.
        itemViewHolder.index = position;
        final ItemViewHolder finalItemViewHolder = itemViewHolder;
        itemViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedIndex(finalItemViewHolder.index, TabSelectReason.USER_CLICK);
            }
        });
        return itemViewHolder.parentLayout;
    }

    /**
     * Colour is set as a state selector that follows the selected state. Size and typeface cannot
     * change with view state, so they are set directly from isSelected.
     */
    private void makeUpTextView(TextView textView, boolean isSelected) {
        textView.setTextColor(makeSelector(titleColor, selectedTitleColor));
        // The size is in SP, so it follows the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? selectedTitleSize : titleSize);
        textView.setTypeface(Typeface.DEFAULT, isSelected ? selectedTypeFace : typeface);
    }

    @Override
    public void setSelectedIndex(int index, TabSelectReason tabSelectReason) {
        // The index is checked against the views built so far, not against the titles, so a call
        // made before getView throws.
        if (index < 0 || index >= tabs.size()) {
            throw new IllegalArgumentException("index out of range");
        } else {
            for (int i = 0; i < tabs.size(); i++) {
                TextView textView = tabs.get(i).textView;
                if (i == index) {
                    // Selecting the parent layout also selects its TextView child, which switches
                    // the selector to the selected colour.
                    tabs.get(i).parentLayout.setSelected(true);
                    makeUpTextView(textView, true);
                } else {
                    tabs.get(i).parentLayout.setSelected(false);
                    makeUpTextView(textView, false);
                }
            }
        }
    }

    /**
     * Changes only the views built so far and does not touch titleColor or selectedTitleColor, so
     * the next makeUpTextView call restores the colours from updateTabTitleInfo.
     */
    public void setColor(String textNormalColor, String textSelectedColor) {
        if (TextUtils.isEmpty(textNormalColor)) {
            textNormalColor = DEFAULT_NORMAL_COLOR;
        }
        if (TextUtils.isEmpty(textSelectedColor)) {
            textSelectedColor = getDefaultSelectedColor();
        }
        for (ItemViewHolder holder : tabs) {
            holder.textView.setTextColor(makeSelector(textNormalColor, textSelectedColor));
        }
    }

    /**
     * The size goes through TextView.setTextSize(float), which uses SP. The stored sizes are not
     * updated, so the next setSelectedIndex call restores them.
     */
    public void setTextSize(int textSize) {
        if (textSize == 0) {
            textSize = DEFAULT_TEXT_SIZE;
        }
        for (ItemViewHolder holder : tabs) {
            holder.textView.setTextSize(textSize);
        }
    }

    public void setVisibleTabs(List<Integer> visibleIndexs) {
        // An empty list changes nothing, which also keeps the division below from dividing by
        // zero.
        if (isAverage && visibleIndexs.size() > 0) {
            //当需要平均分配margin和width时,针对displayIndexs变化重新计算每个tab的margin和width
            int width = (CameraLogTag.getScreenWidth(context) - (visibleIndexs.size() - 1) * gap - paddingLeft - paddingRight) / visibleIndexs.size();
            for (int i : visibleIndexs) {
                // Indices with no built view are skipped; tabs not listed keep their old width.
                if (tabs.size() > i) {
                    ViewGroup parentLayout = tabs.get(i).parentLayout;
                    ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
                    if (layoutParams.width != width) {//只需要修改宽度即可，高度不变
                        layoutParams.width = width;
                        parentLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    private class ItemViewHolder {
        LinearLayout parentLayout;
        TextView textView;
        int index;
    }

    /**
     * Android matches the state sets in order and uses the first match. The empty set matches any
     * state, so it must stay last as the fallback. Pressed uses the selected colour as well.
     */
    private static ColorStateList makeSelector(String textNormalColor, String textSelectedColor) {
        ColorStateList colorStateList = new ColorStateList(new int[][]
                {new int[]{android.R.attr.state_selected},
                 new int[]{android.R.attr.state_pressed},
                 new int[]{}},
                new int[]{ColorParser.parseColor(textSelectedColor),
                          ColorParser.parseColor(textSelectedColor),
                          ColorParser.parseColor(textNormalColor)});
        return colorStateList;
    }

    /**
     * Both fallback paths use #FF6633.
     */
    private String getDefaultSelectedColor() {
        //默认选中色值为#FF6633
        return DEFAULT_SELECTED_COLOR_DP;
    }
}
