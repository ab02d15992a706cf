/*
 * Default click behavior for message items: a tap is left unhandled, while a long press builds a
 * menu for the item and shows it. Each chosen menu action goes through handleMenuAction. That
 * method blocks admin or self recall when the permission or time window check fails, and shows a
 * timeout toast instead. Both checks compare server-adjusted current time with the message's
 * server timestamp and read their limits from the session parameters.
 */
package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.DialogInterface;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.session.SessionHelper;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.view.adapter.ICommonClickAdapter;
import com.sankuai.xm.imui.session.view.menu.MenuUtils;

import java.util.Map;

public class CommonClickAdapter extends BaseMsgAdapter implements ICommonClickAdapter {

    static {
        b.a("c1d6c703c8f1014516929cdbb62974fc");
    }

    /**
     * 默认长按消息弹出菜单
     */
    @Override
    public boolean onLongClick(View v, MessageItem item) {
        // Always consumes the long press, whatever the menu contains.
        showMenu(v, item, getMenuItems(item));
        return true;
    }

    /**
     * 默认不处理点击
     */
    @Override
    public boolean onClick(View v, MessageItem item) {
        return false;
    }

    /**
     * @param item 当前消息
     * @return 结果
     * @see com.sankuai.xm.imui.session.view.menu.MenuUtils
     */
    protected Map<Integer, String> getMenuItems(MessageItem item) {
        // Uses the context from init, so it is null if called before init or after release.
        return MenuUtils.buildMenuItems(getContext(), item);
    }

    /**
     * 弹出长按菜单
     */
    protected void showMenu(View v, MessageItem item, Map<Integer, String> items) {
        // Every menu selection is routed to handleMenuAction, so subclasses can intercept actions
        // by overriding that method.
        MenuUtils.showMsgMenu(v, item.getMessage(), items, new MenuUtils.MenuClickListener() {
            @Override
            public boolean onMenuAction(DialogInterface dialog, int which, IMMessage msg) {
                return handleMenuAction(dialog, which, msg);
            }
        });
    }

    /**
     * 会话中点击菜单处理
     *
     * @param dialog 对话框
     * @param which  对应action
     * @param msg    消息
     */
    protected boolean handleMenuAction(DialogInterface dialog, int which, IMMessage msg) {
        // 12：管理员撤回，7：用户自撤回
        if (which == 12 && !canAdminRecall(msg)
                || which == 7 && !canSelfRecall(msg)) {
            // Returning true reports the action as handled once the timeout toast has been shown.
            ToastUtils.showToast(getContext(), R.string.xm_sdk_session_msg_cancel_time_out);
            return true;
        }
        return false;
    }

    /**
     * 是否可以（群组）管理员撤回权限
     *
     * @param msg 消息
     */
    protected boolean canAdminRecall(IMMessage msg) {
        SessionHelper helper = SessionHelper.getInstance(getContext());
        // Admin recall needs a non-null message, a status other than 4, category 2, a session
        // helper, and the group-admin flag set in the session bundle.
        if (msg == null || msg.getMsgStatus() == 4 || msg.getCategory() != 2 || helper == null || !helper.getSessionBundle().getBoolean("key_bool_is_group_admin", false)) {
            return false;
        }

        SessionParams params = helper.getSessionParams();
        if (params == null || !params.getEnableMsgAdminCancel()) {
            return false;
        }
        // Taking the absolute difference means a timestamp ahead of server time is measured the
        // same way as one behind it.
        long sts = Math.abs(IMClient.getInstance().getServerTimeProvider().toServerTime(System.currentTimeMillis()) - msg.getSts());
        // A slot of zero or less falls back to seven days: 7*24*60*60*1000 = 604,800,000 ms, which
        // still fits in an int.
        final long maxTimeSlot = params.getAdminCancelTimeSlot() > 0 ? params.getAdminCancelTimeSlot() : 7 * 24 * 60 * 60 * 1000;
        return sts <= maxTimeSlot;
    }


    /**
     * 是否可以用户自撤回
     *
     * @param msg 消息
     */
    protected boolean canSelfRecall(IMMessage msg) {
        int msgStatus = msg.getMsgStatus();
        // Only the current user's own messages with a status other than 4 pass this check.
        if (msgStatus == 4 || msg.getFromUid() != IMUIClient.getInstance().getCurrentUid()) {
            return false;
        }

        long sts = Math.abs(IMClient.getInstance().getServerTimeProvider().toServerTime(System.currentTimeMillis()) - msg.getSts());
        long maxTimeSlot = 10 * 60 * 1000;//默认10分钟过期
        SessionHelper helper = SessionHelper.getInstance(getContext());
        if (helper != null) {
            SessionParams params = helper.getSessionParams();
            // A positive session slot replaces the 600,000 ms default; with no helper or no params
            // the default holds.
            if (params != null && params.getCancelTimeSlot() > 0) {
                maxTimeSlot = params.getCancelTimeSlot();
            }
        }
        return sts <= maxTimeSlot;
    }
}
