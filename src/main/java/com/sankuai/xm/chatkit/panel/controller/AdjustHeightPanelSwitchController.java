/*
 * Sizes the extra panel (plugins or smileys) below the input bar to the last measured
 * soft-keyboard height, so switching between keyboard and panel keeps the same height.
 * bindSoftMonitorLayout wraps the layout's existing resize listener. Keyboard pops record a height
 * and collapse the panel, keyboard closes resize or hide it, and state and operation events from
 * the input panel open or hide it. Devices with a navigation bar take separate branches.
 * bindSoftMonitorLayout must run before any state or operation event, because those dereference
 * mSoftMonitorLayout.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.PanelSwitchController;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.SoftMonitorLayout;

/**
 * 根据键盘高度调整的高度 扩展面板切换控制器
 * <p>
 * 状态说明：
 * <p>
 * {@link InputPanel.State#IDEL IDEL} 闲置
 * {@link InputPanel.State#VOICE VOICE} 语音
 * {@link InputPanel.State#PLUGINS PLUGINS} 插件
 * {@link InputPanel.State#SMILEYS SMILEYS} 表情
 * </p>
 */
public class AdjustHeightPanelSwitchController extends PanelSwitchController {
    /**
     * 210dp in pixels. getContext works in a field initializer because super's constructor has
     * already stored the context. It is used until a keyboard height is known.
     */
    private int DEFAULT_EXTRA_HEIGHT = UiUtils.dp2px(getContext(), 210.0F);
    /**
     * Last accepted keyboard height; 0 means none yet.
     */
    private int mInputHeight;
    /**
     * Lower bound: shorter keyboard heights are ignored, and both stored heights are raised to it.
     */
    private int mMinHeight = DEFAULT_EXTRA_HEIGHT;

    private Activity mActivity;
    private SoftMonitorLayout mSoftMonitorLayout;
    private Callback mCallback;

    /**
     * Runs the delayed hides on the main thread; onDestroy clears it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AdjustHeightPanelSwitchController(Activity activity) {
        // The application context goes to the base, while the Activity is kept only for hiding the
        // keyboard.
        super(activity.getApplicationContext());
        this.mActivity = activity;
    }

    public AdjustHeightPanelSwitchController setInputHeight(int height) {
        // Non-positive values are ignored. Otherwise the value is clamped up: with a minimum of
        // 630px, 500 becomes 630.
        if (height > 0) {
            mInputHeight = height;

            if (mInputHeight < mMinHeight) {
                mInputHeight = mMinHeight;
            }
        }
        return this;
    }

    public AdjustHeightPanelSwitchController setDefaultHeight(int height) {
        if (height > 0) {
            DEFAULT_EXTRA_HEIGHT = height;

            if (DEFAULT_EXTRA_HEIGHT < mMinHeight) {
                DEFAULT_EXTRA_HEIGHT = mMinHeight;
            }
        }
        return this;
    }

    public AdjustHeightPanelSwitchController setMinHeight(int height) {
        if (height > 0) {
            // Re-clamps both heights to the new minimum. An unknown input height of 0 stays 0
            // because setInputHeight ignores it.
            mMinHeight = height;
            setInputHeight(mInputHeight); //reset
            setDefaultHeight(DEFAULT_EXTRA_HEIGHT);
        }
        return this;
    }

    public AdjustHeightPanelSwitchController bindSoftMonitorLayout(SoftMonitorLayout monitorLayout) {
        mSoftMonitorLayout = monitorLayout;
        // Monitoring stays off until the first state change or operation switches it on.
        mSoftMonitorLayout.setMonitorEanble(false);

        // The previous listener is captured and called after this controller's own handling in
        // every callback.
        final SoftMonitorLayout.OnResizeListener originListener = mSoftMonitorLayout.getOnResizeListener();
        SoftMonitorLayout.OnResizeListener listener = new SoftMonitorLayout.OnResizeListener() {
            @Override
            public void OnSoftPop(final int height) {
                log("OnSoftPop:" + height);
                // A zero height hides the panel after 100 ms instead of at once.
                if (height == 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideExtra();
                        }
                    }, 100);
                } else {
                    // False means the height was below the minimum; it is not stored and the panel
                    // is not resized.
                    boolean ret = handleGetInputHeight(height);
                    //具有底部导航键
                    if(UiUtils.hasDeviceHasNavigationBar(getContext())){
                        hideExtra();
                    }else {
                        if (ret) {
                            adjustExtraHeightWithInputHeight();
                        }
                        // The panel height is updated first and the panel is then collapsed while
                        // the keyboard is shown.
                        getSendPanel().closeExtra(false);
                    }
                }

                if (originListener != null) {
                    originListener.OnSoftPop(height);
                }
            }

            @Override
            public void OnSoftClose(int height) {

                log("OnSoftClose:" + height);
                // A visible panel takes the keyboard's place at the stored height. Otherwise,
                // navigation-bar devices hide the keyboard and others hide the panel 100 ms later.
                if (getSendPanel().isExtraVisible()) {
                    adjustExtraHeightWithInputHeight();
                } else {
                    if(UiUtils.hasDeviceHasNavigationBar(getContext()))
                        UiUtils.hideKeyBoard(getActivity());
                    else
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideExtra();
                            }
                        }, 100);
                }
                if (originListener != null) {
                    originListener.OnSoftClose(height);
                }
            }

            @Override
            public void OnSoftChanegHeight(int height) {
                log("OnSoftChanegHeight:" + height);

                if(UiUtils.hasDeviceHasNavigationBar(getContext()))
                    if(UiUtils.getNavigationBarHeight(getContext()) == height) {
                    } else {

                    }

                else {
                    // Without a navigation bar, a height change is handled like a keyboard pop:
                    // record, resize, collapse.
                    boolean ret = handleGetInputHeight(height);
                    if (ret) {
                        adjustExtraHeightWithInputHeight();
                    }
                    getSendPanel().closeExtra(false);
                }
                if (originListener != null) {
                    originListener.OnSoftChanegHeight(height);
                }
            }
        };
        mSoftMonitorLayout.setOnResizeListener(listener);
        return this;
    }

    public AdjustHeightPanelSwitchController setCallback(Callback callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    protected void onStateChanged(InputPanel.State state) {
        log("onStateChanged:" + state);
        // Any state change turns monitoring on.
        mSoftMonitorLayout.setMonitorEanble(true);

        // IDEL and VOICE collapse the panel; PLUGINS and SMILEYS size it to the keyboard height.
        switch (state) {
            case IDEL:
                hideExtra();
                break;

            case PLUGINS:
                adjustExtraHeightWithInputHeight();
                break;
            case SMILEYS:
                adjustExtraHeightWithInputHeight();
                break;
            case VOICE:
                hideExtra();
                break;
        }

        if (mCallback != null) {
            mCallback.onPanelStateChanged(this, state);
        }
    }

    @Override
    protected int onInterceptOperationTrigger(InputPanel.Operation operation) {
        // The base returns NOT_INTERCEPT (0), so FOCUS_EDIT yields INTERCEPT_SENDPANEL (0x01) and
        // every other operation yields 0.
        int ret = super.onInterceptOperationTrigger(operation);
        switch (operation) {
            case FOCUS_EDIT: {
                ret |= INTERCEPT_SENDPANEL;
                break;
            }
            default: {
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onOperationTrigger(InputPanel.Operation operation) {
        log("onOperationTrigger:" + operation);

        mSoftMonitorLayout.setMonitorEanble(true);

        // Opening a panel sizes it. Closing, CHANGE_PANEL and SWITCH_VOICE hide it. SWITCH_TEXT
        // sizes it only on devices without a navigation bar.
        switch (operation) {
            case OPEN_PLUGINS:
                adjustExtraHeightWithInputHeight();
                break;
            case CLOSE_PLUGINS:
                hideExtra();
                break;
            case OPEN_SMILEYS:
                adjustExtraHeightWithInputHeight();
                break;
            case CLOSE_SMILEYS:
                hideExtra();
                break;
            case CHANGE_PANEL:
                hideExtra();
                break;
            case SWITCH_VOICE:
                hideExtra();
                break;
            case SWITCH_TEXT:
                if(!UiUtils.hasDeviceHasNavigationBar(getContext()))
                    adjustExtraHeightWithInputHeight();
                break;
        }

        if (mCallback != null) {
            mCallback.onPanelOperationTrigger(this, operation);
        }
    }

    /**
     * 释放时做处理
     */
    @Override
    protected void onDestroy() {
        //清除消息，防止Activity内存泄露。
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With a minimum of 630: 500 returns false; 800 the first time is stored, reported to the
     * callback, and returns true; 800 again returns true without a callback.
     */
    private boolean handleGetInputHeight(int height) {
        if (height < mMinHeight) {
            return false;
        }
        else {
            if (mInputHeight != height) {
                mInputHeight = height;

                if (mCallback != null) {
                    mCallback.onGetInputHeiht(this, height);
                }
            }
            return true;
        }
    }

    private Activity getActivity() {
        return mActivity;
    }

    private ViewGroup getExtraPanelLayout() {
        return getSendPanel().getExtraPanelLayout();
    }


    /**
     * Uses the recorded keyboard height, or the default height while none is known.
     */
    protected void adjustExtraHeightWithInputHeight() {
        if (mInputHeight > 0) {
            UiUtils.updateExtraHeight(getExtraPanelLayout(), mInputHeight);
        } else {
            UiUtils.updateExtraHeight(getExtraPanelLayout(), DEFAULT_EXTRA_HEIGHT);
        }
    }

    /**
     * Collapses through the send panel and also forces the layout height to 0.
     */
    protected void hideExtra() {
        getSendPanel().closeExtra(false);
        UiUtils.updateExtraHeight(getExtraPanelLayout(), 0);
    }

    /**
     * Lets subclasses post to the same queue that onDestroy clears.
     */
    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * 自定义可继承后的回调
     */
    public interface Callback {
        /**
         * Called only when a new, different keyboard height at or above the minimum is stored.
         */
        void onGetInputHeiht(AdjustHeightPanelSwitchController controller, int height);

        void onPanelOperationTrigger(AdjustHeightPanelSwitchController controller, InputPanel.Operation operation);
        void onPanelStateChanged(AdjustHeightPanelSwitchController controller, InputPanel.State state);
    }
}
