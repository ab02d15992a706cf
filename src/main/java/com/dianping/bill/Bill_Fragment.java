/*
 * Shows a merchant's settlement summary in a list header and a paged list of pay-plan records
 * below it. newInstance stores the product code and customer id as arguments, which requests and
 * outgoing intents read back. A pull to refresh clears the header and resets the adapter, whose
 * loadNextData posts record requests. Each reply appends rows and, when it names a current shop,
 * refills the header and stores the account, balance and bank fields that the withdraw and
 * bank-card clicks send on. Picking another shop or finishing a withdrawal comes back through
 * onActivityResult and triggers a refresh.
 */
package com.dianping.bill;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.text.DecimalFormat;

public class Bill_Fragment extends BasePtrListFragment implements OnClickListener, OnItemClickListener {

    static {
        b.a("86534db0b231727076110896728ccaca");
    }

    /**
     * -1 means no shop chosen yet. It is sent as selectedshopid until a reply supplies
     * CurrentShopId.
     */
    private int current_shop_id = -1;
    public static final String PRODUCT_CODE = "product_code";
    public static final String PRODUCT_NAME = "product_name";
    public static final String CUSTOMER_ID = "costomer_id";
    private BillItemAdapter adapter;
    /**
     * These fields stay null until the first reply with a non-blank shop name reaches updateUI.
     * After that, onClick and getBillInfo read them.
     */
    private String accountId;
    private String amount;
    private String phoneNumber;
    /**
     * selectedaccountid and queryendtimestr are echoed into later page requests, so every page
     * after the first queries the same account and end time.
     */
    private String selectedaccountid;
    private String queryendtimestr;
    private String bank_card_name;
    private String bank_card_num;
    private String bank_name;

    public static Bill_Fragment newInstance(int product_code, int costomer_id) {
        Bill_Fragment fragment = new Bill_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PRODUCT_CODE, product_code);
        bundle.putInt(CUSTOMER_ID, costomer_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Request codes tell the shop picker's result apart from the withdraw screen's.
     */
    private static final int REQUEST_CODE_SELECTE_SHOP = 0;
    private static final int REQUEST_CODE_WITHDRAW = 1;

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView refreshableView = listView.getRefreshableView();
        // Only pulling down from the top refreshes.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Color 0 is fully transparent, so the background behind the list shows through.
        listView.setBackgroundColor(0);
        refreshableView.setBackgroundColor(0);
        listView.setOnItemClickListener(this);

        View header = LayoutInflater.from(DPApplication.instance()).inflate(
                b.a((R.layout.fragment_bill_header)), null);
        // The header goes in before setAdapter. Older Android versions reject addHeaderView once
        // an adapter is set.
        refreshableView.addHeaderView(header);
        // The account row and the withdraw button both go to this fragment's onClick.
        header.findViewById(R.id.header_rl_account).setOnClickListener(this);
        header.findViewById(R.id.header_withdraw).setOnClickListener(this);

        adapter = new BillItemAdapter();
        refreshableView.setAdapter(adapter);

        // Typeface.createFromAsset throws if the font asset is absent.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DINPro-Medium.ttf");
        ((TextView) header.findViewById(R.id.header_account_balance)).setTypeface(typeface);
        ((TextView) header.findViewById(R.id.header_confirmed_money)).setTypeface(typeface);
        ((TextView) header.findViewById(R.id.header_not_confirmed_money)).setTypeface(typeface);
        ((TextView) header.findViewById(R.id.header_paying_money)).setTypeface(typeface);

        // Each of the four question icons shows a fixed explanatory tip anchored to the tapped
        // icon.
        header.findViewById(R.id.header_question_one).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TipPopupHelper.showTipPopup(view, "截止目前，待结款给商家款项");
            }
        });

        header.findViewById(R.id.header_question_two).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TipPopupHelper.showTipPopup(view, "从上一次结算日至昨天23:59:59期间，未结款的金额，已扣除商家应承担的退款");
            }
        });

        header.findViewById(R.id.header_question_three).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TipPopupHelper.showTipPopup(view, "今日用户已消费待系统确认结算款项，已扣除商家应承担费用");
            }
        });

        header.findViewById(R.id.header_question_four).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TipPopupHelper.showTipPopup(view, "已提交打款申请款项，待支付机构确认");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker or withdrawal changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECTE_SHOP) {
            int shopId = data.getIntExtra("shop_id", -1);
            // Picking the shop already shown skips the reload.
            if (current_shop_id == shopId) {
                return;
            }
            // The id is stored before the refresh so the next getBillInfo sends the new shop. The
            // shop name is shown at once, before the reply arrives.
            current_shop_id = data.getIntExtra("shop_id", -1);
            ((TextView) listView.findViewById(R.id.header_account)).setText(data.getStringExtra("shop_name"));
            onPullToRefresh();
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_WITHDRAW) {
            // After a successful withdrawal the balances are reloaded.
            onPullToRefresh();
        }
    }

    @SuppressWarnings("ResourceType")
    private void resetUI() {
        if (listView != null) {
            ((TextView) listView.findViewById(R.id.header_account_balance)).setText(null);
            ((TextView) listView.findViewById(R.id.header_confirmed_money)).setText(null);
            ((TextView) listView.findViewById(R.id.header_not_confirmed_money)).setText(null);
            ((TextView) listView.findViewById(R.id.header_paying_money)).setText(null);
            ((TextView) listView.findViewById(R.id.header_settlement_method)).setText(null);
            ((TextView) listView.findViewById(R.id.header_closing_cycle)).setText(null);
            ((TextView) listView.findViewById(R.id.header_bank_info)).setText(null);
            ((TextView) listView.findViewById(R.id.header_next_payment)).setText(null);
            listView.findViewById(R.id.header_withdraw).setVisibility(View.GONE);
            listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.GONE);
            listView.findViewById(R.id.header_rl_bank).setBackgroundResource(0);
            listView.findViewById(R.id.header_rl_bank).setOnClickListener(null);
        }
    }

    @SuppressWarnings("ResourceType")
    private void updateUI(DPObject result) {
        if (listView != null && result != null) {
            ((TextView) listView.findViewById(R.id.header_account)).setText(result.getString("CurrentShopName"));
            ((TextView) listView.findViewById(R.id.header_account_balance)).setText(moneyFormat(result.getString("RealBanlanceStr")));
            ((TextView) listView.findViewById(R.id.header_confirmed_money)).setText(moneyFormat(result.getString("SettledStr")));
            ((TextView) listView.findViewById(R.id.header_not_confirmed_money)).setText(moneyFormat(result.getString("UnsettledStr")));
            ((TextView) listView.findViewById(R.id.header_paying_money)).setText(moneyFormat(result.getString("PayingStr")));
            ((TextView) listView.findViewById(R.id.header_settlement_method)).setText(result.getString("SettleType"));
            // The shop id is taken from the reply, so a first load sent with -1 adopts whichever
            // shop the reply reports.
            current_shop_id = result.getInt("CurrentShopId");
            amount = result.getString("BalanceStr");
            accountId = result.getString("CurrentAccountId");
            queryendtimestr = result.getString("QueryEndTimeStr");
            phoneNumber = result.getString("PhoneNumber");
            // accountId and selectedaccountid both hold CurrentAccountId. The first goes into the
            // withdraw intent, the second into page requests.
            selectedaccountid = result.getString("CurrentAccountId");
            if (result.getInt("BankCardStatus") == 2) {
                listView.findViewById(R.id.header_rl_bank).setBackgroundResource(
                        b.a((R.drawable.table_view_item)));
                listView.findViewById(R.id.header_rl_bank).setOnClickListener(this);
                listView.findViewById(R.id.iv_arrow2).setVisibility(View.VISIBLE);
                bank_card_name = result.getString("BankName");
                bank_card_num = result.getString("BankNumber");
                bank_name = result.getString("BankAccountName");
                TextView bankInfo = (TextView) listView.findViewById(R.id.header_bank_info);
                bankInfo.setText("收款人 " + result.getString("BankAccountName"));
                bankInfo.setTextColor(getResources().getColor(R.color.black));
                if (bankInfo.getLineCount() > 1) {
                    bankInfo.setGravity(Gravity.LEFT);
                } else {
                    bankInfo.setGravity(Gravity.RIGHT);
                }
            } else {
                listView.findViewById(R.id.header_rl_bank).setBackgroundResource(0);
                listView.findViewById(R.id.header_rl_bank).setOnClickListener(null);
                listView.findViewById(R.id.iv_arrow2).setVisibility(View.GONE);
                TextView bankInfo = (TextView) listView.findViewById(R.id.header_bank_info);
                bankInfo.setText(result.getString("BankAccountName"));
                bankInfo.setTextColor(getResources().getColor(R.color.orange));
                if (bankInfo.getLineCount() > 1) {
                    bankInfo.setGravity(Gravity.LEFT);
                } else {
                    bankInfo.setGravity(Gravity.RIGHT);
                }
            }
            ((TextView) listView.findViewById(R.id.header_closing_cycle)).setText(result.getString("SettleCycleAndWithDrawTypeStr"));
            // Exactly one of the withdraw button and the next-payment row is visible, chosen by
            // CanWithDrawNow.
            if (result.getBoolean("CanWithDrawNow")) {
                listView.findViewById(R.id.header_withdraw).setVisibility(View.VISIBLE);
                listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.GONE);
            } else {
                listView.findViewById(R.id.header_withdraw).setVisibility(View.GONE);
                listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.VISIBLE);
                ((TextView) listView.findViewById(R.id.header_next_payment)).setText(result.getString("NextPayDateStr"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_rl_account) {
            selectedShop(getArguments().getInt(PRODUCT_CODE));
        } else if (v.getId() == R.id.header_withdraw) {
            GAHelper.instance().contextStatisticsEvent(getActivity(), "shenqingtixian", null, "tap");
            // The withdraw screen gets BalanceStr as the amount, not the RealBanlanceStr shown in
            // the header. The product code is sent as a String.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://withdrawmain"));
            intent.putExtra("amount", amount);
            intent.putExtra("productCode", getArguments().getInt(PRODUCT_CODE) + "");
            intent.putExtra("accountId", accountId);
            intent.putExtra("phoneNum", phoneNumber);
            // Using REQUEST_CODE_WITHDRAW lets a successful withdrawal trigger a refresh on
            // return.
            startActivityForResult(intent, REQUEST_CODE_WITHDRAW);
        } else if (v.getId() == R.id.header_rl_bank) {
            // This branch is reached only after updateUI sets the listener, which it does when
            // BankCardStatus is 2.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billbankcardinfo"));
            intent.putExtra("bank_card_name", bank_card_name);
            intent.putExtra("bank_card_num", bank_card_num);
            intent.putExtra("bank_name", bank_name);
            startActivity(intent);
        }
    }

    public void selectedShop(int selectedProduction) {
        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billshopselect"));
        intent1.putExtra("shop_id", current_shop_id);
        intent1.putExtra("selected_customer_id", getArguments().getInt(Bill_Fragment.CUSTOMER_ID));
        intent1.putExtra("product_code", selectedProduction);
        startActivityForResult(intent1, REQUEST_CODE_SELECTE_SHOP);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        // Header taps and any non-record item yield no DPObject, so they open nothing.
        if (o instanceof DPObject) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuicurrentbilldetail"));
            intent1.putExtra("PayPlanDo", (DPObject) o);
            // The detail screen receives the product code under the key "type".
            intent1.putExtra("type", getArguments().getInt(PRODUCT_CODE));
            startActivity(intent1);
        }
    }

    private MApiRequest getBillInfoReq;

    /**
     * Posts one page request at the adapter's startIndex. On the first load selectedaccountid and
     * queryendtimestr are still null; later pages reuse the values from the last header update.
     */
    private void getBillInfo(int startIndex) {
        getBillInfoReq = mapiPost(this, "https://api.billing.example/billapp/payplanrecord.mp", "startindex", startIndex + "",
                "selectedaccountid", selectedaccountid,
                "selectedshopid", current_shop_id + "",
                "selectedcustomerid", getArguments().getInt(CUSTOMER_ID) + "",
                "selectedproductcode", getArguments().getInt(PRODUCT_CODE) + "",
                "queryendtimestr", queryendtimestr);
        mapiService().exec(getBillInfoReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        // The header is cleared before the adapter resets, so old amounts do not stay on screen
        // during the reload.
        resetUI();
        adapter.reset();
    }

    @Override
    public void onRequestFailed(final MApiRequest request, final MApiResponse response) {
        // Only a failure of the current page request is handled. The message appears as a toast
        // and is also passed to the adapter.
        if (request == getBillInfoReq) {
            getBillInfoReq = null;
            showToast(response.message().content());
            // The list may already be gone when the reply arrives, so the adapter is touched only
            // while the view exists.
            if (listView != null) {
                listView.onRefreshComplete();
                adapter.appendList(null, response.message().content());
            }
        }
    }

    @Override
    public void onRequestFinish(final MApiRequest request, final MApiResponse response) {
        if (request == getBillInfoReq) {
            getBillInfoReq = null;
            if (listView != null) {
                listView.onRefreshComplete();
                DPObject result = (DPObject) response.result();
                adapter.appendList(result, null);
                // A reply without a non-blank CurrentShopName still appends its rows but leaves
                // the header and stored fields unchanged.
                if (result != null && result.getString("CurrentShopName") != null &&
                        !TextUtils.isEmpty(result.getString("CurrentShopName").trim())) {
                    updateUI(result);
                }
            }
        }
    }

    /**
     * Groups thousands and keeps two decimals: "1234.5" gives "1,234.50". The pattern has no
     * integer digit before the point, so "0.5" formats as ".50" and is padded to "0.50". A null or
     * unparsable string throws inside the try and yields "0.00".
     */
    private String moneyFormat(String str) {
        try {
            double number = Double.valueOf(str);
            DecimalFormat df = new DecimalFormat("#,###.00");
            String result = df.format(number);
            if (result.startsWith(".")) {
                result = "0" + result;
            }
            return result;
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * An inner class, so paging can call the fragment's getBillInfo. Rows are built from each
     * record's DPObject.
     */
    class BillItemAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject itemDo = (DPObject) (getItem(position));
            ViewHolder2 holder;
            // New rows inflate the layout and cache their three TextViews in the tag. Recycled
            // rows reuse the cached holder and skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(DPApplication.instance()).inflate(
                        b.a((R.layout.lv_bill_item)), null);
                holder = new ViewHolder2();
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // Each row shows the record's settlement period, pay status and amount strings as
            // sent.
            holder.dateView.setText(itemDo.getString("SettleTimeRangeStr"));
            holder.statusView.setText(itemDo.getString("PayStatusStr"));
            holder.moneyView.setText(itemDo.getString("AmountStr"));
            return convertView;
        }

        @Override
        public void loadNextData(int startIndex) {
            getBillInfo(startIndex);
        }

        class ViewHolder2 {
            TextView dateView;
            TextView statusView;
            TextView moneyView;
        }
    }
}
