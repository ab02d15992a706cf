/*
 * Manages four optional full-size layers of a modules page, keyed in viewInfo as
 * pageBackgroundViewInfo, pageMaskViewInfo, backgroundViewInfo and maskViewInfo. Each layer pairs
 * a view item with a wrapper view. Work happens in two calls that must run in order:
 * computingAndGetDiffCellItems creates an item the first time its key appears and collects every
 * existing item's diff view items; diffViewItemComputeSuccess then inflates and attaches any
 * missing wrapper, lets each item bind into its wrapper, and sets visibility. Nothing here clears
 * an item or a wrapper once it is set.
 */
package com.dianping.shield.dynamic.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
import com.dianping.shield.dynamic.items.DynamicModulePageBgMaskViewItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DMPageBgMaskView {
    /**
     * Each item is created the first time its key appears and is then reused on every later call.
     */
    public DynamicModulePageBgMaskViewItem pageBgViewItem;

    public DynamicModulePageBgMaskViewItem pageMaskViewItem;

    public DynamicModulePageBgMaskViewItem bgViewItem;

    public DynamicModulePageBgMaskViewItem maskViewItem;

    private DynamicModulesFragment mDynamicModulesFragment;
    /**
     * Wrappers are inflated and attached to the page container once, on the first success call
     * after their item exists.
     */
    public DMWrapperView pageBgWrapperView;

    public DMWrapperView pageMaskWrapperView;

    public DMWrapperView bgWrapperView;

    public DMWrapperView maskWrapperView;

    public DMPageBgMaskView(DynamicModulesFragment dynamicModulesFragment) {
        this.mDynamicModulesFragment = dynamicModulesFragment;
    }

    public List<IDynamicModuleViewItem> computingAndGetDiffCellItems(JSONObject viewInfo) {
        List<IDynamicModuleViewItem> result = new ArrayList<>();
        // Creation happens only while the field is null. A key whose value is not a JSON object
        // still passes has(), but optJSONObject then gives setViewInfo null.
        if (viewInfo.has("pageBackgroundViewInfo") && pageBgViewItem == null) {
            pageBgViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
            pageBgViewItem.setViewInfo(viewInfo.optJSONObject("pageBackgroundViewInfo"));
        }

        if (viewInfo.has("pageMaskViewInfo") && pageMaskViewItem == null) {
            pageMaskViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
            pageMaskViewItem.setViewInfo(viewInfo.optJSONObject("pageMaskViewInfo"));
        }

        if (viewInfo.has("backgroundViewInfo") && bgViewItem == null) {
            bgViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
            bgViewItem.setViewInfo(viewInfo.optJSONObject("backgroundViewInfo"));
        }

        if (viewInfo.has("maskViewInfo") && maskViewItem == null) {
            maskViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
            maskViewItem.setViewInfo(viewInfo.optJSONObject("maskViewInfo"));
        }

        // Every existing item is updated on each call, even if its key is now absent, in which
        // case it receives null. Results are concatenated in the fixed order page background, page
        // mask, background, mask.
        if (pageBgViewItem != null) {
            result.addAll(pageBgViewItem.updateItemAndGetDiffViewItems(viewInfo.optJSONObject("pageBackgroundViewInfo")));
        }

        if (pageMaskViewItem != null) {
            result.addAll(pageMaskViewItem.updateItemAndGetDiffViewItems(viewInfo.optJSONObject("pageMaskViewInfo")));
        }

        if (bgViewItem != null) {
            result.addAll(bgViewItem.updateItemAndGetDiffViewItems(viewInfo.optJSONObject("backgroundViewInfo")));
        }

        if (maskViewItem != null) {
            result.addAll(maskViewItem.updateItemAndGetDiffViewItems(viewInfo.optJSONObject("maskViewInfo")));
        }

        return result;
    }

    public void diffViewItemComputeSuccess() {
        // All four wrappers inflate the same layout at match-parent size; each differs only in
        // which container setter receives it.
        if (pageBgViewItem != null && pageBgWrapperView == null) {
            pageBgWrapperView = (DMWrapperView) LayoutInflater.from(mDynamicModulesFragment.getContext()).inflate(b.a(R.layout.pm_picasso_dialog), null);
            mDynamicModulesFragment.getCommonPageContainer().setPageBackgroundView(pageBgWrapperView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        if (pageMaskViewItem != null && pageMaskWrapperView == null) {
            pageMaskWrapperView = (DMWrapperView) LayoutInflater.from(mDynamicModulesFragment.getContext()).inflate(b.a(R.layout.pm_picasso_dialog), null);
            mDynamicModulesFragment.getCommonPageContainer().setPageMaskView(pageMaskWrapperView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        if (bgViewItem != null && bgWrapperView == null) {
            bgWrapperView = (DMWrapperView) LayoutInflater.from(mDynamicModulesFragment.getContext()).inflate(b.a(R.layout.pm_picasso_dialog), null);
            mDynamicModulesFragment.getCommonPageContainer().setRvBackgroundViews(bgWrapperView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        if (maskViewItem != null && maskWrapperView == null) {
            maskWrapperView = (DMWrapperView) LayoutInflater.from(mDynamicModulesFragment.getContext()).inflate(b.a(R.layout.pm_picasso_dialog), null);
            // The mask setter also receives the inner view the wrapper builds from the mask item's
            // data.
            mDynamicModulesFragment.getCommonPageContainer().setRvMaskView(maskWrapperView, maskWrapperView.dynamicInnerView(maskViewItem.getViewItemData()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // A wrapper whose item is null is hidden. Otherwise the item binds its computed diff into
        // the wrapper before the wrapper is shown.
        if (pageBgWrapperView != null) {
            if (pageBgViewItem == null) {
                pageBgWrapperView.setVisibility(View.GONE);
            } else {
                pageBgViewItem.diffViewItemComputeSuccess(pageBgWrapperView);
                pageBgWrapperView.setVisibility(View.VISIBLE);
            }
        }

        if (pageMaskWrapperView != null) {
            if (pageMaskViewItem == null) {
                pageMaskWrapperView.setVisibility(View.GONE);
            } else {
                pageMaskViewItem.diffViewItemComputeSuccess(pageMaskWrapperView);
                pageMaskWrapperView.setVisibility(View.VISIBLE);
            }
        }

        if (bgWrapperView != null) {
            if (bgViewItem == null) {
                bgWrapperView.setVisibility(View.GONE);
            } else {
                bgViewItem.diffViewItemComputeSuccess(bgWrapperView);
                bgWrapperView.setVisibility(View.VISIBLE);
            }
        }

        if (maskWrapperView != null) {
            if (maskViewItem == null) {
                maskWrapperView.setVisibility(View.GONE);
            } else {
                maskViewItem.diffViewItemComputeSuccess(maskWrapperView);
                maskWrapperView.setVisibility(View.VISIBLE);
            }
        }
    }
}
