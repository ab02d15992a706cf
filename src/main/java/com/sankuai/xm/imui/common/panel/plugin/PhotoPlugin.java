package com.sankuai.xm.imui.common.panel.plugin;

import android.Manifest;
import android.content.Context;

import com.dianping.dppos.R;
import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.im.IMConst;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.util.MessageUtils;
import com.sankuai.xm.integration.mediapicker.MediaInfo;
import com.sankuai.xm.integration.mediapicker.MediaPicker;
import com.sankuai.xm.integration.mediapicker.PickerOptions;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.List;

/**
 * Panel plugin that opens the IM media picker once the gallery may be read, and sends each picked
 * picture as an image message.
 */
public class PhotoPlugin extends Plugin {

    private static final String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    public PhotoPlugin(Context context) {
        super(context, null, 0);
    }

    @Override
    protected void requestPermissions() {
        checkPermissions(101, requiredPermissions, context.getString(R.string.xm_sdk_need_request_photo));
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_photo);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.chat_ic_plugin_photo_selector;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!PermissionUtils.isAllGranted(grantResults)) {
            return;
        }
        PickerOptions options = new PickerOptions();
        options.limit = 9;
        new MediaPicker().pickMedia(getContext(), options, new Callback2<List<MediaInfo>>() {
            @Override
            public void onSuccess(List<MediaInfo> medias) {
                send(medias, 0);
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }

    /**
     * Sends the picked pictures from the i-th on, in order, each the core's send interval after the one before
     * (a picture the core refused as too soon goes again).
     */
    private void send(final List<MediaInfo> medias, final int i) {
        if (medias == null || i >= medias.size()) {
            return;
        }
        int res = IMUIClient.getInstance().sendMessage(MessageUtils.createImageMessage(medias.get(i).getUri().getPath(), medias.get(i).isOrigin()), false);
        final int next = res == IMConst.ErroNo.ERR_SEND_TOO_FREQUENTLY ? i : i + 1;
        ThreadPoolScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                send(medias, next);
            }
        }, IMMgr.MIN_SEND_INTERVAL);
    }
}
