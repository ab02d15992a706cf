/*
 * Toggle button whose two states are minified and fullscreen, each used as an index into the
 * inherited icon table. selfUpdate and onFullscreenStatusChanged copy the parent panel's
 * fullscreen flag into the button. onStatusChanged runs when the button's own state changes and
 * pushes the new state into the media player control. Every path does nothing panel-related while
 * no parent is set.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;

/**
 * 全屏切换按钮，全屏状态变化时会自动调整按钮图标的状态。
 */
public class FullscreenItem extends ToggleImageItem {

    /**
     * Both status values double as indexes into srcResIds, so the minified icon sits at index 0
     * and the fullscreen icon at index 1.
     */
    public static final int STATUS_MINIFY = 0;
    public static final int STATUS_FULLSCREEN = 1;

    static {
        b.a("0e2775a01b1cfeeafeb0f2fd0a08a0ef");
    }

    public FullscreenItem(Context context) {
        super(context);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        // An XML-assigned type wins; otherwise the button reports TYPE_FULLSCREEN.
        if (attributes.itemType == ITEM_TYPE_NOT_ASSIGNED) {
            return TYPE_FULLSCREEN;
        } else {
            return attributes.itemType;
        }
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null){
            // The state comes from the parent panel, not from any stored value, so the icon
            // matches the panel at the time of the call.
            currentStatus = attributes.controlPanelParent.isFullscreen() ? STATUS_FULLSCREEN : STATUS_MINIFY;
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        super.onFullscreenStatusChanged(isFullscreen);
        if (attributes.controlPanelParent != null) {
            // Reads the parent's flag rather than the argument, so the button always mirrors the
            // panel's own state.
            setCurrentStatus(attributes.controlPanelParent.isFullscreen() ? STATUS_FULLSCREEN : STATUS_MINIFY);
            // Calls the base handling directly, so this class's override below does not run and
            // the flag is not written back to the player nor the light-off countdown restarted.
            super.onStatusChanged(currentStatus);
        }
    }

    @Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        //设置全屏标志
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null){
            boolean toFullscreen = status == STATUS_FULLSCREEN;
            attributes.controlPanelParent.getMediaPlayerControl().setFullscreenEnabled(toFullscreen);
            if (attributes.controlPanelParent.isAutoOffLightEnabled()){
                // Runs only when the parent reports auto light-off enabled, and calls the parent's
                // countDownTolightOff after each switch.
                attributes.controlPanelParent.countDownTolightOff();
            }
        }
    }
}
