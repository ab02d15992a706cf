/*
 * Sizes the extra input panel and forwards panel events to an optional callback. When the panel
 * state becomes SMILEYS or PLUGINS, the extra panel layout is given a fixed height of 210 dp.
 * Every other state collapses it to zero. After resizing, the state change is reported to the
 * callback if one is set. Operation triggers are forwarded the same way, with no resizing.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.PanelSwitchController;
import com.sankuai.xm.chatkit.util.UiUtils;

/**
 * <p/>
 * 默认版本的面板切换控制器
 * <p/>
 */
public class DefaultPanelSwitchController extends PanelSwitchController {

    /**
     * Pixel height for the expanded extra panel: 210 dp converted using this controller's context.
     */
    private final int DEFAULT_EXTRA_HEIGHT = UiUtils.dp2px(getContext(), 210);

    public interface Callback {
        void onPanelOperationTrigger(DefaultPanelSwitchController controller, InputPanel.Operation op);

        void onPanelStateChanged(DefaultPanelSwitchController controller, InputPanel.State state);
    }

    private Callback mCallback;

    public DefaultPanelSwitchController(Context context) {
        super(context);
    }

    public DefaultPanelSwitchController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected void onStateChanged(InputPanel.State state) {
        // Both SMILEYS and PLUGINS share the same height, so switching between them leaves the
        // layout size unchanged.
        switch (state) {
            case SMILEYS:
            case PLUGINS:
                setExtraPanelLayoutHeight(DEFAULT_EXTRA_HEIGHT);
                break;
            default:
                setExtraPanelLayoutHeight(0);
                break;
        }

        // The resize happens before the callback runs, so the callback already sees the new height
        // in the layout params.
        if (mCallback != null) {
            mCallback.onPanelStateChanged(this, state);
        }
    }

    @Override
    protected void onOperationTrigger(InputPanel.Operation op) {
        if (mCallback != null) {
            mCallback.onPanelOperationTrigger(this, op);
        }
    }

    private ViewGroup getExtraPanelLayout() {
        return getSendPanel().getExtraPanelLayout();
    }

    /**
     * Writes the height into the send panel's extra layout params. The params are only reapplied
     * when the value actually differs, which avoids a layout request when the height is already
     * correct.
     */
    private void setExtraPanelLayoutHeight(int height) {
        ViewGroup panel = getSendPanel().getExtraPanelLayout();
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            panel.setLayoutParams(lp);
        }
    }

}
