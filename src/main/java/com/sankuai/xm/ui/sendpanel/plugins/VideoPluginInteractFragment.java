package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.RecordVideoActivity;
import com.sankuai.xm.ui.session.SessionFragment;

/**
 * The send panel's video plugin: records a short video and sends it through the SessionFragment
 * held in R.id.list.
 */
public class VideoPluginInteractFragment extends AbstractPluginFragment {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private int index;

    @Override
    public void onPluginClick() {
        handlePermission(105, PERMISSIONS, "需要使用您的相机和麦克风。", new Runnable() {
            @Override
            public void run() {
                startActivityForResult(new Intent(getActivity(), RecordVideoActivity.class), index);
            }
        });
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_video);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_video_selector);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != index || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        VideoMessage message = new VideoMessage();
        message.setLocalPath(data.getStringExtra(RecordVideoActivity.INTENT_RESULT_VIDEO_PATH));
        message.setScreenshotPath(data.getStringExtra(RecordVideoActivity.INTENT_RESULT_SCREENSHOT_PATH));
        message.setDuration(data.getIntExtra(RecordVideoActivity.INTENT_RESULT_VIDEO_DURATION, 0));
        message.setWidth(data.getShortExtra(RecordVideoActivity.INTENT_RESULT_VIDEO_WIDTH, (short) 0));
        message.setHeight(data.getShortExtra(RecordVideoActivity.INTENT_RESULT_VIDEO_HEIGHT, (short) 0));
        message.setSize(data.getIntExtra(RecordVideoActivity.INTENT_RESULT_VIDEO_SIZE, 0));
        SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
        if (sessionFragment != null) {
            sessionFragment.sendMessage(message, false);
        }
    }
}
