/*
 * RelativeLayout panel element that shows or hides itself, as VISIBLE or GONE, from the per-status
 * tables in PanelItemAttributes, picking the fullscreen or normal table. Its type is fixed to
 * TYPE_RELATIVELAYOUT and only the two visibility strings are read from XML. The setters replace
 * the tables and reapply them at once when a parent panel is known, and the panel status and
 * fullscreen callbacks reapply them for the new state. Hiding the layout hides all of its children
 * with it.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.b;

/**
 * 可按面板状态控制可见性的RelativeLayout
 */
public class PanelRelativeLayout extends RelativeLayout implements BasicControlPanelItem {

    /**
     * Holds the fixed type, both visibility tables and the parent panel; subclasses read it
     * directly.
     */
    protected PanelItemAttributes attributes;

    static {
        b.a("200bf9f9e253dbbfab8b0d2a89b6baed");
    }

    public PanelRelativeLayout(Context context) {
        this(context, null);
    }

    public PanelRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The type is fixed here; no type attribute is read from XML.
        attributes = new PanelItemAttributes(TYPE_RELATIVELAYOUT);
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        // Returns the constant even if attributes.itemType is changed later.
        return TYPE_RELATIVELAYOUT;
    }


    @Override
    public void selfUpdate() {
        //do nothing.
    }


    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus newStatus, SimpleControlPanel.PanelStatus oldStatus) {
        // The fullscreen flag comes from the media player control and counts as false when the
        // parent or its control is absent.
        manageVisibility(newStatus, attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null &&
                attributes.controlPanelParent.getMediaPlayerControl().isFullscreen());
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        // Reads the current status from the parent, so the parent must be set before this callback
        // runs.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    /**
     * 可见性管理
     */
    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus status, boolean isFullscreen) {
        // 获取状态对应的可见性
        int visibility = (isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities)[status.ordinal()] ? View.VISIBLE : View.GONE;
        // The status ordinal indexes the chosen table, and GONE means the layout takes no space:
        // with the normal table {false, true, ...} and ordinal 0, the layout disappears.
        setVisibility(visibility);
    }

    /**
     * 设置子节点可见性，竖屏时每个阶段的可见性。
     *
     * @param defaultVisibilityStr 可见性字符串规则为：0：HIDE，1：SHOW，按顺序对应{@link SimpleControlPanel.PanelStatus}。
     */
    @Override
    public void setPanelItemVisibility(String defaultVisibilityStr) {
        // The single string fills both the normal and fullscreen tables.
        attributes.loadVisibilitiesFromString(defaultVisibilityStr, defaultVisibilityStr);
        // Without a parent the tables are only stored and take effect on the next status or
        // fullscreen callback.
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    /**
     * 设置子节点可见性，可见性字符串规则为：0：HIDE，1：SHOW，按顺序对应{@link SimpleControlPanel.PanelStatus}。
     *
     * @param defaultVisibilityStr 竖屏时每个阶段的可见性。
     * @param fullVisibilityStr    横屏时每个阶段的可见性。
     */
    @Override
    public void setPanelItemVisibility(String defaultVisibilityStr, String fullVisibilityStr) {
        // Each string fills its own table; a null string leaves that table all shown.
        attributes.loadVisibilitiesFromString(defaultVisibilityStr, fullVisibilityStr);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    /**
     * 每个子节点控制面板的父节点
     *
     * @param controlPanel 父节点
     */
    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        // Only stores the reference; visibility is not reapplied until the next setter or
        // callback.
        attributes.controlPanelParent = controlPanel;
    }
}
