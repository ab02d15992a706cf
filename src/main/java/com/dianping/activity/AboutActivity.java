/*
 * Shows the about screen: the app name with its version, plus three entries (feature introduction,
 * feedback and version update), each with a red dot taken from RedAlertManager. onCreate builds
 * the views and registers this activity as a config listener under the key "*", and onDestroy
 * removes it again. Tapping the update entry opens a progress dialog, refreshes config and fetches
 * version info; onConfigChange or onFetchVersionInfoCompleted closes the dialog. Each click ends
 * by re-running initView so the dots and the update badge are redrawn. Five taps on the icon
 * within ten seconds turn on debug mode.
 */
package com.dianping.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.app.Environment;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BadgeView;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.debug.utils.DebugUtils;
import com.dianping.dppos.R;
import com.dianping.utils.AndroidUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.UpdateHelper;
import com.dianping.utils.UpdateHelperV2;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.meituan.android.paladin.b;

public class AboutActivity extends MerchantActivity implements View.OnClickListener, ConfigChangeListener

{
    static {
        b.a("dfe26a566a31e6a16e0b1f50a94170cf");
    }
    
	TextView appNameVersion;
	NovaBasicSingleItem updateBasicSingleItem;
	View iconView;
	BadgeView updateBadge;
	/**
	 * Counts icon taps and records the time of the first tap in the current window, in
	 * milliseconds; a firstClickTime of zero means no window is open.
	 */
	int clickTimes=0;
	long firstClickTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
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
		NovaBasicSingleItem functionIntroductionSingleItem = (NovaBasicSingleItem) findViewById(R.id.function_introduction);
		functionIntroductionSingleItem.setOnClickListener(this);
		NovaBasicSingleItem feedbackSingleItem = (NovaBasicSingleItem) findViewById(R.id.feedback);
		feedbackSingleItem.setOnClickListener(this);
		updateBasicSingleItem.setOnClickListener(this);
		appNameVersion.setText("点评管家" + AndroidUtils.getAppVersionNumber(this));
		// The badge appears when either update helper reports a pending update, and the subtitle
		// is emptied so the badge stands alone. The null check makes repeated initView calls reuse
		// one badge rather than create another.
		if (UpdateHelper.instance(configService()).isNeedUpdate()||UpdateHelperV2.getInstance().needUpdate()) {
			updateBasicSingleItem.setSubTitle("");
			if (updateBadge == null) {
				updateBadge = new BadgeView(this, updateBasicSingleItem.getSubTitleView());
				updateBadge.setHeight(20);
				updateBadge.setWidth(20);
			}
			updateBadge.show();
		}
		
		if(Environment.isDebug()){
			View mi = findViewById(R.id.miText);
			mi.setVisibility(View.VISIBLE);
		}
        
        iconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Runs before the tap is counted, so a tap 10 s or more after the first starts a
				// new window. For example, a first tap at 0 s and a next tap at 12 s leave
				// clickTimes at 1 and firstClickTime at the 12 s mark.
				if (firstClickTime != 0 && System.currentTimeMillis() - firstClickTime >= 1000 * 10) {
					clickTimes = 0;
					firstClickTime = 0;
				}
				clickTimes++;
				if (firstClickTime == 0) {
					firstClickTime = System.currentTimeMillis();
				}
				// Debug opens only on exactly the fifth tap, and only within 10 s (1000 * 10 ms)
				// of the first tap. A tap after the window starts the count again.
				if (!DebugUtils.isDebug() && clickTimes == 5 && (System.currentTimeMillis() - firstClickTime) < 1000 * 10) {
					showToast("Debug模式");
					DebugUtils.openDebug();
				}
			}
		});
		
		// Each dot is shown only when RedAlertManager returns a non-null alert for that module
		// name.
		feedbackSingleItem.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("意见反馈") == null?false:true);
		functionIntroductionSingleItem.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("功能介绍") == null?false:true);
		updateBasicSingleItem.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("版本更新") == null?false:true);
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.about_activity));
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.function_introduction){
		    // Each branch updates its module's red alert first, so the initView call after the
		    // branches redraws the dots from the updated state.
		    RedAlertManager.getInstance().updateRedAlert("功能介绍");
		    GAHelper.instance().contextStatisticsEvent(this, "appintroduction", "about", Integer.MAX_VALUE, "tap");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
			intent.putExtra("url", "https://merchant.example/shopaccount/mobile/features/featurelist");
			startActivity(intent);
		}else if(v.getId()==R.id.feedback){
		    RedAlertManager.getInstance().updateRedAlert("意见反馈");
		    GAHelper.instance().contextStatisticsEvent(this, "appfeedback", "about", Integer.MAX_VALUE, "tap");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
			intent.putExtra("url", "https://merchant.example/shopportal/feedback/app/loadmodule");
			startActivity(intent);
		}else if (v.getId() == R.id.version_update) {
		    RedAlertManager.getInstance().updateRedAlert("版本更新");
		    GAHelper.instance().contextStatisticsEvent(this, "appupdate", "about", Integer.MAX_VALUE, "tap");
            showProgressDialog("版本检测中...");
            configService().refresh();
            UpdateHelperV2.getInstance().fetchVersionInfo(this);
        }
		// Runs for every click and repeats the view lookups and listener setup. The tap counter
		// survives because it lives in fields, not in the new icon listener.
		initView();
	}

	@Override
	public void onConfigChange(String key, Object oldValue, Object newValue) {
        // Fires for a change to any key, since the listener was added under "*". It therefore also
        // closes the dialog and runs the update check for changes that did not come from the
        // update tap.
        dismissDialog();
        UpdateHelper.instance(configService()).checkUpdate(this);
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
