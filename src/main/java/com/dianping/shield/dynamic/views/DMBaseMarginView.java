/*
 * Base row layout for dynamic cells. It keeps the hosting agent and the cell's section and row,
 * and applies the background and selection styling shared by every cell type. Subclasses call
 * updateCommon from their own update methods and read section and row when they build click
 * payloads. The container and appearance hooks do nothing here and are overridden by cells that
 * wrap an inner container.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.dppos.R;
import com.dianping.shield.dynamic.items.DynamicModuleBaseCellItem;
import com.dianping.shield.dynamic.protocols.DynamicAgentProvider;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;
import com.dianping.shield.node.adapter.status.ElementContainerStatusInterface;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DMBaseMarginView extends LinearLayout implements DynamicAgentProvider, ElementContainerStatusInterface {

    /**
     * Compared with the cell's selectionStyle value. optInt yields 0 when the key is absent, so a
     * cell gets the selection drawable only when it sets the style to exactly 1.
     */
    public static final int SELECTION_STYLE_DEFAULT = 1;
    /**
     * Set through setHoloAgent and passed to wrapper views when they paint, so it must be set
     * before a subclass's update runs.
     */
    protected HoloAgent mHoloAgent;
    protected int section;
    protected int row;

    public DMBaseMarginView(Context context) {
        this(context, null);
    }

    public DMBaseMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A null agent also fails the instanceof test, so the call is dropped without error when no
     * agent is set or the agent is not an ICommonHost.
     */
    protected void callMethod(String key, Object data) {
        if (mHoloAgent instanceof ICommonHost) {
            ((ICommonHost) mHoloAgent).callMethod(key, data);
        }
    }


    @Override
    public void setHoloAgent(HoloAgent holoAgent) {
        this.mHoloAgent = holoAgent;
    }

    /**
     * The three steps overwrite one another in order. A selectionStyle of 1 replaces any gradient,
     * and a gradient replaces the plain color.
     */
    protected void updateCommon(DynamicModuleBaseCellItem baseCellItem) {
        // A cell with no backgroundColor key is painted white rather than keeping the previous
        // cell's color.
        if (!baseCellItem.getCellInfo().has("backgroundColor")) {
            setBackgroundColor(Color.WHITE);
        } else {
            int color = DMUtils.parseColor(baseCellItem.getCellInfo().optString("backgroundColor"));
            // Integer.MAX_VALUE is treated as "no usable color", and in that case the current
            // background is left unchanged.
            if (color != Integer.MAX_VALUE) {
                setBackgroundColor(color);
            }
        }
        if (baseCellItem.getCellInfo().has("gradientBackgroundColor")) {
            setBackground(DMUtils.createGradientDrawable(baseCellItem.getCellInfo().optJSONObject("gradientBackgroundColor")));
        }

        if (SELECTION_STYLE_DEFAULT == baseCellItem.getCellInfo().optInt("selectionStyle")) {
            setBackground(getContext().getResources().getDrawable(b.a(R.drawable.pm_table_view_item)));
        }
    }

    /**
     * Click handlers in subclasses read these fields when the click happens, so the latest values
     * set here are the ones reported.
     */
    public void setSectionRow(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    /**
     * Defaults to null. The grid cell overrides this to expose its inner grid.
     */
    public ElementContainerCommonInterface getContainerView() {
        return null;
    }

    /**
     * No-op by default, for cells without an inner container that needs location processors.
     */
    public void updateViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> processors) {

    }

    @Override
    public void onAppear(@NotNull ScrollDirection scrollDirection, @Nullable Object verticalPositionKey) {

    }

    @Override
    public void onDisappear(@NotNull ScrollDirection scrollDirection, @Nullable Object verticalPositionKey) {

    }
}
