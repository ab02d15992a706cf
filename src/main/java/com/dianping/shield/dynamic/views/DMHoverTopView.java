/*
 * Hover cell fixed at the top. It renders the same way as the bottom hover cell: one margined
 * wrapper view, divider lines toggled by the showTopLine and showBottomLine flags, and a click
 * listener rebuilt on every update. update applies the common background first, then margins and
 * painting, and finally the dividers and the click payload made from the current row and section.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.dppos.R;
import com.dianping.shield.dynamic.items.DynamicModuleHoverTopCellItem;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class DMHoverTopView extends DMBaseMarginView {

    private DMWrapperView wrapperView;

    public DMHoverTopView(Context context) {
        this(context, null);
    }

    public DMHoverTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, b.a(R.layout.pm_picasso_hover_view), this);
        wrapperView = findViewById(R.id.wrapper_picasso_view);
    }

    public void update(DynamicModuleHoverTopCellItem cellItem) {
        super.updateCommon(cellItem);

        // Relies on the wrapper's parent in pm_picasso_hover_view being a LinearLayout, or the
        // cast fails.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) wrapperView.getLayoutParams();
        // Horizontal margins go through ViewUtils.dip2px, and vertical margins through
        // DMUtils.dip2pxCut.
        linearLayoutParams.setMargins(ViewUtils.dip2px(getContext(), (float) cellItem.getLeftCellMargin()), DMUtils.dip2pxCut(getContext(), (float) cellItem.getTopCellMargin()), ViewUtils.dip2px(getContext(), (float) cellItem.getRightCellMargin()), DMUtils.dip2pxCut(getContext(), (float) cellItem.getBottomCellMargin()));
        wrapperView.paintInput(mHoloAgent, cellItem.getViewItemData());

        View topDivider = findViewById(R.id.top_line);
        // A missing cellInfo or a false or absent flag hides the divider with GONE, so it takes no
        // space.
        if (cellItem.getCellInfo() != null && cellItem.getCellInfo().optBoolean("showTopLine")) {
            topDivider.setVisibility(View.VISIBLE);
        } else {
            topDivider.setVisibility(View.GONE);
        }

        View bottomDivider = findViewById(R.id.bottom_line);
        if (cellItem.getCellInfo() != null && cellItem.getCellInfo().optBoolean("showBottomLine")) {
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            bottomDivider.setVisibility(View.GONE);
        }

        // A new listener replaces the previous one on each update, so clicks always report the
        // most recent item.
        final DynamicModuleHoverTopCellItem finalModel = cellItem;
        wrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DynamicModuleViewItemData data = finalModel.getViewItemData();
                JSONObject viewInfo = data.viewInfo;

                // Payload keys: row, section, data and context. An empty object fills in for
                // missing data or context, and a swallowed JSONException can leave later keys
                // unset.
                JSONObject itemJS = new JSONObject();
                try {
                    itemJS.put("row", row);
                    itemJS.put("section", section);
                    itemJS.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                    itemJS.put("context", data.jsContextInject != null ? data.jsContextInject : new JSONObject());
                } catch (JSONException jsonException) {
                }

                finalModel.getViewItemData().clickItemListener.onItemClick(finalModel, data, itemJS);
            }
        });

        // Adjusts clipping for the wrapper after it has been painted.
        DMViewUtils.setPicassoViewParentClip(wrapperView);
    }
}
