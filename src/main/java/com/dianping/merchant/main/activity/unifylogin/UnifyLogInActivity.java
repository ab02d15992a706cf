/*
 * Login screen that hosts the EPassport login fragment and turns its success into an app session.
 * The SDK callback posts the string loginSuccess on EventBus, and onEventMainThread then reads the
 * SDK token and sends two mapi requests, one to fetch the account and one to record the login.
 * When the account request returns, loginSuccess stores the account and jump opens the intent
 * passed in the intent extra, or the home screen. onResume picks the SDK environment from debug
 * preferences.
 */
package com.dianping.merchant.main.activity.unifylogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.dianping.android_jla_loginandregister_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.DebugWindowService;
import com.dianping.util.Log;
import com.dianping.utils.AccountHisHelper;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.BuildConfigUtil;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.UpdateHelper;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.view.BizLoginFragment;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class UnifyLogInActivity extends MerchantActivity {

    private BizLoginFragment fragment;
    private String token;
    private DPObject dpLoginResult;
    private MApiRequest getUserInfoReq;
    private MApiRequest recordTokenReq;
    private boolean isDebug;
    private Intent mExtraIntent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so a loginSuccess event
        // can reach this activity for its whole lifetime.
        EventBus.getDefault().register(this);
        // addEvent marks steps 1 and 2 within the launch_login timing that starts here and is sent
        // at the end of onCreate.
        MerBaseApplication.instance().speedMonitor().startEvent("launch_login");
        super.onCreate(savedInstanceState);
        MerBaseApplication.instance().speedMonitor().addEvent("launch_login", 1);
        setContentView(R.layout.activity_unify_login);
        fragment = (BizLoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        fragment.setLoginBtnTxt("登录");
        EPassportSDK.getInstance().setLoginCallback(new LoginCallback());

        //检查商户版更新
        UpdateHelper.instance(configService()).checkUpdate(UnifyLogInActivity.this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG); // debug模式
        // startMills must be set before registering, because the receiver measures its ten-second
        // window from it; the headset broadcast is sticky, so the current plug state can arrive
        // right after registration.
        startMills = System.currentTimeMillis();
        registerReceiver(mReceiver, filter);
        isDebug = Environment.isDebug();

        Intent intent = getIntent();
        // The screen to open after login travels as a Parcelable Intent under the key intent; the
        // field stays null when that extra is absent.
        mExtraIntent = intent != null ? (Intent) intent.getParcelableExtra("intent") : null;

        // The reported flag makes the launch-speed response time go out only once per helper.
        if (getApplication() instanceof MerBaseApplication && ((MerBaseApplication) getApplication()).getAppLaunchSpeedHelper() != null && !((MerBaseApplication) getApplication()).getAppLaunchSpeedHelper().isReported()) {
            ((MerBaseApplication) getApplication()).getAppLaunchSpeedHelper().setResponseTime(5, System.currentTimeMillis());
            ((MerBaseApplication) getApplication()).getAppLaunchSpeedHelper().sendReport();
            ((MerBaseApplication) getApplication()).getAppLaunchSpeedHelper().setReported(true);
        }
        MerBaseApplication.instance().speedMonitor().addEvent("launch_login", 2);
        MerBaseApplication.instance().speedMonitor().sendEvent("launch_login");
    }

    private long startMills;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Fires only on a plug-in (state 1), within 10,000 ms of onCreate and while debug
                // is off; it then sets isDebug, so it acts at most once for this activity.
                if (intent.getIntExtra("state", 0) == 1
                        && System.currentTimeMillis() - startMills < 10000 && !isDebug) {
                    isDebug = true;
                    showToast("Debug模式");
                    Log.LEVEL = 2;
                    UnifyLogInActivity.this.startService(new Intent(UnifyLogInActivity.this, DebugWindowService.class));
                    UnifyLogInActivity.this.startActivity("dpmer://debug");
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (Environment.isDebug()) {
            SharedPreferences preferences = DPApplication.instance().getSharedPreferences("environment", MODE_PRIVATE);
            // The net preference defaults to product; beta selects SDK environment 0 and product
            // selects 4.
            if ("beta".equals(preferences.getString("net", "product"))) {
                EPassportSDK.getInstance().setEnv(0);
            } else if ("product".equals(preferences.getString("net", "product"))) {
                EPassportSDK.getInstance().setEnv(4);
            } else if ("mock".equals(preferences.getString("net", "product"))) {
                // In mock mode, loginMock is read from preferences() rather than the environment
                // file; any value other than product or beta leaves the SDK environment unchanged.
                String mockMode = preferences().getString("loginMock", "");
                if (mockMode.equals("product")) {
                    EPassportSDK.getInstance().setEnv(4);
                } else if (mockMode.equals("beta")) {
                    EPassportSDK.getInstance().setEnv(0);
                }
            }
        }else {
            EPassportSDK.getInstance().setEnv(4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mExtraIntent = intent != null ? (Intent) intent.getParcelableExtra("intent") : null;
    }

    @Override
    public boolean canBack() {
        // When the launch-page feature is on, the launch page opens before the default back
        // handling runs.
        if (BuildConfigUtil.getFeatureLaunch(this)) {
            AppNavigator.openLaunchPage(this);
        }
        return super.canBack();
    }

    //获取用户信息并登录
    private void getUserInfo() {
        // Sends the SDK token as the edper parameter; the answer arrives in onRequestFinish or
        // onRequestFailed and is matched by the stored request reference.
        getUserInfoReq = mapiPost("https://api.example/mapi/loginbyedper.mp", this, "edper", token);
        mapiService().exec(getUserInfoReq, this);
    }

    //向后台记录Token操作成功
    private void recordToken() {
        recordTokenReq = mapiPost("https://api.example/mapi/recordloginsuccess.mp", this, "edper", token);
        mapiService().exec(recordTokenReq, this);
        // The progress dialog is dismissed in onRequestFailed only for the account request; the
        // record request's outcome is used only to clear its field.
        showProgressDialog("正在登录...");
    }


    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Requests are matched by reference and their fields are nulled once done, so a stale
        // response matches nothing.
        if (request == recordTokenReq) {
            recordTokenReq = null;
        } else if (request == getUserInfoReq) {
            getUserInfoReq = null;
            dpLoginResult = (DPObject) response.result();
            if (dpLoginResult != null) {
                AccountHisHelper.intance(UnifyLogInActivity.this).addHistoryAccount(this, dpLoginResult.getInt("ShopAccountId") + "");
            }
            loginSuccess(dpLoginResult);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == recordTokenReq) {
            recordTokenReq = null;
        } else if (request == getUserInfoReq) {
            dismissDialog();
            getUserInfoReq = null;
            // Shows the server's message for the failed account request and does not leave this
            // screen.
            showShortToast(response.message().content());
        }
    }

    private void loginSuccess(DPObject result) {
        // A null account result does nothing, so the user stays on the login screen.
        if (result != null) {
            // commit writes loginfrom synchronously, before the account service is updated and the
            // next screen opens.
            preferences().edit().putString("loginfrom", "unify").commit();
            accountService().update(result);
            jump();
        }
    }

    private void jump() {
        if (mExtraIntent != null) {
            Intent target = mExtraIntent;
            // Cleared before launching, so the forwarded intent is used only once even if jump
            // runs again.
            mExtraIntent = null;
            // Removes the read, write, persistable and prefix URI grant flags, so the forwarded
            // intent carries no URI permission grants.
            target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // Only an intent that resolves to an exported activity is started; anything else,
            // including one that resolves to nothing, goes home instead.
            if (isExportedActivity(target)) {
                startActivity(target);
            } else {
                IntentUtils.goHome(this);
            }
        } else {
            IntentUtils.goHome(this);
        }
    }

    private boolean isExportedActivity(Intent intent) {
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }


    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    public void onEventMainThread(String msg) {
        // Every String posted on EventBus arrives here on the main thread, and only loginSuccess
        // acts.
        if (msg.equals("loginSuccess")) {
            token = EPassportSDK.getInstance().getToken(this);
            // Both requests are sent with the same token, and only the account request leads to
            // jump.
            getUserInfo();
            recordToken();
        }
    }

    /**
     * Static, so it holds no activity reference and reaches this screen only through EventBus.
     */
    public static class LoginCallback implements EPassportSDK.ILoginCallback {
        @Override
        public void onLoginSuccess(FragmentActivity activity, User user) {
            // The SDK's SMS step closes this screen and reports the success from its own screen,
            // where no one hears the event: the token goes from there to the trade screen.
            if (!(activity instanceof UnifyLogInActivity)) {
                activity.startActivity(new Intent(activity, UnifyLoginFakeActivity.class));
                return;
            }
            // Delivered to onEventMainThread of this activity, which registered in onCreate.
            EventBus.getDefault().post("loginSuccess");
        }

        @Override
        public void onLoginFailure(FragmentActivity activity, BizApiException e) {
            ToastUtils.show(activity, e.getShowMessage());
        }
    }
}
