/*
 * Builds a settings screen whose list rows are looked up by their displayed title through a map,
 * so that server replies can be matched to them. On create it sends two POST requests. One reply
 * decides whether the voice-setting row stays visible and clickable, and the other fills each
 * row's one-line subtitle. Red dots come from RedDotManager's unread modules: tapping a row
 * usually persists its module, and dots are re-read after every tap and on resume. A
 * screen-recording feedback switch, shown only from API 21, starts or stops FeedBackService after
 * an overlay-permission check. A once-per-second timer task, started in onResume and cancelled in
 * onStop, keeps that switch matched to RecordUtils' recording flag.
 */
package com.dianping.my.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BadgeView;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dppos.R;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.screenrecord.service.FeedBackService;
import com.dianping.screenrecord.util.PermissionChecker2;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.utils.RedDotManager;
import com.dianping.utils.UrlBuilder;
import com.dianping.utils.VersionUpdater;
import com.dianping.utils.UpdateManager;
import com.dianping.widget.SwitchView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户中心设置界面
 */
public class SettingsActivity extends MerchantActivity implements OnClickListener, RequestListener2<MApiRequestSpec, MApiResponse> {

    /**
     * Keys are the Chinese row titles, and server replies find rows by these same strings, so a
     * key must equal the name the server sends. Filled in initView and cleared in onDestroy.
     */
    private HashMap<String, NovaBasicSingleItem> listNameHash;
    NovaBasicSingleItem notification;
    NovaBasicSingleItem soundSetting, donotdisturb;
    NovaBasicSingleItem soundDiagnose;
    NovaBasicSingleItem networkDiagnose;
    NovaBasicSingleItem about;
    private BadgeView aboutBadge;
    NovaBasicSingleItem print;
    NovaBasicSingleItem share;
    SingleTitleItemWithSwitch switchView;
    /**
     * Both request fields are kept only to tell which request a callback belongs to, and each is
     * reset to null when its reply or failure arrives.
     */
    private MApiRequestSpec configRequest;
    private MApiRequestSpec listDescRequest;

    private Timer timer;
    /**
     * Request code for the system overlay-permission screen, checked again in onActivityResult.
     */
    private static final int FloatingPerimissionRequest_CODE = 0;
    TextView optimizeText;//保活
    SwitchRefreshTask mTimerTask;

    static {
        PaladinResources.register("09bc98eca1b694b1f3ff9427830b2102");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first: setListDescMaxEms iterates the map it fills, and later request
        // replies look rows up in it.
        initView();

        setPageName("setting");
        setListDescMaxEms();
        checkListItemDesc();

        checkConfig();
    }

    private void initView() {
        listNameHash = new HashMap<>();
        switchView = (SingleTitleItemWithSwitch) findViewById(R.id.record_feedback);
        // Below API 21 the switch is hidden and never gets a listener.
        if (Build.VERSION.SDK_INT < 21) {
            switchView.setVisibility(View.GONE);
        } else {
            switchView.getSwitchView().setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView view) {
                    // From API 23 a missing overlay permission opens the system settings screen,
                    // and recording then starts only in onActivityResult once the permission is
                    // granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.canDrawOverlays(SettingsActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            startActivityForResult(intent, FloatingPerimissionRequest_CODE);
                        }else {
                            RecordUtils.setRecording(true);
                            FeedBackService.startFeedBack(SettingsActivity.this.getApplicationContext());
                        }
                    }else {
                        // Below API 23 there is no settings intent used here, so a missing
                        // permission only shows a toast and forces recording off.
                        if (PermissionChecker2.hasOverlayPermission(SettingsActivity.this.getApplicationContext())) {
                            RecordUtils.setRecording(true);
                            FeedBackService.startFeedBack(SettingsActivity.this.getApplicationContext());
                        }else {
                            showToast("请在权限管理中开启悬浮窗权限");
                            RecordUtils.setRecording(false);
                            FeedBackService.stopFeedBack(SettingsActivity.this.getApplicationContext());
                        }

                    }
                    // The switch is drawn as on in every branch, even when permission is missing.
                    // The refresh task later resets it from RecordUtils' flag.
                    view.setOpened(true);
                }

                @Override
                public void toggleToOff(SwitchView view) {
                    RecordUtils.setRecording(false);
                    FeedBackService.stopFeedBack(SettingsActivity.this.getApplicationContext());
                    view.setOpened(false);
                }
            });
        }
        optimizeText = (TextView) findViewById(R.id.optimize);
        optimizeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity("dpmer://keepalive");

            }
        });
        notification = (NovaBasicSingleItem) findViewById(R.id.notification);
        listNameHash.put("通知设置", notification);
        notification.setOnClickListener(this);

        // No click listener is set here. onRequestFinish adds one only when the config reply has
        // Status true, and otherwise hides the row.
        soundSetting = (NovaBasicSingleItem) findViewById(R.id.sound_setting);
        listNameHash.put("语音设置", soundSetting);
        soundDiagnose = (NovaBasicSingleItem) findViewById(R.id.sound_diagnose);
        listNameHash.put("语音诊断", soundDiagnose);
        soundDiagnose.setOnClickListener(this);

        networkDiagnose = (NovaBasicSingleItem) findViewById(R.id.network_diagnose);
        listNameHash.put("网络诊断", networkDiagnose);
        networkDiagnose.setOnClickListener(this);

        about = (NovaBasicSingleItem) findViewById(R.id.about);
        listNameHash.put("关于点评管家", about);
        about.setOnClickListener(this);

        print = (NovaBasicSingleItem) findViewById(R.id.print);
        listNameHash.put("打印机设置", print);
        print.setOnClickListener(this);

        donotdisturb = (NovaBasicSingleItem) findViewById(R.id.donotdisturb);
        listNameHash.put("勿扰模式", donotdisturb);
        donotdisturb.setOnClickListener(this);

        share = (NovaBasicSingleItem) findViewById(R.id.share);
        listNameHash.put("推荐给同事或朋友", share);
        share.setOnClickListener(this);

        // Shows the initial dots before any tap or resume.
        refreshSettingRedDot();
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.user_settings_layout));
    }

    @Override
    protected void onDestroy() {
        listNameHash.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity against the fields. Most branches persist that row's module
        // as read and log a tap event before navigating.
        if (v == notification) {
            RedDotManager.getInstance().persistModule("通知设置");
            GAHelper.instance().contextStatisticsEvent(this, "setpush", null, "tap");
            startActivity("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList");
        } else if (v == soundSetting) {
            RedDotManager.getInstance().persistModule("语音设置");
            GAHelper.instance().contextStatisticsEvent(this, "setsound", null, "tap");
            startActivity("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=VoiceSettingList");
        } else if (v == donotdisturb) {
            RedDotManager.getInstance().persistModule("勿扰模式");
            startActivity("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=DoNotDisturb");
        } else if (v == print) {
            RedDotManager.getInstance().persistModule("打印机设置");
            GAHelper.instance().contextStatisticsEvent(this, "setprint", null, "tap");
            startActivity("dpmer://printsettings");
        } else if (v == share) {
            RedDotManager.getInstance().persistModule("推荐给同事或朋友");
            GAHelper.instance().contextStatisticsEvent(this, "recommand", null, "tap");
            share();
        } else if (v == about) {
            RedDotManager.getInstance().persistModule("关于点评管家");
            GAHelper.instance().contextStatisticsEvent(this, "about", null, "tap");
            startActivity("dpmer://about");
        } else if (v == networkDiagnose) {
            RedDotManager.getInstance().persistModule("诊断网络");
            GAHelper.instance().contextStatisticsEvent(this, "networkgiagnose", null, "tap");
            startActivity("dpmer://networkdiagnose");
        } else if(v == soundDiagnose) {
            startActivity("dpmer://keepalive");
        }
        // Re-reads the dots after the tap so a module just persisted loses its dot.
        refreshSettingRedDot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSettingRedDot();

        // A fresh Timer is created on each resume because a cancelled java.util.Timer cannot
        // accept new tasks. The first run comes at once (delay 0), then once every 1000 ms.
        timer = new Timer();
        mTimerTask = new SwitchRefreshTask(this);
        timer.schedule(mTimerTask, 0, 1000);

        // Also syncs the switch right away, without waiting for the first timer tick.
        switchView.getSwitchView().setOpened(RecordUtils.getRecording());
    }

    @Override
    protected void onStop() {
        // Cancelling stops the refresh task while the screen is not visible. The null check covers
        // an onStop that arrives before any onResume.
        if (timer != null) {
            timer.cancel();
        }
        super.onStop();
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only reached from the API 23 branch of the switch listener, which is why canDrawOverlays
        // can be called here. The grant is checked again rather than trusting resultCode.
        if (requestCode == FloatingPerimissionRequest_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                RecordUtils.setRecording(false);
                showShortToast("悬浮窗权限授予失败，无法开启悬浮窗");
            }else {
                RecordUtils.setRecording(true);
                FeedBackService.startFeedBack(getApplicationContext());
            }
        }
    }

    /**
     * Opens the SMS composer through an ACTION_VIEW intent with an sms: URI and a prefilled
     * message body.
     */
    void share() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", "我在使用示例商家手机版，发现验券很方便，推荐给您使用:https://app.example/download");
        startActivity(intent);
    }

    /**
     * Limits every mapped row's subtitle to one line of at most 16 ems, ellipsized at the end, so
     * long server descriptions cannot wrap. Rows added to the map later would not get these
     * limits.
     */
    private void setListDescMaxEms() {
        for (Entry<String, NovaBasicSingleItem> entryListItem : listNameHash.entrySet()) {
            entryListItem.getValue().getSubTitleView().setMaxEms(16);
            entryListItem.getValue().getSubTitleView().setMaxLines(1);
            entryListItem.getValue().getSubTitleView().setEllipsize(TruncateAt.END);
        }
    }

    private void refreshSettingRedDot() {
        // A row's dot is shown exactly when RedDotManager returns a non-null unread module for its
        // title.
        notification.showRedDot(RedDotManager.getInstance().getUnreadModule("通知设置") != null ? true : false);
        soundSetting.showRedDot(RedDotManager.getInstance().getUnreadModule("语音设置") != null ? true : false);
        soundDiagnose.showRedDot(RedDotManager.getInstance().getUnreadModule("语音诊断") != null ? true : false);
        donotdisturb.showRedDot(RedDotManager.getInstance().getUnreadModule("勿扰模式") != null ? true : false);
        print.showRedDot(RedDotManager.getInstance().getUnreadModule("打印机设置") != null ? true : false);
        share.showRedDot(RedDotManager.getInstance().getUnreadModule("推荐给同事或朋友") != null ? true : false);
        about.showRedDot(RedDotManager.getInstance().getUnreadModule("关于点评管家") != null ? true : false);

        // The about badge appears if either updater reports a newer version. The aboutBadge null
        // check creates it only once, so repeated refreshes never stack badges, and this class
        // never hides it again.
        boolean hasNewVersion = VersionUpdater.getInstance(configService()).hasNewVersion();
        boolean alphaVersion = UpdateManager.getInstance().hasNewerVersion();
        if ((hasNewVersion || alphaVersion) && aboutBadge == null) {
            aboutBadge = new BadgeView(this, about.getSubTitleView());
            aboutBadge.setHeight(20);
            aboutBadge.setWidth(20);
            aboutBadge.show();
        }

    }

    // 语音功能设置不一定对所有商家可见，必须有接口请求判断是否显示
    protected void checkConfig() {
        // Caching is disabled, so the voice row's visibility always follows the current server
        // answer.
        UrlBuilder build = UrlBuilder.create("https://api.merchant.example/");
        build.appendPath("merchant/index/config.mp");
        configRequest = new SecureMApiRequest<DPObject>(build.build(), "POST", null,
                CacheType.DISABLED, false, null);
        mapiService().exec(configRequest, this);
    }

    private void checkListItemDesc() {
        UrlBuilder build = UrlBuilder.create("https://api.merchant.example/");
        build.appendPath("merchant/common/getsettinglist.mp");
        listDescRequest = SecureMApiRequest.post2(build.build());
        mapiService().exec(listDescRequest, this);
    }

    private void setListItemDesc(DPObject[] settings) {
        // Each entry is read for its "name" and "desc" strings.
        for (DPObject setting : settings) {
            setListItemDescByName(setting.getString("name"), setting.getString("desc"));
        }
    }

    private void setListItemDescByName(String name, String desc) {
        // The recording-feedback entry has no map row, so its description becomes the switch's
        // hint text instead.
        if (name != null && name.equals("录屏反馈")) {
            switchView.setHintText(desc);
            return;
        }
        NovaBasicSingleItem listItem = getListItemByName(name);
        // Entries with a null or empty name, a null desc, or no matching row are ignored. For
        // example, name "通知设置" with desc "x" sets notification's subtitle to "x", while an unknown
        // name changes nothing.
        if (name != null && !name.isEmpty() && desc != null && listItem != null) {
            getListItemByName(name).setSubTitle(desc);
        }
    }

    private NovaBasicSingleItem getListItemByName(String name) {
        // Guards against a null name before the map lookup.
        return name == null ? null : listNameHash.get(name);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // Responses are told apart by comparing request identity with the stored fields.
        if (request == configRequest) {
            configRequest = null;
            DPObject result = (DPObject) response.result();
            // A null result leaves the voice row visible but without a click listener.
            if (result != null) {
                if (result.getBoolean("Status")) {
                    soundSetting.setOnClickListener(this);
                } else {
                    soundSetting.setVisibility(View.GONE);
                }
            }
        } else if (request == listDescRequest) {
            listDescRequest = null;
            // Reads the "settingItemList" array from the reply and hands it to setListItemDesc.
            setListItemDesc(((DPObject) response.result()).getArray("settingItemList"));
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // On a failed config request the voice row stays visible but never gets a click listener.
        // On a failed list request the subtitles keep their layout defaults.
        if (request == configRequest) {
            configRequest = null;
        } else if (request == listDescRequest) {
            listDescRequest = null;
        }
    }


    /**
     * Runs on the Timer's background thread. It holds the activity only weakly, so a scheduled
     * task does not keep a destroyed activity alive. The switch update is posted to the UI thread
     * because views must be touched there.
     */
    private static class SwitchRefreshTask extends TimerTask {

        WeakReference<SettingsActivity> activityRef;

        SwitchRefreshTask(SettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            final SettingsActivity activity = activityRef.get();
            // Returns quietly once the activity has been garbage-collected.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.switchView.getSwitchView().setOpened(RecordUtils.getRecording());
                }
            });
        }
    }

}
