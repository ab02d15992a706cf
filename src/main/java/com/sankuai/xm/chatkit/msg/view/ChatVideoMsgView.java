/*
 * Shows a video message in one of two states. The first is a cover card with size, duration and
 * either a play icon or a download progress ring; the second is an inline muted video surface once
 * the video file exists on disk. initViews inflates the frame, looks up the child views, shapes
 * the bubble and wires clicks to the base listeners. setMessage runs updateViews, and
 * updateVideoContent picks the state from the files at videoPath and screenshotPath. setProgress
 * records the download state that updateVideoContent also reads, while playVideo and pauseVideo
 * switch to the surface when the file is present.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVideoInfo;
import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.chatkit.widget.ChatVideoView;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.chatkit.widget.RoundProgressBar;
import com.sankuai.xm.chatkit.widget.shape.ShapeConfig;
import com.sankuai.xm.chatkit.widget.shape.ShapeHost;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频消息内容的view布局
 */
public class ChatVideoMsgView extends BaseChatMsgView<ChatVideoMsgView.VideoConfig> {

    public ViewGroup bottomBar;
    public TextView durationView = null;
    public TextView sizeView = null;
    public RoundImageView screenshotView = null;
    public FrameLayout screenshotContainer = null;
    public FrameLayout surfaceContainer = null;
    public ChatVideoView videoView = null;
    public RoundImageView surfaceImage = null;
    public ImageView playIcon = null;
    public RoundProgressBar progressBar = null;

    /**
     * -1 means no download is running. A value of 0 or more shows the progress ring instead of the
     * play icon, and updateVideoContent reads it again on rebind, so that choice survives a
     * setMessage.
     */
    private int downloadProgress = -1;


    public ChatVideoMsgView(Context context) {
        this(context, null);
    }

    public ChatVideoMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initViews();
    }


    public ChatVideoMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVideoMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 空封面(占位图)资源ID
     */
    private int getEmptyCoverResid() {
        // With no config, or with a resource id of 0 or less, the library placeholder is used; for
        // example, a config returning 0 gives xmui_img_no_exist.
        if (getCustomizingConfig() != null && getCustomizingConfig().getEmptyCoverResid() > 0) {
            return getCustomizingConfig().getEmptyCoverResid();
        }
        return R.drawable.xmui_img_no_exist;
    }

    /**
     * 刷新视图
     */
    private void updateViews() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        updateVideoContent();
    }

    /**
     * 根据视频消息类型刷新视图
     */
    private void updateVideoContent() {
        // Anything but a video attachment leaves the views as they are.
        if (message == null || !(message.attachment instanceof ChatKitVideoInfo)) {
            return;
        }
        final ChatKitVideoInfo videoBody = (ChatKitVideoInfo)message.attachment;
        // Both paths must be non-null, since the File constructor throws on null; an empty path
        // simply reports that it does not exist.
        File coverFile = new File(videoBody.screenshotPath);
        File folder = new File(videoBody.videoPath);
        // There are three states. If the local video exists, the surface shows it muted. With no
        // video and no local cover, the cover comes from screenshotUrl or the placeholder. With no
        // video but a local cover, that file is shown.
        if (folder.exists()) {
            screenshotContainer.setVisibility(GONE);
            surfaceContainer.setVisibility(VISIBLE);
            // Over the surface, the cover image is shown only when the local cover file exists.
            if (coverFile.exists()) {
                ImageLoader.loadImage(context, videoBody.screenshotPath, surfaceImage);
                surfaceImage.setVisibility(View.VISIBLE);
            }
            videoView.setSilent(true);//静音播放
            videoView.setVideoPath(folder.getAbsolutePath());
        } else {
            if (!coverFile.exists()) {
                sizeView.setText(formatSize(videoBody.size));
                durationView.setText(formatDuration(videoBody.duration));
                screenshotContainer.setVisibility(VISIBLE);
                surfaceContainer.setVisibility(GONE);
                // The progress ring or the play icon is chosen from the last value passed to
                // setProgress.
                if (downloadProgress >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }
                //占位图
                if (!TextUtils.isEmpty(videoBody.screenshotUrl)) {
                    // The same remote cover goes to both the card image and the surface image, so
                    // both containers show one cover.
                    ImageLoader.loadImage(context, videoBody.screenshotUrl, screenshotView);
                    ImageLoader.loadImage(context, videoBody.screenshotUrl, surfaceImage);
                } else {
                    ImageLoader.loadImage(context, Integer.valueOf(getEmptyCoverResid()), screenshotView);
                    ImageLoader.loadImage(context, Integer.valueOf(getEmptyCoverResid()), surfaceImage);
                }

            } else {
                sizeView.setText(formatSize(videoBody.size));
                durationView.setText(formatDuration(videoBody.duration));
                screenshotContainer.setVisibility(VISIBLE);
                surfaceContainer.setVisibility(GONE);

                if (downloadProgress >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }
                // The local cover file is used for both images instead of the remote URL.
                ImageLoader.loadImage(context, videoBody.screenshotPath, screenshotView);
                ImageLoader.loadImage(context, videoBody.screenshotPath, surfaceImage);
                surfaceImage.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        super.inflateFrame();
        screenshotView = (RoundImageView)contentView.findViewById(R.id.xmui_iv_chat_video_screenshot);
        durationView = (TextView)contentView.findViewById(R.id.xmui_tv_chat_video_dur);
        sizeView = (TextView)contentView.findViewById(R.id.xmui_tv_chat_video_size);
        screenshotContainer = (FrameLayout)contentView.findViewById(R.id.xmui_rl_chat_video_screenshot);
        surfaceContainer = (FrameLayout)contentView.findViewById(R.id.xmui_rl_chat_video_surface);

        //按左右样式设置边框形状
        if (contentView instanceof ShapeHost) {
            ShapeConfig config = new ShapeConfig();
            ShapeConfig.ShapeAttrs attrs = new ShapeConfig.ShapeAttrs();
            attrs.borderWidth = getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_border_width);
            attrs.cornerRadius = getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_corner_radius);
            if (style == 0) {
                config.setLeftStyle(true);
                attrs.borderColor = getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_left);
            } else {
                attrs.borderColor = getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_right);
            }
            config.setAttrs(attrs);
            ((ShapeHost)contentView).setShape(config);
        }
        videoView = (ChatVideoView)contentView.findViewById(R.id.xmui_surface_chat_video);
        surfaceImage = (RoundImageView)contentView.findViewById(R.id.xmui_surface_chat_video_img);
        progressBar = (RoundProgressBar)contentView.findViewById(R.id.progress_chat_video_download);
        playIcon = (ImageView)contentView.findViewById(R.id.xmui_iv_chat_video_icon);
        bottomBar = (ViewGroup)contentView.findViewById(R.id.xmui_rl_chat_video_bottom_bar);
        // Links surfaceImage, the cover laid over the surface, to the video view.
        videoView.setImage(surfaceImage);
        videoView.setVisibility(View.VISIBLE);

        // A tap is passed to the click listener with this view; with no listener set, it does
        // nothing.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatVideoMsgView.this);
                }
            }
        });

        // Returns true, consuming the press, only when a long-click listener handled it.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatVideoMsgView.this);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 格式化size
     */
    public String formatSize(long size) {
        String ret;

        // Under 1024 the raw count is shown; for example, 512 gives "512byte".
        if (size < 1024) {
            ret = size + "byte";
        } else if (size < 1024 * 1024) {
            ret = new DecimalFormat("0.00").format(size / 1024.0F / 1024) + "M";
        } else {
            // From 1,048,576 up, integer division truncates to whole megabytes: 3,500,000 becomes
            // 3, giving "3M".
            ret = size / 1024 / 1024 + "M";
        }

        return ret;
    }

    /**
     * 格式化时间
     */
    public String formatDuration(int duration) {
        // The seconds field of the millisecond value is formatted; whole minutes are prefixed,
        // otherwise a leading zero is dropped. For example, 9000 gives "9''"; 65000 gives "1'05''".
        SimpleDateFormat format = new SimpleDateFormat("ss");
        String str = format.format(new Date(duration));
        // Minutes are not wrapped into hours, so 3,725,000 ms gives 62 minutes and "62'05''".
        int minutes = duration / 60000;
        if (minutes > 0) {
            str = minutes + "'" + str;
        } else if (str.startsWith("0")) {
            str = str.substring(1);
        }
        str += "''";

        return str;
    }

    /**
     * 用本地封面文件更新封面
     */
    public void updateCoverImages() {
        if (message != null && message.attachment instanceof ChatKitVideoInfo) {
            ChatKitVideoInfo videoBody = (ChatKitVideoInfo)message.attachment;
            String coverPath = "file://" + videoBody.screenshotPath;
            if (screenshotView != null) {
                ImageLoader.loadImage(context, coverPath, screenshotView);
            }
            if (surfaceImage != null) {
                ImageLoader.loadImage(context, coverPath, surfaceImage);
            }
        }
    }

    /**
     * 开始播放本地视频
     */
    public void playVideo() {
        if (message == null || !(message.attachment instanceof ChatKitVideoInfo)) {
            return;
        }
        ChatKitVideoInfo videoMsg = (ChatKitVideoInfo)message.attachment;
        File video = new File(videoMsg.videoPath);
        if (surfaceContainer != null && videoView != null && video.exists()) {
            // The path is set only when the video view has no URI yet, so a later call keeps the
            // source it already has.
            if (videoView.getVideoUri() == null) {
                videoView.setVideoPath(video.getAbsolutePath());
            }
            // If the cover card is showing, it is hidden and the surface revealed first, so
            // playback is visible.
            if (surfaceContainer.getVisibility() == VISIBLE) {
                videoView.startVideo();
            } else {
                screenshotContainer.setVisibility(GONE);
                surfaceContainer.setVisibility(VISIBLE);
                videoView.startVideo();
            }
            // Muting is applied again after starting, as in updateVideoContent.
            videoView.setSilent(true);
        }
    }

    /**
     * 提供视频消息内容区域的布局
     *
     * @return 视频消息布局
     */
    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_video_content;
    }

    /**
     * 判断是否正在播放
     */
    public boolean isPlaying() {
        // False when there is no video view.
        return videoView != null && videoView.isVideoPlaying();
    }

    /**
     * 暂停播放本地视频
     */
    public void pauseVideo() {
        if (message == null || !(message.attachment instanceof ChatKitVideoInfo)) {
            return;
        }
        // Without the views nothing changes. With them, a present file shows the paused surface,
        // and a missing one falls back to the cover card.
        if (surfaceContainer != null && videoView != null) {
            ChatKitVideoInfo videoMsg = (ChatKitVideoInfo)message.attachment;
            File video = new File(videoMsg.videoPath);
            if (video.exists()) {
                if (surfaceContainer.getVisibility() == VISIBLE) {
                    videoView.pauseVideo();
                } else {
                    screenshotContainer.setVisibility(GONE);
                    surfaceContainer.setVisibility(VISIBLE);
                    videoView.pauseVideo();
                }
            } else {
                screenshotContainer.setVisibility(VISIBLE);
                surfaceContainer.setVisibility(GONE);
            }
        }

    }

    /**
     * 设置消息体
     */
    public void setMessage(ChatKitMessage message) {
        // A null message is ignored, and the current display is kept.
        if (message != null) {
            this.message = message;
            updateViews();
        }
    }

    /**
     * 进度
     */
    public void setProgress(int value) {
        // The value is stored even when the ring is missing, so a later updateVideoContent still
        // applies it. For example, 40 shows the ring at 40 and hides the play icon and bottom bar;
        // -1 hides the ring, resets it to 0 and shows both again.
        downloadProgress = value;
        if (progressBar != null) {
            if (value >= 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(value);
                playIcon.setVisibility(View.GONE);
                bottomBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                playIcon.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 设置消息气泡样式
     */
    public void setStyle(int style) {
        // Only styles 0 and 4 are applied. The rebuild reruns initViews, so the bubble shape and
        // border colour follow the new style, and the new views stay empty until setMessage is
        // called again.
        if (style != 0 && style != 4) {
            return;
        }

        this.style = style;

        removeAllViewsInLayout();
        initViews();
    }

    /**
     * Extends the base config with an optional placeholder cover. emptyCoverResid starts at 0,
     * which getEmptyCoverResid treats as unset.
     */
    public static class VideoConfig extends BaseChatMsgView.CustomizingConfig {

        private int emptyCoverResid;

        public int getEmptyCoverResid() {
            return emptyCoverResid;
        }
    }

}
