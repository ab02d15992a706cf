/*
 * Builds and recycles the chat-list rows for video messages and handles taps on them. Binding a
 * row picks an incoming or outgoing layout and tags the view with a holder carrying the message
 * and type code 3, which the click handlers read back. If the message's local file is missing and
 * it has a url, a download into the getDir(3) directory starts; a tap plays the file found there
 * or starts the download again. The static scroll flag, set by onScrollStart and onScrollStop, is
 * shared by every instance and read on each bind.
 */
package com.sankuai.xm.ui.messagefragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.im.DownloadManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.ui.adapter.MessageListAdapter;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.util.MessageUtils;
import com.sankuai.xm.video.VideoPlayerManager;

import java.io.File;

/**
 * FileName : VideoMessageFragment
 * Description :显示视频消息和接受交互时间的fragment
 */

public class VideoMessageFragment extends MessageFragment {
    /**
     * 视频消息的类型编码
     */
    public static int TYPE = 3;
    public BaseAdapter adapter;

    /**
     * Shared by all instances because it is static; true between onScrollStart and onScrollStop,
     * and getContentView pauses a freshly bound view only while it is false.
     */
    public static boolean scroll;


    /**
     * 获取视频消息界面，并且缓存视频消息对象和视频界面
     * @param adapter
     * @param view
     * @param position
     * @param message
     * @return
     */
    public View getContentView(BaseAdapter adapter, View view, int position, IMMessage message) {
        // Style 0 is for incoming messages and 4 for messages whose sender is the current uid; the
        // two layouts are never mixed on one view.
        int style = 0;
        ChatKitMessage msg = MessageUtils.convert(message, null);
        long uid = ChatReadService.getInstance().getCurrentUid();
        if (message.getFromUid() == uid) {
            style = 4;
        }
        ChatVideoMsgView chatInfo = null;

        if (view instanceof ChatVideoMsgView) {
            chatInfo = (ChatVideoMsgView) view;
            // The style is fixed when the view is built, so a recycled view of the other style is
            // dropped and a new one created.
            if (style != chatInfo.style) {
                chatInfo = new ChatVideoMsgView(getActivity(), style);
            }
        } else {
            chatInfo = new ChatVideoMsgView(getActivity(), style);
        }

        // Assumes every message routed to this fragment is a MediaMessage; any other type throws
        // ClassCastException here.
        MediaMessage mediaMsg = (MediaMessage)message;
        String path = mediaMsg.getLocalPath();
        File file = new File(path);
        // Only a missing local file with a non-empty url starts a download; the target is the
        // url's file name inside the getDir(3) directory, the same path onMsgClick checks.
        if (!file.exists()) {
            String url = mediaMsg.getUrl();
            if (!TextUtils.isEmpty(url)) {
                path = FileUtils2.joinPath(DownloadManager.getInstance().getDir(3), FileUtils2.getFileName(url));
                DownloadManager.getInstance().startDownload(mediaMsg, url, path, 5);
            }
        }

        chatInfo.setMessage(msg);
        dealMessageBase(chatInfo, message.getFromUid() == uid);
        dealTime(chatInfo, message, position, adapter);

        // While the list is idle each bound video view is paused, so rows do not start playing on
        // bind.
        if (!scroll) {
            chatInfo.pauseVideo();
        }

        // The click handlers recover the message from this tag, casting it to MessageViewHolder.
        MessageListAdapter.VideoViewHolder holder = new MessageListAdapter.VideoViewHolder();
        holder.view = chatInfo;
        holder.message = message;
        holder.type = TYPE;
        chatInfo.setTag(holder);
        dealSenderView(chatInfo, message);

        return chatInfo;
    }

    /**
     * 获取视频消息类型编码
     * @return
     */
    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    /**
     * 视频消息被点击
     * 如果视频文件已经存在 则播放视频，否则下载视频文件
     * @param view
     */
    @Override
    public void onMsgClick(View view) {
        //播放
        if (view instanceof ChatVideoMsgView) {
            MessageListAdapter.MessageViewHolder holder = (MessageListAdapter.MessageViewHolder)view.getTag();
            MediaMessage mediaMsg = (MediaMessage)holder.message;

            String url = mediaMsg.getUrl();
            // The path is rebuilt from the url and getDir(3) rather than taken from getLocalPath,
            // so playback only finds files stored under that directory.
            String path = FileUtils2.joinPath(DownloadManager.getInstance().getDir(3), FileUtils2.getFileName(url));
            File file = new File(path);
            if(file.exists()){
                VideoPlayerManager.getInstance().play(getActivity(), file.getAbsolutePath(), "", null);
            }else{
                ((ChatVideoMsgView) view).setProgress(0);
                DownloadManager.getInstance().startDownload(mediaMsg, url, path, 5);
            }
        }
    }

    /**
     * 视频消息被长按
     * @param view
     */
    @Override
    public void onMsgLongClick(View view) {
        if (view instanceof ChatVideoMsgView) {
            MessageListAdapter.MessageViewHolder holder = (MessageListAdapter.MessageViewHolder) view.getTag();
            msgLongClick(holder.message, TYPE);
        }
    }

    /**
     * 消息列表停止滑动
     */
    public void onScrollStop() {
        // Writing through this still sets the static flag, so the change is seen by every
        // instance.
        this.scroll = false;

        // Only rows currently attached to the activity's android.R.id.list are walked;
        // getChildCount covers the visible children, not the whole adapter.
        final ListView mListMessage = (ListView) getActivity().findViewById(android.R.id.list);
        if(mListMessage != null){
            int visibleCount = mListMessage.getChildCount();
            for(int i=0; i< visibleCount; i++){
                View view=mListMessage.getChildAt(i);
                if(view!=null && view instanceof ChatVideoMsgView){
                    if(!((ChatVideoMsgView)view).isPlaying()) {
                        ((ChatVideoMsgView) view).pauseVideo();
                    }
                }
            }
        }
    }

    /**
     * 消息列表开始滑动
     */
    public void onScrollStart() {
        // Sets the shared flag that keeps getContentView from pausing views bound during the
        // scroll.
        this.scroll = true;

        final ListView mListMessage = (ListView) getActivity().findViewById(android.R.id.list);
        if(mListMessage != null){
            int visibleCount = mListMessage.getChildCount();
            for(int i=0; i< visibleCount; i++){
                View view=mListMessage.getChildAt(i);
                if(view!=null && view instanceof ChatVideoMsgView){
                    if(((ChatVideoMsgView)view).isPlaying()) {
                        ((ChatVideoMsgView) view).playVideo();
                    }
                }
            }
        }
    }
}
