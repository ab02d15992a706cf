/*
 * Declares the contract each control panel element fulfils: a numeric type code, visibility driven
 * by the panel status, a link to its parent panel, an initial state sync and a fullscreen
 * callback. Because it extends PanelStatusListener, elements also receive panel status changes.
 * Visibility strings hold one character per PanelStatus in ordinal order, with separate strings
 * for the normal and fullscreen layouts. Type codes are grouped by hundreds for images, toggles,
 * bars and text, and by thousands for layouts.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * 控制面板每一个子节点的基本接口。
 */
public interface BasicControlPanelItem extends SimpleControlPanel.PanelStatusListener {

    /**
     * Sentinel for an item whose XML gave no type; implementations seen here then fall back to
     * their own default type code.
     */
    int ITEM_TYPE_NOT_ASSIGNED = -1;

    int TYPE_LINEARLAYOUT = 1000;
    int TYPE_RELATIVELAYOUT = 2000;

    int TYPE_IMAGE_ITEM = 100;
    int TYPE_IMAGE_BUTTON = 110;
    int TYPE_PLAY_BUTTON = 111;
    int TYPE_TOGGLE_IMAGE = 200;
    int TYPE_PLAY_CONTROL = 210;
    int TYPE_FULLSCREEN = 220;
    int TYPE_VOLUMN = 230;

    int TYPE_SEEKBAR = 300;
    // 关键点Seekbar
    int TYPE_KEY_POINT_SEEKBAR = 301;
    int TYPE_PROGRESSBAR = 310;

    int TYPE_TEXT = 400;
    int TYPE_TIMETEXT_CURRENT = 410;
    int TYPE_TIMETEXT_TOTAL = 411;
    int TYPE_TIMETEXT_REMAIN = 412;

    /**
     * Either a type assigned through attributes or the implementing class's own default code.
     */
    int getType();

    // 可见性管理
    void manageVisibility(SimpleControlPanel.PanelStatus status, boolean isFullscreen);

    /**
     * 设置子节点可见性，可见性字符串规则为：0：HIDE，1：SHOW，按顺序对应{@link SimpleControlPanel.PanelStatus}。
     * @param defaultVisibilityStr 可选项，竖屏时每个阶段的可见性。
     */
    void setPanelItemVisibility(String defaultVisibilityStr);

    /**
     * 设置子节点可见性，可见性字符串规则为：0：HIDE，1：SHOW，按顺序对应{@link SimpleControlPanel.PanelStatus}。
     * @param defaultVisibilityStr 可选项，竖屏时每个阶段的可见性。
     * @param fullVisibilityStr 可选项，横屏时每个阶段的可见性。
     */
    void setPanelItemVisibility(String defaultVisibilityStr, String fullVisibilityStr);

    /**
     * 每个子节点控制面板的父节点
     * @param controlPanel 父节点
     */
    void setControlPanelParent(SimpleControlPanel controlPanel);

    /**
     * 用于初始化内部的一些状态。
     */
    void selfUpdate();

    /**
     * The implementations seen here re-evaluate their visibility for the parent's current panel
     * status with the new flag.
     */
    void onFullscreenStatusChanged(boolean isFullscreen);
}
