/*
 * Feeds a chat session's messages to an Android list view, building a BaseCommonView per message
 * through MsgViewFactory and reusing recycled views whose type matches. Each view type is a slot
 * number times three plus an offset taken from the message's send status. Slots are numbered
 * densely: built-in types first, then the general-message sub types reported by the extension
 * adapter. Messages with no usable slot, or whose type the session disallows, get the
 * unknown-message view, and their list entry is replaced by an UnknownMessage copy. A timestamp is
 * shown for the first message and after a large enough gap.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.UnknownMessage;
import com.sankuai.xm.imui.common.processors.EmojiProcessor;
import com.sankuai.xm.imui.common.processors.ProcessorChain;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.presenter.MsgPresenter;
import com.sankuai.xm.imui.session.view.AudioMsgView;
import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.imui.session.view.EmotionMsgView;
import com.sankuai.xm.imui.session.view.ImageMsgView;
import com.sankuai.xm.imui.session.view.MsgViewFactory;
import com.sankuai.xm.imui.session.view.MsgViewType;
import com.sankuai.xm.imui.session.view.UnknownMsgView;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;

import java.util.List;
import java.util.Set;

public class MsgListAdapter extends BaseAdapter {

    static {
        com.meituan.android.paladin.b.a("b7402e378d28f0a2aa329d24e12e26c4");
    }

    /**
     * Set only when the extension adapter for type 16 implements IGeneralMsgAdapter; while null,
     * general messages fall back to the unknown slot.
     */
    private IGeneralMsgAdapter generalMsgAdapter;

    private MsgPresenter sessionPresenter;
    private List<MessageItem> messages;
    private SessionContract.SessionPresenter chatPresenter;
    private Context context;
    private SessionContract.SessionView sessionView;
    /**
     * Maps each general-message sub type to a slot offset placed after all built-in slots.
     */
    private SparseIntArray extraViewTypeIndex = new SparseIntArray();
    /**
     * Maps each built-in view type except 16 to a dense slot number, in VALID_VIEW_TYPES order.
     */
    private SparseIntArray viewTypeIndex = new SparseIntArray();

    public MsgListAdapter(Context context, SessionContract.SessionPresenter presenter, MsgPresenter sessionPresenter) {
        this.context = context;
        this.chatPresenter = presenter;
        this.sessionPresenter = sessionPresenter;
        messages = chatPresenter.getMessages();
        sessionView = presenter.getView();
        int i = 0;
        // 16 为通用（自定义）消息类型，由扩展适配器单独分配
        for (int viewType : MsgViewType.VALID_VIEW_TYPES) {
            if (viewType != 16) {
                viewTypeIndex.put(viewType, i);
                i++;
            }
        }
        // 加入通用消息的ViewType
        IExtraAdapter extraAdapter = sessionView.getSafeMsgViewAdapter().
                getExtraAdapter(16);
        int j = 0;
        if (extraAdapter instanceof IGeneralMsgAdapter) {
            generalMsgAdapter = (IGeneralMsgAdapter) extraAdapter;
            Set<Integer> set = generalMsgAdapter.getViewTypes();
            if (set != null) {
                for (Integer integer : set) {
                    extraViewTypeIndex.put(integer, j);
                    j++;
                }
            } else {
                // With no sub types reported, a placeholder entry still reserves one slot, so
                // every general message shares offset 0.
                extraViewTypeIndex.put(0, 0);
            }
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessageAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids shift when messages are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MessageItem messageItem = messages.get(position);
        if (messageItem == null) {
            // Hands back the recycled view unchanged, which may itself be null.
            return convertView;
        }
        // 尝试复用View
        BaseCommonView view = null;
        if (convertView instanceof BaseCommonView) {
            BaseCommonView recyclerView = (BaseCommonView) convertView;
            if (recyclerView.getMessage() != null) {
                // Comparing full computed types, send-status offset included, keeps a view from
                // being reused for a message in a different status.
                if (computeViewType(recyclerView.getMessage()) == computeViewType(messageItem)) {
                    //ViewType一致尝试复用
                    view = recyclerView;
                }
            }
        }
        if (view == null) {
            int viewType = MsgViewType.getViewType(messageItem.getMessage());
            // 18 为未知消息类型
            if ((computeViewType(messageItem) / 3) == viewTypeIndex.get(18)) {
                viewType = 18;
            }
            SessionHelper sessionHelper = SessionHelper.getInstance(context);
            SessionParams sessionParams = sessionHelper != null ? sessionHelper.getSessionParams() : null;
            // Types the session parameters do not support are shown as unknown too.
            if (sessionParams != null && !sessionParams.isSupportMsgType(messageItem.getMessage().getMsgType())) {
                viewType = 18;
            }

            view = MsgViewFactory.create(context, viewType, sessionView.getSafeMsgViewAdapter());

            // 如果View为未知消息View，将消息包装为未知消息
            messageItem = wrapUnknownMessage(view, messageItem, position);

            // 新建View
            ProcessorChain processorChain = new ProcessorChain();
            // The send panel's emoji processor is used when present; otherwise a new one is
            // created for this view.
            EmojiProcessor emotionProcessor = sessionView.getSendPanel().getEmotionProcessor();
            if (emotionProcessor == null) {
                emotionProcessor = ProcessorFactory.getInstance().createEmojiProcessor(context);
            }
            processorChain.addProcessor(emotionProcessor);
            if (view instanceof EmotionMsgView) {
                ((EmotionMsgView) view).setEmotionProcessor(emotionProcessor);
            } else if (view instanceof AudioMsgView) {
                ((AudioMsgView) view).setPresenter(this.sessionPresenter);
            } else if (view instanceof ImageMsgView) {
                ((ImageMsgView) view).setPresenter(this.chatPresenter);
            }
            view.setMarkupParser(processorChain);
            // Binding happens only for new views; a reused view keeps its earlier bindings and
            // only gets the new message below.
            view.bindMessage(messageItem, sessionView.getSafeMsgViewAdapter().getCommonAdapter(),
                    sessionView.getSafeMsgViewAdapter().getMsgAdapter(viewType, view));
        }
        // 设置消息及时间戳显示
        messageItem = wrapUnknownMessage(view, messageItem, position);
        view.setShowTimeStamp(needTimeStamp(messageItem, position));
        view.setMessage(messageItem);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Three types per slot, one for each send-status offset. For example, 10 built-in slots
        // and 2 general slots give 36, and the largest computed type, (10 + 1) * 3 + 2 = 35, stays
        // below it.
        return (viewTypeIndex.size() + extraViewTypeIndex.size()) * 3;
    }

    @Override
    public int getItemViewType(int position) {
        MessageItem messageItem = getMessageAt(position);
        return computeViewType(messageItem);
    }

    public MessageItem getMessageAt(int position) {
        return messages.get(position);
    }

    private MessageItem wrapUnknownMessage(BaseCommonView view, MessageItem messageItem, int position) {
        // Writes the converted entry back into the list held from the presenter and refreshes the
        // adapter, so later calls see the UnknownMessage entry.
        if (view instanceof UnknownMsgView && !(messageItem.getMessage() instanceof UnknownMessage)) {
            UnknownMessage unknownMessage = new UnknownMessage();
            unknownMessage.copyFrom(messageItem.getMessage());
            messageItem = chatPresenter.convertToEntity(unknownMessage);
            messages.set(position, messageItem);
            notifyDataSetChanged();
        }
        return messageItem;
    }

    private int computeViewType(MessageItem messageItem) {
        int viewType = MsgViewType.getViewType(messageItem.getMessage());
        if (viewType == 16) {
            if (generalMsgAdapter != null) {
                int extraViewType = generalMsgAdapter.getViewType((GeneralMessage)
                        messageItem.getMessage());
                int extraViewTypeIndexValue = 0;
                // With a single slot, every sub type takes offset 0; with more, an unlisted sub
                // type gets -1 and drops to the unknown slot.
                if (extraViewTypeIndex.size() > 1) {
                    extraViewTypeIndexValue = extraViewTypeIndex.get(extraViewType, -1);
                }
                if (extraViewTypeIndexValue >= 0) {
                    int result = (viewTypeIndex.size() + extraViewTypeIndexValue) * 3;
                    //根据不同SendStatus设置viewType
                    switch (messageItem.getSendStatus()) {
                        case 2:
                           result += 1;
                            break;
                        case 3:
                            result += 2;
                            break;
                    }
                    return result;
                }
            }
            // 没有对应的适配器时使用未知消息兜底
            viewType = 18;
        }
        // SparseIntArray.get returns 0 for a type it does not hold, so such a type shares slot 0.
        // Send status 2 adds 1, status 3 adds 2, and any other status adds 0.
        int result = viewTypeIndex.get(viewType) * 3;
        //根据不同SendStatus设置viewType
        switch (messageItem.getSendStatus()) {
            case 2:
                result += 1;
                break;
            case 3:
                result += 2;
                break;
        }
        return result;
    }

    private boolean needTimeStamp(MessageItem messageItem, int position) {
        if (messageItem == null || position >= messages.size() || position < 0) {
            return false;
        }
        // 与上一条消息间隔超过3分钟时显示时间戳
        if (position >= 1) {
            MessageItem previous = getMessageAt(position - 1);
            if (previous != null) {
                // A gap exactly at the limit gives no timestamp: sts 1,000,000 after 820,000
                // differs by 180,000, which is not greater.
                return messageItem.getSts() - previous.getSts() > 180000L;
            }
        }
        // The first message, or one that follows a null entry, always shows its timestamp.
        return true;
    }
}
