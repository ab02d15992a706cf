/*
 * Opens a web page, from the "url" parameter or the default page, and waits for a broadcast
 * carrying an edper token so the app can log in as that account. On creation it registers a
 * non-exported receiver, logs out the current SDK session and clears SDK-added accounts on a
 * background executor. When the broadcast's JSON holds an edper, isLogin blocks further broadcasts
 * and a profile request runs. Success saves the ShopAccountId with AccountSimulateHelper, stores
 * the profile and restarts at home. Failure clears isLogin so that a later broadcast can try
 * again.
 */
package com.dianping.merchant.main.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.dianping.archive.DPObject;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.TextUtils;
import com.dianping.utils.AccountSimulateHelper;
import com.dianping.utils.IntentUtils;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.sankuai.android.jarvis.Jarvis;

import org.json.JSONException;
import org.json.JSONObject;

public class SimulateLoginActivity extends NovaTitansActivity{

    /**
     * Page loaded when no non-empty "url" parameter is given.
     */
    private final String SIMULATE_LOGIN_URL = "https://m.dianping.com/awp/nibfe/vg-pc-business-backstage/FreeLoginApp.html";
    private DPObject dpLoginResult;
    private String simulateLoginUrl;
    /**
     * True while a token is being used. It is reset only by onRequestFailed, so duplicate
     * broadcasts during a request are dropped.
     */
    public boolean isLogin = false;
    private MApiRequest getUserInfoReq;

    static {
        b.a("a1dbc0789bce293423c81fb1453baffe");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getStringParam("url");
        if (!TextUtils.isEmpty(url)) {
            simulateLoginUrl = url;
        } else {
            simulateLoginUrl = SIMULATE_LOGIN_URL;
        }

        IntentFilter filter = new IntentFilter("simulateland_edper");
        // From API 33 the receiver is registered as not exported. Older versions instead require
        // senders to hold a permission named after the package.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // 请求登出
        EPassportSDK.getInstance().logout(this, new EPassportSDK.ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLogoutFailure(String msg) {

            }
        });

        // Clearing added accounts runs on a background executor, off the main thread.
        Jarvis.a().execute(new Runnable() {
            @Override
            public void run() {
                EPassportSDK.getInstance().clearAddAccount(SimulateLoginActivity.this);
            }
        });

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            try {
                JSONObject jsonObject = new JSONObject(data);
                String edper = jsonObject.optString("edper");
                // Checked after parsing, so malformed data is still logged even while a login is
                // in progress.
                if (isLogin) {
                    return;
                }
                if(!TextUtils.isEmpty(edper)) {
                isLogin = true;
                getUserInfo(edper);
                }else {
                    String error = jsonObject.optString("error");
                    if(!TextUtils.isEmpty(error))
                    showShortToast(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the page reloads whenever the screen becomes visible again.
        mNovaTitansFragment.loadUrl(simulateLoginUrl);
    }

    private void getUserInfo(String edper) {
        getUserInfoReq = mapiPost("https://apie.dianping.com/mapi/loginbyedper.mp", this, "edper", edper);
        mapiService().exec(getUserInfoReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getUserInfoReq) {
            getUserInfoReq = null;
            dpLoginResult = (DPObject) response.result();
            if (dpLoginResult != null) {
                // The simulated account's ShopAccountId is saved as a string before the profile is
                // applied.
                AccountSimulateHelper.getInstance(this).setSimulateID(String.valueOf(dpLoginResult.getInt("ShopAccountId")));
            }
            loginSuccess(dpLoginResult);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getUserInfoReq) {
            dismissDialog();
            getUserInfoReq = null;
            isLogin = false;
            showShortToast(response.message().content());
        }
    }

    private void loginSuccess(DPObject result) {
        dismissDialog();
        // A null result only dismisses the dialog. Nothing is stored and the screen stays open.
        if (result != null) {
            accountService().update(result);
            jump();
        }
    }

    private void jump() {
        // Restarts at home with a cleared task, then shows a confirmation toast.
        IntentUtils.goHomeClearTask(this);
        showToast("模拟成功");
    }
}
