/*
 * Builds a title bar whose centre is a group of two or three tab buttons instead of a text title,
 * with the side buttons hidden and their setters ignoring calls. The tab texts come from the
 * "tabs" array given to setTitleContentParams. A click restyles the tapped tab as selected and,
 * only when the selection actually changes, posts a "tabChange" event to the bar's listener.
 * Because the three-tab view shows the second and third entries in swapped slots, the slot index
 * kept in curIndex is mapped back to the array index before it is reported.
 */
package com.dianping.zeus.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.zeus.R;
import com.dianping.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tab按钮标题栏
 */
public class TabTitleBar extends BaseTitleBar {

    public TabTitleBar(Context context) {
        super(context);
    }

    public TabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContentView() {
        return new TabButton(getContext());
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both side buttons are hidden after the base setup, and the two setters below ignore
        // calls, so the tab group is the only content.
        mButtonLR.setVisibility(GONE);
        mButtonRL.setVisibility(GONE);
    }

    @Override
    public void setLRButton(String text, String icon, boolean disable, OnClickListener listener) {
        // 不提供实现
    }

    @Override
    public void setRLButton(String text, String icon, boolean disable, OnClickListener listener) {
        // 不提供实现
    }

    /**
     * 内部按钮类
     */
    private class TabButton extends LinearLayout implements OnClickListener, ITitleContent {
        /**
         * tabs
         */
        private LinearLayout[] layouts = new LinearLayout[3];
        /**
         * Slot i of layouts and titles is one tab view: 0 is tab1, 1 is tab2, 2 is tab3; several
         * places test slot 2 for null before using it.
         */
        private TextView[] titles = new TextView[3];

        /**
         * cur tab
         */
        private int curIndex = -1;
        /**
         * Count last given to setTabTexts, 2 or 3; while it is still 0, fireOnChange reports
         * curIndex unmapped.
         */
        private int tabSize = 0;

        public TabButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public TabButton(Context context) {
            this(context, null);
        }

        private void init(Context context) {
            setGravity(Gravity.CENTER_HORIZONTAL);
            inflate(context, R.layout.zeus_title_bar_tab_layout, this);

            // 获取组件
            layouts[0] = (LinearLayout)findViewById(R.id.tab1);
            layouts[2] = (LinearLayout)findViewById(R.id.tab3);
            titles[0] = (TextView)findViewById(R.id.title1);

            layouts[1] = (LinearLayout)findViewById(R.id.tab2);
            titles[1] = (TextView)findViewById(R.id.title2);
            titles[2] = (TextView)findViewById(R.id.title3);

            // curIndex starts at -1, so this call always counts as a change and applies the
            // initial styling: first tab selected, the others normal.
            setCurIndex(0);

            layouts[0].setOnClickListener(this);
            layouts[1].setOnClickListener(this);
            if (layouts[2] != null) {
                layouts[2].setOnClickListener(this);
            }
        }

        /**
         * 设置当前显示的按钮
         *
         * @param index 索引, 0 代表第1个按钮, 1 代表第2个按钮, 2 代表第3个按钮
         */
        private boolean setCurIndex(int index) {
            // Styles are applied only on a real change; the returned flag tells onClick whether to
            // report, so tapping the already selected tab sends nothing.
            if (curIndex != index) {
                if (index == 0) {
                    curIndex = index;

                    layouts[0].setBackgroundResource(R.drawable.zeus_tab_left_press);
                    titles[0].setTextColor(Color.WHITE);

                    layouts[1].setBackgroundResource(R.drawable.zeus_tab_right_normal);
                    titles[1].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));

                    if (layouts[2] != null && titles[2] != null) {
                        layouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_normal);
                        titles[2].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    }
                } else if (index == 1) {
                    curIndex = index;

                    layouts[0].setBackgroundResource(R.drawable.zeus_tab_left_normal);
                    titles[0].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));

                    layouts[1].setBackgroundResource(R.drawable.zeus_tab_right_press);
                    titles[1].setTextColor(Color.WHITE);

                    if (layouts[2] != null && titles[2] != null) {
                        layouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_normal);
                        titles[2].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    }
                } else if (index == 2) {
                    curIndex = index;

                    layouts[0].setBackgroundResource(R.drawable.zeus_tab_left_normal);
                    titles[0].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));

                    layouts[1].setBackgroundResource(R.drawable.zeus_tab_right_normal);
                    titles[1].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));

                    layouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_press);
                    titles[2].setTextColor(Color.WHITE);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            boolean changed = false; // 是否有变更
            if (v == layouts[0]) {
                changed = setCurIndex(0);
            } else if (v == layouts[1]) {
                changed = setCurIndex(1);
            } else if (v == layouts[2]) {
                changed = setCurIndex(2);
            }

            // The event is posted to run after the current click handling, and fireOnChange reads
            // curIndex when it runs.
            if (changed) {
                // 通知切换事件
                post(new Runnable() {
                    @Override
                    public void run() {
                        fireOnChange();
                    }
                });
            }
        }

        private void fireOnChange() {
            int index = curIndex;
            // 将界面上的位置映射回tab数据的索引
            if (tabSize == 2 && curIndex == 2) {
                // With two tabs, slots 0 and 1 already match the array; a slot-2 selection is
                // folded onto index 1.
                index = 1;
            } else if (tabSize == 3) {
                // With three tabs, slot 1 shows entry 2 and slot 2 shows entry 1 (see
                // setTabTexts); e.g. for tabs [A, B, C], tapping the slot showing B gives curIndex
                // 2 and reports index 1.
                if (curIndex == 1) {
                    index = 2;
                } else if (curIndex == 2) {
                    index = 1;
                }
            }

            // Without a listener the event is dropped; otherwise the listener receives
            // {"event":"tabChange","index":n}.
            if (onTitleBarEventListener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", "tabChange");
                    jsonObject.put("index", index);
                    onTitleBarEventListener.onEvent(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void setTabTexts(String[] tabs) {
            if (tabs != null) {
                // Any other count throws an unchecked exception, which setTitleContentParams does
                // not catch, so it reaches the caller; a null array leaves the texts and tabSize
                // unchanged.
                if (tabs.length != 3 && tabs.length != 2) {
                    throw new RuntimeException("Tab的数量只能是2或者3");
                }
                tabSize = tabs.length;
                if (tabs.length == 2) {
                    // 只显示2个tab
                    titles[0].setText(tabs[0]);
                    titles[1].setText(tabs[1]);
                    // Slot 2 is hidden rather than cleared, so its old text stays, but as a GONE
                    // view it takes no clicks.
                    layouts[2].setVisibility(GONE);
                } else if (tabs.length == 3) {
                    // 显示3个, 与2个tab有些不同
                    titles[0].setText(tabs[0]);
                    // Entries 1 and 2 go to slots 2 and 1; fireOnChange undoes this swap when
                    // reporting.
                    titles[1].setText(tabs[2]);
                    titles[2].setText(tabs[1]);
                    layouts[2].setVisibility(VISIBLE);
                }
            }
        }

        /**
         * This content shows tabs, not a title, so title text is ignored and read back as empty.
         */
        @Override
        public void setTitleText(String text) {
            // do nothing
        }

        @Override
        public String getTitleText() {
            return "";
        }

        /**
         * Returns a fixed 228dp converted to pixels for the current display, whatever the tab
         * count or texts.
         */
        @Override
        public int getCalculatedWidth() {
            // 经验值
            return ViewUtils.dip2px(getContext(), 228.0F);
        }

        @Override
        public void setTitleContentParams(JSONObject paramJson) {
            // A missing or non-array "tabs" value leaves the current tabs untouched; a
            // JSONException while reading entries is printed and also leaves them untouched,
            // because setTabTexts runs only after the whole array is copied.
            JSONArray jsonArray = paramJson.optJSONArray("tabs");
            if (jsonArray != null) {
                int tabSize = jsonArray.length();
                try {
                    String[] tabs = new String[tabSize];
                    for (int i = 0; i < tabSize; ++i) {
                        tabs[i] = jsonArray.getString(i);
                    }
                    setTabTexts(tabs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
