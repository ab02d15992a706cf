package com.sankuai.xm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.entity.ChatKitVCardInfo;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.OnFragmentScrollEventListener;
import com.sankuai.xm.ui.adapter.ChatLogAdapter;
import com.sankuai.xm.ui.adapter.SuggestAdapter;
import com.sankuai.xm.ui.adapter.UIAudioInfo;
import com.sankuai.xm.ui.adapter.UIFileInfo;
import com.sankuai.xm.ui.adapter.UIImageInfo;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.adapter.UITextInfo;
import com.sankuai.xm.ui.adapter.UIVideoInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.sendpanel.SendPanel;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.service.IChatFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.service.SuggestListener;
import com.sankuai.xm.ui.service.SuggestManager;
import com.sankuai.xm.ui.service.TextChangeListener;
import com.sankuai.xm.ui.service.UnreadCountChangedListener;
import com.sankuai.xm.ui.util.FileUtils;
import com.sankuai.xm.ui.util.ProtoLog;
import com.sankuai.xm.ui.util.UiUtils;
import com.sankuai.xm.ui.util.pulltorefresh.PullToRefreshBase;
import com.sankuai.xm.ui.util.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatFragment extends SessionFragment implements SuggestListener, IChatFragmentListener {
    private static final String TAG = "ChatFragment";
    private static final int INTENT_PICK_RECENT_CHAT = 101;
    private ArrayList<UIMessage> mMsgList = new ArrayList<>();
    private boolean hasMore = true;
    private long mMinMsgId = 0;
    private final Object mMsgLock = new Object();
    private ListView mSuggestListView;
    private SuggestAdapter mSuggestAdapter;

    private long mChatId;
    public UIMessage message;
    private int mCurrentUnReadMsgCount;
    private ChatLogAdapter mListAdapter;

    private Button btnUnreadOld;
    private Button btnUnreadNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChatId = MessageTransferManager.getInstance().getChatId();
        MessageTransferManager.getInstance().registerIChatFragmentListener(mChatId, this);
        mCurrentUnReadMsgCount = getCurrentUnReadMsgCount();
        MessageTransferManager.getInstance().notifyJoinChat();
        SuggestManager.getInstance().setSuggestListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xmui_chat_fargment_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListChat = (PullToRefreshListView) view.findViewById(R.id.xmui_pulllist_chat);
        final ListView listView = (ListView) mListChat.findViewById(android.R.id.list);
        mListChat.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListChat.getLoadingLayoutProxy(false, true).setPullLabel(null);
        mListChat.getLoadingLayoutProxy(false, true).setRefreshingLabel(null);
        mListChat.getLoadingLayoutProxy(false, true).setReleaseLabel(null);
        mListChat.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mListChat.getLoadingLayoutProxy(true, false).setLoadingDrawable(getResources().getDrawable(R.drawable.xmui_chat_pulllist_top_progressbar));
        mListAdapter = new ChatLogAdapter(getActivity(), mMsgList, getChildFragmentManager());
        mListChat.setAdapter(mListAdapter);

        btnUnreadOld = (Button) view.findViewById(R.id.xmui_btn_chat_unread_notify_old);
        btnUnreadNew = (Button) view.findViewById(R.id.xmui_btn_chat_unread_notify_new);

        listView.setStackFromBottom(false);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xStart = event.getX();
                        yStart = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float curX = event.getX();
                        float curY = event.getY();
                        if (curX - xStart > 300 && Math.abs(curY - yStart) < 300) {
                            OnFragmentScrollEventListener listener = ActionManager.getInstance()
                                    .getOnFragmentScrollEventListener();
                            if (listener != null) {
                                listener.onScrollFromLeft(ChatFragment.this);
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (getActivity() instanceof ChatActivity) {
                            UiUtils.hideKeyBoard(getActivity());
                            View inputPanel = getActivity().findViewById(R.id.send_panel);
                            if (inputPanel instanceof SendPanel) {
                                ((SendPanel) inputPanel).closeExtra();
                            }
                            SuggestManager.getInstance().notifySuggest(null);
                        }
                        break;
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (scroll) {
                            scroll = false;
                            mListAdapter.onScrollStop();
                            updateUnReadNotify();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        updateUnReadNotify();
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (!scroll) {
                            scroll = true;
                            mListAdapter.onScrollStart();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    final ArrayList<UIMessage> uiMessages = getMessageList(getStamp(), 0);
                    if (uiMessages != null && uiMessages.size() > 0) {
                        addMessage2List(uiMessages);
                        mListChat.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListChat.onRefreshComplete();
                                mListAdapter.notifyDataSetChanged();
                                mListChat.setSelection(mMsgList.size() > uiMessages.size() ? uiMessages.size() + 1 : uiMessages.size());

                                oldMsgUnreadPos += uiMessages.size();
                                newMsgUnReadPos += uiMessages.size();
                                updateUnReadNotify();
                            }
                        }, 100);
                    } else {
                        if (mListChat.isHeaderShown()) {
                            MessageTransferManager.getInstance().queryMessageListByMsgId(getMinMsgId(), 0);
                        }
                    }
                } else {
                    mListChat.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListChat.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });


        final ArrayList<UIMessage> uiMessages = getMessageList(0, 0);
        mMsgList = messageSort(uiMessages);
        oldMsgUnreadPos = mMsgList.size();
        newMsgUnReadPos = oldMsgUnreadPos;
        mListAdapter.setMsgList(mMsgList);
        if (uiMessages != null) {
            mListChat.setSelection(mMsgList.size());
            mListChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }

        mListChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        mListAdapter.notifyDataSetChanged();

        if (mMsgList != null && mMsgList.isEmpty()) {
            MessageTransferManager.getInstance().queryMessageListByMsgId(getMinMsgId(), 0);
        }

        mSuggestListView = (ListView) view.findViewById(R.id.suggest_list);
        mSuggestListView.setStackFromBottom(true);
        mSuggestAdapter = new SuggestAdapter(mSuggestListView);
        mSuggestListView.setAdapter(mSuggestAdapter);
        mSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String text = (String) mSuggestAdapter.getItem(position);
                if (text != null && text.length() > 0) {
                    sendTextToInputPanel(text);
                }
                SuggestManager.getInstance().notifySuggest(null);
            }
        });

        if (mCurrentUnReadMsgCount > 0) {
            mListChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUnReadNotify();
                }
            }, 100);
        }

        btnUnreadOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int start = mListView.getFirstVisiblePosition() - 1;
                if (start - mCurrentUnReadMsgCount >= 0) {
                    mListChat.setSelection(start - mCurrentUnReadMsgCount + 1);
                    updateUnReadNotify();
                } else {
                    mCurrentUnReadMsgCount = mCurrentUnReadMsgCount - oldMsgUnreadPos;
                    oldMsgUnreadPos = 0;
                    ArrayList<UIMessage> uiMessages = getMessageList(getStamp(), mCurrentUnReadMsgCount);
                    int size = 0;
                    if (uiMessages != null) {
                        size = uiMessages.size();
                    }
                    if (size > 0) {
                        addMessage2List(uiMessages);
                        oldMsgUnreadPos += size;
                        newMsgUnReadPos += size;
                        mListAdapter.notifyDataSetChanged();
                        mListChat.setSelection(1);

                        oldMsgUnreadPos += mCurrentUnReadMsgCount;
                        updateUnReadNotify();
                    }
                }
            }
        });
        btnUnreadNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListChat.setSelection(mMsgList.size());
                btnUnreadNew.setVisibility(View.GONE);
            }
        });
    }

    private void updateUnReadNotify() {
        mListChat.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int start = mListView.getFirstVisiblePosition();
                int end = mListView.getLastVisiblePosition();
                int size = mMsgList.size();
                start = start > 0 ? start - 1 : start;
                end = end > size ? size : end - 1;

                if (mCurrentUnReadMsgCount > 0 && start <= oldMsgUnreadPos) {
                    if (mCurrentUnReadMsgCount > (oldMsgUnreadPos - start)) {
                        mCurrentUnReadMsgCount = mCurrentUnReadMsgCount - (oldMsgUnreadPos - start);
                        btnUnreadOld.setText(mCurrentUnReadMsgCount + getString(R.string.uisdk_chat_fragment_unread_old_notify_text));
                        btnUnreadOld.setVisibility(View.VISIBLE);
                    } else {
                        mCurrentUnReadMsgCount = 0;
                        btnUnreadOld.setVisibility(View.GONE);
                    }
                    oldMsgUnreadPos = start;
                }
                if (newMsgUnReadPos < end) {
                    newMsgUnReadPos = end;
                }
                if (newMsgUnReadPos < size) {
                    btnUnreadNew.setText(String.valueOf(size - newMsgUnReadPos));
                    btnUnreadNew.setVisibility(View.VISIBLE);
                } else {
                    btnUnreadNew.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    int oldMsgUnreadPos = 0;
    int newMsgUnReadPos = 0;

    private int getCurrentUnReadMsgCount() {
        return MessageTransferManager.getInstance().getCurrentUnReadMsgCount();
    }

    private void sendTextToInputPanel(String text) {
        Activity act = getActivity();
        if (act != null) {
            SendPanel sendPanel = (SendPanel) act.findViewById(R.id.send_panel);
            if (sendPanel != null) {
                sendPanel.setText(text);
            }
        }
    }

    private long getStamp() {
        return mMsgList.size() < 1 ? 0 : mMsgList.get(0).stamp;
    }

    private long getMinMsgId() {
        findMinMsgId(mMsgList);
        return mMinMsgId;
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageTransferManager.getInstance().onResumeNotity();
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageTransferManager.getInstance().onPauseNotify();
        mListChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setDraft();
        MessageTransferManager.getInstance().notifyLeaveChat();
        MessageTransferManager.getInstance().removeIChatFragmentListener(mChatId);
        SuggestManager.getInstance().setSuggestListener(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setListViewSelectionLast() {
        mListChat.post(new Runnable() {
            @Override
            public void run() {
                mListChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                mListChat.setSelection(mListAdapter.getCount() + 1);
            }
        });

    }

    public void updateMessageStatus(String msgUuid, int messageStatus, int fileStatus) {
        for (UIMessage uiMessage : mMsgList) {
            if (uiMessage.msgUuid.equalsIgnoreCase(msgUuid)) {
                uiMessage.msgStatus = messageStatus;
                uiMessage.fileStatus = fileStatus;
            }
        }

        ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        for (int i = 0; i < end - start + 1; i++) {
            View view = mListView.getChildAt(i);
            if (view != null) {
                ChatLogAdapter.ViewHolder holder = (ChatLogAdapter.ViewHolder) view.getTag();
                if (holder != null && holder.uiMessage != null && holder.uiMessage.msgUuid.equalsIgnoreCase(msgUuid)) {
                    switch (holder.uiMessage.msgType) {
                        case 2:
                        case 3:
                        case 4:
                        case 8:
                            UIMessage newMsg = MessageTransferManager.getInstance().getMessageByUuid(msgUuid);
                            if (newMsg != null) {
                                holder.uiMessage = newMsg;
                            }
                            break;
                    }
                    holder.uiMessage.msgStatus = messageStatus;
                    holder.uiMessage.fileStatus = fileStatus;
                    if (view instanceof BaseChatMsgView) {
                        dealMessageStatues((BaseChatMsgView) view, holder.uiMessage);
                    }
                }
            }
        }
    }

    protected void dealMessageStatues(BaseChatMsgView baseChatMsgView, UIMessage msg) {
        //自己发出的消息：消息状态处理
        if (msg.sender == MessageTransferManager.getInstance().getMyUId()) {
            if (msg.msgStatus == 4 || (msg.msgStatus >= 900 && msg.msgStatus <= 1000)) { // 失败
                baseChatMsgView.setSendStatus(1);
            } else if (msg.msgStatus == 3) { // 进行中
                baseChatMsgView.setSendStatus(2);
            } else if (msg.fileStatus == 11) {
                baseChatMsgView.setSendStatus(3);
            } else {
                baseChatMsgView.setSendStatus(0);

                if (baseChatMsgView instanceof ChatFileMsgView
                        || baseChatMsgView instanceof ChatPictureMsgView
                        || baseChatMsgView instanceof ChatVideoMsgView
                        || baseChatMsgView instanceof ChatVoiceMsgView
                        || baseChatMsgView instanceof ChatSingleLinkMsgView) { //图片、视频、语音、文件、链接

                    if (msg.fileStatus == 3) {
                        baseChatMsgView.setSendStatus(1);

                    } else if (msg.fileStatus == 2) {
                        baseChatMsgView.setSendStatus(2);
                    }
                }
            }
        }

        if (baseChatMsgView instanceof ChatPictureMsgView
                && msg.fileStatus == 14) {
            onDownloadPicRes((ChatPictureMsgView) baseChatMsgView, msg);
        } else if (baseChatMsgView instanceof ChatVideoMsgView
                && msg.fileStatus == 14) {
            onDownloadVideoRes((ChatVideoMsgView) baseChatMsgView, msg);
        } else if (baseChatMsgView instanceof ChatFileMsgView
                && msg.msgStatus == 5) {
            onUploadFileRes((ChatFileMsgView) baseChatMsgView, msg);
        }
    }

    private void onUploadFileRes(ChatFileMsgView chatFileMsgView, UIMessage msg) {
        if (msg != null) {
            UIFileInfo uiFileInfo = (UIFileInfo) msg.body;
            String size = FileUtils.formatFileSize(uiFileInfo.size);
            if (chatFileMsgView != null) {
                chatFileMsgView.setFileSize(size);
            }
        }
    }

    public ArrayList<UIMessage> messageSort(ArrayList<UIMessage> uiMessages) {
        if (uiMessages == null || uiMessages.isEmpty()) {
            uiMessages = new ArrayList<>();
        } else {
            Collections.sort(uiMessages, new Comparator<UIMessage>() {
                @Override
                public int compare(UIMessage info1, UIMessage info2) {
                    return info1.stamp > info2.stamp ? 1 : (info1.stamp == info2.stamp ? 0 : -1);
                }
            });
        }
        return uiMessages;
    }

    public int addMessage2List(ArrayList<UIMessage> msgs) {
        int newMsgCount = 0;
        if (msgs == null) {
            return newMsgCount;
        }
        for (UIMessage msg : msgs) {
            if (addMessage(msg)) {
                newMsgCount++;
            }
        }

        mMsgList = messageSort(mMsgList);

        // 通知消息条数有改变
        if (newMsgCount > 0) {
            MessageTransferManager.getInstance().notifyMsgCountChange(mMsgList.size());
        }

        return newMsgCount;
    }

    public void resetMessagesAndUpdate(final ArrayList<UIMessage> msgs, final int selectPos) {
        mMsgList.clear();
        addMessage2List(msgs);
        final int size = mMsgList.size();
        oldMsgUnreadPos = size;
        newMsgUnReadPos = size;
        mCurrentUnReadMsgCount = 0;
        mListAdapter.notifyDataSetChanged();
        if (!mMsgList.isEmpty()) {
            mListChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListChat.onRefreshComplete();
                    mListChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                    mListChat.setSelection(selectPos);
                    updateUnReadNotify();
                }
            }, 100);
        } else {
            // 通知外界列表更新
            MessageTransferManager.getInstance().notifyMsgCountChange(0);
        }
    }

    public void addMessagesAndUpdate(final ArrayList<UIMessage> msgs) {
        addMessage2List(msgs);
        final int size = mMsgList.size();
        oldMsgUnreadPos = size;
        newMsgUnReadPos = size;
        mCurrentUnReadMsgCount = 0;
        mListAdapter.notifyDataSetChanged();
        if (!mMsgList.isEmpty()) {
            mListChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListChat.onRefreshComplete();
                    updateUnReadNotify();
                }
            }, 100);
        }
    }

    public void hideVoiceBtn(boolean isHide) {
        SendPanel sendPanel = (SendPanel) getActivity().findViewById(R.id.send_panel);
        if (sendPanel != null) {
            sendPanel.hideVoiceBtn(isHide);
        }
    }

    public void sendPanelAppendText(String str) {
        SendPanel sendPanel = (SendPanel) getActivity().findViewById(R.id.send_panel);
        if (sendPanel != null && !sendPanel.getText().toString().contains(str)) {
            sendPanel.appendText(str);
        }
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        SuggestManager.getInstance().setTextChangeListener(textChangeListener);
    }

    public void notifySuggest(ArrayList<String> textList) {
        SuggestManager.getInstance().notifySuggest(textList);
    }

    @Override
    public void onSendMessageUIRes(final UIMessage uiMessage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UIMessage> msgs = new ArrayList<>();
                msgs.add(uiMessage);
                addMessage2List(msgs);
                mMsgList = messageSort(mMsgList);
                mListAdapter.notifyDataSetChanged();
                setListViewSelectionLast();
                newMsgUnReadPos = mMsgList.size();
            }
        });
    }

    @Override
    public void onSendMessageUIStatusRes(final String msgUuid, final int messageStatus, final int fileStatus) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMessageStatus(msgUuid, messageStatus, fileStatus);
            }
        });
    }

    @Override
    public void onRecvMessageUIRes(final ArrayList<UIMessage> uiMessages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int end = mListView.getLastVisiblePosition();
                Activity activity = getActivity();
                if (activity != null && activity instanceof UnreadCountChangedListener) {
                    ((UnreadCountChangedListener) activity).onUnreadCountChanged(MessageTransferManager.getInstance().getUnreadCount());
                }
                if (getActivity() instanceof ChatActivity) {
                    ((ChatActivity) getActivity()).setTitle(false);
                }
                int newMsgCount = addMessage2List(uiMessages);
                mListChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                mListAdapter.notifyDataSetChanged();
                if (newMsgCount > 0) {
                    boolean isLast = false;
                    if (end >= mMsgList.size()) {
                        isLast = true;
                    }
                    if (isLast) {
                        mListChat.setSelection(mMsgList.size());
                        newMsgUnReadPos = mMsgList.size();
                    }
                    updateUnReadNotify();
                }
            }
        });

    }

    @Override
    public void onRecvMessageStatusUIRes(final String msgUuid, final int messageStatus, final int fileStatus) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMessageStatus(msgUuid, messageStatus, fileStatus);
            }
        });
    }

    @Override
    public void onQueryMessageUIRes(final int res, final ArrayList<UIMessage> uiMessages) {
        ProtoLog.e(TAG + ".onQueryMessageUIRes"
                + ",res=" + res
                + "," + ((uiMessages == null) ? "uimessage=null" : ("uimessage.size=" + uiMessages.size())));

        if (res != 0) {
            Toast.makeText(getActivity(), "拉取历史消息失败，请稍后重试", Toast.LENGTH_SHORT).show();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListChat.onRefreshComplete();
                    onQueryMessageListResult(res, uiMessages);
                }
            });
        } else if (uiMessages == null || uiMessages.isEmpty()) {
            mListChat.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.no_more_messages));
            mListChat.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.no_more_messages));
            mListChat.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.no_more_messages));
            hasMore = false;
            mListChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListChat.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
                    mListChat.onRefreshComplete();
                    onQueryMessageListResult(res, uiMessages);
                }
            }, 500);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListChat.onRefreshComplete();
                    addMessage2List(uiMessages);
                    mListAdapter.notifyDataSetChanged();
                    int size = uiMessages.size();
                    mListChat.setSelection(mMsgList.size() > size ? size + 1 : size);

                    if (mCurrentUnReadMsgCount > 0) {
                        oldMsgUnreadPos += size;
                    }
                    newMsgUnReadPos += size;
                    onQueryMessageListResult(res, uiMessages);
                }
            });
        }
    }

    @Override
    public void onNotifyPubMenuChanges(final boolean success) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                if (act != null) {
                    SendPanel sendPanel = (SendPanel) act.findViewById(R.id.send_panel);
                    sendPanel.onNotifyPubMenuChanges(success);
                }
            }
        });
    }

    @Override
    public void onSuggestText(ArrayList<String> textList) {
        mSuggestAdapter.setTextList(textList);
    }

    @Override
    public void onQueryUInfoRes(long uid, final UIInfo uinfo) {
        if (uinfo == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView view = (ListView) mListChat.findViewById(android.R.id.list);
                if (view != null) {
                    int childCount = view.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childView = view.getChildAt(j);
                        if (childView != null && childView instanceof BaseChatMsgView) {
                            BaseChatMsgView msgView = (BaseChatMsgView) childView;
                            if (msgView.message.senderUid == uinfo.infoId) {
                                msgView.setSenderInfo(uinfo.name, uinfo.avatarUrl);
                            }

                            if (msgView.message.attachment instanceof ChatKitVCardInfo) {
                                ChatKitVCardInfo vCardInfo = (ChatKitVCardInfo) msgView.message.attachment;
                                if (vCardInfo.uid == uinfo.infoId) {
                                    ChatVCardMsgView vCardMsgView = (ChatVCardMsgView) msgView;
                                    vCardMsgView.setVCardInfo(uinfo.name, uinfo.avatarUrl, null);
                                }
                            }
                        }
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(uinfo.name) && MessageTransferManager.getInstance().getChatId() == uid) {
            if (getActivity() instanceof ChatActivity) {
                ((ChatActivity) getActivity()).setTitleString(uinfo.name + "(" + uinfo.cid + ")");
            }
        }
    }

    @Override
    public void onDeleteMessageRes(int code, final String uuid) {
        if (code != 0) {
            Toast.makeText(getActivity(), R.string.delete_message_failed, Toast.LENGTH_SHORT).show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.onDeleteMessageRes(uuid);
                    mListAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public void onChatTitleChange(CharSequence title) {
        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).setTitleString(title);
        }
    }

    @Override
    public ArrayList<UIMessage> getMsgLists() {
        return mMsgList;
    }

    @Override
    public void onUploadProgress(final String uuid, final int percent) {
        if (percent > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                    int start = mListView.getFirstVisiblePosition();
                    int end = mListView.getLastVisiblePosition();
                    for (int i = 0; i < end - start + 1; i++) {
                        View view = mListView.getChildAt(i);
                        if (view != null) {
                            ChatLogAdapter.ViewHolder holder = (ChatLogAdapter.ViewHolder) view.getTag();
                            if (holder != null && holder.type == 8) {
                                ChatLogAdapter.FileView fileView = (ChatLogAdapter.FileView) holder;
                                final UIMessage msg = holder.uiMessage;
                                if (msg != null && msg.msgUuid.equalsIgnoreCase(uuid) && fileView.chatFileMsgView != null) {
                                    UIFileInfo uiFileInfo = (UIFileInfo) msg.body;
                                    String size = FileUtils.formatFileSize(uiFileInfo.size);

                                    //设置了上传进度
                                    String sizeUpload = FileUtils.formatFileSize(uiFileInfo.size * percent / 100);
                                    if (percent == 100) {
                                        fileView.chatFileMsgView.setFileSize(size);
                                    } else {
                                        fileView.chatFileMsgView.setFileSize(sizeUpload + "/" + size);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadProgress(final String url, final int percent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int start = mListView.getFirstVisiblePosition();
                int end = mListView.getLastVisiblePosition();
                for (int i = 0; i < end - start + 1; i++) {
                    View view = mListView.getChildAt(i);
                    if (view != null) {
                        ChatLogAdapter.ViewHolder holder = (ChatLogAdapter.ViewHolder) view.getTag();
                        if (holder != null) {
                            switch (holder.type) {
                                case 8:
                                    UIFileInfo uiFileInfo = (UIFileInfo) holder.uiMessage.body;
                                    if (TextUtils.equals(url, uiFileInfo.url)) {
                                        String size = FileUtils.formatFileSize(uiFileInfo.size);
                                        String sizeUpload = FileUtils.formatFileSize(uiFileInfo.size * percent / 100);
                                        if (((ChatLogAdapter.FileView) holder).chatFileMsgView != null) {
                                            ((ChatLogAdapter.FileView) holder).chatFileMsgView.setFileSize(sizeUpload + "/" + size);
                                        }
                                    }
                                    break;
                                case 3:
                                    UIVideoInfo uiVideoInfo = (UIVideoInfo) holder.uiMessage.body;
                                    if (TextUtils.equals(url, uiVideoInfo.videoUrl)) {
                                        ChatLogAdapter.VideoHolder videoHolder = (ChatLogAdapter.VideoHolder) holder;
                                        videoHolder.chatVideoMsgView.setProgress(percent);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadFinish(final int res, final String url, final String path) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (res == 14
                        && !TextUtils.isEmpty(url)) {
                    ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                    int start = mListView.getFirstVisiblePosition();
                    int end = mListView.getLastVisiblePosition();
                    for (int i = 0; i < end - start + 1; i++) {
                        View view = mListView.getChildAt(i);
                        if (view != null) {
                            ChatLogAdapter.ViewHolder holder = (ChatLogAdapter.ViewHolder) view.getTag();
                            if (holder != null) {
                                switch (holder.type) {
                                    case 4:
                                        UIImageInfo uiImageInfo = (UIImageInfo) holder.uiMessage.body;
                                        if (TextUtils.equals(uiImageInfo.thumbnailUrl, url)
                                                || TextUtils.equals(uiImageInfo.normalUrl, url)
                                                || TextUtils.equals(uiImageInfo.originUrl, url)) {
                                            onDownloadPicRes((ChatPictureMsgView) view, holder.uiMessage);
                                        }
                                        break;
                                    case 2:
                                        UIAudioInfo uiAudioInfo = (UIAudioInfo) holder.uiMessage.body;
                                        if (TextUtils.equals(uiAudioInfo.url, url)) {
                                        }
                                        break;
                                    case 3:
                                        UIVideoInfo uiVideoInfo = (UIVideoInfo) holder.uiMessage.body;
                                        if (TextUtils.equals(uiVideoInfo.videoUrl, url) || TextUtils.equals(uiVideoInfo.screenshotUrl, url)) {
                                            onDownloadVideoRes((ChatVideoMsgView) view, holder.uiMessage);
                                        }
                                        break;
                                    case 8:
                                        UIFileInfo uiFileInfo = (UIFileInfo) holder.uiMessage.body;
                                        if (TextUtils.equals(uiFileInfo.url, url)) {
                                            onDownloadFileRes((ChatLogAdapter.FileView) holder);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void onDownloadFileRes(ChatLogAdapter.FileView fileView) {
        UIMessage msg = fileView.uiMessage;
        if (msg != null) {
            UIFileInfo uiFileInfo = (UIFileInfo) msg.body;
            String size = FileUtils.formatFileSize(uiFileInfo.size);
            if (fileView.chatFileMsgView != null) {
                fileView.chatFileMsgView.setFileSize(size);
            }
        }
    }

    private void onDownloadVideoRes(ChatVideoMsgView chatVideoMsgView, UIMessage msg) {
        UIVideoInfo uiVideoInfo = (UIVideoInfo) msg.body;
        File fileVideo = new File(uiVideoInfo.videoPath);
        File fileImg = new File(uiVideoInfo.screenshotPath);
        if (fileVideo.exists()) {
            chatVideoMsgView.playVideo();
        } else if (fileImg.exists()) {
            chatVideoMsgView.updateCoverImages();
        }
    }

    private void onDownloadPicRes(ChatPictureMsgView chatPictureMsgView, UIMessage msg) {
        UIImageInfo uiImageInfo = (UIImageInfo) msg.body;
        boolean isGif = false;
        if (!TextUtils.isEmpty(uiImageInfo.type)) {
            isGif = TextUtils.equals(uiImageInfo.type.toLowerCase(), "gif");
        }
        File fileOrigin = MessageTransferManager.getInstance().getDownloadFile(uiImageInfo.originUrl);
        File fileThumb = MessageTransferManager.getInstance().getDownloadFile(uiImageInfo.thumbnailUrl);
        int[] picSize = mListAdapter.parsePicSize((UIImageInfo) msg.body);
        chatPictureMsgView.setPicSize(picSize);
        if (isGif && fileOrigin.exists()) {
            chatPictureMsgView.setPicPath(fileOrigin.getPath());
        } else if (fileThumb.exists()) {
            chatPictureMsgView.setPicPath(fileThumb.getPath());
        }
    }

    @Override
    public void onGetBuddyList(ArrayList<UIInfo> rosterList) {
        for (UIInfo uinfo : rosterList) {
            if (uinfo != null) {
                onQueryUInfoRes(uinfo.infoId, uinfo);
            }
        }
    }

    public boolean addMessage(UIMessage message) {
        boolean isNew = false;
        if (message != null) {
            boolean isRepeat = false;
            int n = 0;
            //处理重复消息
            for (UIMessage uiMessage : mMsgList) {
                if (uiMessage != null && uiMessage.msgUuid.equals(message.msgUuid)) {
                    if (message.msgType == 12) {
                        mMsgList.set(n, message);
                    } else {
                        uiMessage.stamp = message.stamp; //更新时间戳
                    }
                    isRepeat = true;
                }
                n++;
            }
            if (!isRepeat && message.chatId == MessageTransferManager.getInstance().getChatId()) {
                switch (MessageTransferManager.getInstance().getChatFormat()) {
                    case 1:
                        if (message.peerAppid == MessageTransferManager.getInstance().getPeerAppId()) {
                            mMsgList.add(message);
                        }
                        break;
                    case 2:
                    case 3:
                        mMsgList.add(message);
                        break;
                    case 4:
                        UIMessage newMessage = message;
                        if (MessageTransferManager.getInstance().getcustomerUid() != 0 && newMessage.customerUid == MessageTransferManager.getInstance().getcustomerUid()) {
                            mMsgList.add(newMessage);
                        } else if (MessageTransferManager.getInstance().getcustomerUid() == 0) {
                            mMsgList.add(newMessage);
                        }
                        break;
                }
            }
            isNew = message.sender != MessageTransferManager.getInstance().getMyUId();
        }
        return isNew;
    }

    private void findMinMsgId(ArrayList<UIMessage> uiMessages) {
        if (uiMessages == null || uiMessages.isEmpty()) {
            return;
        }

        UIMessage min = Collections.min(uiMessages, new Comparator<UIMessage>() {
            @Override
            public int compare(UIMessage o1, UIMessage o2) {
                long o1MsgId = o1.msgId;
                long o2MsgId = o2.msgId;
                if (o1.msgStatus == 4) {
                    o1MsgId = Long.MAX_VALUE;
                }
                if (o2.msgStatus == 4) {
                    o2MsgId = Long.MAX_VALUE;
                }
                return o1MsgId > o2MsgId ? 1 : (o1MsgId == o2MsgId ? 0 : -1);
            }
        });

        if (mMinMsgId == 0 || mMinMsgId > min.msgId) {
            ProtoLog.i("chatFragment.findMinMsgId.minMsgId change");
            mMinMsgId = min.msgId;
        }
        ProtoLog.i("chatFragment.findMinMsgId.minMsgId=" + mMinMsgId + ",sort msgId=" + min.msgId + ",uiMessage.size=" + uiMessages.size());
    }

    public void forwordMessage(UIMessage msg) {
        Intent intent = new Intent(getActivity(), PickRecentChatActivity.class);
        message = msg;
        startActivityForResult(intent, INTENT_PICK_RECENT_CHAT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_PICK_RECENT_CHAT && resultCode == Activity.RESULT_OK) {
            long chatId = data.getLongExtra("chatId", 0);
            short appid = data.getShortExtra("appid", MessageTransferManager.getInstance().getMyAppid());
            long customerId = data.getLongExtra("customerId", 0);
            short chatFormat = data.getShortExtra("chatFormat", (short) 1);
            int unReadCount = data.getIntExtra("unReadCount", 0);
            UIMessage msg = new UIMessage();
            msg.chatId = chatId;
            msg.fromNick = MessageTransferManager.getInstance().getMyName();
            msg.sender = MessageTransferManager.getInstance().getMyUId();
            //根据消息类型设置参数
            msg.msgType = message.msgType;
            msg.extension = message.extension;
            msg.body = message.body;

            UIInfo info = null;
            //根据session类型设置参数
            switch (chatFormat) {
                case 1:
                    info = MessageTransferManager.getInstance().getUIInfo(chatId, (short) 1);
                    msg.isGroup = false;
                    msg.peerAppid = appid;
                    break;
                case 2:
                    info = MessageTransferManager.getInstance().getUIInfo(chatId, (short) 2);
                    msg.isGroup = true;
                    break;
                case 3:
                    info = MessageTransferManager.getInstance().getUIInfo(chatId, (short) 3);
                    msg.category = 2;
                    break;
                case 4:
                    info = MessageTransferManager.getInstance().getUIInfo(chatId, (short) 3);
                    msg.category = 1;
                    msg.customerUid = customerId;
                    break;
            }
            //文本消息设置加密
            if (msg.msgType == 1) {
                ((UITextInfo)msg.body).cipher_type = MessageTransferManager.getInstance().getCipherType();
            }
            int error = MessageTransferManager.getInstance().sendMessage(msg, chatFormat);
            if (error != 0) {
                showErrorNotify(error);
            } else {
                if (chatId != MessageTransferManager.getInstance().getChatId() || chatFormat != MessageTransferManager.getInstance().getChatFormat() || appid != MessageTransferManager.getInstance().getPeerAppId() || customerId != MessageTransferManager.getInstance().getcustomerUid()) {
                    final String s = (info != null && !TextUtils.isEmpty(info.name)) ? info.name + "(" + info.cid + ")" : String.valueOf(msg.chatId);
                    MessageTransferManager.getInstance().startChatActivity(getActivity(), msg.chatId, msg.peerAppid, chatFormat, customerId, s, unReadCount);
                }
            }
        }
    }


    public int sendMessage(UIMessage uiMessage) {
        short chatFormat = MessageTransferManager.getInstance().getChatFormat();
        long chatId = MessageTransferManager.getInstance().getChatId();
        short peerAppid = MessageTransferManager.getInstance().getPeerAppId();
        long customerUid = MessageTransferManager.getInstance().getcustomerUid();
        uiMessage.chatId = chatId;
        switch (chatFormat) {
            case 1:
                uiMessage.isGroup = false;
                uiMessage.peerAppid = peerAppid;
                break;
            case 2:
                uiMessage.isGroup = true;
                break;
            case 3:
                uiMessage.category = 2;
                break;
            case 4:
                uiMessage.category = 1;
                uiMessage.customerUid = customerUid;
                break;
        }

        //文本消息设置加密
        if (uiMessage.msgType == 1) {
            ((UITextInfo)uiMessage.body).cipher_type = MessageTransferManager.getInstance().getCipherType();
        }

        int error = MessageTransferManager.getInstance().sendMessage(uiMessage, chatFormat);
        showErrorNotify(error);
        return error;
    }

    public void sendMessages(final ArrayList<UIMessage> uiMessages) {
        final short chatFormat = MessageTransferManager.getInstance().getChatFormat();
        final long chatId = MessageTransferManager.getInstance().getChatId();
        final short peerAppid = MessageTransferManager.getInstance().getPeerAppId();
        final long customerUid = MessageTransferManager.getInstance().getcustomerUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (UIMessage uiMessage : uiMessages) {
                    uiMessage.chatId = chatId;
                    uiMessage.peerAppid = peerAppid;
                    switch (chatFormat) {
                        case 1:
                            uiMessage.isGroup = false;
                            break;
                        case 2:
                            uiMessage.isGroup = true;
                            break;
                        case 3:
                            uiMessage.category = 2;
                            break;
                        case 4:
                            uiMessage.category = 1;
                            uiMessage.customerUid = customerUid;
                            break;
                    }

                    //文本消息设置加密
                    if (uiMessage.msgType == 1) {
                       ((UITextInfo)uiMessage.body).cipher_type = MessageTransferManager.getInstance().getCipherType();
                    }

                    int error = MessageTransferManager.getInstance().sendMessage(uiMessage, chatFormat);
                    showErrorNotify(error);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void showErrorNotify(int error) {
        switch (error) {
            case 1: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_text_empty, Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_local_file_not_exists, Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_send_too_frequently, Toast.LENGTH_SHORT).show();
                break;
            }
            case 5: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_file_too_large, Toast.LENGTH_SHORT).show();
                break;
            }
            case 6: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_file_format, Toast.LENGTH_SHORT).show();
                break;
            }
            case 7: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_not_login, Toast.LENGTH_SHORT).show();
                break;
            }
            case 8: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_no_local_data, Toast.LENGTH_SHORT).show();
                break;
            }
            case 9: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_db_not_ready, Toast.LENGTH_SHORT).show();
                break;
            }
            case 10: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_unsupport_msg_type, Toast.LENGTH_SHORT).show();
                break;
            }
            case 11: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 100: {
                Toast.makeText(getActivity(), R.string.uisdk_send_message_error_unknown, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    public void stopPlayVoice() {
        mListAdapter.stopPlayVoice();
    }

    public void setDraft() {
        View inputPanel = getActivity().findViewById(R.id.send_panel);
        if (inputPanel instanceof SendPanel) {
            CharSequence draft = ((SendPanel) inputPanel).getText();
            if (!TextUtils.isEmpty(draft)) {
                MessageTransferManager.getInstance().setDraft(draft.toString());
            } else {
                MessageTransferManager.getInstance().setDraft(null);
            }
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ArrayList<UIMessage> getMessageList(long ts, int limit) {
        ArrayList<UIMessage> messages = MessageTransferManager.getInstance().getMessageList(ts, limit);
        onGetMessageListResult(ts, messages);
        return messages;
    }

    protected void onGetMessageListResult(long timeStamp, ArrayList<UIMessage> result) {
    }

    protected void onQueryMessageListResult(int rescode, ArrayList<UIMessage> result) {
    }

    float xStart = 0;
    float yStart = 0;

    boolean scroll = false;

    public void setLoadMoreEnable(boolean enable) {
        if (enable) {
            mListChat.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
            mListChat.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
            mListChat.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));

            hasMore = true;
        } else {
            mListChat.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.no_more_messages));
            mListChat.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.no_more_messages));
            mListChat.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.no_more_messages));
            hasMore = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
