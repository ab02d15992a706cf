/*
 * Pairs the view and presenter contracts for a chat session screen. The presenter owns the message
 * list and turns raw IM messages into MessageItem entries. The view renders them and receives
 * callbacks for sends, arrivals, deletions, history queries, status and file-progress updates,
 * database state and unread changes. MsgListAdapter takes the message list and the view from the
 * presenter, and the view adapters and send panel from the view.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.db.DBConst;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.base.BasePresenter;
import com.sankuai.xm.imui.base.BaseView;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.entity.SessionSnapshot;
import com.sankuai.xm.imui.session.view.MsgViewAdapterDecorator;

import java.util.List;

public class SessionContract {
    static {
        com.meituan.android.paladin.b.a("8176f3c465bc7953e146683effc6fadb");
    }

    public interface SessionView extends BaseView<SessionPresenter> {
        /**
         * Marked non-null, so MsgListAdapter calls through it without checks.
         */
        @NonNull
        MsgViewAdapterDecorator getSafeMsgViewAdapter();

        Context getContext();

        SendPanel getSendPanel();

        SessionSnapshot getHistoryQueryParam();

        void onSendMsg(int err, MessageItem item);

        void onReceiveMsg(List<MessageItem> msgList);

        void onDeleteMsg(List<MessageItem> msgList);

        void onQueryMsgResult(int err, String errMsg, List<MessageItem> msgList, int count, boolean hasMore);

        void onUpdateMsgStatus(MessageItem msg, int code);

        void onUpdateMsgFileStatus(String msgUuid, String url, int progress, @IntRange(from = 0, to = 100) int processRatio);

        void onDBStateChange(DBConst.State state);

        void onUnreadChange();

        boolean onPrepareMsg(MessageItem msg);
    }

    public interface SessionPresenter extends BasePresenter {
        void scrollToBottom();

        SessionView getView();

        /**
         * MsgListAdapter keeps the returned list and writes converted entries back into it with
         * set, so the list must accept replacement.
         */
        List<MessageItem> getMessages();

        /**
         * 消息转换
         */
        MessageItem convertToEntity(IMMessage message);

        /**
         * 更新消息View
         */
        void updateMsgView(int position, SessionSnapshot param, int fromTo);

        @Override
        void onDetach();
    }
}
