/*
 * Hosts smiley categories as a row of radio-button tabs above a content frame that shows one
 * smiley panel at a time. setTabs creates a button per category and checks the first one.
 * onCheckedChanged then builds the matching panel on first selection, caches it by button id and
 * swaps it into the frame. Styles, parsers and listeners are only read when a panel is built. They
 * must therefore be set before setTabs, which already builds the first panel, or before a tab is
 * first chosen.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.util.LayoutUtils;
import com.sankuai.xm.chatkit.panel.smiley.SmileyCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 表情控件，用来显示表情布局和表情对应的Tab按钮
 *
 */
public class SmileysTabHost extends BaseTabHost<List<SmileyCategory>> implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup tabGroup;
    private FrameLayout smileysContainer;

    /**
     * Optional per-category settings; a null map or a missing entry leaves the panel on its
     * defaults or, for parsers, on a new SmileyParser built from the category.
     */
    private Map<SmileyCategory, SmileyParser> smallSmileyParsers;
    private Map<SmileyCategory, BigSmileysPanel.SmileyStyle> bigSmileyStyles;
    private Map<SmileyCategory, SmallSmileysPanel.SmileysStyle> smallSmileyStyles;
    private BigSmileysPanel.OnSmileyClickListener bigSmileyClickListener;
    private BigSmileysPanel.OnSmileyLongClickListener bigSmileyLongClickListener;
    private SmallSmileysPanel.OnSmileySelectListener smallSmileySelectListener;

    /**
     * Both maps are keyed by the radio button id assigned in setTabs.
     */
    private Map<Integer, SmileyCategory> tabsById = new HashMap<>();
    private Map<Integer, View> viewsById = new HashMap<Integer, View>();

    public SmileysTabHost(Context context) {
        super(context);
        initView();
    }

    public SmileysTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmileysTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));
        LayoutInflater.from(getContext()).inflate(R.layout.xmui_smileys_tab_host, this, true);
        tabGroup = (RadioGroup) findViewById(R.id.tab);
        smileysContainer = (FrameLayout) findViewById(R.id.smileys_layout);
    }

    public void setTabs(List<SmileyCategory> categories) {
        // A null or empty list adds nothing and checks no tab.
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        // Ids start at 10 and rise by one per category, so the first category gets 10, which
        // check(10) then selects.
        int id = 10;
        for (SmileyCategory category : categories) {
            RadioButton button = (RadioButton) inflate(getContext(), R.layout.xmui_smiley_container_tab_button, null);
            button.setId(id);
            button.setCompoundDrawablesWithIntrinsicBounds(category.icon, null, null, null);
            tabGroup.addView(button, getResources().getDimensionPixelSize(R.dimen.xmui_smileys_container_tab_width), LayoutParams.MATCH_PARENT);
            View divider = new View(getContext());
            divider.setBackgroundColor(0xffdddddd);
            // A 1-pixel-wide grey divider follows each button.
            tabGroup.addView(divider, 1, LayoutParams.MATCH_PARENT);
            tabsById.put(id, category);
            id++;
        }
        // The listener is attached before check(10), so checking the first tab runs
        // onCheckedChanged and builds its panel right away.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(10);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SmileyCategory category = tabsById.get(checkedId);
        // The frame holds only the current panel; cached panels are detached, not discarded, so a
        // revisited tab reuses the same view and its built pages.
        LayoutUtils.removeAllViews(smileysContainer);
        View smileysView = viewsById.get(checkedId);
        if (smileysView == null) {
            // Type 0 selects the small-smiley grid panel; any other type gets a BigSmileysPanel.
            if (category.type == 0) {
                SmallSmileysPanel smiley = new SmallSmileysPanel(getContext());
                smileysView = smiley;
                smiley.setOnSmileySelectListener(smallSmileySelectListener);
                smiley.setEditText(editText);
                // The style is set before the parser because setSmileyParser builds the pages with
                // the style in effect at that moment.
                smiley.setSmileysStyle(smallSmileyStyles == null ? null : smallSmileyStyles.get(category));
                SmileyParser parser = smallSmileyParsers == null ? null : smallSmileyParsers.get(category);
                smiley.setSmileyParser(parser == null ? new SmileyParser(getContext(), category) : parser);
            } else {
                BigSmileysPanel smiley = new BigSmileysPanel(getContext());
                smileysView = smiley;
                smiley.setOnSmileyClickListener(bigSmileyClickListener);
                smiley.setOnSmileyLongClickListener(bigSmileyLongClickListener);
                smiley.setSmileyStyle(bigSmileyStyles == null ? null : bigSmileyStyles.get(category));
                smiley.setSmileyProvider(category);
            }
            viewsById.put(checkedId, smileysView);
        }
        smileysContainer.addView(smileysView);
    }

    /**
     * 设置大表情样式
     */
    public void setBigSmileyStyles(Map<SmileyCategory, BigSmileysPanel.SmileyStyle> styles) {
        this.bigSmileyStyles = styles;
    }

    /**
     * 设置大表情点击监听器
     */
    public void setOnBigSmileyClickListener(BigSmileysPanel.OnSmileyClickListener listener) {
        this.bigSmileyClickListener = listener;
    }

    /**
     * 设置大表情长按监听器
     */
    public void setOnBigSmileyLongClickListener(BigSmileysPanel.OnSmileyLongClickListener listener) {
        this.bigSmileyLongClickListener = listener;
    }

    /**
     * 设置小表情选择监听器
     */
    public void setOnSmallSmileySelectListener(SmallSmileysPanel.OnSmileySelectListener listener) {
        this.smallSmileySelectListener = listener;
    }

    /**
     * 设置小表情解析器
     */
    public void setSmallSmileyParser(Map<SmileyCategory, SmileyParser> parsers) {
        this.smallSmileyParsers = parsers;
    }

    /**
     * 设置小表情样式信息
     */
    public void setSmallSmileyStyles(Map<SmileyCategory, SmallSmileysPanel.SmileysStyle> styles) {
        this.smallSmileyStyles = styles;
    }
}
