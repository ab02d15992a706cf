/*
 * Debug screen that logs in as another merchant through two chained mapi requests: the first sends
 * the three entered values and returns an edper token, and the second exchanges that token for
 * login data. Each request is kept in a field, compared by identity in the callbacks, then cleared
 * once answered. The progress dialog shown on submit stays up across both requests. It closes on
 * failure or at the end, where the account service is updated and the app returns home.
 */
package com.dianping.debug.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.util.TextUtils;
import com.dianping.utils.AccountSimulateHelper;
import com.dianping.utils.IntentUtils;
import com.meituan.android.paladin.b;

public class SimulateLoginActivity extends MerchantActivity {

    private EditText mMisID;
    private EditText mCode;
    private EditText mMerchantID;
    private Button mSimulateLogin;
    private DPObject dpLoginResult;
    private TextView mCurrentSimulateID;

    private MApiRequest mSimulateReq;
    private MApiRequest getUserInfoReq;

    static {
        b.a("ac285cfac9317bdeedf950f9cbbea907");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_simulate_login));

        mCurrentSimulateID = (TextView) findViewById(R.id.current_simulate_id_textview);
        mMisID = (EditText) findViewById(R.id.mis_id_edit);
        mCode = (EditText) findViewById(R.id.code_edit);
        mMerchantID = (EditText) findViewById(R.id.merchant_id_edit);

        mSimulateLogin = (Button) findViewById(R.id.simulate_login_button);
        mSimulateLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mMisID.getText()) ||
                        TextUtils.isEmpty(mCode.getText()) ||
                        TextUtils.isEmpty(mMerchantID.getText())) {
                    showToast("请填写完整信息");
                } else {
                    simulate();
                }
            }
        });
        // Shows the simulate ID stored by an earlier session, read once when the screen is
        // created.
        mCurrentSimulateID.setText("当前被模拟的商户：" +AccountSimulateHelper.getInstance(this).getSimulateId());
    }

    private void simulate(){
        mSimulateReq = mapiPost("https://api.example/mapi/simulateland.mp",
                this, "username", mMisID.getText().toString(),"elephantcode",
                mCode.getText().toString(),"shopaccountid",
                mMerchantID.getText().toString());
        mapiService().exec(mSimulateReq,this);
        showProgressDialog("正在登录...");

    }

    private void getUserInfo(String edper){
        getUserInfoReq = mapiPost("https://api.example/mapi/loginbyedper.mp",
                this, "edper",edper);
        mapiService().exec(getUserInfoReq,this);
    }
    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {

        if (request == mSimulateReq) {
            mSimulateReq = null;
            DPObject dpResult = (DPObject)response.result();
            // A null result is treated like a missing token and falls through to the failure
            // toast.
            String edper = dpResult != null ? dpResult.getString("edper") : "";
            if(!TextUtils.isEmpty(edper)){
                // The merchant ID is saved as the simulate ID as soon as a token arrives, before
                // the second request has answered, so it stays saved even if that request fails.
                AccountSimulateHelper.getInstance(this).setSimulateID(mMerchantID.getText().toString());
                getUserInfo(edper);
            } else {
                dismissDialog();
                showToast("模拟失败");
            }
        } else if(request == getUserInfoReq){
            getUserInfoReq = null;
            // The result is kept in dpLoginResult and also handed to loginSuccess, which closes
            // the dialog whether or not it is null.
            dpLoginResult = (DPObject)response.result();
            loginSuccess(dpLoginResult);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == mSimulateReq) {
            dismissDialog();
            mSimulateReq = null;
            showToast(response.message().content());
        } else if(request == getUserInfoReq){
            dismissDialog();
            getUserInfoReq = null;
            showShortToast(response.message().content());
        }
    }

    private void loginSuccess(DPObject dpLoginResult){
        dismissDialog();
        // Without login data the dialog closes but the user stays on this screen with no message.
        if (dpLoginResult != null){
            accountService().update(dpLoginResult);
            jump();
        }
    }

    private void jump(){
        IntentUtils.goHomeClearTask(this);
        showToast("模拟成功");
    }
}
