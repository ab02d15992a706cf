/*
 * Shows a pull-to-refresh list of verified coupon records for one shop, filtered by an optional
 * deal and a single day, with refund and print actions on each row. Header selectors change the
 * shared filter fields: shop and deal through startActivityForResult and onActivityResult, and the
 * day through a calendar dialog. Each change calls onPullToRefresh, which resets the adapter; the
 * adapter's loadNextData then builds the list request from those fields. Replies are matched by
 * identity against the stored request specs. When no shop is known yet, the first shop returned by
 * the shop list request is selected.
 */
package com.dianping.tuan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.tuan.ConsumeVerifyPrinter;
import com.dianping.tuan.activity.VerifyRecordAndShanHuiActivity;
import com.dianping.tuan.widget.CalendarView;
import com.dianping.utils.PrintSettings;
import com.dianping.printer.PrintResultListener;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles the header's clicks itself, so onClick dispatches on the view id of each header control.
 */
public class CouponVerifiedRecordFragment extends BasePtrListFragment implements View.OnClickListener {
    /**
     * Static, so the selected shop id is shared by every instance of this fragment and survives
     * its recreation within the process; when it is empty, onViewCreated fetches the shop list and
     * getCouponVerifiedList sends nothing.
     */
    public static String shop_id;
    /**
     * Display name of the selected shop, also static; setShopSelect writes it as ShopName, or
     * ShopName(BranchName) when a branch is present, and the print path puts it on the receipt.
     */
    public static String shop_name;
    /**
     * Day offset added to the current time to build the calendar's earliest date, 150 days back.
     */
    private static final int DAYAFTER = -150;
    private static final int REQUEST_CODE_DEAL_SELECT = 0;
    private static final int REQUEST_CODE_SHOP_SELECT = 1;
    /**
     * Deal filter sent as dealid; it starts as "-1" and is replaced by the DealId of the deal
     * picked in the deal selector.
     */
    private String deal_id = "-1";
    /**
     * ProductType of the chosen deal, sent with list requests; it stays 0 until a deal is picked.
     */
    private int productType;
    /**
     * Cached printer readiness, refreshed in onResume and read when rows are bound; the print
     * confirmation re-checks readiness and clears this flag if no printer is ready, so rows bound
     * later hide the print button.
     */
    private boolean hasPrinter = false;
    /**
     * The list request in flight, kept so the callbacks can recognise its reply; it is set to null
     * once a reply or a failure arrives.
     */
    private MApiRequestSpec getListReq;
    private MApiRequestSpec getShopListReq;
    /**
     * Last deal chosen, handed back to the deal selector when it is opened again.
     */
    private DPObject current_selected_deal;
    private DPObject current_selected_shop;
    /**
     * Day chosen in the calendar; the date listener replaces it with the calendar it receives and
     * truncates that to midnight.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private Dialog calendarDialog;
    private CouponRecordAdapter adapter;
    /**
     * Midnight, in epoch milliseconds, of the day whose records are listed; it is sent as the date
     * parameter and compared with each new calendar pick to skip reloading the same day.
     */
    private long time;

    static {
        PaladinResources.register("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a printer connected or lost while the fragment was in the
        // background shows up in rows bound afterwards.
        hasPrinter = hasPrinter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        final ListView actualListView = listView.getRefreshableView();
        actualListView.setDivider(null);
        // The selectors live in a header view added to the ListView, so they scroll with the
        // records and are not adapter items.
        final View header = LayoutInflater.from(getActivity()).inflate(
                PaladinResources.getResourceId(R.layout.fragment_coupon_verified_record),
                null);
        actualListView.addHeaderView(header);
        header.findViewById(R.id.vg_deal_select).setOnClickListener(this);
        header.findViewById(R.id.coupon_search_header_container).setOnClickListener(this);
        header.findViewById(R.id.vg_shop_select).setOnClickListener(this);
        header.findViewById(R.id.vg_date_select).setOnClickListener(this);
        header.findViewById(R.id.iv_dismiss).setOnClickListener(this);
        // Without a remembered shop, the shop list is requested from index 0; its first entry is
        // then selected in onRequestFinish, and that selection starts the first list load.
        if (TextUtils.isEmpty(shop_id) || TextUtils.isEmpty(shop_name)) {
            getShopList(0);
        } else {
            ((TextView) header.findViewById(R.id.shop_select)).setText(shop_name);
        }
        TextView tv_new_feature = (TextView) header.findViewById(R.id.tv_new_feature);
        SpannableString ss = new SpannableString("");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_new_feature.setMovementMethod(LinkMovementMethod.getInstance());
        tv_new_feature.setText(ss);

        // The adapter has to exist before any request callback, because setShopSelect and the
        // reply handlers call into it.
        adapter = new CouponRecordAdapter();
        actualListView.setAdapter(adapter);
        // Truncating the current moment to midnight makes the default filter the start of today,
        // matching how the calendar listener normalizes picks so the two can be compared with ==.
        // Example: 15:42:10.500 becomes 00:00:00.000 of the same day.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(new Date().getTime());
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.MILLISECOND, 0);
        time = now.getTimeInMillis();
        // Built here, after time is set, so the dialog exists before the date selector can be
        // clicked.
        setupCalendarView();

    }

    @Override
    public void onClick(View v) {
        // Deal selection opens a separate screen by URI and expects the chosen deal back under the
        // same "TuandanDetail" extra in onActivityResult.
        if (v.getId() == R.id.vg_deal_select) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecorddealselect"));
            if (current_selected_deal != null) {
                intent.putExtra("TuandanDetail", current_selected_deal);
            }
            startActivityForResult(intent, REQUEST_CODE_DEAL_SELECT);
        } else if (v.getId() == R.id.vg_shop_select) {
            selectShop();
        } else if (v.getId() == R.id.vg_date_select) {
            // The dialog was built once in setupCalendarView and is reused on each click.
            calendarDialog.show();
        } else if (v.getId() == R.id.iv_dismiss) {
            if (getActivity() != null) {
                // The banner is looked up through the activity's view tree; nothing happens if the
                // fragment is detached.
                getActivity().findViewById(R.id.vg_new_feature).setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.coupon_search_header_container) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
            startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selections leave the filters and the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_DEAL_SELECT) {
                DPObject selectedDeal = (DPObject) data.getParcelableExtra("TuandanDetail");
                if (selectedDeal != null) {
                    // Choosing the deal already in use returns early, so nothing reloads.
                    if (selectedDeal.getString("DealId").equals(deal_id)) {
                        return;
                    } else {
                        current_selected_deal = selectedDeal;
                        final String dealName = selectedDeal.getString("Title");
                        deal_id = selectedDeal.getString("DealId");
                        productType = selectedDeal.getInt("ProductType");
                        if (getActivity() != null) {
                            TextView tv = (TextView) getActivity().findViewById(R.id.deal_select);
                            if (tv != null) {
                                tv.setText(dealName);
                            }
                        }
                        // Reloads from the first page because the deal filter changed; the label
                        // has already been updated through the activity's views.
                        onPullToRefresh();
                    }
                }
            } else if (requestCode == REQUEST_CODE_SHOP_SELECT) {
                DPObject selectedShop = (DPObject) data.getParcelableExtra("MPShop");
                // setShopSelect handles a null result and the same shop itself.
                setShopSelect(selectedShop);
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Refreshing is delegated to the adapter's reset; list requests are issued from its
        // loadNextData override.
        adapter.reset();
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // Replies are matched by object identity, so responses to requests that are not the stored
        // ones fall through both branches.
        if (request == getListReq) {
            getListReq = null;
            // The adapter gets no data plus the server message, and the same message is shown as a
            // toast.
            adapter.appendList(null, response.getMsg().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
            showToast(response.getMsg().content());
        } else if (request == getShopListReq) {
            // A failed shop lookup leaves shop_id unset, so no list request is sent until a shop
            // is picked.
            getShopListReq = null;
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == getListReq) {
            getListReq = null;
            // The result goes to the adapter even when it is null; the total-count label is
            // updated only for a non-null result.
            DPObject result = (DPObject) response.getResult();
            adapter.appendList(result, null);
            if (listView != null) {
                TextView tv_total_count = (TextView) listView.findViewById(R.id.tv_total_count);
                if (tv_total_count != null && result != null) {
                    // indexOf finds where the number sits in the label, so the color span covers
                    // exactly its digits: a TotalCount of 12 gives count "12" and a span two
                    // characters long.
                    String count = "" + result.getInt("TotalCount");
                    String text = "" + count + "";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), text.indexOf(count), text.indexOf(count) + count.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tv_total_count.setText(ss);
                }
                listView.onRefreshComplete();
            }
        } else if (request == getShopListReq) {
            getShopListReq = null;
            DPObject shopList = (DPObject) response.getResult();
            // The first shop returned becomes the default selection; an empty or missing list
            // leaves the selection unset.
            DPObject[] list = shopList.getArray("List");
            if (list != null && list.length > 0) {
                setShopSelect(list[0]);
            }
        }
    }

    private void setShopSelect(DPObject selectedShop) {
        // A null shop, or one whose ShopId equals the current one, returns without touching the
        // labels or reloading.
        if (selectedShop != null) {
            // ShopId is an int in the object but is kept as a string, so it can be compared with
            // the static shop_id and sent as a request parameter.
            String shopId = "" + selectedShop.getInt("ShopId");
            if (shopId.equals(shop_id)) {
                return;
            } else {
                current_selected_shop = selectedShop;
                String shopName = selectedShop.getString("ShopName");
                String branchName = selectedShop.getString("BranchName");
                // The branch is appended in parentheses only when present; for example, ShopName
                // "A" with BranchName "B" gives "A(B)".
                if (!TextUtils.isEmpty(branchName)){
                    shopName += "(" + branchName + ")";
                }
                shop_name = shopName;
                shop_id = selectedShop.getInt("ShopId") + "";
                if (getActivity() != null) {
                    TextView tv = (TextView) getActivity().findViewById(R.id.shop_select);
                    if (tv != null) {
                        tv.setText(shop_name);
                    }
                }
                // Only this host activity is told the new shop id, which it passes to getRedDot.
                if (getActivity() instanceof VerifyRecordAndShanHuiActivity) {
                    ((VerifyRecordAndShanHuiActivity) getActivity()).getRedDot(shop_id);
                }
                // Reloads after the shared fields change, since the list request reads shop_id.
                onPullToRefresh();
            }
        }
    }

    private boolean hasPrinter() {
        return PrintSettings.isPrintReady();
    }

    private void setupCalendarView() {
        calendarDialog = new Dialog(getContext(), R.style.TimeDialog);
        // Touching outside closes the calendar without changing the selection.
        calendarDialog.setCanceledOnTouchOutside(true);
        CalendarView calendarView = new CalendarView(getContext());
        calendarDialog.setContentView(calendarView);
        Calendar minDate = Calendar.getInstance();
        // minDate ends up 150 days before now and is passed to setDate as its first argument, next
        // to the current time and the current selection.
        minDate.add(Calendar.DAY_OF_MONTH, DAYAFTER);
        calendarView.setDate(minDate, Calendar.getInstance(), selectedDate, null);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onDateChange(Calendar selectedDate) {
                // The dialog closes first, so it goes away even when the pick turns out to be the
                // same day.
                if (calendarDialog.isShowing()) {
                    calendarDialog.dismiss();
                }
                // The listener's parameter shadows the field, hence the qualified names; the field
                // now holds the calendar instance passed in.
                CouponVerifiedRecordFragment.this.selectedDate = selectedDate;
                CouponVerifiedRecordFragment.this.selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                CouponVerifiedRecordFragment.this.selectedDate.set(Calendar.SECOND, 0);
                CouponVerifiedRecordFragment.this.selectedDate.set(Calendar.MINUTE, 0);
                CouponVerifiedRecordFragment.this.selectedDate.set(Calendar.MILLISECOND, 0);
                // Both values are midnight timestamps, so picking the day already shown returns
                // here without touching the label or reloading.
                if (CouponVerifiedRecordFragment.this.selectedDate.getTimeInMillis() == time) {
                    return;
                }
                if (getActivity() != null) {
                    TextView tv = (TextView) getActivity().findViewById(R.id.date_select);
                    if (tv != null) {
                        // Calendar.MONTH is zero-based, so 1 is added: March is stored as 2 and
                        // shown as 3, and neither month nor day is zero-padded.
                        tv.setText(CouponVerifiedRecordFragment.this.selectedDate.get(Calendar.YEAR) + "-"
                                + (CouponVerifiedRecordFragment.this.selectedDate.get(Calendar.MONTH) + 1)
                                + "-" + CouponVerifiedRecordFragment.this.selectedDate.get(Calendar.DAY_OF_MONTH));
                    }
                }
                // The new day is stored before the refresh because getCouponVerifiedList reads
                // time when it builds the request.
                time = CouponVerifiedRecordFragment.this.selectedDate.getTimeInMillis();
                onPullToRefresh();
            }
        });
    }

    /**
     * Requests shops beginning at index start; the reply is handled in onRequestFinish, which
     * selects the first shop.
     */
    public void getShopList(int start) {
        Uri.Builder uriBuilder = Uri.parse("https://api.service.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
        uriBuilder.appendQueryParameter("edper", accountService().getEdper());
        uriBuilder.appendQueryParameter("start", "" + start);
        // The spec is stored before exec so the callback can recognise it by identity.
        getShopListReq = mapiGet(uriBuilder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    /**
     * The current shop is passed under "MPShop", the same key onActivityResult reads the chosen
     * shop from.
     */
    private void selectShop() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecordshopselect"));
        if (current_selected_shop != null) {
            intent.putExtra("MPShop", current_selected_shop);
        }
        startActivityForResult(intent, REQUEST_CODE_SHOP_SELECT);
    }

    /**
     * Builds the paged list request from the shared filters (shop, deal, day timestamp and product
     * type) plus the next start index supplied by the adapter.
     */
    private void getCouponVerifiedList(int start) {
        // Without a shop id no request is made and getListReq keeps its previous value.
        if (!TextUtils.isEmpty(shop_id)) {
            getListReq = mapiPost(this, "https://api.service.example/mtuangou/transaction/mgetcouponverifylist.mp",
                    "edper", accountService().getEdper(),
                    "shopid", shop_id,
                    "dealid", deal_id,
                    "nextstartindex", start + "",
                    "date", time + "",
                    "producttype", productType + "");
            mapiService().exec(getListReq, this);
        }

    }

    /**
     * Binds each verified-coupon record to a recycled row and wires its refund and print buttons.
     */
    private class CouponRecordAdapter extends BaseDPAdapter {
        /**
         * One formatter for every row, used to show VerifiedTime, which is parsed as epoch
         * milliseconds.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            final DPObject item = (DPObject) getItem(position);
            ViewHolder holder = null;
            // Row views are inflated once and their children cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(DPApplication.instance()).inflate(PaladinResources.getResourceId(R.layout.lv_verify_coupon_item),
                        null);
                holder = new ViewHolder();
                holder.couponNumView = (TextView) convertView.findViewById(R.id.tv_coupon_num);
                holder.verifiedTimeView = (TextView) convertView.findViewById(R.id.tv_verified_time);
                holder.verifiedTypeView = (TextView) convertView.findViewById(R.id.tv_verified_type);
                holder.couponDesView = (TextView) convertView.findViewById(R.id.tv_des);
                holder.printButton = (Button) convertView.findViewById(R.id.btn_print);
                holder.refundButton = (Button) convertView.findViewById(R.id.btn_refund);
                holder.consumePriceView = (TextView) convertView.findViewById(R.id.tv_consume_price);
                holder.discountInfoView = (TextView) convertView.findViewById(R.id.tv_discount_info);
                holder.discountContainer = (LinearLayout) convertView.findViewById(R.id.discount_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each text and visibility below is set on every bind, in both branches, so a recycled
            // row does not keep values from the record it showed before.
            holder.couponNumView.setText("" + item.getString("CouponNum"));
            // This local time shadows the fragment's filter field and holds the record's
            // verification time.
            long time = Long.parseLong(item.getString("VerifiedTime"));
            holder.verifiedTimeView.setText("" + format.format(new Date(time)));
            // A price that is empty or the literal text "null" counts as absent, and then only the
            // plain description is shown.
            if (!TextUtils.isEmpty(item.getString("CouponPrice")) && !"null".equals(item.getString("CouponPrice"))) {
                String zhe = "" + item.getString("CouponPrice") + "]";
                String couponDes = "" + item.getString("CouponDes") + " " + zhe;
                SpannableString ss = new SpannableString(couponDes);
                // The color span starts where the price suffix begins and runs to the end of the
                // text, so only the part after the description and space is highlighted.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), couponDes.indexOf(zhe), couponDes.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.couponDesView.setText(ss);
            } else {
                holder.couponDesView.setText("" + item.getString("CouponDes"));
            }
            if (!TextUtils.isEmpty(item.getString("consumePrice"))) {
                holder.consumePriceView.setText(item.getString("consumePrice") + "");
                holder.consumePriceView.setVisibility(View.VISIBLE);
            } else {
                holder.consumePriceView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getString("discountInfo"))) {
                holder.discountInfoView.setText(item.getString("discountInfo"));
                holder.discountContainer.setVisibility(View.VISIBLE);
            } else {
                holder.discountContainer.setVisibility(View.GONE);
            }
            holder.verifiedTypeView.setText("" + item.getString("BizTypeInfo"));
            // Only records with RefundStatus 1 show the refund button; any other value hides it.
            if (item.getInt("RefundStatus") == 1) {
                holder.refundButton.setVisibility(View.VISIBLE);
                // The refund request is built here and only sent once the user confirms.
                final MApiRequestSpec refundSpec = mapiPost("https://api.service.example/mtuangou/app/mreceiptreverse.mp",
                        holder.refundRequest,
                        "shopid", shop_id,
                        "edper", accountService().getEdper(),
                        "receiptid", item.getString("ReceiptId"),
                        "producttype", "" + item.getInt("ProductType"));
                // A final copy lets the nested dialog callback store its listener on this row's
                // holder.
                final ViewHolder finalHolder = holder;
                // The listener is replaced on every bind, so the button acts on the record the row
                // currently shows.
                holder.refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSimpleAlertDialog("", "确认要进行退款操作吗？", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener is created only after the user confirms, is kept on
                                // the holder, and routes each callback to the typed handlers
                                // below.
                                finalHolder.refundRequest = new RequestListener() {

                                    @Override
                                    public void onRequestFailed(Request2 arg0, Response2 arg1) {
                                        handleRefundFailed((MApiRequestSpec) arg0, (MApiResponse) arg1);
                                    }

                                    @Override
                                    public void onRequestFinish(Request2 arg0, Response2 arg1) {
                                        handleRefundFinish((MApiRequestSpec) arg0, (MApiResponse) arg1);
                                    }

                                    @Override
                                    public void onRequestProgress(Request2 arg0, int arg1, int arg2) {
                                        handleRefundProgress((MApiRequestSpec) arg0, arg1, arg2);
                                    }

                                    @Override
                                    public void onRequestStart(Request2 arg0) {
                                        handleRefundStart((MApiRequestSpec) arg0);
                                    }

                                    public void handleRefundFinish(MApiRequestSpec request, MApiResponse response) {
                                        // Identity check against the spec built for this row, so
                                        // replies to any other request are ignored.
                                        if (request == refundSpec) {
                                            DPObject responseDPM = (DPObject) response.getResult();
                                            // The server's Content message is shown, and the list
                                            // reloads to fetch the refunded record's new state.
                                            showAlertDialog(responseDPM.getString("Content"));
                                            onPullToRefresh();
                                        }
                                    }

                                    public void handleRefundFailed(MApiRequestSpec request, MApiResponse response) {
                                        if (request == refundSpec) {
                                            // A failure only shows the server message; the list is
                                            // not reloaded.
                                            showToast(response.getMsg().content());
                                        }
                                    }

                                    public void handleRefundProgress(MApiRequestSpec request, int currentSize, int totalSize) {
                                    }

                                    public void handleRefundStart(MApiRequestSpec request) {
                                    }
                                };
                                mapiService().exec(refundSpec, finalHolder.refundRequest);
                            }
                        }, "", null);
                    }
                });
            } else {
                holder.refundButton.setVisibility(View.GONE);
            }
            // Uses the cached flag from the last resume or print attempt, so a printer change
            // shows up only when rows are bound again.
            if (hasPrinter) {
                holder.printButton.setVisibility(View.VISIBLE);
                String stitle = AppUtil.generatePageInfoKey(getContext());
                // A model view event is logged each time a row with a print button is bound.
                Statistics.getChannel("").writeModelView(stitle, "", null, "");
                holder.printButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSimpleAlertDialog("", "确认要进行打印吗？", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String title = AppUtil.generatePageInfoKey(getContext());
                                Statistics.getChannel("").writeModelClick(title, "", null, "");
                                // Readiness is checked again at confirmation, since the printer
                                // may have gone away after the row was bound; on failure the
                                // cached flag is cleared.
                                if (!hasPrinter()) {
                                    showToast("没有连接打印机");
                                    hasPrinter = false;
                                } else {
                                    // A local formatter with the same pattern gives the receipt
                                    // the same time text the row shows.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // Prints the shop name with this record's time, coupon number,
                                    // price and deal title; the listener reports the outcome.
                                    ConsumeVerifyPrinter.printConsumeHistory(getActivity(), shop_name, format.format(new Date(Long.parseLong(item.getString("VerifiedTime")))), item.getString("CouponNum"),
                                            item.getString("CouponPrice"), item.getString("DealTitle"), new PrintResultListener() {

                                                @Override
                                                public void onFailure(String arg0) {
                                                    showToast("");
                                                }

                                                @Override
                                                public void onSuccess(String arg0) {
                                                    // On success, a click event and a view event are
                                                    // logged in addition to the toast.
                                                    showToast("");
                                                    GAHelper.instance().contextStatisticsEvent(getActivity(), "print_button", null, "");
                                                    String subTitle = AppUtil.generatePageInfoKey(getContext());
                                                    Statistics.getChannel("").writeModelView(subTitle, "", null, "");
                                                }
                                            });
                                }
                            }
                        }, "", null);
                    }
                });
            } else {
                holder.printButton.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Loading more data means sending the coupon list request at the given start index.
         */
        @Override
        public void loadNextData(int start) {
            getCouponVerifiedList(start);
        }

        class ViewHolder {
            TextView couponNumView;
            TextView verifiedTimeView;
            TextView couponDesView;
            TextView verifiedTypeView;
            TextView consumePriceView;
            TextView discountInfoView;
            Button printButton;
            Button refundButton;
            LinearLayout discountContainer;
            /**
             * Listener for this row's refund request, assigned once the refund is confirmed.
             */
            RequestListener<MApiRequestSpec, MApiResponse> refundRequest;
        }
    }
}
