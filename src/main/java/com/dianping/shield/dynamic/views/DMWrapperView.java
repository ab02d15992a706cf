/*
 * Hosts one dynamic cell's content in one of two ways. The first is a DynamicViewObject provider,
 * built once from the first DynamicCellItem and then bound to new data by refresh. The second is a
 * DynamicModuleView painter, chosen by a view item's type through DynamicMappingRegistry and
 * replaced when that type changes. Either content view is added as a wrap-content child, and
 * DMMarginView padding and gravity place it using margins read from JSON. Measuring drops the
 * parent's size modes, so the content is measured without the parent's limits.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.shield.dynamic.mapping.DynamicMappingRegistry;
import com.dianping.shield.dynamic.objects.DynamicCellItem;
import com.dianping.shield.dynamic.objects.DynamicModuleView;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.objects.DynamicViewObject;
import com.dianping.shield.dynamic.objects.MarginInfo;
import com.dianping.shield.dynamic.utils.DMConstant;

import org.json.JSONObject;

/**
 * Layout used to wrap view
 */
public class DMWrapperView extends DMMarginView {
    /**
     * Built on the first ensureProvider call and kept for the life of this view, even when later
     * calls pass a different item.
     */
    private DynamicViewObject provider;
    /**
     * Holds the value last given to setClipChildren and starts as true.
     */
    private boolean clipChildren = true;
    /** The painter of the view item painted here, and its view type. */
    private DynamicModuleView moduleView;
    /**
     * Stays -1 until a painter is built; reusing a painter also requires moduleView to be set.
     */
    private int moduleViewType = -1;

    public DMWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMWrapperView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are kept and the mode becomes UNSPECIFIED, so an EXACTLY or AT_MOST spec
        // from the parent no longer bounds this view or its children.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.UNSPECIFIED);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void refresh(Object data, DynamicCellItem item) {
        // The provider built on the first call is reused, so only the data and the item change
        // between refreshes.
        DynamicViewObject provider = ensureProvider(data, item);
        if (item == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        provider.bindData(data, item);
        long endTime = System.currentTimeMillis();
        // Logs the bind time in milliseconds, tagged with the item's jsName, at error level.
        Log.e("Test refresh", item.jsName + ":" + String.valueOf(endTime - startTime));
    }

    public DynamicViewObject ensureProvider(Object data, DynamicCellItem item) {
        if (provider == null) {
            provider = DynamicViewObject.create(item);
            // bindView runs before createView, so the provider has its context and data before its
            // view is requested and added here.
            provider.bindView(data, getContext(), item);

            if (provider.createView() != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                addView(provider.createView(), layoutParams);
            }
        }
        return provider;
    }

    public View getView(DynamicCellItem item) {
        // Passes null data, so a provider built by this call has no data bound until refresh is
        // called.
        DynamicViewObject provider = ensureProvider(null, item);
        return provider.createView();
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        super.setClipChildren(clipChildren);
        this.clipChildren = clipChildren;
    }

    public boolean isClipChildren() {
        return clipChildren;
    }

    /**
     * Paints a computed view item: the painter of its view type (made once, again when the type
     * changes) shows the item's input, its events going to the host container given.
     */
    public void paintInput(Object hostContainer, DynamicModuleViewItemData viewItemData) {
        DynamicModuleView painter = ensureModuleView(viewItemData);
        if (painter == null || !viewItemData.hasInput()) {
            return;
        }
        painter.paintViewData(hostContainer, viewItemData);
    }

    /**
     * The painter's view of the item's view type, the view a tap lands on; null when the type has
     * no painter.
     */
    public View dynamicInnerView(DynamicModuleViewItemData viewItemData) {
        DynamicModuleView painter = ensureModuleView(viewItemData);
        return painter == null ? null : painter.getModuleView();
    }

    private DynamicModuleView ensureModuleView(DynamicModuleViewItemData viewItemData) {
        if (viewItemData == null) {
            return null;
        }
        // Example: two calls with viewType 2 build one painter, and a later call with viewType 3
        // replaces it.
        if (moduleView != null && moduleViewType == viewItemData.viewType) {
            return moduleView;
        }
        DMConstant.DynamicModuleViewType[] types = DMConstant.DynamicModuleViewType.values();
        // viewType is used as an ordinal of DMConstant.DynamicModuleViewType; a value outside the
        // enum, or one with no registered class, yields no painter, and the current painter stays
        // attached.
        Class<? extends DynamicModuleView> painterClass = viewItemData.viewType >= 0 && viewItemData.viewType < types.length
                ? DynamicMappingRegistry.moduleViews.get(types[viewItemData.viewType]) : null;
        if (painterClass == null) {
            return null;
        }
        DynamicModuleView painter;
        try {
            // The painter class needs an accessible no-argument constructor; if construction
            // fails, the error is logged and the old painter is kept.
            painter = painterClass.newInstance();
        } catch (Exception e) {
            Log.e("DMWrapperView", "cannot make the painter " + painterClass.getName(), e);
            return null;
        }
        // The old painter's view is removed only after the new painter exists, so a failed lookup
        // or construction leaves the current content in place.
        if (moduleView != null && moduleView.getModuleView() != null) {
            removeView(moduleView.getModuleView());
        }
        painter.createView(getContext());
        if (painter.getModuleView() != null) {
            addView(painter.getModuleView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        moduleView = painter;
        // The type and the painter are recorded together, so the reuse check above matches the
        // view that is now attached.
        moduleViewType = viewItemData.viewType;
        return painter;
    }

    /** The view's fixed margins ("fixedMarginInfo": left/top/right/bottomMargin, dp); none without one. */
    public void setMarginByViewInfo(JSONObject viewInfo) {
        // A null viewInfo or a missing "fixedMarginInfo" key passes null, which DMMarginView turns
        // into TOP|LEFT gravity.
        setMargin(marginOf(viewInfo == null ? null : viewInfo.optJSONObject("fixedMarginInfo"), "leftMargin", "topMargin", "rightMargin", "bottomMargin"));
    }

    /** A grid item's place in its area ("gridItemInfo": left/top/right/bottom, dp), centred on a side left out. */
    public void setMarginByGridItemInfo(JSONObject gridItemInfo) {
        // Because forceLayout is true, a null gridItemInfo centres the content instead.
        setMargin(marginOf(gridItemInfo, "left", "top", "right", "bottom"), true);
    }

    private static MarginInfo marginOf(JSONObject info, String left, String top, String right, String bottom) {
        if (info == null) {
            return null;
        }
        MarginInfo margin = new MarginInfo();
        // Only keys that are present are copied, so absent sides keep MarginInfo's defaults;
        // optInt gives 0 for a value it cannot read as a number. Example: {"left": 12} sets only
        // left, to 12.
        if (info.has(left)) {
            margin.left = info.optInt(left);
        }
        if (info.has(top)) {
            margin.top = info.optInt(top);
        }
        if (info.has(right)) {
            margin.right = info.optInt(right);
        }
        if (info.has(bottom)) {
            margin.bottom = info.optInt(bottom);
        }
        return margin;
    }
}
