/*
 * Provides a chat panel plugin that records a video and sends it as a message, showing its own
 * label and icon. Tapping it leads to a camera and microphone permission check with request code
 * 100. When the result for that code reports every permission granted, capture starts, and the
 * returned clip is turned into a video message and sent. Results for other codes go to the parent
 * Plugin.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.common.util.MessageUtils;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.video.VideoConfig;
import com.sankuai.xm.video.VideoInfo;
import com.sankuai.xm.video.VideoResultListener;

public class VideoPlugin extends Plugin {

    static {
        PaladinResources.register("a48965804b253581a518520a1591c395");
    }

    public VideoPlugin(Context context) {
        this(context, null);
    }

    public VideoPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both permissions are needed because the capture records picture and sound.
     */
    private static final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA,  Manifest.permission.RECORD_AUDIO};
    @Override
    protected void requestPermissions() {
        // The request code 100 must match the case in onRequestPermissionsResult, or the result
        // would fall through to the parent.
        checkPermissions(100, requiredPermissions, context.getString(R.string.xm_sdk_need_request_camera_audio));
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_app_plugin_video);
    }

    @Override
    protected int getPluginIcon() {
        int res = R.drawable.xm_sdk_plugin_video_selector;
        return PaladinResources.resolve(res);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Capture starts only when all results are granted; a single denial shows the
                // permission dialog instead.
                if(PermissionUtils.isAllGranted(grantResults)){
                    VideoConfig.getInstance().startVideoCapture(getContext(), new VideoResultListener(){

                        @Override
                        public void onResult(VideoInfo videoInfo) {
                            // Duration and size are narrowed to int, and width and height to
                            // short, so out-of-range values wrap: a width of 40000 becomes -25536.
                            // The timestamp is taken when the result arrives, not when recording
                            // began.
                            VideoMessage videoMessage = MessageUtils.createVideoMessage(videoInfo.getVideoPath(), videoInfo.getThumbnailPath(), System.currentTimeMillis(), (int) videoInfo.getDuration(),
                                    (short) videoInfo.getWidth(), (short) videoInfo.getHeight(),  (int) videoInfo.getSize());
                            ImLog.logDebug("VideoPlugin. onActivityResult, uri = " + videoInfo.getVideoPath());
                            IMUIClient.getInstance().sendMessage(videoMessage, false);
                        }

                        // A cancelled capture sends nothing.
                        @Override
                        public void onCancel() {

                        }
                    });
                }else{
                    UiUtils.showPermissionDialog(getContext(), context.getString(R.string.xm_sdk_need_camera_audio));
                }
                break;
            default:
                // Codes this plugin did not request are left to the parent class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
