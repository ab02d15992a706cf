package com.meituan.android.yoda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;

import java.util.HashMap;

/**
 * The verification host: takes the code the user is asked for (the type the server chose for the
 * request) and sends it to the server's verify call of that type. The answer goes to the caller
 * registered under the request code: its response code, the server's error, or a cancel when the
 * user leaves.
 */
public class YodaConfirmActivity extends BaseActivity {

    private String requestCode;
    private int type;
    private boolean answered;

    public static void launch(Context context, String requestCode, int type) {
        Intent intent = new Intent(context, YodaConfirmActivity.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("first_type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView(int type) {
        return R.layout.yoda_activity_confirm;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getStringExtra("request_code");
        type = getIntent().getIntExtra("first_type", 0);
        final EditText codeEdit = (EditText) findViewById(R.id.yoda_confirm_code);
        final Button confirm = (Button) findViewById(R.id.yoda_confirm_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.setEnabled(false);
                verify(codeEdit.getText().toString(), confirm);
            }
        });
        // The server sends the code the user is asked for (an SMS for the SMS type) when the screen opens.
        YodaNetworkBase.getInstance().requestInfo(getClass().getSimpleName(), type, action(), requestCode, null, null,
                new RequestCallback<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, YodaResult result) {
                    }

                    @Override
                    public void onError(String requestCode, Error error) {
                        ((TextView) findViewById(R.id.yoda_confirm_message)).setText(error == null ? null : error.message);
                    }
                });
    }

    private String action() {
        CallerPackage callerPackage = CallerRegistry.get(requestCode);
        Object action = callerPackage == null || callerPackage.yodaResult == null
                || callerPackage.yodaResult.data == null ? null : callerPackage.yodaResult.data.get("action");
        return action == null ? String.valueOf(type) : action.toString();
    }

    private void verify(String code, final Button confirm) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        YodaNetworkBase.getInstance().verifyWithListener(getClass().getSimpleName(), type,
                action(), requestCode, null, params,
                new FragmentSwitchListener() {
                    @Override
                    public void onYodaResponse(String requestCode, String responseCode) {
                        CallerPackage caller = answer();
                        if (caller != null && caller.yodaListener != null) {
                            caller.yodaListener.onYodaResponse(requestCode, responseCode);
                        }
                        finish();
                    }

                    @Override
                    public void onCancel(String requestCode) {
                        YodaConfirmActivity.this.onBackPressed();
                    }

                    @Override
                    public void onError(String requestCode, Error error) {
                        // The user may try again with another code; the error is shown here.
                        ((TextView) findViewById(R.id.yoda_confirm_message)).setText(error == null ? null : error.message);
                        confirm.setEnabled(true);
                    }

                    @Override
                    public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
                        YodaConfirmActivity.this.type = type;
                        confirm.setEnabled(true);
                    }

                    @Override
                    public void onListSwitch(String requestCode, int type, Bundle bundle) {
                        YodaConfirmActivity.this.type = type;
                        confirm.setEnabled(true);
                    }
                });
    }

    private CallerPackage answer() {
        answered = true;
        return CallerRegistry.remove(requestCode);
    }

    @Override
    public void onBackPressed() {
        if (!answered) {
            CallerPackage caller = answer();
            if (caller != null && caller.yodaListener != null) {
                caller.yodaListener.onCancel(requestCode);
            }
        }
        super.onBackPressed();
    }
}
