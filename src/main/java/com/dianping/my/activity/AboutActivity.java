/*
 * About screen showing the app version, a feedback entry and a version-update entry. Red dots and
 * an update badge are refreshed from the update and red-dot managers. Repeated taps on the icon
 * can turn on the debug window. Tapping update refreshes config and fetches version info. A
 * progress dialog stays up until onConfigChange or onFetchVersionInfoCompleted dismisses it.
 */
package com.dianping.my.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dianping.app.DeviceInfo;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BadgeView;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.debug.utils.DebugWindowUtils;
import com.dianping.dppos.R;
import com.dianping.utils.AppInfoUtils;
import com.dianping.utils.RedDotManager;
import com.dianping.utils.UpdateManager;
import com.dianping.utils.VersionUpdater;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.meituan.android.paladin.b;

public class AboutActivity extends MerchantActivity implements OnClickListener,
        ConfigChangeListener {
    View iconView;
    TextView appNameVersion;
    NovaBasicSingleItem updateBasicSingleItem;
    private BadgeView updateBadge;
    /**
     * Debug mode can only switch on at exactly the fifth tap, if it lands within 10000 ms of the
     * first tap. A tap after that window starts the count again.
     */
    int clickTimes = 0;
    long firstClickTime = 0;

    static {
        b.a("78b4ab43edd1a23ffcc825ecf0c0856a");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The "*" key subscribes to changes of every config key. The listener is removed in
        // onDestroy.
        configService().addListener("*", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        appNameVersion = (TextView) findViewById(R.id.app_name_version);
        updateBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.version_update);
        iconView = findViewById(R.id.icon_imageview);
        NovaBasicSingleItem feedbackBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.feedback);
        feedbackBasicSingleItem.setOnClickListener(this);
        updateBasicSingleItem.setOnClickListener(this);
        appNameVersion.setText("商家助手" + AppInfoUtils.getVersionName(this));
        // both checks are always evaluated
        boolean needUpdate = VersionUpdater.getInstance(configService()).hasNewVersion() | UpdateManager.getInstance().hasNewerVersion();
        // The null check keeps one badge even though initView runs again after every click.
        if (needUpdate && updateBadge == null) {
            updateBasicSingleItem.setSubTitle("");
            updateBadge = new BadgeView(this, updateBasicSingleItem.getSubTitleView());
            updateBadge.setHeight(20);
            updateBadge.setWidth(20);
            updateBadge.show();
        }
        if (DeviceInfo.isDebuggable()) {
            findViewById(R.id.miText).setVisibility(View.VISIBLE);
        }
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap 10000 ms or more after the first one resets the count before this tap is
                // counted. For example, taps at 0 s and 12 s leave clickTimes at 1 and
                // firstClickTime at 12 s.
                if (firstClickTime != 0 && System.currentTimeMillis() - firstClickTime >= 10000) {
                    clickTimes = 0;
                    firstClickTime = 0;
                }
                clickTimes++;
                if (firstClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                }
                // Taps are still counted while the debug window is already on, but nothing more
                // happens.
                if (DebugWindowUtils.isDebugWindowEnabled()) {
                    return;
                }
                // Taps at 0, 2, 4, 6 and 8 s make the fifth one land at 8 s, which is under the
                // 10000 ms limit, so the window is enabled. A sixth tap makes clickTimes 6, which
                // does not match.
                if (clickTimes == 5 && System.currentTimeMillis() - firstClickTime < 10000) {
                    showToast("Debug模式");
                    DebugWindowUtils.enableDebugWindow();
                }
            }
        });
        // The dot for each entry shows only while its module is still unread.
        feedbackBasicSingleItem.showRedDot(RedDotManager.getInstance().getUnreadModule("意见反馈") != null);
        updateBasicSingleItem.showRedDot(RedDotManager.getInstance().getUnreadModule("版本更新") != null);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.about_activity));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback) {
            // Persisting the module marks it read, so the initView call at the end of onClick
            // hides its red dot.
            RedDotManager.getInstance().persistModule("意见反馈");
            GAHelper.instance().contextStatisticsEvent(this, "appfeedback", "about", Integer.MAX_VALUE, "tap");
            Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
            feedbackIntent.putExtra("url", "https://m.merchant-app.example/awp/nibfe/vg-app-platform-merchant-selfhelp/helpFeedback.html");
            startActivity(feedbackIntent);
        } else if (v.getId() == R.id.version_update) {
            RedDotManager.getInstance().persistModule("版本更新");
            GAHelper.instance().contextStatisticsEvent(this, "appupdate", "about", Integer.MAX_VALUE, "tap");
            // The dialog is dismissed by whichever of onConfigChange or
            // onFetchVersionInfoCompleted fires first.
            showProgressDialog("版本检测中...");
            configService().refresh();
            UpdateManager.getInstance().fetchVersionInfo(this);
        }
        // initView runs after either click so that red dots and the badge reflect the new state.
        // It also looks up the views and sets their listeners again. The tap counters are fields,
        // so they survive this.
        initView();
    }

    @Override
    public void onConfigChange(String key, Object oldValue, Object newValue) {
        // Any config change closes the dialog and runs the update check, including changes not
        // caused by the refresh.
        dismissDialog();
        VersionUpdater.getInstance(configService()).checkUpdate(this);
    }

    @Override
    public void onFetchVersionInfoCompleted() {
        dismissDialog();
        super.onFetchVersionInfoCompleted();
    }

    @Override
    protected void onDestroy() {
        configService().removeListener("*", this);
        super.onDestroy();
    }
}
