/*
 * Replaces the host's title bar with a row of segment tabs described by the page's arguments. exec
 * hands the host a SegmentTitleBar whose title content is a SegmentTabsView. That view builds
 * itself in its constructor by reading "segments" and "selected" from the handler's arguments, so
 * the arguments must already be set when the bar is created. Each segment becomes a FrameLayout
 * holding an equal-width TextView and a BadgeView, tagged with the segment's "index" value. Taps
 * go through onClick, which marks the tapped tab selected and, after the first selection, reports
 * the tab's index to the page.
 */
package com.dianping.base.web.js;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.web.widget.RedDotDrawable;
import com.dianping.base.widget.BadgeView;
import com.dianping.dppos.R;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.utils.DimensionUtils;
import com.dianping.utils.LogUtils3;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置标题栏区别上的分段切换
 */

public class SetSegmentsJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("98962ea3e9d2f9558f88204262f93dc0");
    }

    @Override
    public void exec() {
        JsHost host = jsHost();
        // Without a host there is nothing to replace, and no callback is sent.
        if (host != null) {
            host.replaceTitleBar(new SegmentTitleBar(host.getContext()));
        }
    }

    /**
     * Inner (non-static) class, so its content view can read the enclosing handler's jsBean()
     * arguments.
     */
    class SegmentTitleBar extends BaseTitleBar {

        SegmentTitleBar(Context context) {
            super(context);
        }

        @Override
        public ITitleContent createTitleContentView() {
            return new SegmentTabsView(getContext());
        }

        /**
         * Its children are only the per-segment containers, so a child's position equals the
         * segment's order in the array.
         */
        class SegmentTabsView extends LinearLayout implements ITitleContent, View.OnClickListener {
            /**
             * Padding in pixels, converted from dp in initViews before any segment is built.
             */
            private int horizontalPadding;
            private int verticalPadding;
            /**
             * Child position of the selected tab, or -1 before the first selection; it is a
             * position, not the "index" value sent to the page.
             */
            private int selectedIndex = -1;
            private int segmentCount = 0;

            public SegmentTabsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                //初始化视图
                initViews();
            }

            public SegmentTabsView(Context context) {
                this(context, null);
            }

            public SegmentTabsView(Context context, @Nullable AttributeSet attrs) {
                this(context, attrs, 0);
            }

            /**
             * Reports the laid-out width, which is 0 until the view has been laid out.
             */
            @Override
            public int getCalculatedWidth() {
                return getWidth();
            }

            @Override
            public String getTitleText() {
                return null;
            }

            @Override
            public void setTitleContentParams(JSONObject params) {
            }

            @Override
            public void setTitleText(String text) {
            }

            /**
             * The padding values must be set before loadSegments runs, since both the width
             * measurement and addSegment use them.
             */
            private void initViews() {
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER);
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                horizontalPadding = DimensionUtils.dip2px(getContext(), 10);
                verticalPadding = DimensionUtils.dip2px(getContext(), 6);
                loadSegments();
            }

            private void loadSegments() {
                try {
                    final JSONObject segments = jsBean().argsJson;
                    JSONArray jsonArray = segments.optJSONArray("segments");
                    // "selected" is 1-based and this local shadows the field; optInt gives 0 when
                    // the key is absent, which selectSegment turns into the first tab.
                    int selectedIndex = segments.optInt("selected");
                    // If "segments" is absent, jsonArray is null and this throws; the catch below
                    // logs it and the bar stays empty.
                    segmentCount = jsonArray.length();
                    float maxWidth = 0;
                    // Probe TextView styled like a real segment, used only to measure text with
                    // the same paint.
                    TextView textView = new TextView(getContext());
                    textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                    textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
                    textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setSingleLine(true);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String segmentText = jsonObject.optString("segment");
                        // The first pass finds the widest label so that every tab can get the same
                        // width.
                        float measureTextWidth = textView.getPaint().measureText(segmentText);
                        maxWidth = Math.max(measureTextWidth, maxWidth);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String segmentText = jsonObject.optString("segment");
                        int index = jsonObject.optInt("index");
                        String badgeNumber = jsonObject.optString("badgeNumber");
                        addSegment(segmentText, index, jsonObject.optBoolean("isShowBadge"), badgeNumber, maxWidth);
                    }

                    // Converts the 1-based value to a child position: "selected":2 selects the
                    // second tab, at position 1.
                    selectSegment(selectedIndex - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            /**
             * Tab width is the widest label plus padding on both sides. For example, a 60px widest
             * label with 10dp padding at density 2 (20px) gives 60 + 40 = 100px for every tab.
             */
            public void addSegment(String segment, int index, boolean isShowBadge, String badgeNumber, float maxWidth) {
                TextView textView = new TextView(getContext());
                textView.setTag(index);
                textView.setText(segment);
                textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
                textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                //增加一个padding的空间
                textView.setWidth((int) (maxWidth + horizontalPadding * 2));
                textView.setGravity(Gravity.CENTER);

                final BadgeView badgeView = new BadgeView(getContext());
                updateBadge(badgeView, isShowBadge, badgeNumber);

                FrameLayout.LayoutParams badgeViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pins the badge to the container's top-right corner, over the text.
                badgeViewParams.gravity = Gravity.TOP | Gravity.RIGHT;

                FrameLayout container = new FrameLayout(getContext());
                // Both the container and the text carry the page's "index"; onClick reads it from
                // the container, which is the clicked child.
                container.setTag(index);
                container.addView(textView);
                container.addView(badgeView, badgeViewParams);
                addView(container);
            }

            private void updateBadge(BadgeView badgeView, boolean isShowBadge, String badgeNumber) {
                // INVISIBLE rather than GONE, so the hidden badge is still measured inside the
                // FrameLayout.
                if (!isShowBadge) {
                    badgeView.setVisibility(INVISIBLE);
                } else {
                    if (!TextUtils.isEmpty(badgeNumber) && badgeNumber.length() > 0) {
                        badgeView.setTextSize(10);
                        badgeView.setText(badgeNumber);
                    } else {
                        badgeView.setText("");
                        badgeView.setTextSize(1);
                        badgeView.setBackgroundDrawable(new RedDotDrawable());
                        badgeView.setWidth(DimensionUtils.dip2px(getContext(), 8));
                        badgeView.setHeight(DimensionUtils.dip2px(getContext(), 8));
                    }
                }
            }

            /**
             * Backgrounds are set by position on each draw: the first child gets the left shape,
             * the last gets the right, and the others get the middle. A single tab gets only the
             * left shape, because the i == 0 branch is checked first.
             */
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                for (int i = 0, n = getChildCount(); i < n; i++) {
                    if (i == 0) {
                        getChildAt(i).setBackgroundResource(PaladinResources.getResourceId(R.drawable.ds_custom_title_tab_left));
                    } else if (i == n - 1) {
                        getChildAt(i).setBackgroundResource(PaladinResources.getResourceId(R.drawable.ds_custom_title_tab_right));
                    } else {
                        getChildAt(i).setBackgroundResource(PaladinResources.getResourceId(R.drawable.ds_custom_title_tab_middle));
                    }
                }
            }

            /**
             * Click listeners are attached on every layout pass, so taps work only after the first
             * layout. The initial selection does not need them, because selectSegment calls
             * onClick directly.
             */
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                for (int i = 0; i < getChildCount(); ++i) {
                    getChildAt(i).setOnClickListener(this);
                }
            }

            /**
             * Walks all children so that exactly the tapped one ends up selected and all others
             * are cleared.
             */
            @Override
            public void onClick(View v) {
                // Stays 0 if v is not one of the children.
                int currentSelected = 0;
                for (int i = 0; i < getChildCount(); ++i) {
                    View childAt = getChildAt(i);
                    if (v == childAt) {
                        // Tapping the tab that is already selected does nothing.
                        if (selectedIndex == i) {
                            return;
                        } else if (selectedIndex != -1) {
                            JSONObject segment = new JSONObject();
                            try {
                                // Sends the container's tag, which is the segment's "index" from
                                // the page, not its position: with tags 10 and 20, tapping the
                                // second tab sends 20.
                                int index = (int) childAt.getTag();
                                segment.put("index", index);
                                jsCallback(segment);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        currentSelected = i;
                    }
                    childAt.setSelected(v == childAt);
                }

                selectedIndex = currentSelected;
            }

            /**
             * Out-of-range positions fall back to the first tab; with no tabs, only a warning is
             * logged.
             */
            public void selectSegment(int selectedIndex) {
                if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
                    onClick(getChildAt(selectedIndex));
                } else if (getChildCount() > 0) {
                    onClick(getChildAt(0));
                } else {
                    LogUtils3.w("tab index out of bounds");
                }
            }
        }
    }
}
