/*
 * Confirmation dialog that shows the merchant's phone number formatted, and lets the user confirm
 * it, quit, or switch to typing another number. Confirming dismisses the dialog and posts phoneNum
 * with the shop ids and bdMisid to the call endpoint. The response handler then dials the returned
 * DialNo or shows the server message. The go-input button hands all fields and this dialog to a
 * new PhoneNumInputDialog, so that dialog's quit button can show this one again.
 */
package com.dianping.my.widget;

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
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.MapiRequestHelper;
import com.dianping.utils.ToastUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

public class PhoneNumSecurityDialog extends Dialog {
    String phoneNum;
    String dialNo;
    View.OnClickListener conCallClick;
    String pageKey;
    String shops;
    String bdMisid;

    static {
        b.a("dd82a02b93d212a5a797f1aaaca04326");
    }

    /**
     * setupView runs last, after every field is assigned, because getShowPhoneNum reads phoneNum
     * immediately and the listeners read the fields when clicked.
     */
    public PhoneNumSecurityDialog(@NonNull Context context, String phoneNum, String dialNo, String pageKey, String shops, String bdMisid) {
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
            public void onClick(View view) {
                dismiss();
                // A new input dialog is built on each tap. Passing PhoneNumSecurityDialog.this
                // lets its quit button reopen this instance, which was only dismissed, not
                // discarded.
                PhoneNumInputDialog phoneNumSecurityDialog = new PhoneNumInputDialog(getContext(), phoneNum, dialNo, pageKey, shops, bdMisid, PhoneNumSecurityDialog.this);
                phoneNumSecurityDialog.show();
            }
        });
        TextView phoneNumView = view.findViewById(R.id.phoneNumber);
        // phoneNum must be non-null here, since getShowPhoneNum calls length on it.
        phoneNumView.setText(getShowPhoneNum(phoneNum));
        view.findViewById(R.id.quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts. The response still uses its
                // context for the toast or the dial intent.
                dismiss();
                recordNewPhoneNum();
            }
        });
        // The height wraps the content, so the dialog sizes to its text and buttons instead of
        // filling the screen.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    //将11位phonenumber 改为xxx-xxxx-xxxx
    private String getShowPhoneNum(String phone) {
        StringBuilder builder = new StringBuilder();
        // Only exactly 11 characters are split 3-4-4, so 13812345678 becomes 138-1234-5678. Any
        // other length, for example a number with a country prefix or spaces, is returned
        // unchanged.
        if (phone.length() == 11) {
            builder.append(phone, 0, 3)
                    .append("-")
                    .append(phone, 3, 7)
                    .append("-")
                    .append(phone.substring(7));
            return builder.toString();
        } else {
            return phone;
        }
    }

    void recordNewPhoneNum() {
        // Sends the stored phoneNum without the dashes added for display, together with bdmisid
        // and shopids.
        MApiRequestSpec request = MapiRequestHelper.request("https://api.example/gmop/sales/callbd.mp?merchantmobile=" +
                phoneNum +
                "&bdmisid=" +
                bdMisid +
                "&shopids=" +
                shops,fullRequestHandle);
        DPApplication.instance().mapiService().exec(request, fullRequestHandle);
    }

    RequestListener fullRequestHandle = new RequestListener<MApiRequestSpec, MApiResponse>() {

        @Override
        public void onRequestStart(MApiRequestSpec mApiRequestSpec) {

        }

        @Override
        public void onRequestFinish(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
            // Status true means the call was set up: close the dialog, log the click, then dial
            // DialNo. Status false shows the server's Message instead.
            if (mApiResponse != null) {
                final DPObject dpObject = (DPObject) mApiResponse.getBody();
                if (dpObject.getBoolean("Status")) {
                    //关闭以前的dialog 拨打电话
                    dismiss();
                    Statistics.getChannel("cbg").writeModelClick(pageKey, "b_cbg_m0bd9bxq_mc", null, "c_qvxa2ulv");
                    final Intent dialIntent = new Intent("android.intent.action.VIEW");
                    dialIntent.setData(Uri.parse("tel:" + dpObject.getString("DialNo")));
                    getContext().startActivity(dialIntent);
                } else {
                    ToastUtils.showToastForContext(getContext(), dpObject.getString("Message"));
                }
            }
        }

        // A failure only shows a fixed toast, because the dialog was already dismissed when
        // confirm was tapped.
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
