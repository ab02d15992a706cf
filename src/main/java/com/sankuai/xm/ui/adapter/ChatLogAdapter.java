/*
 * Renders chat messages by delegating each row to a headless MessageFragment per message type,
 * tagged in the FragmentManager with FRAGMENT_TAG_PREFIX plus the type code. The constructor
 * stores the caller's list without copying it, reads the current user's id, and runs
 * initFragments. initFragments builds one fragment per factory, records each type's index in
 * MessageManager.TYPE_INDEX, and adds the fragments that are missing. getView looks up the
 * fragment by the message's type code, casts it to the class for that code, and lets it build the
 * row before filling the row holder's fields. getItemViewType gives each type two view types, an
 * even one for the user's own messages and an odd one for others.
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
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLocationMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLongTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMultiLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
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
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.adapter.holder.FileViewHolder;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.MessageUtils;

import java.util.List;

public class ChatLogAdapter extends BaseAdapter {

    /**
     * Joined to a type code to form a fragment tag; type 4, for example, gives
     * "MessageInteract:4".
     */
    public static final String FRAGMENT_TAG_PREFIX = "MessageInteract:";
    /**
     * Shared with the caller instead of copied, so onDeleteMessageRes removes from the caller's
     * list as well.
     */
    private List<UIMessage> mMsgList = null;

    Context mContext;
    /**
     * Read once at construction; getItemViewType compares each sender against it.
     */
    private long myUid;
    private FragmentManager fm;

    public ChatLogAdapter(Context context, List<UIMessage> msgList, FragmentManager fm) {
        mContext = context;
        mMsgList = msgList;
        this.fm = fm;
        this.myUid = MessageTransferManager.getInstance().getMyUId();
        initFragments();
    }


    public void initFragments() {
        FragmentTransaction ft = this.fm.beginTransaction();
        // Advances only for factories that return a fragment, so recorded indexes run 0, 1, 2 and
        // so on in factory order with no gaps.
        int index = 0;
        for (MessageInteractFragmentFactory factory : MessageManager.MESSAGE_INTERACT_FRAGMENT_FACTORIES) {
            MessageFragment msgFragment = factory.create();
            if (msgFragment != null) {
                int typeId = msgFragment.getMessageTypeCode();
                // The index is recorded even when a fragment with this tag already exists; in that
                // case the newly created fragment is simply not added.
                MessageManager.TYPE_INDEX.put(typeId, index++);
                String tag = this.makeFragmentTag(typeId);
                // Reuses a fragment already registered under this tag instead of adding a second
                // one.
                if (this.fm.findFragmentByTag(tag) == null) {
                    ft.add(msgFragment, tag);
                }
            }
        }
        // Commits only when something was added, and executes the transaction at once so getView
        // and the scroll and voice helpers find the fragments right away.
        if (!ft.isEmpty()) {
            ft.commit();
            this.fm.executePendingTransactions();
        }
    }

    private String makeFragmentTag(int messageTypeCode) {
        return FRAGMENT_TAG_PREFIX + messageTypeCode;
    }

    public void setMsgList(List<UIMessage> msgList) {
        mMsgList = msgList;
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage uiMessage = mMsgList.get(position);
        // If no fragment is registered for this type code, the lookup gives null.
        Fragment fragment = this.fm.findFragmentByTag(this.makeFragmentTag(uiMessage.msgType));
        // Converted once here, before dispatch, and passed to whichever fragment handles the type.
        IMMessage message = MessageUtils.toIMMessage(uiMessage);
        // Each message type code is rendered by the fragment registered for it
        switch (uiMessage.msgType) {
            // Each cast below must match the class of the fragment registered under that code. The
            // code comes from getMessageTypeCode in initFragments.
            case 1:
                convertView = ((TextMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 2:
                convertView = ((VoiceMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 3:
                convertView = ((VideoMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 4:
                convertView = ((PictureMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 5:
                convertView = ((CalendarMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 6:
                convertView = ((SingleLinkMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 7:
                convertView = ((MultiLinkMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 8:
                convertView = ((FileMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 9:
                convertView = ((LocationMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 10:
                convertView = ((VCardMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 11:
                convertView = ((EmotionMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 12:
                convertView = ((EventMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 13:
                convertView = ((CustomMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            case 100:
                convertView = ((UnKnownMessageFragment) fragment).getContentView(this, convertView, position, message);
                break;
            // Codes outside this list leave convertView exactly as ListView passed it, which is
            // null when there is no recycled row.
            default:
                break;
        }
        // the row's holder names the chat row it draws, which the chat screen looks rows up by
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ((ViewHolder) convertView.getTag()).uiMessage = uiMessage;
            ((ViewHolder) convertView.getTag()).sender = uiMessage.sender;
        }
        // the rows' holders carry their views under the row fragments' names; the chat screen reads these
        if (convertView != null && convertView.getTag() instanceof FileViewHolder) {
            FileViewHolder file = (FileViewHolder) convertView.getTag();
            file.chatFileMsgView = file.fileView;
            file.chatLongTextMsgView = file.longTextView;
            file.isFile = file.isFileView;
        } else if (convertView != null && convertView.getTag() instanceof MessageListAdapter.VideoViewHolder) {
            ((MessageListAdapter.VideoViewHolder) convertView.getTag()).chatVideoMsgView = ((MessageListAdapter.VideoViewHolder) convertView.getTag()).view;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types per type counted by MessageManager.getCount(); for example, 14 types give
        // 28.
        return MessageManager.getCount() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        UIMessage uiMessage = (UIMessage) this.getItem(position);
        // For example, a type at showing index 3 gives 6 for the user's own message and 7 for a
        // message from someone else. ListView requires the result to be below getViewTypeCount().
        int t = MessageManager.getMessageShowingIndex(uiMessage.msgType) * 2;
        // Messages from anyone other than the uid read at construction take the odd slot, so
        // recycled rows keep their own and others' layouts apart.
        if (uiMessage.sender != myUid) {
            ++t;
        }

        return t;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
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
     * Removes only the first message with a matching uuid. Returning straight after the remove
     * keeps the for-each loop from going on over a list it has just changed. It does not notify
     * the list view itself.
     */
    public void onDeleteMessageRes(String msgUuid) {
        for (UIMessage msg : mMsgList) {
            if (msg.msgUuid.equals(msgUuid)) {
                mMsgList.remove(msg);
                return;
            }
        }
    }

    /**
     * Type code 3 is the code the switch in getView sends to VideoMessageFragment, so this
     * forwards the scroll stop to the video fragment.
     */
    public void onScrollStop() {
        Fragment fragment = this.fm.findFragmentByTag(this.makeFragmentTag(3));
        ((VideoMessageFragment) fragment).onScrollStop();
    }

    /**
     * Forwards the scroll start to the fragment registered for code 3, the video type.
     */
    public void onScrollStart() {
        Fragment fragment = this.fm.findFragmentByTag(this.makeFragmentTag(3));
        ((VideoMessageFragment) fragment).onScrollStart();

    }

    /**
     * Stops voice playback through the fragment for code 2, passing null and true, and then also
     * stops voice mail playback in MessageTransferManager.
     */
    public void stopPlayVoice() {
        Fragment fragment = this.fm.findFragmentByTag(this.makeFragmentTag(2));
        ((VoiceMessageFragment) fragment).stopPlayVoice(null, true);
        MessageTransferManager.getInstance().stopPlayVoiceMail();
    }

    /**
     * Base row holder; getView writes the shown message and its sender into any row whose tag is
     * one of these.
     */
    public static class ViewHolder {
        public int type;
        public long sender;
        public UIMessage uiMessage;

        /**
         * type and sender start at 0, and uiMessage stays null until getView fills it.
         */
        public ViewHolder() {
            this.type = 0;
            this.sender = 0;
        }
    }

    public static class TextMsgView extends ViewHolder {
        public ChatTextMsgView chatTextMsgView = null;
    }

    public static class VoiceView extends ViewHolder {
        public ChatVoiceMsgView chatVoiceMsgView;
    }

    public static class VideoHolder extends MessageListAdapter.MessageViewHolder {
        public ChatVideoMsgView chatVideoMsgView;
    }

    public static class FileView extends com.sankuai.xm.ui.adapter.holder.MessageViewHolder {
        public ChatLongTextMsgView chatLongTextMsgView = null;
        public ChatFileMsgView chatFileMsgView = null;
        public boolean isFile = true;
    }

    public static class EmotionView extends ViewHolder {
        public ChatEmotionMsgView chatEmotionMsgView;
    }

    public static class PicView extends ViewHolder {
        public ChatPictureMsgView chatPictureMsgView;
    }

    public static class VCardView extends ViewHolder {
        public ChatVCardMsgView chatVCardMsgView = null;
    }

    public static class SingleLinkView extends ViewHolder {
        public boolean isPubMsg;
        public ChatSingleLinkMsgView chatSingleLinkMsgView = null;
        public ChatLinkMsgView chatLinkMsgView = null;
    }

    public static class MultiLinkView extends ViewHolder {
        public ChatMultiLinkMsgView chatMultiLinkMsgView = null;
    }

    public static class CalendarView extends ViewHolder {
        public ChatCalendarMsgView chatCalendarMsgView;
    }

    public static class GPSView extends ViewHolder {
        public ChatLocationMsgView chatLocationMsgView;
    }

    public static class EventView extends ViewHolder {
        public ChatEventMsgView chatEventMsgView;
    }

    public static class CustomView extends ViewHolder {
        public ChatCustomMsgView chatCustomMsgView;
    }

    /**
     * Returns an empty string whatever size is passed.
     */
    public String parseVideoSize(int videoSize) {
        return "";
    }

    /**
     * Returns an empty string whatever duration is passed.
     */
    public String parseVideoDuration(int videoDuration) {
        return "";
    }

    /**
     * Converts the image info to an image message and passes it to the fragment for code 4, the
     * picture type, which computes the int array.
     */
    public int[] parsePicSize(UIImageInfo info) {
        Fragment fragment = this.fm.findFragmentByTag(this.makeFragmentTag(4));
        return ((PictureMessageFragment) fragment).parsePicSize(MessageUtils.toImageMessage(info));
    }

}
