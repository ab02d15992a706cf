/*
 * Fills a ListView of IMMessages by handing each row to a view-less fragment for its message type.
 * The constructor adds one fragment from each MessageManager factory to the FragmentManager under
 * a tag built from its type code, and records that type's showing index in the shared TYPE_INDEX
 * map. getItemViewType combines the showing index with whether the current user sent the message.
 * getView finds the type's fragment by tag, casts it to its class and lets it build or rebind the
 * row. Types without a fragment fall back to the unknown-message fragment, and scroll start and
 * stop are passed on to the video fragment.
 */
package com.sankuai.xm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.view.ChatCalendarMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatCustomMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatEmotionMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatEventMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.ui.messagefragment.CalendarMessageFragment;
import com.sankuai.xm.ui.messagefragment.CustomMessageFragment;
import com.sankuai.xm.ui.messagefragment.EmotionMessageFragment;
import com.sankuai.xm.ui.messagefragment.EventMessageFragment;
import com.sankuai.xm.ui.messagefragment.FileMessageFragment;
import com.sankuai.xm.ui.messagefragment.LocationMessageFragment;
import com.sankuai.xm.ui.messagefragment.MessageFragment;
import com.sankuai.xm.ui.messagefragment.MessageInteractFragmentFactory;
import com.sankuai.xm.ui.messagefragment.MessageManager;
import com.sankuai.xm.ui.messagefragment.MultiLinkMessageFragment;
import com.sankuai.xm.ui.messagefragment.PictureMessageFragment;
import com.sankuai.xm.ui.messagefragment.SingleLinkMessageFragment;
import com.sankuai.xm.ui.messagefragment.TextMessageFragment;
import com.sankuai.xm.ui.messagefragment.UnKnownMessageFragment;
import com.sankuai.xm.ui.messagefragment.VCardMessageFragment;
import com.sankuai.xm.ui.messagefragment.VideoMessageFragment;
import com.sankuai.xm.ui.messagefragment.VoiceMessageFragment;

import java.util.List;

/**
 * The session fragment's message list: each row is drawn by the view-less fragment of its
 * message's type (MessageManager's factories, found by the tag "MessageInteract:" + type), the
 * way the chat log's adapter does it for the older messages.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Fragments are found by this prefix plus the type code, so type 1 is tagged
     * "MessageInteract:1".
     */
    public static final String FRAGMENT_TAG_PREFIX = "MessageInteract:";
    private List<IMMessage> mMsgList;
    private final FragmentManager fm;
    /**
     * Read once in the constructor and compared with each message's sender; a change of signed-in
     * user needs a new adapter.
     */
    private final long myUid;

    public MessageListAdapter(Context context, List<IMMessage> msgList, FragmentManager fm) {
        mMsgList = msgList;
        this.fm = fm;
        this.myUid = IMUIClient.getInstance().getCurrentUid();
        // getView and the scroll hooks look fragments up by tag, so they must be attached before
        // the first row is drawn.
        initFragments();
    }

    private void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        // Counts only factories that returned a fragment, so the stored indices run 0 to n-1 in
        // factory order; if the second factory returns null, the third fragment gets index 1.
        int index = 0;
        for (MessageInteractFragmentFactory factory : MessageManager.MESSAGE_INTERACT_FRAGMENT_FACTORIES) {
            MessageFragment msgFragment = factory.create();
            if (msgFragment != null) {
                int typeId = msgFragment.getMessageTypeCode();
                // TYPE_INDEX is static and is written on every construction; shownType reads it to
                // decide whether a type has a fragment.
                MessageManager.TYPE_INDEX.put(typeId, index++);
                // A fragment already present under the tag, such as one the FragmentManager
                // restored, is kept and the new one is dropped, leaving one fragment per type.
                if (fm.findFragmentByTag(FRAGMENT_TAG_PREFIX + typeId) == null) {
                    ft.add(msgFragment, FRAGMENT_TAG_PREFIX + typeId);
                }
            }
        }
        // Skips committing an empty transaction. commitNow makes the fragments findable as soon as
        // the constructor returns, and allowing state loss lets it run after state has been saved.
        if (!ft.isEmpty()) {
            ft.commitNowAllowingStateLoss();
        }
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged. The list must not be null,
     * because getCount reads its size directly.
     */
    public void setMsgList(List<IMMessage> msgList) {
        mMsgList = msgList;
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types per type, one for own rows and one for others'. ListView needs every
     * getItemViewType result below this count, so getMessageShowingIndex must stay below
     * MessageManager.getCount().
     */
    @Override
    public int getViewTypeCount() {
        // own rows and others' rows of each type
        return MessageManager.getCount() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = mMsgList.get(position);
        // Even values are the user's own rows and odd values are other people's; showing index 3
        // gives 6 for an own message and 7 for someone else's.
        int t = MessageManager.getMessageShowingIndex(shownType(message)) * 2;
        if (message.getFromUid() != myUid) {
            ++t;
        }
        return t;
    }

    /** The type whose fragment draws the message: its own, or the unknown kind's when none is registered. */
    private int shownType(IMMessage message) {
        int type = message.getMsgType();
        // A type with no registered fragment, such as 99, is drawn by the unknown kind's fragment.
        return MessageManager.TYPE_INDEX.containsKey(type) ? type : UnKnownMessageFragment.TYPE;
    }

    private Fragment fragment(int type) {
        return fm.findFragmentByTag(FRAGMENT_TAG_PREFIX + type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = mMsgList.get(position);
        int type = shownType(message);
        Fragment fragment = fragment(type);
        // The literal codes must match each fragment's getMessageTypeCode for the casts to hold. A
        // code outside 1 to 13 may only arrive here as UnKnownMessageFragment.TYPE.
        switch (type) {
            case 1:
                return ((TextMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 2:
                return ((VoiceMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 3:
                return ((VideoMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 4:
                return ((PictureMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 5:
                return ((CalendarMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 6:
                return ((SingleLinkMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 7:
                return ((MultiLinkMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 8:
                return ((FileMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 9:
                return ((LocationMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 10:
                return ((VCardMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 11:
                return ((EmotionMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 12:
                return ((EventMessageFragment) fragment).getContentView(this, convertView, position, message);
            case 13:
                return ((CustomMessageFragment) fragment).getContentView(this, convertView, position, message);
            default:
                return ((UnKnownMessageFragment) fragment).getContentView(this, convertView, position, message);
        }
    }

    /**
     * Both scroll hooks go only to the fragment tagged with VideoMessageFragment.TYPE, which must
     * be attached.
     */
    public void onScrollStop() {
        ((VideoMessageFragment) fragment(VideoMessageFragment.TYPE)).onScrollStop();
    }

    public void onScrollStart() {
        ((VideoMessageFragment) fragment(VideoMessageFragment.TYPE)).onScrollStart();
    }

    /**
     * The tag every row carries: the message it shows and its type code (and, in the first
     * commit's chat screen, the chat row it draws: ChatLogAdapter's holder fields).
     */
    public static class MessageViewHolder extends ChatLogAdapter.ViewHolder {
        public IMMessage message;
    }

    public static class CalendarViewHolder extends MessageViewHolder {
        public ChatCalendarMsgView view;
    }

    public static class CustomViewHolder extends MessageViewHolder {
        public ChatCustomMsgView view;
    }

    public static class EmotionViewHolder extends MessageViewHolder {
        public ChatEmotionMsgView view;
    }

    public static class EventViewHolder extends MessageViewHolder {
        public ChatEventMsgView view;
    }

    /**
     * Unlike its siblings, it extends ChatLogAdapter.VideoHolder directly, not MessageViewHolder.
     */
    public static class VideoViewHolder extends ChatLogAdapter.VideoHolder {
        public ChatVideoMsgView view;
    }

    public static class VoiceViewHolder extends MessageViewHolder {
        public ChatVoiceMsgView view;
    }
}
