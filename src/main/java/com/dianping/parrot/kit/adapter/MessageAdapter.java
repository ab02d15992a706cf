/*
 * Holds chat messages, each wrapped in a MessageWrapper, for a RecyclerView and binds each row by
 * giving its BaseMessageViewHolder the context, image loader, listeners and one shared
 * MediaPlayer. Lookups match messages by ID. Delete and the list form of updateMessage also catch
 * derived items whose ID is the target ID followed by an underscore and a suffix. A long click,
 * with a SelectionListener registered, turns on selection mode; clicks then toggle items and
 * report the selected count until it falls back to zero. The player is released when the adapter
 * leaves its RecyclerView and recreated when it attaches again.
 */
package com.dianping.parrot.kit.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.DefaultMsgTypeClickListener;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.ViewHolder;
import com.dianping.parrot.kit.commons.ViewHolderController;
import com.dianping.parrot.kit.commons.ViewHolderHelperProxy;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.parrotlib.common.Sender;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * RecyclerView adapter over a list of MessageWrapper items. Holder creation and view types are
 * delegated to mHelper, which is built from the same mItems list. Additions change mItems in the
 * task that posts their notification to recyclerView; other mutations change it at once.
 */
public class MessageAdapter<MESSAGE extends BaseMessage> extends RecyclerView.Adapter<ViewHolder> {

    public OnAvatarClickListener<MESSAGE> avatarClickListener;    //用户头像点击事件
    public OnMsgClickListener<MESSAGE> msgClickListener; //消息内容区域点击事件
    public OnMsgLongClickListener<MESSAGE> msgLongClickListener; //消息内容区域长按事件
    public OnMsgResendListener<MESSAGE> msgResendListener; //消息重发事件
    public SelectionListener selectionListener; //多选监听
    private IImageLoader imageLoader; //图片展示提供
    private Context context; //上下文引用
    /**
     * Never reassigned after construction; every change mutates this list in place, and indexes in
     * it are the adapter positions.
     */
    private List<MessageWrapper> mItems; //数据存储类
    private RecyclerView recyclerView; //列表视图引用
    private LinearLayoutManager layoutManager; //列表布局管理器
    private IViewHolderHelper mHelper;
    private CommonListStyle mStyle;
    /**
     * Set by a long click while a SelectionListener is registered, and cleared when the selected
     * count drops to zero or all items are deselected. Only while it is set do item clicks toggle
     * selection instead of reporting a click.
     */
    private boolean mIsSelectedMode; //是否点击过多选
    /**
     * Raised and lowered by the click toggle and reset to zero by deselectAllItems; this is the
     * number passed to onSelectionChanged.
     */
    private int mSelectedItemCount; //已选条目数
    /**
     * One player shared by every bound holder; released and nulled on detach from the RecyclerView
     * and recreated on the next attach.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    static {
        b.a("1d964faf54137a1fb54aee33a2c1efb1");
    }

    /**
     * Returns the live backing list, not a copy, so callers who change it bypass the adapter's
     * notifications.
     */
    public List<MessageWrapper> getmItems() {
        return mItems;
    }

    /**
     * @param imageLoader 图片加载器
     * @param context     上下文
     * @param style       整体样式
     * @param recyclerView 列表视图
     */
    public MessageAdapter(IImageLoader imageLoader, Context context, CommonListStyle style, RecyclerView recyclerView) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.mStyle = style;
        // Starts empty and is handed to the helper that creates holders and decides view types.
        mItems = new ArrayList<>();
        mHelper = new ViewHolderHelperProxy(mItems, style);
        this.recyclerView = recyclerView;
    }

    /**
     * 注册MsgType的单条条目点击事件
     */
    public void registerMsgTypeItemClickListener(OnMsgTypeItemClickListener<MESSAGE> msgClickListener, String... msgType) {
        // Registrations go to whatever msgClickListener is current. A default one is created only
        // when none is set, so a listener set later through setOnMsgClickListener drops these
        // registrations.
        if (this.msgClickListener == null) {
            this.msgClickListener = new DefaultMsgTypeClickListener();
        }
        this.msgClickListener.addMsgTypeItemClickListener(msgClickListener, msgType);
    }

    /**
     * 提供给开发者自定义的ViewHolderHelper
     * @return 自定义的ViewHolderHelper（默认为ViewHolderHelperProxy）
     */
    public IViewHolderHelper getHelper() {
        return mHelper;
    }

    /**
     * 创建ViewHolder，由IViewHolderHelper进行创建
     * @param viewGroup 父容器
     * @param viewType  消息类型
     * @return ViewHolder 具体的消息类型处理类
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    	// The viewType value comes from getItemViewType, which asks the same helper.
    	return mHelper.getViewHolder(viewGroup,viewType);
    }


    /**
     * 对每个消息进行State属性设置
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position argument, and stores
        // that same value on the holder.
        MessageWrapper<?> messageWrapper = mItems.get(holder.getAdapterPosition());
        Object object = messageWrapper.message;
        // Only items carrying a BaseMessage get this setup, and the holder is cast on the
        // assumption that such items always use a BaseMessageViewHolder; any other holder type
        // throws ClassCastException here.
        if (object instanceof BaseMessage) {
            //假设所有的父类继承BaseHolder为BaseMessageHolder
            BaseMessageViewHolder baseMessageViewHolder = (BaseMessageViewHolder) holder;
            baseMessageViewHolder.position = holder.getAdapterPosition();
            baseMessageViewHolder.context = context;
            baseMessageViewHolder.density = context.getResources().getDisplayMetrics().density;
            baseMessageViewHolder.isSelected = messageWrapper.isSelected;
            // Listeners
            baseMessageViewHolder.imageLoader = imageLoader;
            baseMessageViewHolder.msgLongClickListener = msgLongClickListener;
            baseMessageViewHolder.msgClickListener = msgClickListener;
            baseMessageViewHolder.avatarClickListener = avatarClickListener;
            baseMessageViewHolder.msgResendListener = msgResendListener;
            // Every holder receives the same player, which is null after
            // onDetachedFromRecyclerView until the adapter is attached again.
            baseMessageViewHolder.mediaPlayer = mediaPlayer;
        }
        // Called for every item, including wrappers whose message is not a BaseMessage and got
        // none of the setup above.
        holder.onBind(messageWrapper.message);
    }

    @Override
    public int getItemViewType(int position) {
        return mHelper.getItemType(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are just positions, so they change when items shift and do not follow a message
        // across inserts or deletes.
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * 添加单个新消息
     *
     * @param message      带添加的消息
     * @param needToScroll 是否需要直接滑动到此条消息位置
     */
    public void addToStart(MESSAGE message, boolean needToScroll) {
        final MessageWrapper<MESSAGE> wrapper = new MessageWrapper<>(message);
        // The list change and its insert notification both run later on the view's queue. Both
        // posts go to the same queue, so the scroll runs after the insert notification.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                mItems.add(0, wrapper);
                notifyItemRangeInserted(0, 1);
            }
        });

        // The layout manager must have been set through setLayoutManager; without it no scroll is
        // posted even when one is requested.
        if (layoutManager != null && needToScroll) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * 在原消息列表头部批量添加新消息
     *
     * @param messages     批量添加的消息
     * @param needToScroll 是否需要直接滑动到此条消息位置
     */
    public void addToStart(List<MESSAGE> messages, boolean needToScroll) {
        // Null or empty input posts nothing.
        if (messages != null && messages.size() > 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The size is read when the task runs, so it already reflects deletes made
                    // directly before it.
                    final int oldSize = mItems.size();
                    // Messages are appended at the end of mItems in reverse order: with five
                    // existing items and input [a, b, c], positions 5, 6, 7 become c, b, a and the
                    // notification covers range (5, 3).
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        mItems.add(new MessageWrapper<>(messages.get(i)));
                    }
                    notifyItemRangeInserted(oldSize, mItems.size() - oldSize);
                }
            });

            if (layoutManager != null && needToScroll) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the insert task on the same queue, so the size already
                        // includes the new items and the scroll targets the last of them.
                        layoutManager.scrollToPosition(mItems.size() - 1);
                    }
                });
            }


        }
    }

    /**
     * 在原消息列表尾部批量添加新消息
     *
     * @param messages     批量添加的消息
     * @param needToScroll 是否需要直接滑动到此条消息位置
     */
    public void addToEnd(List<MESSAGE> messages, boolean needToScroll) {
        if (messages != null && messages.size() > 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The caller's list is read when this task runs, not at call time. Each
                    // message is inserted at index 0 in turn, so input [a, b, c] ends as c, b, a
                    // at positions 0 to 2, ahead of the old items.
                    for (MESSAGE message : messages) {
                        mItems.add(0, new MessageWrapper<>(message));
                    }
                    notifyItemRangeInserted(0, messages.size());
                }
            });

            if (layoutManager != null && needToScroll) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPosition(0);
                    }
                });
            }


        }
    }

    /**
     * 重新加入列表首部
     *
     * @param message 内容
     */
    public void reSendMessage(BaseMessage message) {
        // Found by exact ID; the stored message, not the argument, is the one re-added.
        MESSAGE mgs = getMessageById(message.getMessageId());
        if (mgs != null) {
            // The removal, including derived items, happens at once, while the re-add at index 0
            // is only posted, so until that task runs the list lacks the message.
            delete(mgs);
            addToStart(mgs, true);
        }
    }

    public void reSendMessage(String messageId) {
        MESSAGE mgs = getMessageById(messageId);
        if (mgs != null) {
            deleteById(messageId);
            addToStart(mgs, true);
        }
    }

    /**
     * 通过id查找messageItems集合中的位置
     *
     * @param id 消息id
     * @return 在集合中的位置
     */
    private int getMessagePositionById(String id) {
        // Returns the first exact ID match, or -1 when none; derived IDs with an underscore suffix
        // are not matched here.
        for (int i = 0; i < mItems.size(); i++) {
            MessageWrapper wrapper = mItems.get(i);
            if (wrapper.message instanceof BaseMessage && wrapper.message.getMessageId().contentEquals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 通过id查找messageItems集合中的位置
     *
     * @param id 消息id
     * @return 在集合中的位置
     */
    public Integer[] getMessagePositionByIds(String id) {
        // Collects, in ascending order, every position whose ID equals id or is id followed by an
        // underscore and suffix; returns null rather than an empty array when nothing matches.
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            MessageWrapper wrapper = mItems.get(i);
            if (wrapper.message instanceof BaseMessage) {
                BaseMessage baseMessage = wrapper.message;
                if (baseMessage.getMessageId().contentEquals(id) || isSelfMessage(id, baseMessage.getMessageId())) {
                    positions.add(i);
                }
            }
        }
        return positions.size() > 0 ? positions.toArray(new Integer[positions.size()]) : null;
    }

    /**
     * 判断是否存在id的消息
     *
     * @param id 消息id
     * @return true or false
     */
    public boolean hasMessageId(String id) {
        return getMessageById(id) != null;
    }

    /**
     * 通过id查找消息
     *
     * @param id 消息id
     * @return 消息体
     */
    public MESSAGE getMessageById(String id) {
        // Linear scan returning the first item whose ID equals id exactly; derived items are never
        // matched.
        for (int i = 0; i < mItems.size(); i++) {
            Object object = mItems.get(i).message;
            if (object instanceof BaseMessage) {
                BaseMessage message = (BaseMessage) object;
                if (message.getMessageId().contentEquals(id)) {
                    return (MESSAGE) message;
                }
            }

        }
        return null;
    }

    /**
     * 获得当前展示的消息列表集合
     *
     * @return 消息列表集合
     */
    public List<MESSAGE> getMessageList() {
        // Builds a new list on each call, so later adapter changes don't appear in it; wrappers
        // without a BaseMessage are skipped.
        List<MESSAGE> messageList = new ArrayList<>();
        for (MessageWrapper messageWrapper : mItems) {
            if (messageWrapper.message instanceof BaseMessage) {
                messageList.add((MESSAGE) messageWrapper.message);
            }
        }
        return messageList;
    }

    /**
     * 更新消息，以消息ID作为标准
     *
     * @param message 带更新的消息
     */
    public void updateMessage(MESSAGE message) {
        updateMessageCommon(message.getMessageId(), message);
    }

    /**
     * 以消息ID作为标准更新指定ID消息的阅读状态
     *
     * @param ids 指定的消息ID集合
     */
    public void updateMessageReadStatusByIds(String[] ids) {
        // Marks only the first exact match for each ID and skips unknown IDs; one full refresh is
        // posted however many messages changed, even none.
        for (String id : ids) {
            MESSAGE message = getMessageById(id);
            if (message != null) {
                message.setRead(true);
            }
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 更新消息
     * @param localId 待更新的消息的ID
     * @param message 带更新的消息
     */
    public void updateMessage(String localId, MESSAGE message) {
        Integer[] positions = getMessagePositionByIds(localId);
        if (positions != null && positions.length > 0) {
            Arrays.sort(positions);
            // After the sort this is the smallest matched position. Every removed item sits at or
            // after it, so after the removal it is still a valid insert index, at most the new
            // list size.
            final int startPosition = positions[0];
            List<MessageWrapper> removeList = getMessageListById(localId);
            mItems.removeAll(removeList);
            // The replacement group is the message's tips plus the message itself, which is added
            // into the list that getTips returns.
            List<BaseMessage> tips = message.getTips();
            tips.add(message);
            // Sorted by getOrder descending: orders 1, 3, 2 become 3, 2, 1.
            Collections.sort(tips, new Comparator<BaseMessage>() {
                @Override
                public int compare(BaseMessage lhs, BaseMessage rhs) {
                    return rhs.getOrder() - lhs.getOrder();
                }
            });
            List<MessageWrapper> newList = new ArrayList<>();
            for (BaseMessage msg : tips) {
                newList.add(new MessageWrapper(msg));
            }
            // The whole group takes the place of the removed items starting at the first removed
            // position, and later items shift down.
            mItems.addAll(startPosition, newList);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Pooled holders are discarded before the full refresh, so every row is
                    // rebound on a newly created holder.
                    recyclerView.getRecycledViewPool().clear();
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 更新消息，以本地消息ID作为标准
     *
     * @param localId 待更新的消息的本地ID
     * @param message 带更新的消息
     */
    public void updateMessageCommon(String localId, MESSAGE message) {
        // Only the first exact ID match is replaced, with a fresh wrapper around the new message;
        // derived items are left as they are.
        final int position = getMessagePositionById(localId);
        if (position >= 0) {
            mItems.set(position, new MessageWrapper<>(message));
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 根据消息本地ID删除消息
     *
     * @param message 带删除的消息
     */
    public void delete(MESSAGE message) {
        deleteById(message.getMessageId());
    }

    public void deleteById(String messageId) {
        // Matches the exact ID and derived IDs; mItems shrinks at once and the refresh follows
        // when the posted task runs.
        List<MessageWrapper> removeList = getMessageListById(messageId);
        if (removeList != null && removeList.size() > 0) {
            mItems.removeAll(removeList);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getRecycledViewPool().clear();
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 根据消息ID查找该消息及其衍生消息
     *
     * @param id 消息id
     * @return 匹配的消息集合
     */
    public List<MessageWrapper> getMessageListById(String id) {
        List<MessageWrapper> removeList = new ArrayList<>();
        for (MessageWrapper messageWrapper : mItems) {
            // Wrappers with a null message are skipped.
            if (messageWrapper.message != null && (messageWrapper.message.getMessageId().equals(id) || isSelfMessage(id, messageWrapper.message.getMessageId()))) {
                removeList.add(messageWrapper);
            }
        }
        return removeList;
    }

    /**
     * 判断待删除的消息id是否内部自定义过的id，目前用消息id_ + 自定义消息id
     *
     * @param id    消息id
     * @param msgId 待比较的消息id
     * @return 是否属于该消息
     */
    public boolean isSelfMessage(String id, String msgId) {
        // Empty on either side gives false. Otherwise a match is an equal ID or a msgId whose text
        // before its first underscore equals id: id "abc" matches "abc_2" and "abc_x_y" but not
        // "x_abc".
        boolean contain = false;
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(msgId)) {
            return contain;
        }

        if (id.equals(msgId)) {
            return true;
        }

        if (msgId.contains("_")) {
            String[] array = msgId.split("_");
            if (array != null && array.length > 0 && id.equals(array[0])) {
                contain = true;
            }
        }

        return contain;
    }

    /**
     * 批量根据消息本地ID删除消息
     *
     * @param messageList 带删除的消息集合
     */
    public void delete(List<MESSAGE> messageList) {
        // Each deleteById call removes its matches at once and posts its own full refresh.
        for (MESSAGE message : messageList) {
            deleteById(message.getMessageId());
        }
    }

    /**
     * 批量根据消息本地ID删除消息
     *
     * @param ids 带删除的本地ID集合
     */
    public void deleteByIds(String[] ids) {
        for (String id : ids) {
            deleteById(id);
        }
    }

    /**
     * 清空所有消息
     */
    public void clear() {
        // Empties the list without notifying the RecyclerView, so the caller has to trigger a
        // refresh.
        mItems.clear();
    }

    /**
     * @param listener Listens to selection updates
     * @throws IllegalArgumentException if listener is null
     */
    public void enableSelectionMode(SelectionListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(
                    "SelectionListener must not be null.");
        }

        // Registering only lets a later long click start selection mode; it does not start it.
        selectionListener = listener;
    }

    public void disableSelectionMode() {
        // Cleared first, so the deselect below reports no count to the old listener.
        selectionListener = null;
        deselectAllItems();
    }

    public void deleteSelectedMessages() {
        // Selected messages are deleted by ID, which also removes their derived items; the
        // deselect afterwards resets count and mode.
        delete(getSelectedMessages());
        deselectAllItems();
    }

    public void deselectAllItems() {
        for (int i = 0; i < mItems.size(); i++) {
            MessageWrapper messageWrapper = mItems.get(i);
            if (messageWrapper.isSelected) {
                messageWrapper.isSelected = false;
                // Notified right away, unlike the posted refreshes used by deletes and updates.
                notifyItemChanged(i);
            }
        }

        mIsSelectedMode = false;
        mSelectedItemCount = 0;
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(mSelectedItemCount);
        }
    }

    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> selectedMessages = new ArrayList<MESSAGE>();
        for (MessageWrapper messageWrapper : mItems) {
            if (messageWrapper.message instanceof BaseMessage) {
                if (messageWrapper.isSelected) {
                    selectedMessages.add((MESSAGE) messageWrapper.message);
                }
            }
        }

        return selectedMessages;
    }

    public void setOnMsgResendListener(OnMsgResendListener<MESSAGE> msgResendListener) {
        this.msgResendListener = msgResendListener;
    }

    /**
     * Listener for getting notified when a message has changed its selection
     * state.
     */
    public interface SelectionListener {
        /**
         * @param selectedCount number of selected items
         */
        void onSelectionChanged(int selectedCount);
    }

    public interface OnMsgResendListener<MESSAGE extends BaseMessage> {
        void onMessageResend(Sender sender, MESSAGE message);
    }

    public interface OnMsgTypeItemClickListener<MESSAGE extends BaseMessage> {
        void onMsgTypeItemClickListener(MESSAGE message);
    }

    public interface OnMsgClickListener<MESSAGE extends BaseMessage> {
        void addMsgTypeItemClickListener(OnMsgTypeItemClickListener<MESSAGE> msgClickListener, String... msgType);

        void onMessageClick(MESSAGE message, String data);
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> onMsgClickListener) {
        this.msgClickListener = onMsgClickListener;
    }

    private View.OnClickListener getMsgClickListener(final MessageWrapper<MESSAGE> wrapper) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling happens only with a listener registered and selection mode on;
                // otherwise the click goes to msgClickListener.
                if (selectionListener != null && mIsSelectedMode) {
                    wrapper.isSelected = !wrapper.isSelected;
                    if (wrapper.isSelected) {
                        incrementSelectedItemsCount();
                    } else {
                        decrementSelectedItemsCount();
                    }

                    final BaseMessage msg = (BaseMessage) wrapper.message;
                    // The row is found again by exact ID because positions may have shifted since
                    // this listener was built.
                    notifyItemChanged(getMessagePositionById(msg.getMessageId()));
                } else {
                    notifyMessageClicked(wrapper.message);
                }
            }
        };
    }

    private void incrementSelectedItemsCount() {
        mSelectedItemCount++;
        notifySelectionChanged();
    }

    private void decrementSelectedItemsCount() {
        mSelectedItemCount--;
        // Selection mode ends by itself once the count falls back to zero.
        mIsSelectedMode = mSelectedItemCount > 0;
        notifySelectionChanged();
    }

    private void notifyMessageClicked(MESSAGE message) {
        if (msgClickListener != null) {
            // The second argument is a key that AppUtil generates from the adapter's context.
            msgClickListener.onMessageClick(message, AppUtil.generatePageInfoKey(context));
        }
    }

    public interface OnMsgLongClickListener<MESSAGE extends BaseMessage> {
        void onMessageLongClick(MESSAGE message, View view);
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> onMsgLongClickListener) {
        this.msgLongClickListener = onMsgLongClickListener;
    }

    private View.OnLongClickListener getMessageLongClickListener(final MessageWrapper<MESSAGE> wrapper) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a SelectionListener a long click is only reported to
                // msgLongClickListener.
                if (selectionListener == null) {
                    notifyMessageLongClicked(wrapper.message, v);
                    return true;
                }

                // The mode is set before the click runs, so a click listener from
                // getMsgClickListener toggles the item instead of reporting a plain click; this
                // first long click thereby selects it.
                mIsSelectedMode = true;
                v.callOnClick();
                return true;
            }
        };
    }

    private void notifyMessageLongClicked(MESSAGE message, View view) {
        if (msgLongClickListener != null) {
            msgLongClickListener.onMessageLongClick(message, view);
        }
    }

    /**
     * 消息头像点击事件
     */
    public interface OnAvatarClickListener<MESSAGE extends BaseMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }


    /**
     * 上拉分页加载更多开放事件
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // 从Window中Detached之后，从总控制器中移除对应位置
        ViewHolderController.getInstance().remove(holder.getAdapterPosition());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Recreates the player released by a previous detach, so holders bound after reattaching
        // get a usable one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ViewHolderController.getInstance().release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field is what lets onAttachedToRecyclerView know to create a new player.
            mediaPlayer = null;
        }
    }
}
