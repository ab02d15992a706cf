/*
 * Settings screen with two quiet-hours pickers, one for push messages and one for voice
 * announcements, stacked in a container. Each picker reports back through its listener: a success
 * sets that picker's ready flag, and only when both flags are set are both pickers shown and the
 * error view hidden. Any failure hides both pickers and shows the error view, whose retry asks
 * both pickers to load again. The pickers' presenters are destroyed before the activity itself.
 */
package com.dianping.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.listener.OnDoNotDisturbModeRequestConfigListener;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.TimeBucketPickerWithSwitch;
import com.meituan.android.paladin.b;

public class DoNotDisturbModeSettingActivity extends MerchantActivity {
    static {
        b.a("41211566a665b43109072e10ebb9db9d");
    }

    private LinearLayout container;

    private LoadingErrorView requestFailedView;

    private TimeBucketPickerWithSwitch messagePicker;

    private TimeBucketPickerWithSwitch audioPicker;

    /**
     * The ready flags are only ever set to true, never reset, so a picker that succeeded once
     * counts as ready even if a later retry of it fails.
     */
    private Boolean isMessageConfigReady = false;

    private Boolean isAudioConfigReady = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        initFailedView();
        initSettingItems();
    }

    private void initFailedView() {
        requestFailedView = (LoadingErrorView) findViewById(com.dianping.dppos.R.id.error);
        requestFailedView.setCallBack(new LoadingErrorView.LoadRetry() {
            @Override
            public void loadRetry(View errorView) {
                // Retry re-requests both settings, even one that already succeeded; because the
                // flags stay true, the view appears once the other one succeeds.
                messagePicker.requestDoNotDisturbModeSettingAsynchronously();
                audioPicker.requestDoNotDisturbModeSettingAsynchronously();
            }
        });
    }

    private void initSettingItems() {
        container = (LinearLayout) findViewById(com.dianping.dppos.R.id.ll_time_bucket_picker_container);
        messagePicker = new TimeBucketPickerWithSwitch(this, "message");
        audioPicker = new TimeBucketPickerWithSwitch(this, "audio");

        messagePicker.setTitleText("消息勿扰");
        messagePicker.setSubTitleText("开启后，在设定时间段不接受新的推送消息。");
        audioPicker.setTitleText("语音勿扰");
        audioPicker.setSubTitleText("开启后，在设定时间段不接受语音播报。");

        messagePicker.setOnDoNotDisturbModeRequestFailedListener(new OnDoNotDisturbModeRequestConfigListener() {
            @Override
            public void requestFailed() {
                // A failure in either picker hides both, so neither half of the settings is ever
                // shown alone.
                showGetPushConfigFailedAndRetryView();
                audioPicker.dismissDoNotDisturbModeSettingView();
                messagePicker.dismissDoNotDisturbModeSettingView();
            }

            @Override
            public void requestSuccess() {
                isMessageConfigReady = true;
                refreshSettingView();
            }
        });

        audioPicker.setOnDoNotDisturbModeRequestFailedListener(new OnDoNotDisturbModeRequestConfigListener() {
            @Override
            public void requestFailed() {
                showGetPushConfigFailedAndRetryView();
                audioPicker.dismissDoNotDisturbModeSettingView();
                messagePicker.dismissDoNotDisturbModeSettingView();
            }

            @Override
            public void requestSuccess() {
                isAudioConfigReady = true;
                refreshSettingView();
            }
        });

        // The order of addView fixes the display order: message first, then audio.
        container.addView(messagePicker);
        container.addView(audioPicker);
    }

    private void showGetPushConfigFailedAndRetryView() {
        requestFailedView.setVisibility(View.VISIBLE);
    }

    private void dismissGetPushConfigFailedAndRetryView() {
        requestFailedView.setVisibility(View.GONE);
    }

    private void refreshSettingView() {
        // Whichever success arrives second shows both pickers; the first success alone changes
        // nothing visible.
        if (isAudioConfigReady && isMessageConfigReady) {
            audioPicker.showDoNotDisturbModeSettingView();
            messagePicker.showDoNotDisturbModeSettingView();
            dismissGetPushConfigFailedAndRetryView();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(com.dianping.dppos.R.layout.activity_do_not_disturb_mode_setting));
    }

    @Override
    public void onDestroy() {
        // Both picker presenters are torn down before the base class's own destroy.
        messagePicker.getPresenter().onDestroy();
        audioPicker.getPresenter().onDestroy();
        super.onDestroy();
    }
}
