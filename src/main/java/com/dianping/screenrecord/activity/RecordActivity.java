/*
 * Entry point for screen recording: it either stops a running recording or asks the user for
 * screen-capture consent and starts RecordService with it. With the stopRecord parameter set, it
 * calls RecordService.stopRecording and closes at once. Otherwise it checks the API level,
 * launches the system capture prompt, and forwards the outcome in onActivityResult. Every code
 * path ends in finish(), and the theme is translucent, so the activity stays up only while the
 * prompt is shown.
 */
package com.dianping.screenrecord.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dppos.R;
import com.dianping.screenrecord.service.RecordService;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.meituan.android.paladin.b;

public class RecordActivity extends MerchantActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Request code for the capture prompt. onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int PERMISSION_START_RECORD = 1;

    static {
        b.a("587d59e5ee7ba40f9b64afcfd8cfe6f7");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getBooleanParam("stopRecord")) {
            RecordService.stopRecording(this);
            finish();
        } else {
            setContentView(b.a(R.layout.activity_record));
            checkPermission();
        }
    }

    @TargetApi(21)
    private void checkPermission() {
        // MediaProjectionManager exists only from API 21 (Lollipop), so older devices get a toast
        // and the activity closes without recording.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            JlaShowToastUtil.showShortToast(this, "你的手机暂不支持录屏功能");
            finish();
        } else {
            startRecord();
        }
    }

    @TargetApi(21)
    private void startRecord() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService
                (MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), PERMISSION_START_RECORD);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including the user declining the prompt or a different request code,
        // shows the cancelled toast. The activity finishes either way.
        if (requestCode == PERMISSION_START_RECORD && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, RecordService.class);
            intent.putExtra("resultCode", resultCode);
            // The consent Intent and its result code go to the service together with the display
            // width, height and density read from RecordUtils, so the service gets the consent and
            // the screen size in one start command.
            intent.putExtra("resultData", data);
            intent.putExtra("width", RecordUtils.getDisplayMetrics().widthPixels);
            intent.putExtra("height", RecordUtils.getDisplayMetrics().heightPixels);
            intent.putExtra("dpi", RecordUtils.getDisplayMetrics().densityDpi);
            startService(intent);
        } else {
            JlaShowToastUtil.showShortToast(this, "您已取消了录屏！");
        }
        finish();
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    protected int activityTheme() {
        return R.style.RecordTranslucentTheme;
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }
}
