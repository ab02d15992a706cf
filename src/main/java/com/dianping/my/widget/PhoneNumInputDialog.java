/*
 * Dialog where the user types a different phone number, which is then posted with the shop ids and
 * bdMisId to the call endpoint. PhoneNumSecurityDialog opens it and passes itself in, so the quit
 * button can dismiss this dialog and show that one again. On a successful response the dialog
 * closes, a click event is logged and the returned DialNo is opened as a tel: URI. Otherwise the
 * server message, or a fixed failure toast, is shown.
 */
package com.dianping.my.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.MapiRequestHelper;
import com.dianping.utils.ToastUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

public class PhoneNumInputDialog extends Dialog {
    String phoneNum;
    String dialNo;
    View.OnClickListener conCallClick;
    String pageKey;
    String shops;
    String bdMisId;

    /**
     * The dialog to return to on quit. It must be non-null, because the quit handler calls show on
     * it.
     */
    PhoneNumSecurityDialog phoneNumSecurityDialog;

    static {
        b.a("47590d5374cebce51d1a0f334078c8ea");
    }

    public PhoneNumInputDialog(@NonNull Context context, String phoneNum, String dialNo, String pageKey, String shops, String bdMisId, PhoneNumSecurityDialog phoneNumSecurityDialog) {
        super(context);
        this.phoneNum = phoneNum;
        this.dialNo = dialNo;
        this.conCallClick = conCallClick;
        this.pageKey = pageKey;
        this.shops = shops;
        this.bdMisId = bdMisId;
        this.phoneNumSecurityDialog = phoneNumSecurityDialog;
        setupView();

    }

    /**
     * Builds the content and wires both buttons. It runs once from the constructor, so the
     * listeners capture the views from this single inflation.
     */
    private void setupView() {
        View view = View.inflate(getContext(), b.a(R.layout.messageact_phone_input_dialog), null);
        view.findViewById(R.id.quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                phoneNumSecurityDialog.show();
            }
        });
        // Captured by the confirm listener, which reads the text at click time rather than at
        // setup.
        EditText phoneInputView = view.findViewById(R.id.phone_input);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInputView.getText().toString();
                recordNewPhoneNum(phone);
            }
        });
        // The content fills the window in both directions, while the security dialog wraps its
        // height.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //记录用户输入的手机号
    void recordNewPhoneNum(String phoneNum) {
        // The typed number, bdMisId and shops are joined into the query string. The same listener
        // is given both to the request builder and to exec, so every callback arrives in
        // fullRequestHandle.
        MApiRequestSpec request = MapiRequestHelper.request("https://api.example/gmop/sales/callbd.mp?merchantmobile=" +
                phoneNum +
                "&bdmisid=" +
                bdMisId +
                "&shopids=" +
                shops,fullRequestHandle);
        DPApplication.instance().mapiService().exec(request, fullRequestHandle);
    }

    /**
     * Shared response handler. Only the finish and failed callbacks act; start and progress do
     * nothing.
     */
    RequestListener fullRequestHandle = new RequestListener<MApiRequestSpec, MApiResponse>() {

        @Override
        public void onRequestStart(MApiRequestSpec mApiRequestSpec) {

        }

        @Override
        public void onRequestFinish(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
            // A null response produces no feedback. Otherwise the body is read as a DPObject, and
            // its Status boolean decides between dialing and showing Message.
            if (mApiResponse != null) {
                final DPObject dpObject = (DPObject) mApiResponse.getBody();
                if (dpObject.getBoolean("Status")) {
                    //关闭以前的dialog 拨打电话
                    dismiss();
                    // Logs the call click under pageKey before the dial activity starts.
                    Statistics.getChannel("cbg").writeModelClick(pageKey, "b_cbg_m0bd9bxq_mc", null, "c_qvxa2ulv");
                    final Intent dialIntent = new Intent("android.intent.action.VIEW");
                    // The number dialed is DialNo from the response, not the typed text. The VIEW
                    // action with a tel: URI opens the dialer rather than placing the call.
                    dialIntent.setData(Uri.parse("tel:" + dpObject.getString("DialNo")));
                    getContext().startActivity(dialIntent);
                } else {
                    ToastUtils.showToastForContext(getContext(), dpObject.getString("Message"));
                }
            }
        }

        // A failure shows a fixed toast, and the dialog stays open so the user can confirm again.
        @Override
        public void onRequestFailed(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
            //失败提示
            ToastUtils.showToastForContext(getContext(), "请求失败");
        }

        @Override
        public void onRequestProgress(MApiRequestSpec mApiRequestSpec, int i, int i1) {

        }
    };
}
