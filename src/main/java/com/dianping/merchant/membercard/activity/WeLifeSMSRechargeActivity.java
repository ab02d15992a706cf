/*
 * Lets the merchant buy SMS marketing credit by picking an amount and paying for it. onCreate
 * registers a receiver for the paid broadcast and loads the selectable amounts into a grid.
 * Tapping a cell highlights it and at once posts an order for that amount. The response's order id
 * and product code then open the payment screen through a deep link carrying success and failure
 * callbacks. The paid broadcast closes this screen, and onDestroy aborts either request still
 * running and unregisters the receiver.
 */
package com.dianping.merchant.membercard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 短信营销购买
 */
public class WeLifeSMSRechargeActivity extends MerchantActivity implements
        AdapterView.OnItemClickListener {

    private GridView mGridView;
    private AvailableMoneyAdapter mMoneyAdapter;
    /**
     * Both request fields let the callbacks tell the two responses apart by identity, and let
     * onDestroy abort whichever is pending.
     */
    private MApiRequest mAvailableMoneyOptionRequest;
    private MApiRequest mCreateOrderRequest;

    private MyReceiver mReceiver;
    /**
     * Position of the highlighted amount. -1 matches no position, so nothing is highlighted before
     * the first tap.
     */
    private int mSelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        //注册支付成功的BroadcastReceiver
        mReceiver=new MyReceiver();
        IntentFilter intentFilter=new IntentFilter("com.dianping.merchant.membercard.startup.paid");
        registerReceiver(mReceiver,intentFilter);

        fetchAvailableRechargeOption();
    }

    @Override
    protected void onDestroy() {
        if (mAvailableMoneyOptionRequest != null) {
            mapiService().abort(mAvailableMoneyOptionRequest,
                    WeLifeSMSRechargeActivity.this, true);
            mAvailableMoneyOptionRequest = null;
        }
        if (mCreateOrderRequest != null) {
            mapiService().abort(
                    mCreateOrderRequest,
                    WeLifeSMSRechargeActivity.this, true);
            mCreateOrderRequest = null;
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void bindGridViewDataSource(DPObject dpObject) {
        // A new adapter is built from each amounts response. The click listener is attached only
        // after the adapter exists, so onItemClick does not run against a null mMoneyAdapter.
        mMoneyAdapter = new AvailableMoneyAdapter(dpObject);
        mGridView.setAdapter(mMoneyAdapter);
        mGridView.setOnItemClickListener(this);
    }

    private void fetchAvailableRechargeOption() {
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mc/order/showpayamounts.mp").buildUpon();
        mAvailableMoneyOptionRequest = mapiGet(builder.toString(), this, CacheType.DISABLED);
        mapiService().exec(mAvailableMoneyOptionRequest, this);
        showProgressDialog("正在加载...");
    }

    @Override
    public void onRequestFinish(MApiRequest request,
                                MApiResponse response) {
        DPObject result = (DPObject) response.result();
        dismissProgressDialog();
        // Both requests share this callback, and the result goes to the handler for whichever
        // field matches the request object.
        if (request == mAvailableMoneyOptionRequest) {
            bindGridViewDataSource(result);
        } else if (request == mCreateOrderRequest) {
            handleOrderInfo(result);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request,
                                MApiResponse response) {
        dismissProgressDialog();
        showShortToast(response.message().content());
        // Only a failed amount load gets the retry-or-close alert. A failed order creation shows
        // just the toast and leaves the grid on screen.
        if (mAvailableMoneyOptionRequest == request) {
            showAlert("出错了", "请重试", true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            fetchAvailableRechargeOption();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
        }
    }


    private void findViews() {
        mGridView = (GridView) findViewById(R.id.money_gridview);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_we_life_smsrecharge);
    }


    class AvailableMoneyAdapter extends BaseAdapter {

        ArrayList<String> mMoneyList = new ArrayList<String>();
        String mUnit;

        public AvailableMoneyAdapter(DPObject dpObject) {
            // Copies the server's Amounts strings in order, and every cell shows its amount beside
            // the same MoneyType unit.
            mMoneyList.addAll(Arrays.asList(dpObject.getStringArray("Amounts")));
            mUnit = dpObject.getString("MoneyType");
        }

        @Override
        public int getCount() {
            return mMoneyList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMoneyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BasicViewHolder viewHolder;
            // Rows are recycled: a view is inflated and its holder stored as the tag only when no
            // view is passed in.
            if (view == null) {
                view = getLayoutInflater().inflate(
                        R.layout.welife_recharge_grid_item, viewGroup, false);
                viewHolder = new BasicViewHolder();
                viewHolder.moneyTextView = (TextView) view.findViewById(R.id.money_textview);
                viewHolder.unitTextView = (TextView) view.findViewById(R.id.unit_textview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) view.getTag();
            }

            String money = (String) getItem(position);
            viewHolder.moneyTextView.setText(money);
            viewHolder.unitTextView.setText(mUnit);
            // The background is set on every bind so a recycled view does not keep an old
            // highlight. For example, after a tap at position 2, only that cell gets the red
            // drawable and all others revert to white.
            if (position == mSelectedIndex) {
                view.setBackgroundResource(R.drawable.drawable_rect_red_bg);
            } else {
                view.setBackgroundResource(com.sankuai.xm.ui.R.color.white);
            }
            return view;
        }


        private class BasicViewHolder {
            public TextView moneyTextView;
            private TextView unitTextView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The highlight is redrawn before the order request starts, and each tap posts a new order
        // for the tapped amount.
        mSelectedIndex = position;
        mMoneyAdapter.notifyDataSetChanged();
        startToPay((String) mMoneyAdapter.getItem(position));
    }

    private void startToPay(String money) {
        // The city id comes from the application's located city and is posted together with the
        // account edper and the chosen amount string.
        String cityId = String.valueOf(DPApplication.instance().cityConfig().locationCity().id());
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mc/order/createsmsorder.mp")
                .buildUpon();
        mCreateOrderRequest = mapiPost(builder.toString(),
                WeLifeSMSRechargeActivity.this, "edper",
                accountService().edper(), "Amount", money, "cityid", cityId);
        mapiService().exec(mCreateOrderRequest,
                WeLifeSMSRechargeActivity.this);
        showProgressDialog("正在创建订单...");
    }

    private void handleOrderInfo(DPObject dpObject) {
        //拿到订单的orderId以及productCode
        int dealOrderId = dpObject.getInt("DealOrderId");
        int productCode = dpObject.getInt("ProductCode");
        //拿到获取到的数据调用支付接口
        pay(dealOrderId, productCode);
    }

    private void pay(int dealOrderId, int productcode) {
        // Order id and product code are filled in as integers, and both callback URIs carry flag=1
        // and are inserted as given.
        String url = String.format("dpmer://minipayorder?orderid=%d&productcode=%d&callbackurl=%s&callbackfailurl=%s",
                dealOrderId, productcode, "dpmer://welifeorderpaysuccess?flag=1", "dpmer://welifeorderpayfail?flag=1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Any broadcast with the paid action closes this screen, which ends the purchase flow.
            if(action.equals("com.dianping.merchant.membercard.startup.paid")){
                finish();
            }
        }
    }
}
