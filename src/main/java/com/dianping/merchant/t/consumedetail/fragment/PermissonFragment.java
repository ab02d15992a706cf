/*
 * Shows the account's administrator details when permission is denied. It reads the DPObject
 * passed in its arguments under "permissonDPObjcet" and fills four labels with CustomerName,
 * AdminName, AdminPhone and AdminAccount.
 */
package com.dianping.merchant.t.consumedetail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class PermissonFragment extends MerchantFragment {
    private TextView companyName,adminName,adminPhone,adminAccount;

    static {
        b.a("5fd37f21ed028a7f0babea12513f0872");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(b.a(R.layout.consume_notice_activity), container, false);
        // Requires arguments holding this key; without them, the getArguments call or the
        // getString calls below throw NullPointerException.
        DPObject mPermissonDPObjcet = (DPObject)getArguments().getParcelable("permissonDPObjcet");

        companyName = (TextView)view.findViewById(R.id.companyname);
        adminName = (TextView)view.findViewById(R.id.adminname);
        adminPhone = (TextView)view.findViewById(R.id.adminphone);
        adminAccount = (TextView)view.findViewById(R.id.adminaccount);

        // A missing field is concatenated as the text "null" after the label.
        companyName.setText("公司名称："+mPermissonDPObjcet.getString("CustomerName"));
        adminName.setText("管理员姓名："+mPermissonDPObjcet.getString("AdminName"));
        adminPhone.setText("管理员手机："+mPermissonDPObjcet.getString("AdminPhone"));
        adminAccount.setText("管理员账号："+mPermissonDPObjcet.getString("AdminAccount"));

        return view;
    }
}
