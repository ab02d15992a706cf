/*
 * ImageView panel element that shows or hides itself from two per-status boolean tables held in
 * PanelItemAttributes, one for normal and one for fullscreen layout. The constructor reads an
 * optional type and both visibility strings from XML. The setters replace the tables and reapply
 * them at once if a parent panel is known, and the panel status and fullscreen callbacks reapply
 * them for the new state. Hidden means GONE, so a hidden item takes no layout space.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.b;

/**
 * 通过ImageView实现的图标来控制可见性
 * 注意：继承该类的话，需要在类中处理点击事件
 */
public class PanelImageItem extends AppCompatImageView implements BasicControlPanelItem {

    /**
     * Holds the type, both visibility tables and the parent panel; subclasses read and write it
     * directly.
     */
    protected PanelItemAttributes attributes;

    static {
        b.a("201f47eca476a350164013ae26f480df");
    }

    //--------------------------------------- constructor start ---------------------------------//

    public PanelImageItem(Context context) {
        this(context, null);
    }

    public PanelImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes = new PanelItemAttributes();
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                new int[]{
                        R.attr.panelItemType,
                        R.attr.panelItemVisibility,
                        R.attr.panelItemVisibilityFullscreen});
        // Index 0 is panelItemType, the first entry of the array above; a missing value yields
        // ITEM_TYPE_NOT_ASSIGNED so getType falls back to TYPE_IMAGE_ITEM.
        attributes.itemType = typedArray.getInt(0, ITEM_TYPE_NOT_ASSIGNED);
        typedArray.recycle();
        // load visibilities from attributes
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }
    //--------------------------------------- constructor end ---------------------------------//

    @Override
    public int getType() {
        if (attributes.itemType == ITEM_TYPE_NOT_ASSIGNED) {
            return TYPE_IMAGE_ITEM;
        } else {
            return attributes.itemType;
        }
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

    @Override
    public void setPanelItemVisibility(String defaultVisibilityStr, String fullVisibilityStr) {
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

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus status, boolean isFullscreen) {
        // 获取状态对应的可见性
        int visibility = (isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities)[status.ordinal()] ? View.VISIBLE : View.GONE;
        // The status ordinal indexes the chosen table: with a normal table of {true, false, ...}
        // and a status of ordinal 1, the item becomes GONE.
        setVisibility(visibility);
    }
}
