/*
 * Shows the merchant's deals that can be extended, loaded page by page from a POST endpoint, and
 * sends a tapped deal to one of two extension screens. The adapter asks for each page through
 * loadNextData. onRequestFinish appends the page and keeps the contact name, mobile number and
 * country code that come with it, which onItemClick and chooseFinish need later. The pending
 * request is kept in getDeallistReq so that responses can be matched and a cancelled progress
 * dialog can abort it. An OK result from either extension screen swaps in a fresh adapter, which
 * drops the rows already loaded.
 */
package com.dianping.merchant.t.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.NovaButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.text.SimpleDateFormat;

/**
 * 团购过期可申请列表
 *
 */
public class DeallistDelayActivity extends BasePtrListActivity implements OnItemClickListener {
    /**
     * Reassigned in onActivityResult; the request callbacks append to whatever adapter this field
     * holds when they run.
     */
    BaseDPAdapter adapter;
    MApiRequest getDeallistReq;
    /**
     * Date-only pattern used for both end dates in each row, so the time of day is not shown.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Filled from the latest page response and overwritten by each later page; null until the
     * first page arrives.
     */
    String contactName, phone, countryCode;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // The phone check runs before the type check, so without a valid bound number every row
        // tap, of any kind, only shows the toast.
        if(!OtherUtils.checkPhoneNo(phone)) {
            showShortToast("该账号未绑定手机号");
        } else if (DSUtils.isDPObjectof(obj, "MerchantDealItem")) {
            chooseFinish((DPObject) obj);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is off; more rows come only through the adapter's loadNextData.
        listView.setMode(Mode.DISABLED);
        adapter = new DealListAdapter();
        listView.setAdapter(adapter);
    }

    class DealListAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            final BasicViewHolder viewHolder;
            if (convertView == null) {
                // Views are inflated only when none is recycled; the holder stored as the tag lets
                // reused views skip the findViewById lookups.
                convertView = getLayoutInflater().inflate(R.layout.deallist_delay_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.dealName = (TextView) convertView.findViewById(R.id.dealname);
                viewHolder.saleEndDate = (TextView) convertView.findViewById(R.id.saleenddate);
                viewHolder.receiptEndDate = (TextView) convertView.findViewById(R.id.receiptenddate);
                viewHolder.setButton = (NovaButton) convertView.findViewById(R.id.set);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }
            DPObject obj = (DPObject)getItem(position);
            String saleEndDate = format.format(obj.getTime("SaleEndDate"));
            String receiptEndDate = format.format(obj.getTime("ReceiptEndDate"));
            viewHolder.saleEndDate.setText(saleEndDate);String dealName = obj.getString("DealName");
            viewHolder.dealName.setText(dealName);
            // The button is made non-clickable so it does not take the tap, and the whole row
            // still reaches onItemClick.
            viewHolder.setButton.setClickable(false);
            viewHolder.receiptEndDate.setText(receiptEndDate);
            return convertView;
        }
        public class BasicViewHolder{
            public TextView saleEndDate;
            public NovaButton setButton;
            public TextView dealName;
            public TextView receiptEndDate;
        }
        @Override
        public void loadNextData(int nextStartIndex) {
            // Each page request carries the start index the adapter supplies; the reply is
            // appended in onRequestFinish.
            getDeallistReqList(nextStartIndex);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.deallist_delay_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both target screens use request code 1, and this code does not check it, so any OK
        // result discards the loaded rows by installing a new, empty adapter.
        if (resultCode == RESULT_OK) {
            adapter = new DealListAdapter();
            listView.setAdapter(adapter);
        }
    }

    private void getDeallistReqList(int startIndex) {
        // The account's edper and the start offset are sent as strings; the request is stored so
        // that the callbacks and onProgressDialogCancel can recognise it.
        getDeallistReq = mapiPost("https://api.e.dianping.com/tuangou/app/finddelayavaliabledeallist.mp",
                this, "edper", accountService().edper(), "start", "" + startIndex);
        mapiService().exec(getDeallistReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        this.dismissProgressDialog();
        DPObject dpDealListResult;
        // Only the pending list request is handled; a reply whose request no longer matches the
        // field is ignored.
        if (request == this.getDeallistReq) {
            dpDealListResult = (DPObject)response.result();
            contactName = dpDealListResult.getString("ContactName");
            phone = dpDealListResult.getString("MobileNo");
            countryCode = dpDealListResult.getString("InterCode");
            // The whole result object goes to the adapter, which reads the page from it; the null
            // second argument means there is no error.
            adapter.appendList(dpDealListResult, null);
            // Clearing the field marks that no list request is in flight.
            this.getDeallistReq = null;
        }
    }
    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        this.dismissProgressDialog();
        if (request == this.getDeallistReq) {
            this.getDeallistReq = null;
            // A null result together with the server message hands the failure to the adapter in
            // place of the next page.
            adapter.appendList(null, response.message().content());
        }
    }

    private void chooseFinish(DPObject deal) {
        // When IsDelay is false, self-service extension is not offered and only a toast is shown.
        if(deal.getBoolean("IsDelay")) {
            // A recent match for the same account opens the date screen directly; otherwise the
            // other screen opens and also receives the contact name, phone and country code.
            if(checkEdperDate()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setdelaytime"));
                intent.putExtra("merchantdealitem", deal);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://codedelaydeallist"));
                intent.putExtra("merchantdealitem", deal);
                intent.putExtra("contactname", contactName);
                intent.putExtra("phone", phone);
                intent.putExtra("countrycode", countryCode);
                startActivityForResult(intent, 1);
            }
        } else {
            showShortToast("暂不支持自助延期，请联系销售");
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Only a pending list request is aborted; when none is pending, cancelling does nothing.
        if (this.getDeallistReq != null) {
            mapiService().abort(this.getDeallistReq, this, true);
            this.getDeallistReq = null;
        }
    }

    /**
     * Returns true only if the stored edper equals the current account's and the stored time is
     * less than a day old. Example: a time stored two hours ago gives t = 7,200,000 ms, which is
     * below 86,400,000, so the result is true. With no stored time the default 0 makes t the full
     * current epoch time, far more than a day, so the result is false.
     */
    private boolean checkEdperDate(){
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String edper = sp.getString("set_delay_deallist_edper", "");
        Long time = sp.getLong("set_delay_deallist_time", 0);
        Long t = new Long(System.currentTimeMillis()-time);
        // 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
        Long day = (long) 24*60*60*1000;
        if(edper != null && edper.equals(accountService().edper()) && t < day) return true;
        return false;
    }
}
