/*
 * Lists bill summary groups, one row per shop or deal, and opens their receipt details on tap. The
 * type chosen in getSummaryFragment picks the group mode and settle detail type that getReqList
 * sends with each page request. The same group mode goes into the intent for the detail screen, so
 * getReqList must have run before a click carries a set value. Rows show an arrow and respond to
 * taps only when the item has HasDetail set.
 */
package com.dianping.merchant.t.bill.details.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

/**
 * ================================================================================================
 *
 * 类描述: 账单详情摘要
 */
public class SummariesFragment extends BaseBillDetailsFragment implements AdapterView.OnItemClickListener {

    /**
     * Expected range 0 to 5; getReqList maps it to request parameters.
     */
    int type;
    DPObject payDPObject;
    int tuan_refund = -1;
    boolean flag = true;
    String groupmode = "";
    String accountsettledetailtype = "";

    static {
        b.a("129b7cf142ae054b13a242f6be50b918");
    }


    public static SummariesFragment getSummaryFragment(int type, DPObject obj, int tuan_refund) {
        SummariesFragment fragment = new SummariesFragment();
        fragment.type = type;
        fragment.payDPObject = obj;
        fragment.tuan_refund = tuan_refund;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("payDPObject", obj);
        args.putInt("tuan_refund", tuan_refund);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fields are filled only when the fragment was built through getSummaryFragment in
        // this process; otherwise all three come back from the arguments, with type defaulting to
        // 0.
        if (payDPObject == null && args != null) {
            type = args.getInt("type");
            payDPObject = (DPObject) args.getParcelable("payDPObject");
            tuan_refund = args.getInt("tuan_refund", -1);
        }
    }

    @Override
    protected void getReqList(int start) {
        // Even types use group mode "1" and odd types "2", and type / 2 + 1 gives the settle
        // detail type. For example, type 3 gives group mode "2" and settle type "2". Any other
        // type keeps the previous values, which start empty.
        switch (type) {
        case 0:
            groupmode = "1";
            accountsettledetailtype = "1";
            break;
        case 1:
            groupmode = "2";
            accountsettledetailtype = "1";
            break;
        case 2:
            groupmode = "1";
            accountsettledetailtype = "2";
            break;
        case 3:
            groupmode = "2";
            accountsettledetailtype = "2";
            break;
        case 4:
            groupmode = "1";
            accountsettledetailtype = "3";
            break;
        case 5:
            groupmode = "2";
            accountsettledetailtype = "3";
            break;
        default:
            break;
        }
        // The check comes after the switch, so groupmode is set even when no request is sent.
        if (payDPObject == null)
            return;
        request = mapiPost(this, "https://api.merchant-app.example/billapp/tuansettlegroupdetail.mp", "start", start + "", "isold",
                payDPObject.getInt("IsOld") + "", "groupmode", groupmode, "accountsettledetailtype",
                accountsettledetailtype, "accountid", payDPObject.getString("AccountId"), "payplanid",
                payDPObject.getInt("PayPlanId") + "");
        mapiService().exec(request, this);
    }

    @Override
    public BaseDPAdapter getMyAdapter() {
        return new SummaryAdapter();
    }

    class SummaryAdapter extends BaseDPAdapter {
        public class BasicViewHolder {
            public TextView tvShopName, tvDetail;
            public ImageView ivArrow;
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            BasicViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(b.a(R.layout.list_summary_item), parent, false);
                holder = new BasicViewHolder();
                holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
                holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetails);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                convertView.setTag(holder);
            } else {
                holder = (BasicViewHolder) convertView.getTag();
            }
            DPObject obj = (DPObject) getItem(position);
            // Even types show the deal name and odd types the shop name.
            holder.tvShopName.setText(obj.getString(type % 2 == 0 ? "DealName" : "ShopName"));
            holder.tvDetail.setText(obj.getString("Comment"));
            // The arrow marks the rows that onItemClick will open.
            holder.ivArrow.setVisibility(obj.getBoolean("HasDetail") ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public void loadNextData(int start) {
            getReqList(start);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is one ahead of the adapter index, so list position 1 reads item 0. A
        // null item ends the click.
        DPObject obj = (DPObject) adapter.getItem(position - 1);
        if (obj == null)
            return;
        if (!obj.getBoolean("HasDetail"))
            return;

        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("dpmer://billdetaill"));
        // The detail screen gets the summary row, the group mode from the last getReqList and the
        // refund flag.
        intent.putExtra("summary", obj);
        intent.putExtra("groupmode", groupmode);
        intent.putExtra("tuan_refund", tuan_refund);
        startActivity(intent);
    }

}
