/*
 * Lets the user enter a different contact number and posts it, together with bdMisId and shops, to
 * the call service. On success it dismisses itself, logs a click and opens the dialer with the
 * DialNo the server returns. A server refusal shows the returned Message as a toast, and a failed
 * request shows a generic toast. The quit button closes this dialog and shows again the
 * PhoneNumSecurityDialog it was opened from, so that dialog must be passed in non-null.
 */
package com.dianping.widget;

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
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.MApiRequestUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

/**
 *手机号输入
 */

public class PhoneNumInputDialog extends Dialog {
    static {
        b.a("76b0faf7c272a1684f1d0795eb3c3fa3");
    }

    String phoneNum,dialNo,pageKey,shops,bdMisId;
    View.OnClickListener conCallClick;
    PhoneNumSecurityDialog phoneNumSecurityDialog;
    public PhoneNumInputDialog(@NonNull Context context, String phoneNum, String dialNo, String pageKey, String shops, String bdMisId, PhoneNumSecurityDialog phoneNumSecurityDialog) {
        super(context);
        this.phoneNum = phoneNum;
        this.dialNo = dialNo;
        this.conCallClick = conCallClick;
        this.pageKey = pageKey;
        this.shops = shops;
        this.bdMisId = bdMisId;
        this.phoneNumSecurityDialog=phoneNumSecurityDialog;
        setupView();
    }

    private void setupView() {
        View view = View.inflate(getContext(), b.a(R.layout.messageact_phone_input_dialog), null);
        view.findViewById(R.id.quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                phoneNumSecurityDialog.show();
            }
        });
        // Final so the confirm listener can read whatever the field holds at click time.
        final EditText editText=(EditText) view.findViewById(R.id.phone_input);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, with no format check; an empty entry is still posted.
                recordNewPhoneNum(editText.getText().toString());
            }
        });

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 提交新的沟通电话
     * @param newPhoneNum 新电话
     */
    void recordNewPhoneNum(String newPhoneNum){
        // Only the typed number is URL-encoded; bdMisId and shops are appended as given, so they
        // must already be valid query values. The same handle is given both to the request builder
        // and to exec.
        MApiRequest mApiRequest= MApiRequestUtils.mapiPost("https://api.merchant.example/gmop/sales/callbd.mp?merchantmobile="+Uri.encode(newPhoneNum)+"&bdmisid="+bdMisId+"&shopids="+shops,fullRequestHandle);
        DPApplication.instance().mapiService().exec(mApiRequest, fullRequestHandle);
    }
    /**
     * As a field initializer this is set before the constructor body runs, so it is ready before
     * any click can send a request.
     */
    FullRequestHandle fullRequestHandle=new FullRequestHandle<MApiRequest, MApiResponse>() {
        @Override
        public void onRequestStart(MApiRequest request) {

        }

        @Override
        public void onRequestFinish(MApiRequest request, MApiResponse response) {
            // A null response does nothing and leaves the dialog open.
            if (response != null){
                DPObject dpObject=(DPObject)response.result();
                if (dpObject.getBoolean("Status")){
                    dismiss();
                    Statistics.getChannel("cbg").writeModelClick(pageKey,"b_cbg_m0bd9bxq_mc",null,"c_qvxa2ulv");
                    // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather
                    // than placing the call.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("tel:" + dpObject.getString("DialNo")));
                    getContext().startActivity(intent);
                }else {
                    JlaShowToastUtil.showToast(getContext(),dpObject.getString("Message"));
                }
            }
        }

        @Override
        public void onRequestFailed(MApiRequest request, MApiResponse response) {
            JlaShowToastUtil.showToast(getContext(),"请求失败");
        }

        @Override
        public void onRequestProgress(MApiRequest request, int state, int progress) {

        }
    };
}
