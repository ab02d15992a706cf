package com.dianping.merchant.main.activity.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.UpdateHelper;
import com.dianping.widget.BadgeView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;

public class SettingsActivity extends MerchantActivity implements View.OnClickListener {

    NovaBasicSingleItem aboutBasicSingleItem;

    /**
     * Created at most once per activity instance; the null check in initView keeps repeated
     * refreshes from stacking badges on the about item.
     */
    private BadgeView aboutBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setPageName("setting");
    }

    private void initView() {
        NovaBasicSingleItem notification = (NovaBasicSingleItem) findViewById(R.id.notification);
        notification.setOnClickListener(this);
        NovaBasicSingleItem soundSetting = (NovaBasicSingleItem) findViewById(R.id.sound_setting);
        // The sound entry appears only when the stored sound_setting_status preference is true,
        // and false is used when the key is absent; otherwise it is hidden and gets no click
        // listener, though its red dot is still computed below.
        if (PreferencesUtils.getBoolean(this, "sound_setting_status", false)) {
            soundSetting.setOnClickListener(this);
        }
        else
            soundSetting.setVisibility(View.GONE);

        NovaBasicSingleItem about = (NovaBasicSingleItem) findViewById(R.id.about);
        about.setOnClickListener(this);

        NovaBasicSingleItem print = (NovaBasicSingleItem) findViewById(R.id.print);
        print.setOnClickListener(this);
        NovaBasicSingleItem donotdisturb = (NovaBasicSingleItem) findViewById(R.id.donotdisturb);
        donotdisturb.setOnClickListener(this);
        NovaBasicSingleItem share = (NovaBasicSingleItem) findViewById(R.id.share);
        share.setOnClickListener(this);

        // Each dot shows only when checkRedAlertByModuleName returns a non-null alert for the same
        // module name that onClick later passes to updateRedAlert, so the two strings must stay
        // identical for each item.
        notification.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("通知设置") != null);
        soundSetting.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("语音设置") != null);

        donotdisturb.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("勿扰模式") !=  null);
        print.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("打印机设置") != null);
        share.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("推荐给同事或朋友") != null);

        about.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("关于点评管家") != null);
        //如果有更新，在关于点评管家右边有个小红点
        if (UpdateHelper.instance().isNeedUpdate() && aboutBadge == null) {
            aboutBadge = new BadgeView(this, about.getSubTitleView());
            aboutBadge.setHeight(20);
            aboutBadge.setWidth(20);
            aboutBadge.show();
        }
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.user_settings_layout);

    }

    protected boolean debugable() {
        return true;
    }


    @Override
    public void onClick(View v) {
        // Each branch first clears the item's red alert, then logs a tap event and navigates; the
        // do-not-disturb branch logs no event, and unknown ids fall through to the refresh only.
        switch (v.getId()) {
            case R.id.print:
                RedAlertManager.getInstance().updateRedAlert("打印机设置");
                GAHelper.instance().statisticsEvent(this, "setprint", "tap");
                startActivity("dpmer://printsettings");
                break;
            case R.id.notification:
                RedAlertManager.getInstance().updateRedAlert("通知设置");
                GAHelper.instance().statisticsEvent(this, "setpush", "tap");
                startActivity("dpmer://notificationsetting");
                break;
            case R.id.sound_setting:
                RedAlertManager.getInstance().updateRedAlert("语音设置");
                GAHelper.instance().statisticsEvent(this, "setsound", "tap");
                startActivity("dpmer://soundsetting");
                break;
            case R.id.donotdisturb:
                RedAlertManager.getInstance().updateRedAlert("勿扰模式");
                startActivity("dpmer://notificationswitch");
                break;
            case R.id.share:
                RedAlertManager.getInstance().updateRedAlert("推荐给同事或朋友");
                GAHelper.instance().statisticsEvent(this, "recommand", "tap");
                share();
                break;
            case R.id.about:
                RedAlertManager.getInstance().updateRedAlert("关于点评管家");
                GAHelper.instance().statisticsEvent(this, "about", "tap");
                startActivity("dpmer://about");
                break;
            default:
                break;
        }
        //刷新红点
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新红点
        initView();

    }

    /**
     * Opens the SMS app through an ACTION_VIEW intent on a bare sms: URI, with the recommendation
     * text carried in the sms_body extra.
     */
    void share() {
        String body = "我在使用大众点评商家手机版，发现验券很方便，推荐给您使用:http://url.cn/Ml4C0f";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", body);
        this.startActivity(intent);
    }


    /**
     * Shows a confirmation dialog whose message is num; only the positive button dials, by viewing
     * phonenum, so phonenum must be a URI string and not a bare number.
     */
    void call(String num, final String phonenum) {
        this.showAlert("提示", num, true, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(phonenum));
                startActivity(intent);

            }

        }, null);
    }


    /**
     * Shows a progress dialog and then hands the sign-out to IntentUtils.logout; nothing in this
     * method dismisses the dialog.
     */
    void logout() {

        this.showProgressDialog("正在退出...");
        IntentUtils.logout(SettingsActivity.this);
    }


}
