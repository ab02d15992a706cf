/*
 * Runs the main settings list: notification, voice, do-not-disturb, diagnostics, printer, share
 * and about entries, plus a screen-record feedback switch. The entries are indexed by display
 * name, so server-sent descriptions and red-alert dots can be matched to them. onCreate sends two
 * requests, one for entry descriptions and one for config that decides whether voice settings stay
 * visible, and onRequestFinish tells the two apart by request identity. While the screen is
 * resumed, a one-second timer resyncs the feedback switch with RecordUtils.getRecording(); onStop
 * cancels it.
 */
package com.dianping.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BadgeView;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.screenrecord.service.FeedBackService;
import com.dianping.screenrecord.util.PermissionUtils;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.utils.UpdateHelper;
import com.dianping.utils.UpdateHelperV2;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.widget.SwitchView;
import com.dianping.widget.SwitchView.OnStateChangedListener;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends MerchantActivity implements OnClickListener,
		RequestHandler<MApiRequest, MApiResponse> {
	NovaBasicSingleItem notification;
	NovaBasicSingleItem soundSetting;
	NovaBasicSingleItem donotdisturb;
	NovaBasicSingleItem soundDiagnose;
	NovaBasicSingleItem networkDiagnose;
	NovaBasicSingleItem print;
	NovaBasicSingleItem share;
	NovaBasicSingleItem about;
	/**
	 * Created at most once; the null check in refreshSettingRedDot stops repeated refreshes from
	 * stacking badges.
	 */
	private BadgeView aboutBadge;
	TextView optimizeText;
	SingleTitleItemWithSwitch switchView;
	private Timer timer;
	RecordTimerTask mTimerTask;
	/**
	 * Keys are display names matching the server "name" field and RedAlertManager module names. It
	 * is filled in initView, so it must exist before setListDescMaxEms and any response handling.
	 */
	private HashMap<String, NovaBasicSingleItem> listNameHash;
	/**
	 * Matched in onActivityResult to recognise the return from the overlay-permission screen.
	 */
	private static final int FloatingPerimissionRequest_CODE = 0x00;

	static {
		b.a("edb8b29ce12a6c02e2afdf16938a10f1");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		setPageName("setting");
		setListDescMaxEms();
		// Both requests start here, and their responses arrive in onRequestFinish or
		// onRequestFailed.
		checkListItemDesc();
		checkConfig();
	}

	private void initView() {
		listNameHash = new HashMap<>();
		switchView = (SingleTitleItemWithSwitch) findViewById(R.id.record_feedback);
		// Below Lollipop the switch is hidden and no listener is attached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			switchView.setVisibility(View.GONE);
		} else {
			switchView.getSwitchView()
					.setOnStateChangedListener(new OnStateChangedListener() {
						@Override
						public void toggleToOn(SwitchView switchView) {
							// On API 23+, if the overlay permission is missing the system settings
							// screen is opened, and recording starts later in onActivityResult
							// once the permission is granted.
							if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
								if (!Settings.canDrawOverlays(SettingsActivity.this)) {
									Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
									startActivityForResult(intent, FloatingPerimissionRequest_CODE);
								} else {
									RecordUtils.setRecording(true);
									FeedBackService.startFeedBack(getApplicationContext());
								}
							} else {
								// Below API 23 a failed permission check shows a toast and makes
								// sure recording is off.
								if (PermissionUtils.checkFloatWindowPermissionBelow6(getApplicationContext())) {
									RecordUtils.setRecording(true);
									FeedBackService.startFeedBack(getApplicationContext());
								} else {
									showToast("请在权限管理中开启悬浮窗权限");
									RecordUtils.setRecording(false);
									FeedBackService.stopFeedBack(getApplicationContext());
								}
							}
							// The switch is shown on in every branch, even when permission is
							// missing or still pending. The one-second timer from onResume later
							// resets it to RecordUtils.getRecording().
							switchView.setOpened(true);
						}

						@Override
						public void toggleToOff(SwitchView switchView) {
							// Turning off always stops the feedback service and clears the flag.
							RecordUtils.setRecording(false);
							FeedBackService.stopFeedBack(getApplicationContext());
							switchView.setOpened(false);
						}
					});
		}

		optimizeText = (TextView) findViewById(R.id.optimize);
		optimizeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity("dpmer://keepalive");
			}
		});

		notification = (NovaBasicSingleItem) findViewById(R.id.notification);
		listNameHash.put("通知设置", notification);
		notification.setOnClickListener(this);

		soundSetting = (NovaBasicSingleItem) findViewById(R.id.sound_setting);
		// No click listener is set here; the config response adds one only when Status is true.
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

		// Sets the initial dots once all items have been looked up.
		refreshSettingRedDot();
	}

	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.user_settings_layout));
	}

	@Override
	protected void onDestroy() {
		listNameHash.clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == notification) {
			// Each branch clears its module's red alert before navigating, and the
			// refreshSettingRedDot call after the chain redraws every dot.
			RedAlertManager.getInstance().updateRedAlert("通知设置");
			GAHelper.instance().contextStatisticsEvent(this, "setpush", null,
					"tap");
			startActivity("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList");
		} else if (v == soundSetting) {
			RedAlertManager.getInstance().updateRedAlert("语音设置");
			GAHelper.instance().contextStatisticsEvent(this, "setsound", null,
					"tap");
			startActivity("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=VoiceSettingList");
		} else if (v == donotdisturb) {
			RedAlertManager.getInstance().updateRedAlert("勿扰模式");
			startActivity("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=DoNotDisturb");
		} else if (v == print) {
			RedAlertManager.getInstance().updateRedAlert("打印机设置");
			GAHelper.instance().contextStatisticsEvent(this, "setprint", null,
					"tap");
			startActivity("dpmer://printsettings");
		} else if (v == share) {
			RedAlertManager.getInstance().updateRedAlert("推荐给同事或朋友");
			GAHelper.instance().contextStatisticsEvent(this, "recommand", null,
					"tap");
			share();
		} else if (v == about) {
			RedAlertManager.getInstance().updateRedAlert("关于点评管家");
			GAHelper.instance().contextStatisticsEvent(this, "about", null,
					"tap");
			startActivity("dpmer://about");
		} else if (v == networkDiagnose) {
			RedAlertManager.getInstance().updateRedAlert("诊断网络");
			GAHelper.instance().contextStatisticsEvent(this,
					"networkgiagnose", null, "tap");
			startActivity("dpmer://networkdiagnose");
		} else if(v == soundDiagnose) {
			// Opens the same route as the optimize text.
			startActivity("dpmer://keepalive");
		}
		refreshSettingRedDot();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSettingRedDot();
        // A new Timer is needed on every resume because onStop cancels the previous one, and a
        // cancelled Timer cannot be rescheduled. The first run is immediate, then once every 1000
        // ms.
        timer = new Timer();
        mTimerTask = new RecordTimerTask(this);
        timer.schedule(mTimerTask, 0, 1000);

        switchView.getSwitchView().setOpened(RecordUtils.getRecording());
	}

    @Override
    protected void onStop() {
        // Guards the case where onStop runs before any onResume has created the timer.
        if (timer != null) {
            timer.cancel();
        }
        super.onStop();
    }

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The permission is re-checked on return rather than trusting resultCode; only a granted
		// permission starts feedback.
		if (requestCode == FloatingPerimissionRequest_CODE) {
			if (!Settings.canDrawOverlays(this)) {
				RecordUtils.setRecording(false);
				showShortToast("悬浮窗权限授予失败，无法开启悬浮窗");
			} else {
				RecordUtils.setRecording(true);
				FeedBackService.startFeedBack(getApplicationContext());
			}
		}
	}

	/**
	 * Opens the SMS composer through an "sms:" URI, with the body prefilled from the sms_body
	 * extra.
	 */
	void share() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.putExtra("sms_body", "我在使用大众点评商家手机版，发现验券很方便，推荐给您使用:http://short.example/Ml4C0f");
		startActivity(sendIntent);
	}

	/**
	 * Every mapped subtitle is limited to 16 ems on one line and cut with an ellipsis at the end.
	 */
	private void setListDescMaxEms() {
		for (Map.Entry<String, NovaBasicSingleItem> entry : listNameHash.entrySet()) {
			entry.getValue().getSubTitleView().setMaxEms(16);
			entry.getValue().getSubTitleView().setMaxLines(1);
			entry.getValue().getSubTitleView().setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * A dot is shown when the manager returns a non-null record for the module name.
	 */
	private void refreshSettingRedDot() {
		notification.showRedDot(RedAlertManager.getInstance()
				.checkRedAlertByModuleName("通知设置") == null ? false : true);
		soundSetting.showRedDot(RedAlertManager.getInstance()
				.checkRedAlertByModuleName("语音设置") == null ? false : true);
		soundDiagnose.showRedDot(RedAlertManager.getInstance()
				.checkRedAlertByModuleName("语音诊断") == null ? false : true);
		donotdisturb.showRedDot(RedAlertManager.getInstance()
				.checkRedAlertByModuleName("勿扰模式") == null ? false : true);
		print.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("打印机设置") == null ? false : true);
		share.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("推荐给同事或朋友") == null ? false : true);
		about.showRedDot(RedAlertManager.getInstance().checkRedAlertByModuleName("关于点评管家") == null ? false : true);

		boolean isNeedUpdateOld = UpdateHelper.instance(configService()).isNeedUpdate();
		boolean isNeedUpdateNew = UpdateHelperV2.getInstance().needUpdate();
		// Example: the old helper says false and the new one true, so a 20x20 badge is attached to
		// the about subtitle. Later calls skip this because aboutBadge is no longer null, and this
		// method never removes the badge.
		if ((isNeedUpdateOld || isNeedUpdateNew) && aboutBadge == null) {
			aboutBadge = new BadgeView(this, about.getSubTitleView());
			aboutBadge.setHeight(20);
			aboutBadge.setWidth(20);
			aboutBadge.show();
		}
	}

	private MApiRequest configRequest;
	/**
	 * Sends a POST with no parameters and caching disabled. The request is kept in a field so the
	 * shared handler can recognise its response.
	 */
	protected void checkConfig() {
		RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.example/");
		builder.appendPath("merchant/index/config.mp");
		this.configRequest = new BasicMApiRequest<>(builder.buildUrl(), "POST",
				null, CacheType.DISABLED, false, null);
		mapiService().exec(this.configRequest, (RequestHandler<MApiRequest, MApiResponse>) this);
	}

	private MApiRequest listDescRequest;
	private void checkListItemDesc() {
		RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.example/");
		builder.appendPath("merchant/common/getsettinglist.mp");
		this.listDescRequest = BasicMApiRequest.mapiPost(builder.buildUrl());
		mapiService().exec(this.listDescRequest, (RequestHandler<MApiRequest, MApiResponse>) this);
	}

	/**
	 * Each entry supplies "name" and "desc" strings that are routed to the matching item.
	 */
	private void setListItemDesc(DPObject[] list) {
		for (DPObject listItem : list) {
			setListItemDescByName(listItem.getString("name"), listItem.getString("desc"));
		}
	}

	/**
	 * "录屏反馈" sets the hint on the feedback switch instead of a list item. Other entries need a
	 * non-empty name, a non-null desc and a mapped item, so unknown names are ignored.
	 */
	private void setListItemDescByName(String name, String desc) {
		if (name != null && name.equals("录屏反馈")) {
			switchView.setHintText(desc);
			return;
		}
		NovaBasicSingleItem item =  getListItemByName(name);
		if (name != null && !name.isEmpty() && desc != null && item != null) {
			getListItemByName(name).setSubTitle(desc);
		}
	}

	private NovaBasicSingleItem getListItemByName(String name) {
		if (name == null) {
			return null;
		}
		return listNameHash.get(name);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Requests are compared by identity, and each field is reset to null after its response so
		// a stale match cannot happen.
		if (request == this.configRequest) {
			this.configRequest = null;
			DPObject result = (DPObject) response.result();
			if (result != null) {
				// Status true makes the voice entry clickable and false hides it. A null result
				// leaves the entry visible but without a click listener.
				if (result.getBoolean("Status") == true) {
					soundSetting.setOnClickListener(this);
				} else {
					soundSetting.setVisibility(View.GONE);
				}
			}
		} else if (request == this.listDescRequest) {
			this.listDescRequest = null;
			DPObject result = (DPObject) response.result();
			setListItemDesc(result.getArray("settingItemList"));
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		// A failure only clears the field. The voice entry then stays visible with no listener,
		// and subtitles keep their layout text.
		if (request == this.configRequest) {
			this.configRequest = null;
		} else if (request == this.listDescRequest) {
			this.listDescRequest = null;
		}
	}

	/**
	 * Holds the activity only weakly, so a pending timer does not keep a finished screen alive.
	 * Work is posted with runOnUiThread because TimerTask runs on the timer's background thread.
	 */
	private static class RecordTimerTask extends TimerTask {
		WeakReference<SettingsActivity> activityWeakReference;

		RecordTimerTask(SettingsActivity activity) {
			this.activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void run() {
			final SettingsActivity activity = activityWeakReference.get();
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
