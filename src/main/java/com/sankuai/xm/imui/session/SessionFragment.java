package com.sankuai.xm.imui.session;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.util.ImMessageUtils;
import com.sankuai.xm.imui.common.util.SessionErrorToast;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.imui.session.view.MsgViewFactory;
import com.sankuai.xm.imui.session.view.MsgViewType;
import com.sankuai.xm.imui.session.view.TextMsgView;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.ITextMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's content for the session being opened ({@link SessionManager}): the chat's
 * kept messages, the ones that come while it is open, and an input whose text goes to the peer.
 * While it is open the chat's messages count as read.
 */
public class SessionFragment extends BaseFragment implements IMClient.ReceiveMessageListener {

    private static final int PAGE = 20;

    private final List<IMMessage> messages = new ArrayList<>();
    private SessionId sessionId;
    private ListView listView;
    private EditText input;
    private MessageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = SessionManager.getInstance().getSessionId();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xm_sdk_fragment_session, container, false);
        ViewGroup panel = (ViewGroup) view.findViewById(R.id.xm_sdk_session_send_panel);
        panel.addView(getSendPanelAdapter().createView(inflater.getContext(), panel));
        listView = (ListView) view.findViewById(R.id.xm_sdk_session_msg_list);
        input = (EditText) view.findViewById(R.id.xm_sdk_session_input);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        view.findViewById(R.id.xm_sdk_session_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(input.getText().toString());
            }
        });
        if (sessionId != null) {
            messages.addAll(IMUIClient.getInstance().loadMessages(sessionId, PAGE));
            IMClient.getInstance().registerMessageListener(sessionId.getChannel(), this);
            IMUIClient.getInstance().setSessionOpen(sessionId, true);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (sessionId != null) {
            IMClient.getInstance().unregisterMessageListener(sessionId.getChannel(), this);
            IMUIClient.getInstance().setSessionOpen(sessionId, false);
        }
        super.onDestroyView();
    }

    /** The adapters the message views take; an app's session fragment returns its own. */
    public IMsgViewAdapter getMsgViewAdapter() {
        return new MsgViewAdapter();
    }

    /** The send panel's maker; an app's session fragment returns its own. */
    public ISendPanelAdapter getSendPanelAdapter() {
        return new DefaultSendPanelAdapter();
    }

    /** The messages the screen shows, oldest first. */
    public List<IMMessage> getMessages() {
        return messages;
    }

    void sendText(String text) {
        if (sessionId == null) {
            return;
        }
        if (text.trim().isEmpty()) {
            SessionErrorToast.showSendError(getContext(), com.sankuai.xm.im.IMConst.ErroNo.ERR_TEXT_EMPTY);
            return;
        }
        TextMessage message = new TextMessage();
        message.setText(text);
        message.setChatId(sessionId.getChatId());
        message.setPeerAppId(sessionId.getPeerAppId());
        message.setCategory(sessionId.getCategory());
        message.setSts(System.currentTimeMillis());
        int res = IMUIClient.getInstance().sendMessage(message, false);
        if (res != 0) {
            SessionErrorToast.showSendError(getContext(), res);
            return;
        }
        input.setText("");
        messages.add(message);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReceived(final List<IMMessage> list, boolean isOnline) {
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null || getView() == null) {
                    return;
                }
                for (IMMessage message : list) {
                    if (message.getChatId() == sessionId.getChatId() && message.getCategory() == sessionId.getCategory()) {
                        messages.add(message);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return MsgViewType.VALID_VIEW_TYPES.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return Math.min(MsgViewType.getViewType(messages.get(position)), MsgViewType.VALID_VIEW_TYPES.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMMessage message = messages.get(position);
            int viewType = MsgViewType.getViewType(message);
            // a kind with a message view comes in it; the others show their digest
            MessageItem item = ImMessageUtils.toChatMessage(message);
            if (convertView instanceof BaseCommonView && ((BaseCommonView) convertView).getMessage() != null
                    && MsgViewType.getViewType(((BaseCommonView) convertView).getMessage().getMessage()) == viewType) {
                ((BaseCommonView) convertView).setMessage(item);
                return convertView;
            }
            IMsgViewAdapter msgViewAdapter = getMsgViewAdapter();
            BaseCommonView view = MsgViewFactory.create(parent.getContext(), viewType, msgViewAdapter);
            if (view != null) {
                view.bindMessage(item, msgViewAdapter.getCommonAdapter(), msgViewAdapter.getMsgAdapter(viewType, view));
                return view;
            }
            TextView text = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.xm_sdk_session_msg_item, parent, false);
            boolean self = message.getFromUid() == IMUIClient.getInstance().getCurrentUid();
            text.setGravity(self ? android.view.Gravity.END : android.view.Gravity.START);
            text.setText(ImMessageUtils.getMessageDigest(message, parent.getContext()));
            return text;
        }
    }
}
