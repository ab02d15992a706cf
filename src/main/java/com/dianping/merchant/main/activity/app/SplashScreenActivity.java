/*
 * Shows a full-screen splash that fades in over one second, then sends the user on once a delayed
 * message fires. onCreate starts the fade and posts message 1 to SplashHandler. In debuggable
 * builds it also runs the autotest login helper, keeps a scheme intent in the static
 * testUrlScheme, and writes the debug-window flags that onDestroy reads back. The handler waits
 * while a permission request is pending, then picks the next page from login state and saved
 * account history, and finishes the splash.
 */
package com.dianping.merchant.main.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.dianping.app.DPActivity;
import com.dianping.app.DeviceInfo;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.debug.DebugWindowService;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.autotest.AutoTestLoginHelper;
import com.dianping.util.TextUtils;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.PreferenceHelper;
import com.dianping.utils.SkipClickListeners;
import com.meituan.android.paladin.b;

public class SplashScreenActivity extends MerchantActivity {

	/**
	 * Milliseconds used both as the fade duration and as the delay before each routing check, so
	 * the first check comes as the fade ends.
	 */
	private static final int TIME = 1000;
	/**
	 * Static, so it keeps the last scheme intent built in a debuggable run; while it is null, a
	 * logged-in user goes to the plain launch page.
	 */
	private static Intent testUrlScheme = null;

	private SplashHandler handler = new SplashHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AlphaAnimation animation = new AlphaAnimation(0.7f, 1);
		animation.setDuration(TIME);
		findViewById(R.id.screen).startAnimation(animation);

		if (DeviceInfo.isDebuggable()) {
			if (!isLogined()) {
				AutoTestLoginHelper.login(this);
			}
			testUrlScheme = AutoTestLoginHelper.buildSchemeIntent(this);
		}

		handler.sendEmptyMessageDelayed(1, TIME);

        // The autotest extra turns on lyrebird_on and hides the debug window; any other debuggable
        // launch clears hide_debug_window, and release builds write neither key.
        if(DeviceInfo.isDebuggable() && getIntent() != null && getIntent().getBooleanExtra("autotest",false)) {
            PreferenceHelper.putBoolean(this, "lyrebird_on", true);
            PreferenceHelper.putBoolean(this, "hide_debug_window", true);
        } else if (DeviceInfo.isDebuggable()){
            PreferenceHelper.putBoolean(this, "hide_debug_window", false);
        }

	}

	@Override
	public void onLocationChanged(com.dianping.locationservice.LocationService location) {

	}

	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.splash_screen));
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
        // The service is stopped only when onCreate marked the debug window hidden; a failure here
        // is logged, not thrown.
        if(DeviceInfo.isDebuggable() && PreferenceHelper.getBoolean2(this,"hide_debug_window")) {
            try {
                stopService(new Intent(this, DebugWindowService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		super.onDestroy();
	}
	
	@Override
	protected boolean needTitleBarShadow() {
		return false;
	}

	
	@Override
	protected TitleBar initCustomTitle() {
		return TitleBar.build(this, 2);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes every key event, back included, so keys cannot leave the splash.
		return true;
	}

	private static class SplashHandler extends SkipClickListeners {
		SplashHandler(MerchantActivity ac) {
			super(ac);
		}

		@Override
		public void onHandleMessage(Message msg) {
			if (msg.what == 1) {
				if (activityRef.get() == null) {
					return;
				}
				final SplashScreenActivity activity = (SplashScreenActivity) activityRef.get();
				// While permissions are pending, the check is posted again after another TIME ms,
				// as many times as needed.
				if(PermissionCallbacks.getInstance().isPending()){
					sendEmptyMessageDelayed(1, TIME);
					return;
				}
				// Logged in means the launch page or the forwarded scheme intent. Otherwise a
				// blank history_account_ opens the plain login page and any saved account takes
				// the environment-based login flow. Each branch finishes the splash.
				if (activity.isLogined()) {
					if (testUrlScheme == null) {
						AppNavigator.openLaunchPage(activity);
					} else {
						AppNavigator.openUnifyLoginWithIntent(activity, testUrlScheme);
					}
					activity.finish();
				} else {
                    String s = DPActivity.preferences().getString("history_account_", "");
				    if (TextUtils.isEmpty((CharSequence) s)){
                        AppNavigator.openLoginPage(activity);
                        activity.finish();
                    } else {
				        //有历史账号，走登录流程
                        AppNavigator.openLoginByEnv(activity);
                        activity.finish();
                    }
				}
			}
		}

	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

}
