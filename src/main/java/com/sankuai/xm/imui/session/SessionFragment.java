/*
 * Builds the chat view, wires its buttons and turns the MsgPresenter's callbacks into list
 * redraws. onCreate makes the MsgPresenter, whose constructor calls setPresenter back, so
 * presenter is set before onCreateView calls start and builds the MsgListAdapter over it;
 * onDestroyView detaches it, which releases its listeners. Text and voice recordings go out
 * through msgPresenter, and a successful send, an arrival, deletion, query result or status update
 * each redraws the whole list and scrolls to its last row.
 */
package com.sankuai.xm.imui.session;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.sankuai.xm.base.db.DBConst;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.base.voicemail.VoiceMailRecordCallback;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.voice.VoiceMessageManager;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.util.SessionErrorToast;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.entity.SessionSnapshot;
import com.sankuai.xm.imui.session.presenter.MsgPresenter;
import com.sankuai.xm.imui.session.view.MsgViewAdapterDecorator;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.List;

/**
 * The chat screen's content for the session being opened ({@link SessionManager}): the message
 * list ({@link MsgListAdapter} over the {@link MsgPresenter}'s messages: the chat's kept ones and
 * the ones that come while it is open) and the send panel, whose text goes to the peer. While it
 * is open the chat's messages count as read.
 */
public class SessionFragment extends BaseFragment implements SessionContract.SessionView {

    /**
     * Set by MsgPresenter's constructor through setPresenter, so it is the same object as
     * msgPresenter, held under its contract type.
     */
    private SessionContract.SessionPresenter presenter;
    private MsgPresenter msgPresenter;
    private ListView listView;
    private EditText input;
    private SendPanel sendPanel;
    private MsgViewAdapterDecorator msgViewAdapter;
    private MsgListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session id is read once here from SessionManager's current session, and the
        // presenter keeps it for the fragment's life.
        msgPresenter = new MsgPresenter(this, SessionManager.getInstance().getSessionId());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xm_sdk_fragment_session, container, false);
        ViewGroup panel = (ViewGroup) view.findViewById(R.id.xm_sdk_session_send_panel);
        sendPanel = new SendPanel(inflater.getContext(), getSendPanelAdapter());
        panel.addView(sendPanel);
        listView = (ListView) view.findViewById(R.id.xm_sdk_session_msg_list);
        input = (EditText) view.findViewById(R.id.xm_sdk_session_input);
        msgViewAdapter = new MsgViewAdapterDecorator(getMsgViewAdapter());
        // start runs before the list adapter is made, so the presenter's message list is already
        // loaded when the adapter built over the presenter is set on the list.
        presenter.start();
        adapter = new MsgListAdapter(inflater.getContext(), presenter, msgPresenter);
        listView.setAdapter(adapter);
        view.findViewById(R.id.xm_sdk_session_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is sent as typed; the input is cleared only in onSendMsg after a successful
                // send, so a failed send keeps the text for another try.
                sendText(input.getText().toString());
            }
        });
        // The extra, emotion and voice controls may be missing from the layout; each listener is
        // set only when its view is found.
        View extra = view.findViewById(R.id.xm_sdk_send_panel_extra);
        if (extra != null) {
            extra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPanel.toggleOptions();
                }
            });
        }
        View emotion = view.findViewById(R.id.xm_sdk_send_panel_emotion);
        if (emotion != null) {
            emotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPanel.toggleEmotions(input);
                }
            });
        }
        View voice = view.findViewById(R.id.xm_sdk_send_panel_voice);
        if (voice != null) {
            voice.setOnTouchListener(new VoiceRecorder());
        }
        return view;
    }

    /**
     * The bar's 语音: held down it records (once the microphone may be used), let go the recording
     * of a second or more goes to the peer as a voice message, slid off the button it is dropped.
     */
    private class VoiceRecorder implements View.OnTouchListener, VoiceMailRecordCallback {
        private VoiceMessageManager recorder;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (recorder == null) {
                    recorder = new VoiceMessageManager();
                }
                // Only the 10017 result leads to the RECORD_AUDIO request; other results of
                // startRecording are not acted on here.
                if (recorder.startRecording(this) == 10017) {
                    PermissionUtils.requestPermissionsInFragment(getActivity(), 0, new String[]{Manifest.permission.RECORD_AUDIO},
                            getString(R.string.xm_sdk_need_request_audio), null);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && recorder != null) {
                // Letting go inside the button (0 to width, 0 to height in its own coordinates)
                // stops and keeps the recording; lifting at x = -5, or below the bottom edge,
                // cancels it.
                if (event.getX() >= 0 && event.getX() <= v.getWidth()
                        && event.getY() >= 0 && event.getY() <= v.getHeight()) {
                    recorder.stopRecording();
                } else {
                    recorder.cancelRecording();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL && recorder != null) {
                recorder.cancelRecording();
            }
            // Returning true for every event keeps the up and cancel events of the press coming to
            // this listener after the down.
            return true;
        }

        @Override
        public void onRecordStart(String file) {
        }

        @Override
        public void onRecordError(String file) {
        }

        @Override
        public void onRecordComplete(final long duration, long length, final File file) {
            // Recordings under 1000 ms are not sent: 999 ms would give 0 seconds, while 2500 ms
            // gives 2500 / 1000 = 2, the fraction cut off.
            if (duration < 1000) {
                return;
            }
            // Sending is moved onto the UI thread because sendMessage changes the presenter's
            // message list and calls back into the view.
            ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgPresenter.sendMessage(MessageFactory.createVoiceMessage(file.getPath(), (short) 0, (short) (duration / 1000)));
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching first releases the presenter's voice player, listeners and the session's open
        // state, so the chat stops counting as open once its view is gone.
        presenter.onDetach();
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

    void sendText(String text) {
        // Whitespace-only text is refused here with the core's empty-text error and routed through
        // onSendMsg, so it shows the same toast as a failed send; "  " sends nothing.
        if (text.trim().isEmpty()) {
            onSendMsg(com.sankuai.xm.im.IMConst.ErroNo.ERR_TEXT_EMPTY, null);
            return;
        }
        TextMessage message = new TextMessage();
        message.setText(text);
        msgPresenter.sendMessage(message);
    }

    @Override
    public void setPresenter(SessionContract.SessionPresenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public MsgViewAdapterDecorator getSafeMsgViewAdapter() {
        return msgViewAdapter;
    }

    @Override
    public SendPanel getSendPanel() {
        return sendPanel;
    }

    @Override
    public SessionSnapshot getHistoryQueryParam() {
        List<MessageItem> messages = presenter.getMessages();
        // History is asked for from the oldest shown message's sts; with no messages there is no
        // starting point, so null is returned.
        return messages.isEmpty() ? null : new SessionSnapshot(0, messages.get(0).getSts(), 0);
    }

    @Override
    public void onSendMsg(int err, MessageItem item) {
        if (err != 0) {
            // the toast reads the session's codes: the core's code (IMConst.ErroNo) plus 10000; -1 stays a plain failure
            SessionErrorToast.showSendError(getContext(), err > 0 ? 10000 + err : err);
            return;
        }
        input.setText("");
        refresh();
    }

    @Override
    public void onReceiveMsg(List<MessageItem> msgList) {
        refresh();
    }

    @Override
    public void onDeleteMsg(List<MessageItem> msgList) {
        refresh();
    }

    @Override
    public void onQueryMsgResult(int err, String errMsg, List<MessageItem> msgList, int count, boolean hasMore) {
        refresh();
    }

    @Override
    public void onUpdateMsgStatus(MessageItem msg, int code) {
        refresh();
    }

    @Override
    public void onUpdateMsgFileStatus(String msgUuid, String url, int progress, int processRatio) {
        refresh();
    }

    /**
     * Database state and unread changes need nothing from this screen.
     */
    @Override
    public void onDBStateChange(DBConst.State state) {
    }

    @Override
    public void onUnreadChange() {
    }

    @Override
    public boolean onPrepareMsg(MessageItem msg) {
        // Every message is accepted for display.
        return true;
    }

    /** The list shows the presenter's messages anew, the newest at its bottom. */
    private void refresh() {
        // Callbacks can come before onCreateView made the adapter or after the view is gone; both
        // cases skip the redraw.
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // Selecting position count - 1 scrolls to the newest message, e.g. row 19 of 20.
        listView.setSelection(adapter.getCount() - 1);
    }
}
