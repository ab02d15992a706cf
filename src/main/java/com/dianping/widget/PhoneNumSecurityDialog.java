/*
 * Shows the number that will be used for a call, formatted for reading, and offers three choices.
 * Confirm posts that number with bdMisid and shops to the call service, go_input_num swaps to a
 * PhoneNumInputDialog, and quit just closes. The input dialog receives this instance so that its
 * quit button can show this one again. The response handler works like the input dialog's: when
 * Status is true it logs a click and opens the dialer with the returned DialNo. Otherwise it
 * toasts the server Message, and a failed request toasts a generic text.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * 安全电话权限展示
 */

public class PhoneNumSecurityDialog extends Dialog {
    static {
        b.a("ee1da6c559228129b91eb9f093c8d17c");
    }

    String phoneNum,dialNo,pageKey,shops,bdMisid;
    View.OnClickListener conCallClick;
    public PhoneNumSecurityDialog(@NonNull Context context, String phoneNum, String dialNo, String pageKey, String shops,String bdMisid) {
        super(context);
        this.phoneNum = phoneNum;
        this.dialNo = dialNo;
        this.pageKey = pageKey;
        this.shops = shops;
        this.bdMisid = bdMisid;
        setupView();
    }

    private void setupView() {
        View view = View.inflate(getContext(), b.a(R.layout.messageact_phone_check_dialog), null);
        view.findViewById(R.id.go_input_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // This dialog is dismissed first and passed on as the back target, so only one of
                // the two dialogs is visible at a time.
                PhoneNumInputDialog phoneNumInputDialog = new PhoneNumInputDialog(getContext(), phoneNum, dialNo, pageKey, shops,bdMisid,PhoneNumSecurityDialog.this);
                phoneNumInputDialog.show();
            }
        });
        ((TextView) (view.findViewById(R.id.phoneNumber))).setText(getShowPhoneNum(phoneNum));
        view.findViewById(R.id.quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent; result toasts and the dialer are
                // still started from its context.
                dismiss();
                recordNewPhoneNum();

            }
        });
        // Wraps its content height, unlike the input dialog, which fills the screen.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Formats only 11-character input, as 3-4-4 groups: "12345678901" becomes "123-4567-8901".
     * Input of any other length is shown unchanged, and phoneNum must be non-null because length()
     * is called on it.
     */
    private String getShowPhoneNum(String phoneNum) {
        StringBuilder sb = new StringBuilder();
        String showNum;
        if (phoneNum.length() == 11) {
            sb.append(phoneNum, 0, 3).append("-").append(phoneNum, 3, 7).append("-").append(phoneNum.substring(7));
            showNum = sb.toString();
        } else {
            showNum = phoneNum;
        }
        return showNum;
    }

    void recordNewPhoneNum(){
        // All three values go into the query unencoded, so they must already be valid query text.
        MApiRequest mApiRequest= MApiRequestUtils.mapiPost("https://api.merchant.example/gmop/sales/callbd.mp?merchantmobile="+phoneNum+"&bdmisid="+bdMisid+"&shopids="+shops,fullRequestHandle);
        DPApplication.instance().mapiService().exec(mApiRequest, fullRequestHandle);
    }
    FullRequestHandle fullRequestHandle= new FullRequestHandle<MApiRequest, MApiResponse>() {
        @Override
        public void onRequestStart(MApiRequest request) {

        }

        @Override
        public void onRequestFinish(MApiRequest request, MApiResponse response) {
            // A null response ends the call with no feedback; the dialog was already dismissed by
            // the confirm click.
            if (response != null){
                DPObject dpObject=(DPObject)response.result();
                if (dpObject.getBoolean("Status")){
                    dismiss();
                    Statistics.getChannel("cbg").writeModelClick(pageKey,"b_cbg_m0bd9bxq_mc",null,"c_qvxa2ulv");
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
