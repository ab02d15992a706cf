/*
 * Logs a merchant account in from a web page. The activity loads a page, either the "url"
 * parameter or a default address, and waits for a broadcast whose JSON carries an "edper" token.
 * It posts that token to a login endpoint and, when the result is non-null, stores the account
 * data and the shop account id and reloads the main tab. onCreate first logs out the EPassport
 * session and clears added accounts on a background executor. The isLogin flag is shared by the
 * receiver and the request callbacks, so only one token is exchanged at a time.
 */
package com.dianping.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.dianping.archive.DPObject;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.TextUtils;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.SimulateIdStore;
import com.meituan.epassport.EPassportSDK;
import com.sankuai.android.jarvis.Jarvis;

import org.json.JSONException;
import org.json.JSONObject;

public class SimulateLoginActivity extends NovaTitansActivity {

    private final String SIMULATE_LOGIN_URL = "https://m.merchant.example/awp/nibfe/vg-pc-business-backstage/FreeLoginApp.html";

    private DPObject dpLoginResult;

    /**
     * Handle of the pending login request. Callbacks compare it by identity, so unrelated requests
     * are ignored, and they clear it when the request ends.
     */
    private MApiRequestSpec getUserInfoReq;

    static {
        com.meituan.android.paladin.b.a("e46c3343d8c7bca0481daa979a2ddc82");
    }

    private String simulateLoginUrl;
    /**
     * Set as soon as a token arrives and left true after success, so later broadcasts are dropped.
     * It returns to false on failure or on a null result, which lets the next token retry.
     */
    public boolean isLogin = false;
    /**
     * Keeps onStart from reloading the page each time the activity comes back to the foreground.
     */
    private boolean isLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getStringParam("url");
        if (!TextUtils.isEmpty((CharSequence) url)) {
            simulateLoginUrl = url;
        } else {
            simulateLoginUrl = SIMULATE_LOGIN_URL;
        }

        // On Android 13 and later the not-exported flag is used. Older versions protect the
        // receiver with a permission named after the package instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, new IntentFilter("simulateland_edper"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, new IntentFilter("simulateland_edper"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Both logout callbacks are empty, so the page loads whatever the logout outcome.
        EPassportSDK.getInstance().logout(this, new EPassportSDK.ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
            }

            @Override
            public void onLogoutFailure(String message) {
            }
        });

        // clearAddAccount runs on the executor obtained from Jarvis rather than on the main
        // thread.
        Jarvis
                .a()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                EPassportSDK.getInstance().clearAddAccount(SimulateLoginActivity.this);
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without this call the receiver would outlive
        // the activity.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isLoaded) {
            mNovaTitansFragment.loadUrl(simulateLoginUrl);
            isLoaded = true;
        }
    }

    /**
     * The token goes out as the "edper" form field, and the activity receives the result through
     * onRequestFinish or onRequestFailed.
     */
    private void getUserInfo(String token) {
        getUserInfoReq = mapiPost("https://apie.merchant.example/mapi/loginbyedper.mp", this,
                "edper", token);
        mapiService().exec(getUserInfoReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec req, MApiResponse res) {
        if (req == getUserInfoReq) {
            getUserInfoReq = null;

            dpLoginResult = (DPObject) res.result();
            // A null result counts as not logged in. loginSuccess is still called so that the
            // dialog is dismissed.
            isLogin = dpLoginResult != null;
            if (dpLoginResult != null) {
                // The integer ShopAccountId is saved as its decimal string.
                SimulateIdStore.getInstance(this).setSimulateId(String.valueOf(dpLoginResult.getInt("ShopAccountId")));
            }
            loginSuccess(dpLoginResult);

        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec req, MApiResponse res) {
        if (req == getUserInfoReq) {
            // Resetting isLogin here lets a later broadcast try again. The server message is shown
            // to the user.
            dismissDialog();
            getUserInfoReq = null;
            isLogin = false;
            showShortToast(res.getMsg().content());
        }
    }

    private void loginSuccess(DPObject result) {
        dismissDialog();
        if (null != result) {
            accountService().setAccountData(result);
            jump();

        }
    }

    private void jump() {
        AppNavigator.retryLoadMainTab(this);
        showToast("模拟成功");
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is expected to hold a JSON object with either an "edper" token or an
            // "error" text. Malformed JSON only prints a stack trace.
            String data = intent.getStringExtra("data");
            try {
                JSONObject jsonObject = new JSONObject(data);
                String edper = jsonObject.optString("edper");
                if (isLogin) {
                    return;
                }

                if (!TextUtils.isEmpty((CharSequence) edper)) {
                    // The flag is set before the request is sent, so duplicate broadcasts are
                    // blocked while it is in flight.
                    isLogin = true;
                    getUserInfo(edper);
                } else {
                    // With no token, the "error" text is shown if it is present; otherwise the
                    // broadcast is ignored.
                    String error = jsonObject.optString("error");
                    if (!TextUtils.isEmpty((CharSequence) error)) {
                        showShortToast(error);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

}
