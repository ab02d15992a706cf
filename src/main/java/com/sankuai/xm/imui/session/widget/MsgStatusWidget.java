/*
 * Shows message status through a controller chosen by the current session's category. The widget
 * draws nothing itself, since createView returns null. attach builds the controller and hands it
 * the panel host, onEvent forwards each event after the base handling, and detach unregisters the
 * controller. An unmatched category logs an error and leaves the controller null, which turns the
 * other calls into no-ops.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.common.widget.ListViewWidgetPanel;
import com.sankuai.xm.imui.controller.opposite.BaseOppositeController;
import com.sankuai.xm.imui.controller.opposite.OppositeDiscussController;
import com.sankuai.xm.imui.controller.opposite.OppositeGroupController;
import com.sankuai.xm.imui.controller.opposite.OppositeSingleController;
import com.sankuai.xm.imui.session.entity.MessageItem;

public class MsgStatusWidget extends BaseWidget<MessageItem> {

    private BaseOppositeController oppositeController = null;

    static {
        com.meituan.android.paladin.b.a("71495a05bf40aa0e4b6fc40d215911e5");
    }

    @Override
    public void attach(Context ctx) {
        super.attach(ctx);
        // SessionManager must already hold a session id when this widget attaches, because
        // getCategory is called on it without a null check.
        SessionId id = SessionManager.getInstance().getSessionId();
        // 按会话类型选择对应的控制器
        if (id.getCategory() == 1) {
            oppositeController = new OppositeSingleController();
        } else if (id.getCategory() == 3) {
            oppositeController = new OppositeDiscussController();
        } else if (id.getCategory() == 2) {
            oppositeController = new OppositeGroupController();
        } else {
            ImLog.logError("MsgStatusWidget::onCreate error");
        }
        if (oppositeController != null) {
            // This runs after super.attach, and the host is cast to ListViewWidgetPanel.Host
            // without a check, so the panel's host must be of that type.
            oppositeController.forEachCommonView((ListViewWidgetPanel.Host) this.getHost());
        }
    }

    @Override
    public void detach() {
        if (oppositeController != null) {
            // The controller is unregistered before the base detach.
            oppositeController.unregister();
        }
        super.detach();
    }

    @Override
    public void onEvent(ListViewWidgetPanel.Event<MessageItem> event) {
        super.onEvent(event);
        if (oppositeController != null) {
            oppositeController.onEvent(event);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

}
