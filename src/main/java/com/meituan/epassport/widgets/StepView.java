/*
 * Horizontal step indicator: one equally weighted tag per adapter item, each with a numbered
 * circle, a title and connecting lines. setAdapter moves the DataSetObserver onto the new adapter
 * and rebuilds every tag view, while setStepPosition only restyles the existing tags. updateTags
 * uses the selected and activated flags to mark tags before the position as done, the one at it as
 * current and the rest as pending, and hides the outer lines at both ends. The background and
 * circle text colours come from the ThemeHolder theme.
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

public class StepView extends LinearLayout {

    /**
     * Created by setAdapter and null before it; rebuildTags and getStepTags rely on that.
     */
    private ArrayList<StepTagHolder> stepTags;
    private LayoutInflater inflater;
    /**
     * Zero-based index of the current step; any value above the last index marks every tag done,
     * and a negative one marks every tag pending.
     */
    private int stepPosition;
    private StepAdapter adapter;
    /**
     * A single observer instance, created lazily and moved from adapter to adapter.
     */
    private StepDataObserver observer;

    static {
        PaladinResources.register("1e646dab02c104cc21a878e57427dc09");
    }

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setBackgroundColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
    }

    public void setStepPosition(int stepPosition) {
        this.stepPosition = stepPosition;
        // Safe to call before setAdapter: updateTags returns early, and the stored position is
        // applied on the next rebuild.
        updateTags();
    }

    public void setAdapter(StepAdapter adapter) {
        if (this.adapter != null && observer != null) {
            // Unregistering stops the old adapter's change notifications from rebuilding this
            // view.
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        // A fresh list must exist before rebuildTags because clearTags calls clear on it; a null
        // adapter leaves it empty and removes all child views.
        stepTags = new ArrayList<>();
        if (adapter != null) {
            if (observer == null) {
                observer = new StepDataObserver();
            }
            adapter.registerObserver(observer);
        }
        rebuildTags();
    }

    public List<StepTagHolder> getStepTags() {
        // Returns the live list, not a copy, and null until setAdapter has run.
        return stepTags;
    }

    /**
     * Discards every child and creates one new view per item through createItemView, so state on
     * the old tag views is lost; stepPosition is kept and reapplied.
     */
    private void rebuildTags() {
        clearTags();
        if (adapter != null) {
            final int stepCount = adapter.getItemCount();
            for (int i = 0; i < stepCount; i++) {
                View itemView = adapter.createItemView(inflater, this);
                StepTagHolder tagHolder = new StepTagHolder(itemView);
                stepTags.add(tagHolder);
                // Width 0 with weight 1 gives each tag an equal share: with four steps each gets a
                // quarter of the width.
                LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
                lp.gravity = Gravity.CENTER_VERTICAL;
                addView(itemView, lp);
            }
            updateTags();
        }
    }

    private void clearTags() {
        stepTags.clear();
        removeAllViews();
    }

    private void updateTags() {
        if (stepTags == null || stepTags.size() <= 0 || adapter == null) {
            return;
        }
        int stepCount = stepTags.size();
        // Example with three steps and stepPosition 1: tag 0 is done with a blank circle, tag 1 is
        // current and shows 2, and tag 2 is pending and shows 3.
        for (int i = 0; i < stepCount; i++) {
            StepTagHolder stepTagHolder = stepTags.get(i);
            if (i < stepPosition) {// 已经完成的步骤
                stepTagHolder.rootView.setSelected(true);
                stepTagHolder.rootView.setActivated(true);
                stepTagHolder.circleText.setText("");
            } else if (i > stepPosition) {// 将要完成的步骤
                stepTagHolder.rootView.setSelected(false);
                stepTagHolder.rootView.setActivated(false);
                stepTagHolder.circleText.setText(String.valueOf(i + 1));
            } else {// 正在处理的步骤
                stepTagHolder.rootView.setSelected(true);
                stepTagHolder.rootView.setActivated(false);
                stepTagHolder.circleText.setText(String.valueOf(i + 1));
            }

            // Titles are read again from the adapter on every update, so setStepPosition also
            // refreshes them.
            stepTagHolder.titleText.setText(adapter.getItemTitle(i));

            // A single step is both first and last, so both of its lines are hidden.
            if (i == 0) {
                stepTagHolder.leftLine.setVisibility(View.INVISIBLE);
            }
            if (i == stepCount - 1) {
                stepTagHolder.rightLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Subclasses supply the count and the titles; createItemView can be overridden, but the
     * returned view must contain every id StepTagHolder looks up, since circleText is used
     * straight away.
     */
    public static abstract class StepAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public void registerObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        public abstract int getItemCount();

        public abstract String getItemTitle(int position);

        public View createItemView(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because rebuildTags adds the view itself with weighted layout
            // params.
            return inflater.inflate(PaladinResources.resolve(R.layout.epassport_step_tag_item), parent, false);
        }
    }

    public static class StepTagHolder {
        public View rootView;
        public LinearLayout centerPart;
        public TextView titleText;
        public View leftLine;
        public TextView circleText;
        public View rightLine;

        public StepTagHolder(View view) {
            rootView = view;
            centerPart = (LinearLayout) view.findViewById(R.id.center_part);
            titleText = (TextView) view.findViewById(R.id.title_text);
            leftLine = view.findViewById(R.id.left_line);
            circleText = (TextView) view.findViewById(R.id.circle_text);
            rightLine = view.findViewById(R.id.right_line);

            // The circle text colour is a selector built from the normal step colour, passed
            // twice, and the theme colour.
            circleText.setTextColor(SelectorUtil.newPwCircleTextSelector(
                    ContextCompat.getColor(rootView.getContext(), R.color.epassport_normal_step_bg),
                    ContextCompat.getColor(rootView.getContext(), R.color.epassport_normal_step_bg),
                    ContextCompat.getColor(rootView.getContext(), ThemeHolder.theme.getThemeColor())
            ));
        }
    }

    private class StepDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Any change notification rebuilds every tag from scratch instead of only restyling
            // them.
            rebuildTags();
        }
    }
}
