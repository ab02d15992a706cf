/*
 * Shows a merchant's verified-coupon records for one shop, one optional deal and one day in a
 * pull-to-refresh list, with per-row refund and receipt printing. Choosing a shop, deal or day
 * updates the fields that filter the list, sets the matching header label and calls
 * onPullToRefresh, which resets the adapter. The adapter's loadNextData hook then posts the list
 * request with those fields. Both network replies come back through onRequestFinish and
 * onRequestFailed, which tell them apart by comparing the request object with the stored
 * getListReq or getShopListReq. The selected shop is held in static fields, so every instance of
 * this fragment shares it.
 */
package com.dianping.merchant.t.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptPrinterHelper;
import com.dianping.merchant.t.view.VerifyRecordAndShanHuiActivity;
import com.dianping.merchant.t.widget.CalendarView;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.utils.PrinterUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CouponVerifiedRecordFragment extends BasePtrListFragment implements View.OnClickListener {

    private static final int REQUEST_CODE_DEAL_SELECT = 0;
    private static final int REQUEST_CODE_SHOP_SELECT = 1;
    /**
     * Day offset used for the calendar's earliest selectable day, 150 days before today.
     */
    private static final int DAYAFTER = -150;
    private MApiRequest getListReq;
    private MApiRequest getShopListReq;
    /**
     * Sent as the dealid parameter until a deal is picked from the deal picker.
     */
    private String deal_id = "-1";
    private MyAdapter adapter;
    private boolean hasPrinter = false;
    /**
     * Local-midnight epoch millis of the day whose records are shown, sent as the date parameter;
     * it is also compared to skip reloading a day that is already shown.
     */
    private long time;
    private DPObject current_selected_deal;
    private DPObject current_selected_shop;
    /**
     * Static, so a shop chosen here is still set when the fragment is created again; onViewCreated
     * then skips the shop-list request.
     */
    public static String shop_id;
    public static String shop_name;
    private Dialog calendarDialog;
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Stays 0 until a deal is picked, and is then sent with every list request.
     */
    private int productType;

    static {
        b.a("b77cc3b54206e81dbe5e54c335ae0b4c");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on each resume so rows bound afterwards show or hide the print button to
        // match the current printer state.
        hasPrinter = hasPrinter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView lv = listView.getRefreshableView();
        lv.setDivider(null);
        // The filter bar, notice and total-count views live in a list header, so they scroll with
        // the records.
        View headerView = LayoutInflater.from(getActivity()).inflate(b.a(R.layout.fragment_coupon_verified_record), null);
        lv.addHeaderView(headerView);
        headerView.findViewById(R.id.vg_deal_select).setOnClickListener(this);
        headerView.findViewById(R.id.coupon_search_header_container).setOnClickListener(this);
        headerView.findViewById(R.id.vg_shop_select).setOnClickListener(this);
        headerView.findViewById(R.id.vg_date_select).setOnClickListener(this);
        headerView.findViewById(R.id.iv_dismiss).setOnClickListener(this);
        // Only when no shop is known yet is the shop list fetched; its first entry then becomes
        // the selection in onRequestFinish.
        if(!TextUtils.isEmpty(shop_id) && !TextUtils.isEmpty(shop_name)){
            TextView shop_select = (TextView) headerView.findViewById(R.id.shop_select);
            shop_select.setText(shop_name);
        }else {
            getShopList(0);
        }
        TextView textView = (TextView) headerView.findViewById(R.id.tv_new_feature);
        SpannableString spannableString = new SpannableString("10分钟内误验证的团购券可撤销。如超出可撤销时间，请引导会员在优选生活app上申请退款。");
        // Colours the first five characters of the notice, indexes 0 to 5.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);

        // Today's local midnight is the starting day, so the first list request covers today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((new Date()).getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        time = calendar.getTimeInMillis();
        // Must run after time is set, because the dialog opens on selectedDate and its listener
        // compares against time.
        setupCalendarView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vg_deal_select) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://verifyrecorddealselect"));
            // Passes the current deal so the picker can show it as selected.
            if (null != current_selected_deal) {
                intent.putExtra("TuandanDetail", current_selected_deal);
            }
            startActivityForResult(intent, REQUEST_CODE_DEAL_SELECT);
        } else if (v.getId() == R.id.vg_shop_select) {
            selectShop();
        } else if (v.getId() == R.id.vg_date_select) {
            calendarDialog.show();
        } else if (v.getId() == R.id.iv_dismiss) {
            Activity activity = getActivity();
            if (null != activity) {
                // Looked up through the activity rather than the header, so nothing happens once
                // the fragment is detached.
                activity.findViewById(R.id.vg_new_feature).setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.coupon_search_header_container) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery")));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_DEAL_SELECT) {
                DPObject dpObject = (DPObject) data.getParcelableExtra("TuandanDetail");
                if (null != dpObject) {
                    // Picking the deal already shown returns before any label change or reload.
                    if (dpObject.getString("DealId").equals(deal_id)) {
                        return;
                    }
                    current_selected_deal = dpObject;
                    String dealSelectText = dpObject.getString("Title");
                    deal_id = dpObject.getString("DealId");
                    productType = dpObject.getInt("ProductType");
                    Activity activity = getActivity();
                    if (null != activity) {
                        TextView dealSelect = (TextView) activity.findViewById(R.id.deal_select);
                        if (null != dealSelect) {
                            dealSelect.setText(dealSelectText);
                        }
                    }
                    // Only a changed deal reaches this line and reloads the list from its start.
                    onPullToRefresh();
                }
            } else if (requestCode == REQUEST_CODE_SHOP_SELECT) {
                setShopSelect((DPObject) data.getParcelableExtra("MPShop"));
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Clears the rows held by the adapter; fresh pages are fetched through loadNextData.
        adapter.reset();
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Only the stored request is handled; clearing the field marks that no list request is
        // pending.
        if (request == getListReq) {
            getListReq = null;
            // Passes the server message to the adapter in place of a result.
            adapter.appendList(null, response.message().content());
            if (null != listView) {
                listView.onRefreshComplete();
            }
            showToast(response.message().content());
        } else if (request == getShopListReq) {
            // A failed shop-list fetch leaves the shop unselected, so getCouponVerifiedList sends
            // nothing until a shop is picked by hand.
            getShopListReq = null;
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getListReq) {
            getListReq = null;
            DPObject result = (DPObject) response.result();
            adapter.appendList(result, null);
            if (null != listView) {
                TextView textView = (TextView) listView.findViewById(R.id.tv_total_count);
                if (null != textView && null != result) {
                    // For a TotalCount of 12 the label is "共验券12张"; indexOf finds "12" at index 3,
                    // so characters 3 to 5 are coloured.
                    String count = "" + result.getInt("TotalCount");
                    String total = "共验券" + count + "张";
                    SpannableString spannableString = new SpannableString(total);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), total.indexOf(count), total.indexOf(count) + count.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    textView.setText(spannableString);
                }
                listView.onRefreshComplete();
            }
        } else if (request == getShopListReq) {
            getShopListReq = null;
            DPObject response_result = (DPObject) response.result();
            // Assumes the shop-list result is present; only the List array is checked for null or
            // empty.
            DPObject[] shopList = response_result.getArray("List");
            // 默认选中第一家店
            if (shopList != null && shopList.length > 0) {
                setShopSelect(shopList[0]);
            }
        }
    }

    private class MyAdapter extends BaseDPAdapter {

        /**
         * One formatter per adapter, reused for every row bound on this adapter.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public View getDPItemView(int position, final View convertView, ViewGroup parent) {
            final DPObject dpItem = (DPObject) getItem(position);
            ViewHolder holder;
            // Reuses a recycled row and its holder from the tag; only a new row is inflated and
            // has its views looked up.
            View v = convertView;
            if (null == v) {
                v = LayoutInflater.from(DPApplication.instance()).inflate(b.a(R.layout.lv_verify_coupon_item), null);
                holder = new ViewHolder();
                holder.tv_coupon_num = (TextView) v.findViewById(R.id.tv_coupon_num);
                holder.tv_verified_time = (TextView) v.findViewById(R.id.tv_verified_time);
                holder.tv_verified_type = (TextView) v.findViewById(R.id.tv_verified_type);
                holder.tv_des = (TextView) v.findViewById(R.id.tv_des);
                holder.btn_print = (Button) v.findViewById(R.id.btn_print);
                holder.btn_refund = (Button) v.findViewById(R.id.btn_refund);

                holder.tv_consume_price = (TextView) v.findViewById(R.id.tv_consume_price);
                holder.tv_discount_info = (TextView) v.findViewById(R.id.tv_discount_info);
                holder.discount_container = (LinearLayout) v.findViewById(R.id.discount_container);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.tv_coupon_num.setText("券码: " + dpItem.getString("CouponNum"));

            // VerifiedTime arrives as a string of epoch milliseconds; a non-numeric value throws
            // here.
            long verify_time = Long.parseLong(dpItem.getString("VerifiedTime"));

            holder.tv_verified_time.setText("验证时间: " + dateFormat.format(new Date(verify_time)));
            // A blank price or the literal text "null" drops the bracketed price. For CouponDes
            // "A" and price "12", the text is "套餐内容: A [¥12]" and the price span runs from index 8
            // to 13.
            if(!TextUtils.isEmpty(dpItem.getString("CouponPrice")) && !"null".equals(dpItem.getString("CouponPrice"))){
                String price = "[¥" + dpItem.getString("CouponPrice") + "]";
                String ticket_des = "套餐内容: " + dpItem.getString("CouponDes") + " " + price;
                SpannableString spannableString = new SpannableString(ticket_des);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), ticket_des.indexOf(price), ticket_des.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_des.setText(spannableString);
            }else{
                holder.tv_des.setText("套餐内容: " + dpItem.getString("CouponDes"));
            }
            // consumePrice and discountInfo are optional; rows without them hide the views, and a
            // recycled row needs this so old values are not left showing.
            if(!TextUtils.isEmpty(dpItem.getString("consumePrice"))){
                holder.tv_consume_price.setText("消费金额: " + dpItem.getString("consumePrice"));
                holder.tv_consume_price.setVisibility(View.VISIBLE);
            }else{
                holder.tv_consume_price.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(dpItem.getString("discountInfo"))){
                holder.tv_discount_info.setText(dpItem.getString("discountInfo"));
                holder.discount_container.setVisibility(View.VISIBLE);
            }else{
                holder.discount_container.setVisibility(View.GONE);
            }
            holder.tv_verified_type.setText("券类型: " + dpItem.getString("BizTypeInfo"));
            // Refund is offered only when RefundStatus is 1; every other status hides the button.
            if (dpItem.getInt("RefundStatus") == 1) {
                holder.btn_refund.setVisibility(View.VISIBLE);
                // The request is built when the row is bound, so it carries shop_id as it was then
                // and the handler the holder had at that moment.
                final MApiRequest ticketReverseRequest = mapiPost("https://api.merchant.example/mtuangou/app/mreceiptreverse.mp", holder.requestHandler,
                        "shopid", shop_id,
                        "edper", accountService().edper(),
                        "receiptid", dpItem.getString("ReceiptId"),
                        "producttype", "" + dpItem.getInt("ProductType"));

                final ViewHolder finalHolder = holder;
                holder.btn_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSimpleAlertDialog("退款提示", "确认要进行退款操作吗？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new handler is set on the holder on each confirm and passed to
                                // exec, and its callbacks match on the request built for this row.
                                finalHolder.requestHandler = new FullRequestHandle<MApiRequest, MApiResponse>() {
                                    @Override
                                    public void onRequestStart(MApiRequest request) {

                                    }

                                    @Override
                                    public void onRequestFinish(MApiRequest request, MApiResponse response) {
                                        if (request == ticketReverseRequest) {
                                            DPObject result = (DPObject) response.result();
                                            showAlertDialog(result.getString("Content"));
                                            // A finished refund reloads the list so the row shows
                                            // its new state.
                                            onPullToRefresh();
                                        }
                                    }

                                    @Override
                                    public void onRequestProgress(MApiRequest request, int current, int total) {
                                    }

                                    @Override
                                    public void onRequestFailed(MApiRequest request, MApiResponse response) {
                                        if (request == ticketReverseRequest) {
                                            showToast(response.message().content());
                                        }
                                    }
                                };

                                mapiService().exec(ticketReverseRequest, finalHolder.requestHandler);
                            }
                        }, "取消", null);
                    }
                });

            } else {
                holder.btn_refund.setVisibility(View.GONE);
            }

            // Uses the flag cached in onResume or cleared by a failed print, not a fresh check,
            // when deciding whether to show the button.
            if (hasPrinter) {

                holder.btn_print.setVisibility(View.VISIBLE);
                holder.btn_print.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSimpleAlertDialog("打印提示", "确认要进行打印吗？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The printer is checked again on confirm; if it is not ready,
                                // clearing the flag hides the button on rows bound after this.
                                if (!hasPrinter()) {
                                    showToast("没有连接打印机");
                                    hasPrinter = false;
                                    return;
                                }
                                // A separate formatter with the same pattern formats the time for
                                // the receipt.
                                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The receipt takes the static shop_name, so it names whichever
                                // shop is selected when printing.
                                ConsumeReceiptPrinterHelper.printConsumeHistory(getActivity(),
                                        shop_name,
                                        f.format(new Date(Long.parseLong(dpItem.getString("VerifiedTime")))),
                                        dpItem.getString("CouponNum"),
                                        dpItem.getString("CouponPrice"),
                                        dpItem.getString("DealTitle"),
                                        new DPPosPrintCallback() {
                                            @Override
                                            public void onPrintSuccess(String s) {
                                                showToast("打印成功");
                                                GAHelper.instance().contextStatisticsEvent(getActivity(), "print_button", null, "tap");
                                            }

                                            @Override
                                            public void onPrintFailed(String s) {
                                                showToast("打印失败");
                                            }
                                        });
                            }
                        }, "取消", null);
                    }
                });
            } else {
                holder.btn_print.setVisibility(View.GONE);
            }

            return v;
        }


        @Override
        public void loadNextData(int nextStartIndex) {
            // Each page request goes through getCouponVerifiedList with the adapter's next start
            // index.
            getCouponVerifiedList(nextStartIndex);
        }

        /**
         * Caches a row's views and its refund handler so a recycled row is rebound without new
         * lookups.
         */
        class ViewHolder {
            TextView tv_coupon_num;
            TextView tv_verified_time;
            TextView tv_verified_type;
            TextView tv_des;
            Button btn_print;
            Button btn_refund;
            TextView tv_consume_price;
            TextView tv_discount_info;
            LinearLayout discount_container;
            FullRequestHandle<MApiRequest, MApiResponse> requestHandler;
        }
    }

    private boolean hasPrinter() {
        return PrinterUtils.ifPrintEnvReady();
    }

    /**
     * Shows the records of the day a host's calendar strip picked (its local midnight); the day
     * already shown is not loaded again.
     */
    public void dateChange(Calendar calendar) {
        // Cloning leaves the host's calendar as it was; unlike the dialog listener, this path does
        // not update the date label.
        selectedDate = toMidnight((Calendar) calendar.clone());
        if (selectedDate.getTimeInMillis() == time) {
            return;
        }
        time = selectedDate.getTimeInMillis();
        onPullToRefresh();
    }

    /** Sets the calendar to its day's local midnight, so that it compares equal to time for that day. */
    private static Calendar toMidnight(Calendar calendar) {
        // HOUR_OF_DAY clears the hour on the 24-hour clock, so an afternoon time also drops to
        // midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void setupCalendarView() {
        //日历选择弹层
        calendarDialog = new Dialog(getContext(), R.style.TimeDialog);
        calendarDialog.setCanceledOnTouchOutside(true);
        CalendarView calendarView = new CalendarView(getContext());
        calendarDialog.setContentView(calendarView);
        Calendar minDate = Calendar.getInstance();
        // The selectable range runs from 150 days before today up to today, starting on
        // selectedDate.
        minDate.add(Calendar.DATE, DAYAFTER);
        calendarView.setDate(minDate, Calendar.getInstance(), selectedDate, null);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onDateChange(Calendar calendar) {
                // The dialog is closed before the check, so choosing the day already shown just
                // closes it.
                if (calendarDialog.isShowing()) {
                    calendarDialog.dismiss();
                }

                // The calendar from the view is changed in place here, where dateChange clones it
                // first.
                selectedDate = toMidnight(calendar);
                if (selectedDate.getTimeInMillis() == time) {
                    return;
                }
                Activity activity = getActivity();
                if (null != activity) {
                    TextView dateSelect = (TextView) activity.findViewById(R.id.date_select);
                    if (null != dateSelect) {
                        // MONTH counts from 0, so a month value of 2 is shown as 3; no parts are
                        // zero-padded.
                        dateSelect.setText(selectedDate.get(Calendar.YEAR) + "-" + (selectedDate.get(Calendar.MONTH) + 1) + "-" + selectedDate.get(Calendar.DAY_OF_MONTH));
                    }
                }
                // Set after the label so that time and the label change only when the day really
                // changed.
                time = selectedDate.getTimeInMillis();
                onPullToRefresh();
            }
        });
    }

    public void getShopList(int loadNextIndex) {
        Uri.Builder b = Uri.parse("https://api.merchant.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
        b.appendQueryParameter("edper", accountService().edper());
        b.appendQueryParameter("start", "" + loadNextIndex);
        // Stored so onRequestFinish and onRequestFailed can tell this reply from a list reply.
        getShopListReq = mapiGet(b.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    private void setShopSelect(DPObject dpObject) {
        if (null != dpObject) {
            // Reselecting the current shop returns before anything changes; ShopId is compared as
            // text because shop_id is a string.
            if (("" + dpObject.getInt("ShopId")).equals(shop_id)) {
                return;
            }
            current_selected_shop = dpObject;
            String branchName = dpObject.getString("BranchName");
            String shopName = dpObject.getString("ShopName");
            // A shop with a branch is labelled "ShopName(BranchName)", and one without a branch is
            // labelled ShopName alone.
            shop_name = TextUtils.isEmpty(branchName) ? shopName : shopName + "(" + branchName + ")";
            shop_id = "" + dpObject.getInt("ShopId");
            Activity activity = getActivity();
            if (null != activity) {
                TextView shop_select = (TextView) activity.findViewById(R.id.shop_select);
                if (null != shop_select) {
                    shop_select.setText(shop_name);
                }
            }
            // Only a host of that activity type is asked to refresh its indicator for the new
            // shop.
            if(getActivity() instanceof VerifyRecordAndShanHuiActivity){
                ((VerifyRecordAndShanHuiActivity)getActivity()).getRedDot(shop_id);
            }
            // Runs after shop_id is set, so the reload queries the new shop.
            onPullToRefresh();
        }
    }

    private void selectShop() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://verifyrecordshopselect"));
        if (null != current_selected_shop) {
            // Passes the current shop so the picker can show it as selected.
            intent.putExtra("MPShop", current_selected_shop);
        }
        startActivityForResult(intent, REQUEST_CODE_SHOP_SELECT);
    }

    private void getCouponVerifiedList(int nextStartIndex) {
        // Until a shop is known no request is sent, so the list keeps whatever it has.
        if (!TextUtils.isEmpty(shop_id)) {
            getListReq = mapiPost(this, "https://api.merchant.example/mtuangou/transaction/mgetcouponverifylist.mp",
                    "edper", accountService().edper(),
                    "shopid", shop_id,
                    "dealid", deal_id,
                    "nextstartindex", "" + nextStartIndex,
                    "date", "" + time,
                    "producttype", "" + productType);
            mapiService().exec(getListReq, this);
        }
    }

}
