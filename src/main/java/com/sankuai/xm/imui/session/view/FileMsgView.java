/*
 * Shows a file message as an icon, a name line and a size-or-progress line, and opens the file
 * when tapped. initViews caches the three subviews; bindMessage fills them, shortening long names
 * so the tail stays visible. setProgress and updateProgress rewrite the size line as "done/total"
 * while the transfer is under 100. openFile is static so it can run without a view: it may first
 * request a download for long-text messages and then starts an activity by action string, passing
 * the file's metadata as extras.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.util.FileIconResolver;
import com.sankuai.xm.imui.common.util.ImMessageUtils;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IFileMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.FileMsgAdapter;

import java.io.File;

public class FileMsgView extends MediaMsgView<FileMessage, IFileMsgAdapter> {

    private ImageView filePicView = null;
    private TextView fileNameView;
    private TextView fileSizeView = null;

    static {
        PaladinResources.register("9fc546be1bc52b3fd246694df44ae9b8");
    }

    public FileMsgView(Context context) {
        super(context);
    }

    public FileMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return PaladinResources.getResourceId(R.layout.xm_sdk_chat_file_msg);
    }

    @Override
    protected void initViews(View containerView, MessageItem<FileMessage> fileMsgItem) {
        this.fileNameView = (TextView) containerView.findViewById(R.id.xm_sdk_tv_chat_file_name);
        this.fileSizeView = (TextView) containerView.findViewById(R.id.xm_sdk_tv_chat_file_size);
        this.filePicView = (ImageView) containerView.findViewById(R.id.xm_sdk_iv_chat_file_pic);
    }

    @Override
    protected IFileMsgAdapter wrapAdapter(IFileMsgAdapter adapter) {
        return new FileMsgAdapterDecorator(adapter, new FileMsgAdapter());
    }

    @Override
    protected void onItemClick(View v) {
        // Opens the item most recently bound to this view.
        openFile(getContext(), messageItem.getMessage());
    }

    @Override
    public void bindMessage(MessageItem<FileMessage> fileMsgItem) {
        super.bindMessage(fileMsgItem);

        // 文件名
        String fileName = fileMsgItem.getMessage().getName();
        // The tag keeps the full name, because the text shown below may be shortened.
        fileNameView.setTag(fileName);
        // A positive progress shows the "done/total" form through setProgress; zero or less shows
        // only the formatted total size.
        if (fileMsgItem.getProgress() > 0) {
            setProgress(fileMsgItem.getProgress());
        } else {
            fileSizeView.setText(ClipboardUtils.formatFileSize(fileMsgItem.getMessage().getSize()));
        }
        // Names over 15 characters keep their last 7 characters whole and shorten only the head;
        // for "quarterly_report_final.xlsx" the tail is "al.xlsx" and "quarterly_report_fin" is
        // ellipsized.
        if (fileName != null && fileName.length() > 15) {
            String end = fileName.substring(fileName.length() - 7);
            String name = fileName.substring(0, fileName.length() - 7);
            float endWidth = fileNameView.getPaint().measureText(end);
            // getMaxWidth exists only from JELLY_BEAN on; below that maxWidth stays -1, so the
            // width passed to ellipsize is negative.
            int maxWidth = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                maxWidth = fileNameView.getMaxWidth();
            }
            // The head gets 1.5 times the view's max width minus the tail's pixel width; with a
            // max width of 200 px and a 40 px tail, that is 260 px.
            CharSequence nameEllipsize = TextUtils.ellipsize(name, fileNameView.getPaint(), maxWidth * 1.5f - endWidth, TextUtils.TruncateAt.END);
            fileNameView.setText(nameEllipsize + end);
        } else {
            fileNameView.setText(fileName);
        }

        // 文件图标
        filePicView.setImageResource(FileIconResolver.getFileIconRes(fileName));
    }

    @Override
    public void updateProgress(int progress) {
        super.updateProgress(progress);

        // When the file status equals 3 after the base update, the display is forced to 100, which
        // shows the total size alone.
        if (messageItem.getMessage().getFileStatus() == 3) {
            setProgress(100);
        }
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Nothing is written until an item has been bound.
        if (messageItem != null) {
            String string = FileUtils2.formatSize(messageItem.getMessage().getSize());
            if (progress < 100) {
                // The size is widened to long before multiplying, so size times progress cannot
                // overflow int; 2,000,000 bytes at 25 gives 500,000, shown as
                // "500,000-formatted/2,000,000-formatted".
                string = FileUtils2.formatSize((long) messageItem.getMessage().getSize() * progress / 100l) + "/" + string;
            }
            fileSizeView.setText(string);
        }
    }

    public static void openFile(Context context, FileMessage fileMsg) {
        // Messages that ImMessageUtils counts as text are treated here as long text sent as a
        // file.
        boolean isLongMessage = ImMessageUtils.isTextMessage(fileMsg);
        String filePath = fileMsg.getUrl();
        // The cache path is the IMClient directory joined with the file name taken from the URL.
        String cacheDir = FileUtils2.joinPath(IMClient.getInstance().getDirectory(8), FileUtils2.getFileName(filePath));
        File file = new File(cacheDir);
        // The download is requested only when no cached copy exists, and the activity is started
        // next either way.
        if (isLongMessage && !file.exists()) {
            // 如果是超长文本，将文件下载到本地
            IMClient.getInstance().downloadFile(fileMsg, filePath, cacheDir, 3);
        }
        Intent intent = new Intent();
        // The intent names no component, so the target is resolved by this action string alone.
        intent.setAction("com.sankuai.xm.imui.common.activity.FileDownloadActivity");
        intent.putExtra("filePath", fileMsg.getPath());
        intent.putExtra("isLongText", isLongMessage);
        intent.putExtra("name", fileMsg.getName());
        // The size is put as a long, so the receiver must read it as a long extra.
        intent.putExtra("size", (long) fileMsg.getSize());
        intent.putExtra("url", fileMsg.getUrl());
        intent.putExtra("token", fileMsg.getToken());
        ActivityUtils.startActivity(context, intent, R.string.xm_sdk_msg_file_open_fail);
    }

    /**
     * Adds no members of its own; it exists only so the decorator's type satisfies
     * IFileMsgAdapter.
     */
    private final class FileMsgAdapterDecorator extends ExtraMsgAdapterDecorator<IFileMsgAdapter>
            implements IFileMsgAdapter {

        FileMsgAdapterDecorator(IFileMsgAdapter outerAdapter, @NonNull IFileMsgAdapter innerAdapter) {
            super(outerAdapter, innerAdapter);
        }
    }
}
