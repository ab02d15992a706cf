/*
 * Shows the about screen: app name and version, an update badge, red-dot hints, and three entries
 * that open web pages or start an update check. Each tap on an entry clears that entry's red
 * alert, logs an analytics event, and then reruns initView to refresh the dots and badge. The
 * version entry refreshes the config service, and the next config change of any key closes the
 * progress dialog and asks UpdateHelper to check for an update. The app icon counts taps to switch
 * on debug mode. The config listener is added in onCreate and removed in onDestroy.
 */
package com.dianping.merchant.main.activity.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.dppos.R;
import com.dianping.utils.AndroidUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.UpdateHelper;
import com.dianping.widget.BadgeView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;

/**
 * 关于页面
 */
public class AboutActivity extends MerchantActivity implements View.OnClickListener, ConfigChangeListener{
	TextView appNameVersion;
	NovaBasicSingleItem updateBasicSingleItem;
	View iconView;
	private BadgeView updateBadge;
	/**
	 * Both tap-counter fields are shared with the icon click listener. A firstClickTime of 0 means
	 * no tap window is open.
	 */
	int clickTimes = 0;
	long firstClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		configService().addListener("*", this);
	}

	private void initView() {
		appNameVersion = (TextView) findViewById(R.id.app_name_version);
		updateBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.version_update);
		iconView = findViewById(R.id.icon_imageview);
		
		NovaBasicSingleItem functionIntroduction = (NovaBasicSingleItem) findViewById(R.id.function_introduction);
		functionIntroduction.setOnClickListener(this);
		NovaBasicSingleItem feedback = (NovaBasicSingleItem) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		updateBasicSingleItem.setOnClickListener(this);
		
		appNameVersion.setText(getResources().getString(com.dianping.mapi.R.string.app_name) + AndroidUtils.getAppVersionNumber(this));
		boolean update = UpdateHelper.instance().isNeedUpdate();
		// The updateBadge null check keeps the badge from being created twice when initView runs
		// again after each click.
		if(update && updateBadge == null) {
			updateBasicSingleItem.setSubTitle("");
			updateBadge = new BadgeView(this, updateBasicSingleItem.getSubTitleView());
			updateBadge.setHeight(20);
			updateBadge.setWidth(20);
			updateBadge.show();
		}
		if (Environment.isDebug()) {
			findViewById(R.id.miText).setVisibility(View.VISIBLE);
		}

		// tapping the icon five times within ten seconds turns on debug mode
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once ten seconds have passed since the window opened, the counters are cleared
				// and this tap starts a new window. Example: a first tap at 0 s and another at 11
				// s leave clickTimes at 1.
				if (firstClickTime != 0 && System.currentTimeMillis() - firstClickTime >= 10000) {
					clickTimes = 0;
					firstClickTime = 0;
				}
				clickTimes++;
				if(firstClickTime == 0){
					firstClickTime = System.currentTimeMillis();
				}
				// Example: taps at 0, 2, 4, 6 and 8 s make the fifth tap land at 8 s, which is
				// under 10000 ms, so debug mode turns on. The toast fires only at a count of
				// exactly five, so a sixth tap does nothing.
				if(!Environment.isDebug() && clickTimes == 5 && System.currentTimeMillis() - firstClickTime < 10000) {
					Toast.makeText(AboutActivity.this, "Debug模式", Toast.LENGTH_LONG).show();
					Environment.debugable(true);
				}
			}
		});

		/*红点提示逻辑*/
		feedback.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("意见反馈") != null);
		functionIntroduction.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("功能介绍") != null);
		updateBasicSingleItem.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("版本更新") != null);
	}

	@Override
	protected void onSetContentView() {
		// Supplies the layout whose views initView looks up by id.
		setContentView(R.layout.about_activity);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.function_introduction) {
			RedAlertManager.getInstance().updateRedAlert("功能介绍");
			GAHelper.instance().statisticsEvent(this, "appintroduction", "about", "tap");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
			intent.putExtra("url", "http://merchant.example/shopaccount/mobile/features/featurelist");
			startActivity(intent);
		} else if (v.getId() == R.id.feedback) {
			RedAlertManager.getInstance().updateRedAlert("意见反馈");
			GAHelper.instance().statisticsEvent(this, "appfeedback", "about", "tap");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
			intent.putExtra("url", "http://merchant.example/shopportal/feedback/app/loadmodule");
			startActivity(intent);
		} else if (v.getId() == R.id.version_update) {
			RedAlertManager.getInstance().updateRedAlert("版本更新");
			GAHelper.instance().statisticsEvent(this, "appupdate", "about", "tap");
			// The dialog stays open until onConfigChange fires, which happens on any key because
			// of the "*" registration.
			showProgressDialog("版本检测中...");
			configService().refresh();
		}
		// This runs after every click, including ones on views not handled above, so the red dots
		// reflect the alert just cleared.
		initView(); //更新一些界面特效
	}

	@Override
	public void onConfigChange(String key, Object from, Object to) {
		dismissProgressDialog();
		UpdateHelper.instance().checkUpdate(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters with the same "*" key so the service no longer calls back into a destroyed
		// activity.
		configService().removeListener("*", this);
		super.onDestroy();
	}
}
