/*
 * Rotates a list of DPObject entries through a ViewFlipper, one horizontal row per entry, sliding
 * between rows with the loaded in and out animations every 5000 ms. Callers either call
 * startListFlipping, or call setDatas and then start. start rebuilds every child row from the
 * current list, so later changes to the list appear only after the next start. Each row pairs an
 * HTML description with a short action label and carries its DPObject as its tag.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class MarqueenView extends ViewFlipper {
    static {
        b.a("cb144b450bc4b83e1d4456af74cdc285");
    }

    /**
     * Starts as an empty list from init; setDatas may replace it with any list, including null,
     * which start treats like an empty list.
     */
    private List<DPObject> datas;
    /**
     * Read only once, in init, so it fixes the flip interval for the view's lifetime.
     */
    private int intervalTime = 5000;
    private Context mContext;

    public MarqueenView(Context context) {
        super(context);
        init(context);
    }

    public MarqueenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        if (datas == null) {
            datas = new ArrayList<>();
        }

        Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_in);
        Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_out);
        setInAnimation(animIn);
        setOutAnimation(animOut);
        setFlipInterval(intervalTime);
    }

    public void startListFlipping(List<DPObject> data) {
        setDatas(data);
        start();
    }

    /**
     * 启动
     */
    public void start() {
        // With no data the method returns before removeAllViews, so rows from an earlier start
        // stay on screen.
        if (datas == null || datas.size() == 0) {
            return;
        }
        removeAllViews();
        for (DPObject str : datas) {
            LinearLayout view = createView(str);
            // The tag links each row back to its DPObject, readable with getTag().
            view.setTag(str);
            addView(view);
        }
        // A single row is shown without flipping; two or more rows start the timed rotation.
        if (datas.size() > 1) {
            startFlipping();
        }
    }

    /**
     * 创建 滚动的view
     */
    private LinearLayout createView(DPObject data) {

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView t1 = new TextView(mContext);
        // 左对齐并垂直居中
        t1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 makes the description take all the width left after the action
        // label, which wraps its content.
        LinearLayout.LayoutParams t1lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        t1lp.gravity = Gravity.CENTER_VERTICAL;
        t1.setLayoutParams(t1lp);
        t1.setText(Html.fromHtml(data.getString("AdviseDesc")));
        t1.setTextColor(Color.parseColor("#333333"));
        t1.setTextSize(12);
        t1.setMaxLines(2);
        // Adds 1 px and scales the line height by 1.2; with at most two lines, longer text ends in
        // an ellipsis.
        t1.setLineSpacing(1, 1.2f);
        t1.setEllipsize(TextUtils.TruncateAt.END);
        t1.setPadding(40, 0, 40, 0);
        linearLayout.addView(t1);

        TextView t2 = new TextView(mContext);
        t2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams t2lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        t2lp.gravity = Gravity.CENTER_VERTICAL;
        t2lp.setMargins(10, 0, 10, 0);
        t2.setLayoutParams(t2lp);
        t2.setBackgroundResource(b.a(R.drawable.shape_orange_normal));
        // An empty or missing AdviseAction falls back to the default label "查看".
        t2.setText(TextUtils.isEmpty(data.getString("AdviseAction")) ? "查看" : data.getString("AdviseAction"));
        t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        t2.setTextColor(Color.parseColor("#ff6633"));

        linearLayout.addView(t2);
        return linearLayout;
    }

    public List<DPObject> getDatas() {
        return datas;
    }

    public void setDatas(List<DPObject> datas) {
        this.datas = datas;
    }
}
