/*
 * Shows a pull-to-refresh list of coupons loaded by a POST request, and passes the tapped coupon
 * to EventBus subscribers before closing. Pulling down resets the adapter and sends the request,
 * and the adapter's next-page callback sends the same request. The request in flight is held in
 * getCouponListReq, so the response callbacks only act on that request, then append the result or
 * error to the adapter and stop the refresh indicator. A title button leaves for a create-coupon
 * screen instead.
 */
package com.dianping.merchant.marketing.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

import de.greenrobot.event.EventBus;

public class ChooseCouponList extends BasePtrListActivity implements AdapterView.OnItemClickListener {
    private MApiRequest getCouponListReq;

    private ChooseCouponAdapter chooseCouponAdapter;
    private static final String CouponListUrl = "https://api.example/gm/gift/querygiftlist.mp";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only pulling from the top refreshes; later pages come through loadNextData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        chooseCouponAdapter = new ChooseCouponAdapter();
        listView.setAdapter(chooseCouponAdapter);
        setTitleButton("新建优惠", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing drops this picker from the back stack, so going back from the create
                // screen does not return here.
                startActivity("dpmer://pmcreatepreferential");
                ChooseCouponList.this.finish();
            }
        });
    }

    @Override
    protected void onPullToRefresh() {
        // The adapter is reset before the request, and the response is appended in
        // onRequestFinish.
        chooseCouponAdapter.reset(true);
        getCouponList();
    }

    public class ChooseCouponAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup paramViewGroup) {
            // Rows are recycled through a holder kept in the view tag, so the arrow and
            // othercoupon views are hidden once at inflation.
            final ChooseCouponHolder chooseCouponHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_choosecoupon_item, null);
                convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
                convertView.findViewById(R.id.othercoupon).setVisibility(View.GONE);
                chooseCouponHolder = new ChooseCouponHolder();
                chooseCouponHolder.coupon_amount = (TextView)convertView.findViewById(R.id.coupon_amount);
                chooseCouponHolder.coupon_name = (TextView)convertView.findViewById(R.id.coupon_name);
                chooseCouponHolder.coupon_rule = (TextView)convertView.findViewById(R.id.coupon_rule);
                chooseCouponHolder.coupon_time = (TextView)convertView.findViewById(R.id.coupon_time);
                convertView.setTag(chooseCouponHolder);
            } else {
                chooseCouponHolder = (ChooseCouponHolder) convertView.getTag();
            }

            // Each item is a DPObject whose DiscountAmount, GiftTitle, UseLimit and EffectiveTime
            // strings are shown as they are.
            DPObject obj = (DPObject) getItem(position);
            chooseCouponHolder.coupon_amount.setText(obj.getString("DiscountAmount"));
            chooseCouponHolder.coupon_name.setText(obj.getString("GiftTitle"));
            chooseCouponHolder.coupon_rule.setText(obj.getString("UseLimit"));
            chooseCouponHolder.coupon_time.setText(obj.getString("EffectiveTime"));
            return convertView;
        }

        @Override
        public void loadNextData(int paramInt) {
            // The index argument is not used, so every page sends the same request as a refresh.
            getCouponList();
        }


        public class ChooseCouponHolder {
            private TextView coupon_amount;
            private TextView coupon_name;
            private TextView coupon_rule;
            private TextView coupon_time;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View paramView, int position,
            long paramLong) {
        // The chosen coupon itself is the event object, so subscribers must take a DPObject.
        DPObject obj =(DPObject)adapterView.getItemAtPosition(position);
        EventBus.getDefault().post((obj));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void getCouponList() {
        // Replacing the reference means only the newest request's callbacks pass the identity
        // checks below.
        getCouponListReq = mapiPost(CouponListUrl,this);
        mapiService().exec(getCouponListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The identity check ignores callbacks for any other request, including one replaced by a
        // newer request.
        if (mApiRequest == getCouponListReq) {
            // Cleared so a second callback for the same request is ignored.
            getCouponListReq = null;
            // The whole result object goes to appendList, with a null error.
            DPObject result = (DPObject) mApiResponse.result();
            chooseCouponAdapter.appendList(result, null);
            // The null check lets a response that arrives after the list view is gone only update
            // the adapter.
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getCouponListReq) {
            getCouponListReq = null;
            // On failure the adapter gets no data and the response message as the error text.
            chooseCouponAdapter.appendList(null, mApiResponse.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }
}
