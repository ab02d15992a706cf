/*
 * Shows a merchant's payment records for one shop on one day, today or yesterday, in a
 * pull-to-refresh list, and lets the merchant refund a record, view its voucher details or print a
 * receipt for it. The shop comes from the application's shared shop config; when none is set, the
 * first page of the shop list is fetched and a lone result is adopted as the fixed shop, while the
 * header's shop row opens a popup picker for switching. Each refresh installs a fresh
 * DayPreferentialConsumptionList whose paging calls getMopayOrderList. Every network reply lands
 * in onRequestFinish or onRequestFailed, which tell requests apart by comparing them against the
 * request fields. A tips request fills a paged text banner in the list header, and a sticky badge
 * event named shanhui also triggers a refresh.
 */
package com.dianping.merchant.t.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.widget.HuiConsumeHistoryDialog;
import com.dianping.merchant.t.widget.RefundVerifyDialog;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintTextSize;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.ImageUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.utils.PrinterUtils;
import com.dianping.web.zeus.jshandler.SetBadgeJshandler;
import com.dianping.widget.AutoScrollViewPager;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.DSPopupWindow;
import com.dianping.widget.NavigationDot;
import com.dianping.widget.RecyclingPagerAdapter;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.dianping.widget.view.NovaButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 闪惠验证记录页面
 */
public class HuiVerifyRecordFragment extends BasePtrListFragment {
    /**
     * Base URL that every request path in this fragment is appended to.
     */
    public static final String DOMAIN_HUI = "https://api.merchant.example/stewards/mmopay/";
    BaseDPAdapter adapter;
    NovaBasicSingleItem shopname;
    CustomTitleTab customTitleTab;
    /**
     * Each field holds the in-flight request for one endpoint. It is set when the request is
     * issued and cleared on reply, so the response handlers can route a reply by reference and a
     * stale reply matches nothing.
     */
    MApiRequest getShopListReq, payBackReq, payBackVerifyReq, getMopayOrderListReq, getPointListReq;

    BaseDPAdapter shoplistAdapter;
    PullToRefreshListView shoplistView;
    DSPopupWindow shoplistDlg;

    private String date;
    /**
     * Business type sent as biztype with both the shop list request and the record list request.
     */
    private int bizType = 10;
    /**
     * Start offset of the last shop list request; onRequestFinish reads it to tell whether a reply
     * is the first page.
     */
    private int shopListStart;
    private long time = System.currentTimeMillis();
    TextView totleNum;
    RefundVerifyDialog verifyDialog;
    private FrameLayout pointFrameLayout;
    private AutoScrollViewPager viewPager;
    NavigationDot navigationDot;

    /**
     * today and yestorday both hold the moment the fragment was created, and the date tabs derive
     * their query dates from them.
     */
    Date today = new Date();
    /**
     * The date parameter is formatted with the time of day, so it carries the creation time rather
     * than midnight.
     */
    SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date yestorday=new Date();
    Calendar calendar = Calendar.getInstance();
    /**
     * Created on the first print and reused by later print tasks.
     */
    DPPosPrintCallback printCallback;

    /**
     * Builds the shop picker popup on first use and reuses it on later taps; the list inside pages
     * through getShopList via ShopListAdapter.
     */
    void showAccountTypeDialog(View v) {
        if (shoplistDlg == null) {
            LinearLayout lineLayout = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.base_ptr_list_frame, null);
            lineLayout.setMinimumHeight(600);
            shoplistView = (PullToRefreshListView) lineLayout.findViewById(R.id.list);
            shoplistAdapter = new ShopListAdapter();
            shoplistView.setAdapter(shoplistAdapter);
            shoplistView.getRefreshableView().setFastScrollEnabled(true);
            shoplistView.getRefreshableView().setCacheColorHint(Color.argb(0, 0, 0, 0));
            shoplistView.setOnItemClickListener(this);

            // A pull replaces the picker's adapter with a new ShopListAdapter, so the shop list
            // starts over in a fresh adapter.
            shoplistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    shoplistAdapter = new ShopListAdapter();
                    shoplistView.setAdapter(shoplistAdapter);
                }

            });

            shoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    shoplistDlg.dismiss();
                    DPObject obj = (DPObject) parent.getItemAtPosition(position);
                    // false marks the picked shop as switchable, so showShopName leaves the row
                    // clickable; the records are then reloaded for that shop.
                    setHuiShop(obj, false);
                    onPullToRefresh();
                }
            });

            shoplistDlg = new DSPopupWindow(getActivity());
            shoplistDlg.setFloatView(lineLayout);
        }

        shoplistDlg.show(v, false);

    }

    @Override
    public void onCreateActionBar(DSActionBar actionBar) {
        customTitleTab = (CustomTitleTab) actionBar
                .setCustomTitleView(R.layout.custom_title_tab);
        customTitleTab.setTextByIndex(0, "今日");
        customTitleTab.setTextByIndex(1, "昨日");
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View v, int position) {
                // Resetting the calendar to the fixed creation time before subtracting keeps the
                // yesterday value stable; without it, each tap on tab 1 would move the date back
                // another day.
                calendar.setTime(yestorday);
                calendar.add(Calendar.DATE, -1);
                // Position 0 uses today and ignores the calendar; position 1 uses the creation
                // time minus one day, formatted with sdf.
                date = position == 0 ? sdf.format(today) : sdf.format(calendar.getTime());
                onPullToRefresh();
                GAHelper.instance().statisticsEvent(v, "tap");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasActionBar(true);
        setTitle("");
        date = sdf.format(today);
        getPointText();
        setHeaderView();
        showShopName();
        return view;
    }

    /**
     * Inflates the header that holds the shop row, the tips banner and the record total, and
     * attaches it above the list rows. If listView is still null, the header is built but never
     * attached.
     */
    void setHeaderView() {
        View viewHeader = View.inflate(getActivity(), R.layout.hui_viewheader_fragment, null);
        shopname = (NovaBasicSingleItem) viewHeader.findViewById(R.id.shopname);
        shopname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountTypeDialog(shopname);
            }
        });
        // These views are filled later by setPoint and by the record list reply.
        pointFrameLayout = (FrameLayout)viewHeader.findViewById(R.id.point);
        viewPager = (AutoScrollViewPager)viewHeader.findViewById(R.id.view_pager);
        navigationDot = (NavigationDot)viewHeader.findViewById(R.id.navidot);
        totleNum = (TextView)viewHeader.findViewById(R.id.num);
        if (listView != null) {
            ListView mListView = listView.getRefreshableView();
            mListView.addHeaderView(viewHeader);
        }
    }

    @Override
    public View onSetView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.hui_verifyrecord_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            EventBus.getDefault().registerSticky(this);
        }catch (Exception e){
            DSLog.e(e.getLocalizedMessage());
        }
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
        sp.edit().putBoolean("shanhui_badge_info", false).apply();
    }


    /**
     * Removing the sticky event keeps a later registration from receiving it again; only the badge
     * named shanhui causes a refresh.
     */
    public void onEvent(SetBadgeJshandler.BadgeInfo obj){
        EventBus.getDefault().removeStickyEvent(obj);
        if("shanhui".equals(obj.name)){
            onPullToRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the sticky registration in onResume.
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    protected void onPullToRefresh() {
        adapter = new DayPreferentialConsumptionList();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Shows the tips banner with one page per string and one dot per page. Selecting a page moves
     * the dot and halts auto scrolling; callers pass a non-empty array.
     */
    private void setPoint(String[] textViewIdList){
        pointFrameLayout.setVisibility(View.VISIBLE);
        navigationDot.setTotalDot(textViewIdList.length);
        viewPager.setAdapter(new TextViewPagerAdapter(getActivity(), textViewIdList).setInfiniteLoop(false));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                navigationDot.setCurrentIndex(position);
                viewPager.stopAutoScroll();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Requests the tip strings once, when the view is created. The reply fills the banner, and a
     * failure is dropped.
     */
    private void getPointText(){
        Uri.Builder builder = Uri.parse(DOMAIN_HUI + "getmopayconsumetips.mp").buildUpon();
        builder.appendQueryParameter("edper", accountService().edper());
        getPointListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getPointListReq, this);
    }

    /**
     * A shopId of -1 means no shop has been chosen, so the first page of shops is fetched. With a
     * chosen shop, its full name is shown, and a unique shop locks the row and hides its indicator
     * so the picker cannot open.
     */
    private void showShopName() {
        if (MerApplication.instance().huiShopConfig().shopId() != -1) {
            shopname.setTitle(MerApplication.instance().huiShopConfig().shopFullName());
            if (MerApplication.instance().huiShopConfig().isUnique()) {
                shopname.setClickable(false);
                shopname.getIndicator().setVisibility(View.GONE);
            }
        } else {
            getShopList(0);
        }
    }

    /**
     * Stores the choice in the application's shop config, then refreshes the header row from it.
     */
    private void setHuiShop(DPObject shopInfo, boolean isUnique) {
        MerApplication.instance().huiShopConfig().switchShop(shopInfo, isUnique);
        showShopName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list refreshes only by pulling down from the top, and the first record load is
        // started right after.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        onPullToRefresh();
    }

    /**
     * 退款
     */
    private void payBack(DPObject obj) {
        // Posts a refund for the record's order, sending the ids as strings. The reply is matched
        // under payBackReq, and cancelling the progress dialog aborts it through
        // onProgressDialogCancel.
        payBackReq = mapiPost(DOMAIN_HUI + "mopayrefund.mp", this, "edper",
                accountService().edper(), "shopid", obj.getInt("ShopId")+"", "orderid", obj.getInt("OrderId")+"", "serialnumber", obj.getString("SerialNumber"));
        mapiService().exec(payBackReq, this);
        showProgressDialog("正在退款...");
    }

    /**
     * 验证码退款
     */
    private void payBackVerify(DPObject obj) {
        // Uses the same refund endpoint as payBack and adds the code typed into verifyDialog plus
        // the record's RefundContactMobile, so verifyDialog must already be showing when this
        // runs.
        payBackVerifyReq = mapiPost(DOMAIN_HUI + "mopayrefund.mp", this, "edper",
                accountService().edper(), "shopid", obj.getInt("ShopId")+"", "orderid", obj.getInt("OrderId")+"", "serialnumber", obj.getString("SerialNumber"),
                "verificationcode", verifyDialog.getVerifyCodeInput(), "shoprefundphone", obj.getString("RefundContactMobile"));
        mapiService().exec(payBackVerifyReq, this);
        showProgressDialog("正在退款...");
    }

    /**
     * 验证流水
     */
    private void getMopayOrderList(int start) {
        // Fetches one page of records from start for the selected date, shop and business type.
        // The shop id is read from the config at call time.
        getMopayOrderListReq = mapiPost(DOMAIN_HUI + "getmopayorderlist.mp", this, "edper", accountService().edper(),
                "start", "" + start, "date", "" + date, "shopid",
                "" + MerApplication.instance().huiShopConfig().shopId(), "biztype", "" + bizType);
        mapiService().exec(getMopayOrderListReq, this);
    }

    /**
     * 门店列表
     */
    private void getShopList(int start) {
        Uri.Builder builder = Uri.parse(DOMAIN_HUI + "getmopayshoplist.mp").buildUpon();
        builder.appendQueryParameter("edper", accountService().edper());
        builder.appendQueryParameter("start", start + "");
        builder.appendQueryParameter("biztype", bizType + "");
        // Remembered so the reply can tell whether it answers the first page.
        shopListStart = start;
        getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getMopayOrderListReq) {
            DPObject dpMopayOrderListResult = (DPObject) response.result();
            // Adds this page's rows to the current adapter, and the result's TotalCount fills the
            // header total; for example, 12 gives "共12条记录".
            adapter.appendList(dpMopayOrderListResult, null);
            getMopayOrderListReq = null;
            totleNum.setText("共"+dpMopayOrderListResult.getInt("TotalCount")+"条记录");
            if (listView != null) {
                listView.onRefreshComplete();
            }
        } else if (request == getShopListReq) {
            getShopListReq = null;
            DPObject dpShopListResult = (DPObject) response.result();
            DPObject[] dpShopList = dpShopListResult.getArray("List");

            // Only a first page holding exactly one shop counts as a single-shop merchant. That
            // shop is stored as unique through setHuiShop, its name is shown, and the records are
            // reloaded for it.
            if (shopListStart == 0 && !CollectionUtils.isEmpty(dpShopList) && dpShopList.length == 1) {
                setHuiShop(dpShopList[0], true);//唯一门店
                shopname.setTitle(MerApplication.instance().huiShopConfig().shopFullName());
                onPullToRefresh();
                getMopayOrderList(0);
            }

            // The picker's adapter exists only after the popup has been opened; before that, shop
            // list replies serve only the single-shop check.
            if (shoplistAdapter != null) {
                shoplistAdapter.appendList(dpShopListResult, null);
            }
            if (shoplistView != null) {
                shoplistView.onRefreshComplete();
            }

        } else if (request == getPointListReq) {
            getPointListReq = null;
            DPObject dpPointListResult = (DPObject) response.result();
            String[] dpPointList = dpPointListResult.getStringArray("List");
            // An empty or missing list leaves the banner hidden.
            if(dpPointList != null && dpPointList.length > 0)
            setPoint(dpPointList);
        } else if (request == payBackReq) {
            payBackReq = null;
            dismissProgressDialog();
            // An alert appears only when the reply carries a non-empty Content, and confirming it
            // reloads the records so the refunded order shows its new state. Without Content,
            // nothing is shown and the list is not reloaded.
            if (response != null && response.result() != null && response.result() instanceof DPObject) {
                DPObject object = (DPObject) response.result();
                String msg = object.getString("Content");
                if(!TextUtils.isEmpty(msg)) {
                    DialogUtils.showAlert(getActivity(), ((DPObject) response.result()).getString("Content"), null, "确定",
                        false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                onPullToRefresh();
                            }
                        }).show();
                }
            }
        } else if (request == payBackVerifyReq) {
            payBackVerifyReq = null;
            dismissProgressDialog();
            // The verify dialog closes only on success; on failure it stays open to show the
            // message.
            verifyDialog.dismiss();
            if (response != null && response.result() != null && response.result() instanceof DPObject) {
                DPObject object = (DPObject) response.result();
                String msg = object.getString("Content");
                if(!TextUtils.isEmpty(msg)) {
                    DialogUtils.showAlert(getActivity(), ((DPObject) response.result()).getString("Content"), null, "确定",
                            false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    onPullToRefresh();
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getMopayOrderListReq) {
            getMopayOrderListReq = null;
            // A null result with the server message lets the adapter show its error state instead
            // of rows.
            adapter.appendList(null, response.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        } else if (request == getShopListReq) {
            getShopListReq = null;
            if (shoplistView != null) {
                shoplistView.onRefreshComplete();
            }
        } else if(request == getPointListReq) {
            getPointListReq = null;
        } else if(request == payBackReq){
            payBackReq = null;
            dismissProgressDialog();
            DialogUtils.showAlert(getActivity(), response.message().content(), null, "确认", false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }else if(request == payBackVerifyReq) {
            payBackVerifyReq = null;
            dismissProgressDialog();
            String msg = response.message().content();
            // Falls back to a wrong-code message when the server sends none, and shows it inside
            // the still-open verify dialog so the user can retry.
            if (TextUtils.isEmpty(msg))
                msg = "验证码错误";
            verifyDialog.setResultMsg(msg);
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (payBackReq != null) {
            mapiService().abort(payBackReq, this, true);
            payBackReq = null;
        }
    }


    protected boolean debugable() {
        return true;
    }

    /**
     * Rows of the shop picker; paging requests the next shop page through getShopList.
     */
    class ShopListAdapter extends BaseDPAdapter {
        public class BasicViewHolder {
            public TextView textView;
            public ImageView imageView;
        }

        @Override
        public void loadNextData(int nextStart) {
            getShopList(nextStart);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            BasicViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.base_list_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }

            DPObject obj = (DPObject) getItem(position);
            String shopName = obj.getString("ShopName");
            String branchName = obj.getString("BranchName");
            if (!TextUtils.isEmpty(branchName)) {
                shopName += ("(" + branchName + ")");
            }

            viewHolder.imageView.setVisibility(View.GONE);
            if (MerApplication.instance().huiShopConfig().shopId() == obj.getInt("ShopId")) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.imageView.setImageResource(R.drawable.list_item_selected);
            }
            viewHolder.textView.setText(shopName);
            return convertView;
        }
    }

    /**
     * One row per payment record. Paging calls getMopayOrderList, and an empty result uses its own
     * layout.
     */
    class DayPreferentialConsumptionList extends BaseDPAdapter {
        public class BasicViewHolder {
            public TextView phoneNum;
            public TextView totleNum;
            public TextView payNum;
            public TextView payDate;

            public TextView payback_status;
            public TextView payback_date;
            public TextView con;

            public TextView orderNum;
            public LinearLayout coupon;
            public TextView couponNum;
            public TextView couponClick;
            public NovaButton payback;
            public NovaButton printButton;
        }

        @Override
        public void loadNextData(int nextStart) {
            getMopayOrderList(nextStart);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            BasicViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.day_consumption_list_item, parent,
                        false);
                viewHolder = new BasicViewHolder();
                viewHolder.phoneNum = (TextView) convertView.findViewById(R.id.phonenum);
                viewHolder.con = (TextView) convertView.findViewById(R.id.con);
                viewHolder.totleNum = (TextView) convertView.findViewById(R.id.totlenum);
                viewHolder.coupon = (LinearLayout) convertView.findViewById(R.id.coupon);
                viewHolder.couponNum = (TextView) convertView.findViewById(R.id.couponnum);
                viewHolder.couponClick = (TextView) convertView.findViewById(R.id.couponclick);
                viewHolder.payNum = (TextView) convertView.findViewById(R.id.paynum);
                viewHolder.orderNum = (TextView) convertView.findViewById(R.id.ordernum);
                viewHolder.payDate = (TextView) convertView.findViewById(R.id.paydate);
                viewHolder.payback_date = (TextView) convertView.findViewById(R.id.paybackdate);
                viewHolder.payback_status = (TextView) convertView.findViewById(R.id.paybackstatus);
                viewHolder.payback = (NovaButton) convertView.findViewById(R.id.payback);
                viewHolder.printButton = (NovaButton) convertView.findViewById(R.id.print);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }
            DPObject obj = (DPObject) getItem(position);
            // 获取订单状态
            int dealStatus = obj.getInt("OrderStatus");
            // 基础数据、退款状态初始化
            viewHolder.payback_status.setVisibility(View.GONE);
            viewHolder.payback_date.setVisibility(View.GONE);
            viewHolder.payback.setVisibility(View.GONE);

            // 基础数据、手机号展示
            String phone = OtherUtils.setPhoneNo(obj.getString("MobileNo"));
            // 基础数据、是否可以退款标识
            boolean isCanRefind = obj.getBoolean("IsCanRefund");
            // 退款按钮展示、已经退款

            if (isCanRefind) {
                // A refundable record shows the refund button. A record that cannot be refunded
                // but has OrderStatus 2 shows the refund status and its UpdateTime instead.
                viewHolder.payback.setVisibility(View.VISIBLE);
                viewHolder.payback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flags are read at click time from this row's record. If
                        // CanVoucherRefund is false, FailRefundTips is shown and nothing else
                        // happens; otherwise IsRefundNeedVerify chooses between the code
                        // verification dialog and a plain confirmation.
                        boolean isNeedVerfiy = obj.getBoolean("IsRefundNeedVerify");
                        boolean isCouponRefind = obj.getBoolean("CanVoucherRefund");
                        String msg = obj.getString("FailRefundTips");
                        if (!isCouponRefind) {
                            DialogUtils.showAlert(getActivity(), msg, null, "确定",
                                    false, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                        } else {
                            if (isNeedVerfiy) {
                                verifyDialog = new RefundVerifyDialog(getActivity(), obj, edper(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payBackVerify(obj);
                                    }
                                });
                                verifyDialog.show();
                            } else {
                                // The confirmation quotes UserPayAmount and the displayed phone,
                                // and only its confirm button starts payBack.
                                DialogUtils.showAlert(getActivity(),
                                        "确认退款" + obj.getString("UserPayAmount") + "元给消费者" + phone + "？退款后将无法取消，请再次确认！\n",
                                        "闪惠退款", "确认", "取消", false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                payBack(obj);
                                            }
                                        }, null).show();
                            }
                        }
                    }
                });
            } else if (2 == dealStatus) {
                viewHolder.payback_status.setVisibility(View.VISIBLE);
                viewHolder.payback_date.setVisibility(View.VISIBLE);
                viewHolder.payback_date.setText("退款时间：" + obj.getString("UpdateTime"));
            }
            // NoDiscountAmount is compared as text, so only the exact string "0.00" hides the
            // note; "12.50", for example, appends "(不参与优惠金额12.50元)" in grey after the red total.
            if ("0.00".equals(obj.getString("NoDiscountAmount"))) {
                viewHolder.totleNum.setText(Html.fromHtml("消费总额：<font color=\"#ff0000\">" + obj.getString("OriginAmount")
                        + "</font>"));
            } else {
                viewHolder.totleNum.setText(Html.fromHtml("消费总额：<font color=\"#ff0000\">" + obj.getString("OriginAmount")
                        + "</font>" + "<font color=\"#878787\">(不参与优惠金额" + obj.getString("NoDiscountAmount") + "元)" + "</font>"));
            }
            viewHolder.orderNum.setText("订单编号：" + obj.getString("SerialNumber"));
            viewHolder.payNum.setText("实付金额：" + obj.getString("UserPayAmount"));
            viewHolder.con.setVisibility(View.GONE);
            // A null CouponOfferTitle keeps the offer line hidden, while an empty one still shows
            // the label.
            if (obj.getString("CouponOfferTitle") != null) {
                viewHolder.con.setText("优惠内容：" + obj.getString("CouponOfferTitle"));
                viewHolder.con.setVisibility(View.VISIBLE);

            }
            viewHolder.payDate.setText("支付时间：" + obj.getString("AddTime"));
            // An empty formatted phone shows the placeholder "- -".
            if (!"".equals(phone)) {
                viewHolder.phoneNum.setText("手机号码：" + phone);

            } else {
                viewHolder.phoneNum.setText("手机号码：- -");
            }
            viewHolder.coupon.setVisibility(View.GONE);
            // The voucher line shows Denomination, then Title directly followed by CouponCount;
            // for example, denomination "10", title "T" and count 2 give "代金券抵：10元(T2张)". Tapping
            // it opens the voucher detail dialog.
            if (obj.getObject("MopayVoucher") != null) {
                final DPObject mopayVoucher = obj.getObject("MopayVoucher");
                viewHolder.couponNum.setText(Html.fromHtml("代金券抵：" + mopayVoucher.getString("Denomination") + "元" + "<font color=\"#878787\">(" + mopayVoucher.getString("Title") + mopayVoucher.getInt("CouponCount") + "张)</font>"));
                viewHolder.couponClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HuiConsumeHistoryDialog huiConsumeHistoryDialog;
                        huiConsumeHistoryDialog = new HuiConsumeHistoryDialog(getActivity(), mopayVoucher);
                        huiConsumeHistoryDialog.show();
                    }
                });
                viewHolder.coupon.setVisibility(View.VISIBLE);
            }
            // The print button appears only when the printer environment reports ready, checked
            // each time a row is bound.
            if (PrinterUtils.ifPrintEnvReady()) {
                viewHolder.printButton.setVisibility(View.VISIBLE);
                viewHolder.printButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        printHuiRecord(obj);
                    }
                });
            }else{
                viewHolder.printButton.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        protected View getEmptyView(String msg, String defaultMsg, ViewGroup parent, final View convertView) {
            View view = null;
            if (null != convertView && convertView.getTag() == EMPTY) {
                view = convertView;
            }

            if (null == view) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shanhui_empty_layout, parent, false);
                view.setTag(EMPTY);
            }
            return view;
        }
    }

    /**
     * Pager adapter whose pages are plain TextViews holding the tip strings.
     */
    public class TextViewPagerAdapter extends RecyclingPagerAdapter {

        private Context context;
        private String[] textViewIdList;
        /**
         * Cached length that getPosition uses for wrapping.
         */
        private int size;
        private boolean isInfiniteLoop;

        public TextViewPagerAdapter(Context context, String[] textViewIdList) {
            this.context = context;
            this.textViewIdList = textViewIdList;
            this.size = this.textViewIdList.length;
            isInfiniteLoop = false;
        }

        /**
         * In looping mode the count is Integer.MAX_VALUE and getPosition wraps positions back into
         * range; setPoint turns looping off, so the count is the number of strings.
         */
        @Override
        public int getCount() {
            // Infinite loop
            return isInfiniteLoop ? Integer.MAX_VALUE : textViewIdList.length;
        }

        /**
         * get really position
         */
        private int getPosition(int position) {
            // With 3 strings and looping on, position 7 maps to 7 % 3 = 1.
            return isInfiniteLoop ? position % size : position;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // The page view is the TextView itself, created in code, and its holder is kept in
                // the tag for reuse.
                view = holder.textView = new TextView(context);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.textView.setText(textViewIdList[getPosition(position)]);
            // One-argument setTextSize takes scaled pixels.
            holder.textView.setTextSize(15);
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            return view;
        }

        public boolean isInfiniteLoop() {
            return isInfiniteLoop;
        }

        /**
         * Returns this so the call can be chained onto the constructor, as setPoint does.
         */
        public TextViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Queues a receipt for one record on the POS printer pool. The task lays out the receipt when
     * the pool calls createPrinterTask and reports the outcome through a shared callback.
     */
    private void printHuiRecord(final DPObject dpObject) {
        DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
            @Override
            public DPPosPrinterService createPrinterTask(final DPPosPrinterService printer) {
                String shopName = dpObject.getString("ShopName");
                String conpouTitle = dpObject.getString("CouponOfferTitle");
                String userPayAmount = dpObject.getString("UserPayAmount");
                String orginAmount = dpObject.getString("OriginAmount");
                String phone = OtherUtils.setPhoneNo(dpObject.getString("MobileNo"));
                String addTime = dpObject.getString("AddTime");
                String orderId = dpObject.getString("SerialNumber");
                //打印logo.
                Bitmap logo = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.logo_print_dp));
                printer.printImage(logo, PrintAlignment.MIDDLE);
                printer.printText("\n", PrintTextSize.NORMAL);
                printer.printMiddleText("到店买单\n", PrintTextSize.NORMAL);
                printer.feedPaper(1);
                if (TextUtils.isEmpty(conpouTitle)) {
                    printer.printText("优惠名称：原价买单\n", PrintTextSize.NORMAL);
                } else {
                    printer.printText("优惠名称：" + conpouTitle + "\n", PrintTextSize.NORMAL);
                }
                printer.printText("用户消费总额：" + orginAmount + "\n", PrintTextSize.NORMAL);
                printer.printText("用户实付：" + userPayAmount + "\n", PrintTextSize.NORMAL);
                if (TextUtils.isEmpty(phone)) {
                    printer.printText("用户手机号码：- -\n", PrintTextSize.NORMAL);
                } else {
                    printer.printText("用户手机号：" + phone + "\n", PrintTextSize.NORMAL);
                }
                printer.printText("消费门店：" + shopName + "\n", PrintTextSize.NORMAL);
                printer.printText("支付时间：" + addTime + "\n", PrintTextSize.NORMAL);
                printer.printText("订单编号：" + orderId + "\n", PrintTextSize.NORMAL);
                printer.feedPaper(5);
                printer.cutPaper();
                return printer;
            }

            @Override
            public DPPosPrintCallback createCallBack() {
                if (printCallback == null) {
                    printCallback = new DPPosPrintCallback() {
                        @Override
                        public void onPrintSuccess(String message) {
                            showShortToast("打印成功");
                        }

                        @Override
                        public void onPrintFailed(String message) {
                            showToast("打印失败");
                        }
                    };
                }
                return printCallback;
            }
        }, "com.dianping.dpmerchant.action.push.HUIDAILYREPORTPRINT");
        // Shown as soon as the task is queued, before the printer reports success or failure.
        showShortToast("开始打印");
    }
}
