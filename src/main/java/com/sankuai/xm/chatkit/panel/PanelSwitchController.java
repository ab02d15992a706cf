package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 选项卡控制器
 * <p>
 * 监听状态和输入操作触发事件
 * </p>
 */
abstract public class PanelSwitchController extends Controller {

    /**
     * Bit flags combined with '|': INTERCEPT_ALL is 0x01 | 0x02 = 0x03, meaning both the send
     * panel and the operation notification.
     */
    public static final int NOT_INTERCEPT = 0;

    public static final int INTERCEPT_SENDPANEL = 0x01;

    public static final int INTERCEPT_OPERATION_NOTIFY = 0x02;

    public static final int INTERCEPT_ALL = 0x03;


    private SendPanel mSendPanel;
    private InputPanel.State mState;

    public PanelSwitchController(Context context) {
        super(context);
    }

    // 绑定发送消息面板
    void attach(SendPanel sendPanel) {
        // The panel is stored before onAttached, so the callback can already use getSendPanel.
        mSendPanel = sendPanel;
        onAttached();
    }

    public SendPanel getSendPanel() {
        return mSendPanel;
    }

    // 设置状态(用户输入引起）
    final void setState(InputPanel.State state) {
        // Repeating the same state fires nothing; the first state always fires because mState
        // starts as null.
        if (mState != state) {
            mState = state;
            onStateChanged(mState);
        }
    }

    // 通知操作发生
    final void notifyOperationTrigger(InputPanel.Operation operation) {
        onOperationTrigger(operation);
    }

    // 是否拦截此次操作触发
    protected int onInterceptOperationTrigger(InputPanel.Operation operation) {
        // By default nothing is intercepted; subclasses OR in flags.
        return NOT_INTERCEPT;
    }

    /**
     * 状态改变
     */
    protected abstract void onStateChanged(InputPanel.State state);

    /**
     * 操作发生事件
     * <p>
     * 1. {@link InputPanel.Operation#FOCUS_EDIT FOCUS_EDIT} 编辑文本框获得焦点
     * <p>
     * 2. {@link InputPanel.Operation#OPEN_PLUGINS OPEN_PLUGINS} 打开扩展面板
     * <p>
     * 3. {@link InputPanel.Operation#CLOSE_PLUGINS CLOSE_PLUGINS} 关闭扩展面板
     * <p>
     * 4. {@link InputPanel.Operation#OPEN_SMILEYS OPEN_SMILEYS} 打开表情面板
     * <p>
     * 5. {@link InputPanel.Operation#CLOSE_SMILEYS CLOSE_SMILEYS} 关闭表情面板
     * <p>
     * 6. {@link InputPanel.Operation#CHANGE_PANEL CHANGE_PANEL} 更改右侧面板
     * <p>
     * 7. {@link InputPanel.Operation#SWITCH_VOICE SWITCH_VOICE} 切换到语音模式
     * <p>
     * 8. {@link InputPanel.Operation#SWITCH_TEXT SWITCH_TEXT} 切换到文本输入模式
     *
     * @param operation 操作
     */
    protected abstract void onOperationTrigger(InputPanel.Operation operation);

    // call by attach
    protected void onAttached() {
    }

}
