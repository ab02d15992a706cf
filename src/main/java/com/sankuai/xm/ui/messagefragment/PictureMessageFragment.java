/*
 * Renders image messages in the chat list and handles taps on them. getContentView converts the
 * IMMessage, reuses or builds a ChatPictureMsgView, and applies the shared sending-state, time and
 * sender decoration from MessageFragment. handleImageSize then finds a local file for the picture
 * or asks DownloadManager to fetch one, and sizes the view through parsePicSize. The PictureHolder
 * stored as the view's tag is what onMsgClick and onMsgLongClick read back to recover the message.
 * A tap goes first to any channel click handler and falls back to opening ShowLargeImageActivity
 * by message uuid only when none consumes it.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.im.DownloadManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.holder.MessageViewHolder;
import com.sankuai.xm.ui.adapter.holder.PictureHolder;
import com.sankuai.xm.ui.listener.ListenerManager;
import com.sankuai.xm.ui.listener.handler.MessageClickHandler;
import com.sankuai.xm.ui.photo.ShowLargeImageActivity;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.MessageUtils;

import java.io.File;

/**
 * 图片类型消息处理类
 */
public class PictureMessageFragment extends MessageFragment {
    public static int TYPE = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, final IMMessage msg) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(msg, null);
        ChatPictureMsgView msgView;
        int style = 0;
        // 4: sent by the current user
        if (msg.getFromUid() == ChatReadService.getInstance().getCurrentUid()) {
            style = 4;
        }
        // The style is passed to the constructor, so a recycled view is reused only if it was
        // built for the same sender side; a view of the other style is discarded and a new one is
        // built.
        if (convertView instanceof ChatPictureMsgView && style == ((ChatPictureMsgView) convertView).style) {
            msgView = (ChatPictureMsgView) convertView;
        } else {
            msgView = new ChatPictureMsgView(getActivity(), style);
        }
        msgView.setMessage(chatMessage);

        // for sending state
        dealMessageBase(msgView, msg.getFromUid() == ChatReadService.getInstance().getCurrentUid());

        dealTime(msgView, msg, position, adapter);

        handleImageSize(msg, msgView);

        // for long-click
        PictureHolder holder = new PictureHolder();
        // The holder carries the message and TYPE; onMsgClick and onMsgLongClick cast the tag back
        // to read the message, so the view returned here must carry it.
        holder.view = msgView;
        holder.message = msg;
        holder.type = TYPE;
        msgView.setTag(holder);

        dealSenderView(msgView, msg);

        return msgView;
    }

    /**
     * GIFs are looked up by the original URL and every other image by the thumbnail URL. The
     * picture size is set only when a local file exists at the time of the call; otherwise only a
     * download is requested and no size is set.
     */
    private void handleImageSize(IMMessage msg, ChatPictureMsgView msgView) {
        ImageMessage imageMsg = (ImageMessage) msg;
        String url = null;
        File file = null;
        // Format matching ignores case, so "GIF" and "gif" both take this branch; a null or empty
        // format goes to the thumbnail path.
        if (!TextUtils.isEmpty(imageMsg.getFormat()) && TextUtils.equals(imageMsg.getFormat().toLowerCase(), "gif")) {
            url = imageMsg.getOriginUrl();
            if (TextUtils.isEmpty(url))
                return;

            // The target path is download directory 4 plus the URL's file name, so a later call
            // for the same message looks at the same path once the download has landed.
            String tagPath = DownloadManager.getInstance().getDownloadDir(4);
            String destPath = FileUtils2.joinPath(tagPath, FileUtils2.getFileName(url));
            file = new File(destPath);
            if (!file.exists()) {
                // Falls back to whatever local file DownloadManager holds for this message id and
                // normal URL.
                file = DownloadManager.getInstance().getLocalFile(msg.getMsgId(), imageMsg.getNormalUrl());
            }
            if (file.exists()) {
                msgView.setPicPath(file.getPath());
            } else {
                // 没有file文件，尝试http下载
                DownloadManager.getInstance().download(imageMsg, url, destPath, 2);
                file = new File(imageMsg.getOriginPath());
                if (file.exists()) {
                    msgView.setPicPath(file.getPath());
                } else {
                    // thumb url下载 ps：图片按照原有流程展示,此处仅仅触发一次http方式下载
                    url = imageMsg.getThumbnailUrl();
                    if (!TextUtils.isEmpty(url)) {
                        String thumbPath = FileUtils2.joinPath(DownloadManager.getInstance().getDownloadDir(4), FileUtils2.getFileName(url));
                        DownloadManager.getInstance().download(imageMsg, url, thumbPath, 2);
                    }
                }
            }
            // Sizing is skipped when none of the files above was found, and the return keeps GIFs
            // out of the thumbnail code below.
            if (file.exists()) {
                int[] picSize = parsePicSize(imageMsg);
                msgView.setPicSize(picSize);
            }
            return;
        }
        url = imageMsg.getThumbnailUrl();

        if (TextUtils.isEmpty(url))
            return;

        String tagPath = DownloadManager.getInstance().getDownloadDir(4);
        String destPath = FileUtils2.joinPath(tagPath, FileUtils2.getFileName(url));

        // For non-GIF images the thumbnail is either shown and sized now or requested for
        // download; no origin or normal-URL fallback is tried.
        file = new File(destPath);
        if (file.exists()) {
            msgView.setPicPath(file.getPath());

            int[] picSize = parsePicSize(imageMsg);
            msgView.setPicSize(picSize);
        } else {
            // http下载
            DownloadManager.getInstance().download(imageMsg, url, destPath, 2);
        }
    }

    @Override
    public void onMsgLongClick(View v) {
        if (v instanceof ChatPictureMsgView) {
            IMMessage message = ((MessageViewHolder) v.getTag()).message;
            msgLongClick(message, TYPE);
        }
    }

    @Override
    public void onMsgClick(View v) {
        if (v instanceof ChatPictureMsgView) {
            IMMessage message = ((MessageViewHolder) v.getTag()).message;
            MessageClickHandler clickHandler = ListenerManager.getInstance().getClickHandler(message.getChannel());
            if (clickHandler == null || !clickHandler.onClick(v.getContext(), message)) {
                // The large-image screen opens only while a SessionFragment occupies R.id.list,
                // and it receives just the message uuid.
                SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                if (sessionFragment != null) {
                    Intent intent = new Intent(getActivity(), ShowLargeImageActivity.class);
                    intent.putExtra("uuid", message.getMsgUuid());
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * 图片size处理
     *
     * @return int[0]:宽，int[1]:高
     */
    public int[] parsePicSize(ImageMessage msg) {
        // Width and height start from the message fields and default to 100 when a field is zero
        // or negative. They are then overridden by the w and h query parameters of the first URL
        // (thumbnail, then origin, then normal) that contains both "w=" and "&h=".
        int[] size = new int[2];
        size[0] = msg.getWidth() > 0 ? msg.getWidth() : 100;
        size[1] = msg.getHeight() > 0 ? msg.getHeight() : 100;

        Uri uri = null;
        if (msg.getThumbnailUrl() != null && msg.getThumbnailUrl().contains("w=") && msg.getThumbnailUrl().contains("&h=")) {
            uri = Uri.parse(msg.getThumbnailUrl());
        } else if (msg.getOriginUrl() != null && msg.getOriginUrl().contains("w=") && msg.getOriginUrl().contains("&h=")) {
            uri = Uri.parse(msg.getOriginUrl());
        } else if (msg.getNormalUrl() != null && msg.getNormalUrl().contains("w=") && msg.getNormalUrl().contains("&h=")) {
            uri = Uri.parse(msg.getNormalUrl());
        }
        if (uri != null) {
            String w = uri.getQueryParameter("w");
            String h = uri.getQueryParameter("h");
            if (w != null && h != null) {
                size[0] = (int) Float.parseFloat(w);
                size[1] = (int) Float.parseFloat(h);
            }
        }

        // Caps the longer side at 150 and keeps the ratio. For example, w=640, h=480 gives 150 and
        // (int)(150f/640*480)=112; 300x300 gives 150x150; sizes with both sides at 150 or less are
        // kept as they are.
        if (size[0] > 150 || size[1] > 150) {
            int realW = size[0];
            int realH = size[1];
            if (size[0] == size[1]) {
                size[0] = 150;
                size[1] = 150;
            } else if (size[0] > size[1]) {
                size[0] = 150;
                size[1] = (int) (150f / realW * realH);
            } else {
                size[1] = 150;
                size[0] = (int) (150f / realH * realW);
            }
        }
        // The capped values are treated as dp and converted with DensityUtils.dip2px against the
        // host activity before being returned.
        size[0] = DensityUtils.dip2px(getActivity(), size[0]);
        size[1] = DensityUtils.dip2px(getActivity(), size[1]);
        return size;
    }
}
