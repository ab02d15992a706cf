/*
 * Shows the receipt lines of one bill entry in a paged list and passes the response's Title to a
 * callback. getInstance keeps the entry object, group mode and refund flag both in fields and in
 * the arguments. onCreate restores them from the arguments when the fields are empty and falls
 * back to the hosting activity as the title callback. Each page comes from getReqList, which the
 * adapter's loadNextData calls with an offset.
 */
package com.dianping.merchant.t.bill.details.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

/**
 * ================================================================================================
 *
 * 类描述: 账单详情
 */
public class DetailsFragment extends BaseBillDetailsFragment{
    DPObject p;
    String groupmode;
    TitleCallBack call;
    /**
     * Defaults to -1, so rows are not clickable unless the caller passes 1.
     */
    int tuan_refund = -1;

    static {
        b.a("a329c80dfc5a139446b9292b61ac7804");
    }

    public interface TitleCallBack {
        void setTitleValue(String value);
    }


    /**
     * Arguments are stored in fields and in the fragment's arguments, from which onCreate restores
     * them after recreation. A null p means getReqList never sends a request.
     */
    public static DetailsFragment getInstance(DPObject p,String groupmode,TitleCallBack call,int tuan_refund){
        DetailsFragment fragment=new DetailsFragment();
        fragment.p=p;
        fragment.groupmode = groupmode;
        fragment.call = call;
        fragment.tuan_refund = tuan_refund;
        Bundle args = new Bundle();
        args.putParcelable("p", p);
        args.putString("groupmode", groupmode);
        args.putInt("tuan_refund", tuan_refund);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fields are set only when the fragment was built through getInstance in this process;
        // after recreation they are null and the arguments are the only source.
        if (p == null && args != null) {
            p = (DPObject) args.getParcelable("p");
            groupmode = args.getString("groupmode");
            tuan_refund = args.getInt("tuan_refund", -1);
        }
        // The callback is not stored in the arguments, so after recreation it can only come from
        // an activity that implements TitleCallBack.
        if (call == null && getActivity() instanceof TitleCallBack) {
            call = (TitleCallBack) getActivity();
        }
    }

    @Override
    protected void getReqList(int start) {
        // Without the entry object no request is sent and nothing loads.
        if(p==null)
            return;
        // Every parameter is sent as text, so the int fields of p are joined with "" to make
        // strings; start is the paging offset from loadNextData. Storing the request lets the base
        // class match its response.
        request = mapiPost(this, "https://api.merchant-app.example/billapp/receiptdetail.mp", "audittype", p.getInt("AuditType") + "",
                "isold", p.getInt("IsOld") + "", "customerid", p.getInt("CustomerId") + "", "accountid",
                p.getString("AccountId") + "", "tuandeductgrouptype", p.getInt("TuanDeductGroupType") + "", "start",
                start + "", "accountsettledetailtype", p.getInt("AccountSettleDetailType") + "", "payplanid",
                p.getInt("PayPlanId") + "", "dealid", p.getInt("DealId") + "", "shopid", p.getInt("VerifyShopId") + "");
        mapiService().exec(request, this);
    }

    @Override
    public BaseDPAdapter getMyAdapter() {
        return new BillDetailAdapter();
    }

    class BillDetailAdapter extends BaseDPAdapter {

        public class BasicViewHolder {
            public TextView tvOrderID, tvMoney, tvContentName, tvContent, tvIsChange, tvTime,tvOrderIdStr;
        }

        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {
            BasicViewHolder holder;
            // Row views are looked up once per inflated row; recycled rows reuse the holder from
            // the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(b.a(R.layout.list_bill_detail_item), parent,
                        false);
                holder = new BasicViewHolder();
                holder.tvOrderID = (TextView)convertView.findViewById(R.id.tvOrderID);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                holder.tvContentName = (TextView) convertView.findViewById(R.id.tvContentName);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                holder.tvIsChange = (TextView) convertView.findViewById(R.id.tvIsChange);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvOrderIdStr=(TextView) convertView.findViewById(R.id.tvOrderIdStr);
                convertView.setTag(holder);
            } else {
                holder = (BasicViewHolder) convertView.getTag();
            }
            final DPObject obj = (DPObject) getItem(position);
            holder.tvOrderIdStr.setText(obj.getString("OrderIdStr"));
            holder.tvOrderID.setText(obj.getString("ReceiptId"));
            holder.tvMoney.setText(obj.getString("AmountStr"));
            // With groupmode "1" the row labels and shows the shop name, with any other value the
            // deal name.
            holder.tvContentName.setText(groupmode.equals("1") ? "门店名" : "套餐名");
            holder.tvContent.setText(obj.getString(groupmode.equals("1") ? "ShopName" : "DealName"));
            holder.tvTime.setText(obj.getString("ConsumeTimeStr"));

            // The listener is attached only when tuan_refund is 1; the value is fixed per
            // fragment, so every row behaves the same.
            if (tuan_refund == 1) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the order detail screen through the app's scheme, handing over
                        // this row's object as the data extra.
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("dpmer://tuanorderdetails"));
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", obj);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        @Override
        public void loadNextData(int start) {
            // Paging is driven by the adapter, which passes the next start offset.
            getReqList(start);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse res) {
       // The base handling runs first, so the list is updated before the title callback fires. The
       // title is set only when the response holds an object.
       super.onRequestFinish(req, res);
       if (call != null) {
           DPObject result = (DPObject) res.result();
           if (result != null)
               call.setTitleValue(result.getString("Title"));
       }
    }
}
