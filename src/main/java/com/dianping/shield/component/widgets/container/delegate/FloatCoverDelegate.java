/*
 * Hosts cover views on top of a page: setup, triggered by setContainer, finds a float layout and a
 * bottom view inside the view given to setView, and puts a hidden LinearLayout into the bottom
 * view. setCoverView swaps the single child of that LinearLayout and shows or hides the bottom
 * view with it, while addCoverView stacks views into the float layout. clearState detaches and
 * drops these views, so setup must run again before either method is used.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.pagecontainer.CoverViewContainer;
import com.dianping.dppos.R;
import com.dianping.shield.feature.CoverViewFeature;

public class FloatCoverDelegate extends ViewGroupDelegate<ViewGroup> implements CoverViewContainer, CoverViewFeature {

    protected RelativeLayout floatCoverLayout;
    protected ViewGroup contentLayout;
    protected ViewGroup bottomView;

    protected boolean initialized = false;

    protected boolean visible = false;


    public FloatCoverDelegate(Context context) {
        super(context);
    }

    @Override
    public void setup() {
        // getView() must already be set through setView, because setContainer calls setup and
        // these lookups would fail on a null view.
        floatCoverLayout = (RelativeLayout) getView().findViewById(R.id.floatcover_layout);
        bottomView = (ViewGroup) getView().findViewById(R.id.bottom_view);

        int targetHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight));

        bottomView.setVisibility(View.GONE);
        bottomView.addView(contentLayout);
        visible = false;

        initialized = false;
    }

    @Override
    public boolean setCoverView(View coverView) {
        if (coverView != null) {
            // An Android view can have only one parent, so the view is detached first; addView
            // would otherwise throw.
            if (coverView.getParent() != null) {
                ((ViewGroup) coverView.getParent()).removeView(coverView);
            }
            contentLayout.removeAllViews();
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if (layoutParams == null) {
                // Without params of its own, the cover view fills the width and wraps its height.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            contentLayout.addView(coverView, layoutParams);
            bottomView.setVisibility(View.VISIBLE);
            visible = true;
            return true;
        } else {
            contentLayout.removeAllViews();
            bottomView.setVisibility(View.GONE);
            visible = false;
            return false;
        }
    }

    @Override
    public void addCoverView(View view, RelativeLayout.LayoutParams layoutParams) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Earlier views are not removed here, so repeated calls stack views in the float
            // layout.
            floatCoverLayout.addView(view, layoutParams);
        }
    }

    @Override
    public void clearState() {
        if (bottomView != null) {
            bottomView.removeView(contentLayout);
        }
        if (floatCoverLayout != null) {
            floatCoverLayout.removeAllViews();
            floatCoverLayout = null;
        }
        bottomView = null;
        contentLayout = null;
        initialized = false;
        visible = false;
        super.clearState();
    }

    public void onRelease() {
    }
}
