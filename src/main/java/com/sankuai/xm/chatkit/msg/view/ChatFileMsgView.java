/*
 * Shows a file message as its name and a formatted size inside a left or right bubble. initViews
 * inflates the frame, picks the background from the style, and sends click and long-click to the
 * base listeners. setMessage then refreshes the time, avatar and send status and fills in the name
 * and size from the attachment. setStyle rebuilds the layout without rebinding, so setMessage has
 * to follow it.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.imui.common.util.SizeFormatter;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitFileInfo;

/**
 * 文件消息内容显示View，显示文件名和文件大小
 */
public class ChatFileMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {

    public TextView fileNameText = null;
    public ImageView filePicIcon = null;
    public TextView fileSizeText = null;

    public ChatFileMsgView(Context context) {
        this(context, null);
    }

    /**
     * The style is set before initViews so the bubble background matches it; any nonzero value
     * gives the right-hand background.
     */
    public ChatFileMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initViews();
    }

    public ChatFileMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatFileMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initSendFailedViews() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        // The frame parts are refreshed even when the attachment is not file info; in that case
        // the name and size are left untouched.
        if (message == null || !(message.attachment instanceof ChatKitFileInfo)) {
            return;
        }

        ChatKitFileInfo fileMsgInfo = (ChatKitFileInfo) message.attachment;
        // The tag keeps the full name, while the text shown may be shortened.
        fileNameText.setTag(fileMsgInfo.name);
        String fileSize = SizeFormatter.formatSize(fileMsgInfo.size);
        fileSizeText.setText(fileSize);
        // 文件名过长时省略中间部分，保留末尾7个字符
        if (fileMsgInfo.name != null && fileMsgInfo.name.length() > 15) {
            String fileSuffix = fileMsgInfo.name.substring(fileMsgInfo.name.length() - 7);
            String startStr = fileMsgInfo.name.substring(0, fileMsgInfo.name.length() - 7);
            float strsize = fileNameText.getPaint().measureText(fileSuffix);
            CharSequence subString = TextUtils.ellipsize(startStr, fileNameText.getPaint(), fileNameText.getMaxWidth() * 1.5f - strsize, TextUtils.TruncateAt.END);
            fileNameText.setText(subString + fileSuffix);
        } else {
            fileNameText.setText(fileMsgInfo.name);
        }
    }

    private void initViews() {
        inflateFrame();
        if (style != 0) {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_right);
        } else {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_left);
        }
        fileNameText = contentView.findViewById(R.id.xmui_tv_chat_file_name);
        fileSizeText = contentView.findViewById(R.id.xmui_tv_chat_file_size);
        filePicIcon = contentView.findViewById(R.id.xmui_iv_chat_file_pic);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatFileMsgView.this);
                }
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press counts as handled only when a listener exists.
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatFileMsgView.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置文件大小
     *
     * @param fileSize 可读的文件大小
     */
    public void setFileSize(String fileSize) {
        // Empty text is ignored, as are calls made before the views exist, so a later update
        // cannot blank the size already shown.
        if (!TextUtils.isEmpty(fileSize) && fileSizeText != null) {
            fileSizeText.setText(fileSize);
        }
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_file_content;
    }

    /**
     * 设置聊天消息，此方法必须被调用才能正确显示消息内容
     *
     * @param msg 要显示的消息
     */
    public void setMessage(ChatKitMessage msg) {
        if (msg != null) {
            this.message = msg;
            initSendFailedViews();
        }
    }

    /**
     * 设置消息内容布局的样式
     *
     * @param style 样式，可取0（对方消息样式）或4（我方消息样式）
     */
    public void setStyle(int style) {
        // Only 0 or 4 are accepted; the layout is rebuilt without data, so setMessage must be
        // called again to refill it.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initViews();
        }
    }
}
