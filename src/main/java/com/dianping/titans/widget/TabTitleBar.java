/*
 * Supplies a title bar whose centre content is a segmented control of two or three tabs. The bar's
 * own left and right buttons are hidden, and their setters are ignored. Tab labels come from the
 * "tabs" array of a JSON config. The third physical tab uses the middle drawables and gets the
 * array's second label, so display order and array order differ. A click restyles the tabs, then,
 * on a later pass of the view's message queue, reports a "tabChange" event whose index is mapped
 * back to the label's array position.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.util.ViewUtils;
import com.meituan.android.paladin.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabTitleBar extends BaseTitleBar {

    static {
        b.a("3a4d1e7d7f77becdf41b9a7ff9e9fbd4");
    }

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
        // After the base setup, hides both side buttons; the no-op setters below keep them hidden.
        super.initViews();
        // hide left/right buttons
        mButtonLR.setVisibility(GONE);
        mButtonRL.setVisibility(GONE);
    }

    @Override
    public void setLRButton(String icon, String text, boolean tint, OnClickListener listener) {
        // do nothing
    }

    @Override
    public void setRLButton(String icon, String text, boolean tint, OnClickListener listener) {
        // do nothing
    }

    private class TabButton extends LinearLayout implements OnClickListener, ITitleContent {

        /**
         * Slots 0 and 1 hold the left and right tabs, and slot 2 holds the tab styled with the
         * middle drawables; slot 2 is checked for null before it is styled or given a listener.
         */
        private LinearLayout layouts[] = new LinearLayout[3];
        private TextView titles[] = new TextView[3];
        /**
         * curIndex is the selected physical slot, -1 until init selects slot 0, so that first call
         * passes the equality check and applies the initial styling; tabSize is the label count, 0
         * until labels are set.
         */
        private int curIndex = -1;
        private int tabSize = 0;

        // 有AttributeSet参数的构造方法, 用于在xml中直接使用该自定义View

        public TabButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        // 没有AttributeSet参数的构造方法, 用于在代码中用new来动态创建
        public TabButton(Context context) {
            this(context, null);
        }

        private void init(Context context) {
            setGravity(Gravity.CENTER_HORIZONTAL);
            inflate(context, b.a(R.layout.titans_title_bar_tab_layout), this);
            layouts[0] = (LinearLayout) findViewById(R.id.tab1);
            layouts[2] = (LinearLayout) findViewById(R.id.tab3);
            titles[0] = (TextView) findViewById(R.id.title1);
            layouts[1] = (LinearLayout) findViewById(R.id.tab2);
            titles[1] = (TextView) findViewById(R.id.title2);
            titles[2] = (TextView) findViewById(R.id.title3);
            setCurIndex(0);
            layouts[0].setOnClickListener(this);
            layouts[1].setOnClickListener(this);
            if(null != layouts[2]) {
                layouts[2].setOnClickListener(this);
            }
        }

        /**
         * Returns false when the slot is already selected, so repeated taps report nothing. The
         * chosen slot gets its pressed drawable and white text, and the others get normal
         * drawables and the hint colour. The slot 2 branch has no null checks because only a click
         * on a non-null slot 2 reaches it.
         */
        private boolean setCurIndex(int index) {
            if (curIndex == index) {
                return false;
            }
            else if (index == 0) {
                curIndex = index;
                layouts[0].setBackgroundResource(b.a(R.drawable.zeus_tab_left_press));
                titles[0].setTextColor(Color.WHITE);
                layouts[1].setBackgroundResource(b.a(R.drawable.zeus_tab_right_normal));
                titles[1].setTextColor(
                        getResources().getColor(R.color.titlebar_action_hint_text_color));
                if(null != layouts[2] && null != titles[2]) {
                    layouts[2].setBackgroundResource(b.a(R.drawable.zeus_tab_mid_normal));
                    titles[2].setTextColor(
                            getResources().getColor(R.color.titlebar_action_hint_text_color));
                }
            }
            else if (index == 1) {
                curIndex = index;
                layouts[0].setBackgroundResource(b.a(R.drawable.zeus_tab_left_normal));
                titles[0].setTextColor(
                        getResources().getColor(R.color.titlebar_action_hint_text_color));
                layouts[1].setBackgroundResource(b.a(R.drawable.zeus_tab_right_press));
                titles[1].setTextColor(Color.WHITE);
                if(null != layouts[2] && null != titles[2]) {
                    layouts[2].setBackgroundResource(b.a(R.drawable.zeus_tab_mid_normal));
                    titles[2].setTextColor(
                            getResources().getColor(R.color.titlebar_action_hint_text_color));
                }
            }else if(index == 2){
                curIndex = index;
                layouts[0].setBackgroundResource(b.a(R.drawable.zeus_tab_left_normal));
                titles[0].setTextColor(
                        getResources().getColor(R.color.titlebar_action_hint_text_color));
                layouts[1].setBackgroundResource(b.a(R.drawable.zeus_tab_right_normal));
                titles[1].setTextColor(
                        getResources().getColor(R.color.titlebar_action_hint_text_color));
                layouts[2].setBackgroundResource(b.a(R.drawable.zeus_tab_mid_press));
                titles[2].setTextColor(Color.WHITE);
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            boolean selected = false;
            if (v == layouts[0]) {
                selected = setCurIndex(0);
            }
            else if (v == layouts[1]) {
                selected = setCurIndex(1);
            }else if(v == layouts[2]){
                selected = setCurIndex(2);
            }
            if (selected) {
                // The change is reported from a posted Runnable, so it runs after this click
                // handler returns, with curIndex already updated.
                post(new Runnable() {
                    @Override
                    public void run() {
                        fireOnChange();
                    }
                });
            }
        }

        /**
         * Maps the physical slot back to the label's array position. With three labels, slots 1
         * and 2 swap: for tabs [A, B, C], C sits in slot 1, so tapping it reports 2, and B in slot
         * 2 reports 1. With two labels, slot 2 maps to 1. With no labels set, the slot number is
         * reported as is.
         */
        private void fireOnChange() {
            int index = curIndex;
            if (tabSize == 2 && curIndex == 2) {
                index = 1;
            }else if(tabSize == 3){
                if(curIndex == 1){
                    index = 2;
                }else if(curIndex == 2){
                    index = 1;
                }
            }
            if (onTitleBarEventListener != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("event", "tabChange");
                    o.put("index", index);
                    onTitleBarEventListener.onEvent(o);
                } catch (JSONException e) {
                }
            }
        }

        /**
         * Null leaves labels and tabSize untouched, and any length other than 2 or 3 throws a
         * RuntimeException that setTitleContentParams does not catch. Two labels hide slot 2.
         * Three show it, put the second label in slot 2 and put the third label in slot 1.
         */
        private void setTabTexts(String[] texts) {
            if (texts == null)
                return;
            if (texts.length != 3 && texts.length != 2)
                throw new RuntimeException("Tab的数量只能是2或者3");
            tabSize = texts.length;
            if (texts.length == 2) {
                titles[0].setText(texts[0]);
                titles[1].setText(texts[1]);
                layouts[2].setVisibility(GONE);
            }else if (texts.length == 3) {
                titles[0].setText(texts[0]);
                titles[1].setText(texts[2]);
                titles[2].setText(texts[1]);
                layouts[2].setVisibility(VISIBLE);
            }
        }

        @Override
        public void setTitleContentParams(JSONObject configJsonObject) {
            // A missing or non-array "tabs" value is ignored; if getString throws for any entry,
            // the whole update is dropped and the old labels stay.
            JSONArray array = configJsonObject.optJSONArray("tabs");
            if (array == null)
                return;
            int length = array.length();
            try {
                String tabs[] = new String[length];
                for (int i = 0; i < length; i++) {
                    tabs[i] = array.getString(i);
                }
                setTabTexts(tabs);
            }
            catch (JSONException e) {
            }
        }

        @Override
        public int getCalculatedWidth() {
            // Fixed width of 57 × 4 = 228 dp converted to pixels, whatever the labels hold.
            return ViewUtils.dip2px(getContext(), 57 * 4);
        }

        /**
         * Tabs have no single title: setting one is ignored, and reading returns an empty string.
         */
        @Override
        public void setTitleText(String text) {
            // do nothing
        }

        @Override
        public String getTitleText() {
            return "";
        }
    }
}
