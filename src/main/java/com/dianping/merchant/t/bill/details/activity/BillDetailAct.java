/*
 * Hosts the order-details fragment, taking the summary object and group mode from the launching
 * intent. When a summary is present, the title reads 加载中... and a DetailsFragment is added with
 * this activity as its title callback. The fragment later sets the real title through
 * setTitleValue.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.details.fragment.DetailsFragment;
import com.meituan.android.paladin.b;

/**
 * 订单详情
 */
public class BillDetailAct extends MerchantActivity implements DetailsFragment.TitleCallBack {


    String groupmode = "1";

    String title = "";//标题

    static {
        b.a("524ed0f64508d2d535dab26b8e560e12");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPObject dpObject = getIntent().getParcelableExtra("summary");
        groupmode = getIntent().getStringExtra("groupmode");
        // Without a summary, no fragment is added and the title stays unset.
        if (dpObject != null) {
            title = "加载中...";
            setTitle(title);
            addFragment(DetailsFragment.getInstance(dpObject, groupmode, this, (getIntParam("tuan_refund"))));
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_bill_detail));
    }

    // 添加一个Fragment
    private void addFragment(DetailsFragment fragment) {
        FragmentManager m = getSupportFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        // The fragment goes into the llMain container with no tag.
        t.add(R.id.llMain, fragment, null);
        t.commit();
    }

    @Override
    public void setTitleValue(String title) {
        setTitle(title);
    }
}
