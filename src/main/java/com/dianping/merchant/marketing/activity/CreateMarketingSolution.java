/*
 * Screen for building a marketing push: the merchant picks a customer group, a coupon and a start
 * date, then submits them as one solution. onCreate reads the group list from the intent and calls
 * initView, which starts a chain: the push-time request stores the allowed date window, then
 * triggers the coupon-list request, whose answer decides which coupon layout shows. EventBus
 * events and list taps update the shared selection fields. checkAndSetButton keeps submit disabled
 * until a group, a date and a coupon are all set. Responses are matched to requests by reference,
 * and each request field is cleared once handled.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DateTimePickerDialog;
import com.dianping.base.widget.MeasuredListView;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.merchant.marketing.adapter.CustomerListAdapter;
import com.dianping.model.SimpleMsg;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, list item listener and request handler, since `this` is passed
 * to every mapi call.
 */
public class CreateMarketingSolution extends MerchantActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String CouponListUrl = "https://api.example/gm/gift/querygiftlist.mp";
    private static final String PushTimeUrl = "https://api.example/gm/solution/querycreatesolutionsetting.mp";
    private static final String CreateMarketingSolution_2 = "https://api.example/gm/solution/createmarketsolution.mp";

    private PullToRefreshScrollView pullToRefreshScrollView;

    private FrameLayout netErrorView;

    private TextView coupon_amount;
    private TextView coupon_name;
    private TextView coupon_rule;
    private TextView coupon_time;
    private TextView coupon_push_time;
    private TextView defaultCouponText;
    private LinearLayout coupon_layout;
    private LinearLayout defaultCouponLayout;
    private DateTimePickerDialog datePicker;
    private Button submit;
    private RelativeLayout push_time;

    private MeasuredListView customerList;

    /**
     * Group rows from the "customer" intent extra, read once in onCreate and handed to each new
     * adapter, including those made on refresh.
     */
    private List<DPObject> customerInfos;
    private CustomerListAdapter customerListAdapter;

    /**
     * Kept only so the callbacks can tell by reference which request finished; each is set back to
     * null once handled.
     */
    private MApiRequest getCouponListReq;
    private MApiRequest getPushTimeReq;
    private MApiRequest createMarketingSolution;

    private boolean hasCoupon = false;
    /**
     * -1 means no group chosen; checkAndSetButton treats it as unset.
     */
    private int userGroupId = -1;
    private int giftId;
    private int giftType;
    /**
     * Set only by initCoupon modes 1 and 2; decides which page a tap on the default layout opens.
     */
    private int defaultId;
    /**
     * Filled from the push-time response and passed to the picker as minDate and maxDate; zero
     * until that response arrives.
     */
    private long beginTime;
    private long endTime;

    /**
     * Date only; createMarketingSolution appends the time of day. It starts null, which
     * TextUtils.isEmpty treats as empty.
     */
    private String triggerTime;

    /**
     * Set by the "choosecoupon" event; when true, the next coupon-list response selects its first
     * entry instead of showing the default layout.
     */
    private boolean newCoupon = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_marketing_push);
        // Registered before any view work so coupon events can arrive; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        customerInfos = (List<DPObject>) getIntent().getSerializableExtra("customer");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_to_refresh);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Refresh reruns initView, which rebinds the views, makes a fresh adapter with no
                // row selected and restarts the push-time then coupon-list chain; the resets below
                // then clear every submit condition.
                initView();
                newCoupon = false;
                hasCoupon = false;
                userGroupId = -1;
                triggerTime = "";
                coupon_push_time.setText("请选择");
                checkAndSetButton();
            }
        });
        netErrorView = (FrameLayout) findViewById(R.id.net_error_view);
        customerList = (MeasuredListView) findViewById(R.id.customer_list);
        customerListAdapter = new CustomerListAdapter(this, customerInfos);
        customerList.setAdapter(customerListAdapter);
        customerList.setOnItemClickListener(this);
        coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
        coupon_amount = (TextView) findViewById(R.id.coupon_amount);
        coupon_name = (TextView) findViewById(R.id.coupon_name);
        coupon_rule = (TextView) findViewById(R.id.coupon_rule);
        coupon_time = (TextView) findViewById(R.id.coupon_time);
        defaultCouponText = (TextView) findViewById(R.id.default_coupon_text);
        defaultCouponLayout = (LinearLayout) findViewById(R.id.default_coupon_layout);
        push_time = (RelativeLayout) findViewById(R.id.push_time);
        coupon_push_time = (TextView) findViewById(R.id.coupon_push_time);
        submit = (Button) findViewById(R.id.submit);
        // Stays disabled until checkAndSetButton sees all three conditions.
        submit.setEnabled(false);

        netErrorView.setOnClickListener(this);
        coupon_layout.setOnClickListener(this);
        defaultCouponLayout.setOnClickListener(this);
        push_time.setOnClickListener(this);
        submit.setOnClickListener(this);
        // Starts the load chain; the coupon list is fetched only after this succeeds.
        getPushTime();
    }

    /**
     * Fills only the card's text; callers set giftId and giftType themselves.
     */
    public void setCoupon(DPObject coupon_dpo) {
        coupon_amount.setText(coupon_dpo.getString("DiscountAmount"));
        coupon_name.setText(coupon_dpo.getString("GiftTitle"));
        coupon_rule.setText(coupon_dpo.getString("UseLimit"));
        coupon_time.setText(coupon_dpo.getString("EffectiveTime"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.coupon_layout) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://giftlist"));
            // Opens the gift list by deep link with request code 100.
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.push_time) {
            showDate(beginTime, endTime);
        } else if (v.getId() == R.id.default_coupon_layout) {
            // Mode 1 means the list was empty, so a create page opens; mode 2 means coupons exist
            // but none is chosen, so the list opens.
            if (defaultId == 1) {
                startActivity("dpmer://pmcreatepreferential");
            } else if (defaultId == 2) {
                startActivity("dpmer://giftlist");
            }
        } else if (v.getId() == R.id.submit) {
            // Disabled before sending so repeat taps can't post twice; failure paths re-enable it
            // through checkAndSetButton, and success leaves it off.
            submit.setEnabled(false);
            createMarketingSolution();
        } else if (v.getId() == R.id.net_error_view) {
            // Retry restarts the whole chain from the push-time request.
            getPushTime();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Takes the group id from the tapped row and marks the row selected in the adapter.
        userGroupId = ((DPObject) adapterView.getItemAtPosition(position)).getInt("UserGroupId");
        customerListAdapter.setSelectedPos(position);
        checkAndSetButton();
    }

    /**
     * A "choosecoupon" string refetches the list so its first entry becomes the choice; a DPObject
     * carries the chosen coupon itself and is applied at once.
     */
    public void onEvent(Object object) {
        if (object instanceof String) {
            if (object.equals("choosecoupon")) {
                newCoupon = true;
                hasCoupon = true;
                getCouponList();
                checkAndSetButton();
            }
        } else if (object instanceof DPObject) {
            DPObject dpObject = (DPObject) object;
            giftId = dpObject.getInt("GiftId");
            giftType = dpObject.getInt("GiftType");
            hasCoupon = true;
            // Mode 0 shows the coupon card and hides the default layout.
            initCoupon(0);
            setCoupon(dpObject);
            checkAndSetButton();
        }
    }

    public void getCouponList() {
        // The dialog is dismissed in whichever callback answers.
        this.showProgressDialog();
        this.getCouponListReq = this.mapiPost(CouponListUrl, this);
        this.mapiService().exec(getCouponListReq, this);
    }

    public void getPushTime() {
        // Uses the normal cache type and shows no progress dialog.
        this.getPushTimeReq = this.mapiGet(PushTimeUrl, this, CacheType.NORMAL);
        this.mapiService().exec(getPushTimeReq, this);
    }

    public void createMarketingSolution() {
        this.showProgressDialog("正在提交");
        // Every value is sent as a string; the date gets " 00:00:00" added, so "<date>" becomes
        // "<date> 00:00:00".
        this.createMarketingSolution = this.mapiPost(CreateMarketingSolution_2, this, "triggertime", triggerTime + " 00:00:00"
        , "usergroupid", "" + userGroupId, "gifttype", "" + giftType, "giftid", "" + giftId);
        this.mapiService().exec(createMarketingSolution, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Run for every request: the dialog closes and the pull-to-refresh animation ends.
        dismissDialog();
        netErrorView.setVisibility(View.GONE);
        pullToRefreshScrollView.onRefreshComplete();
        if (mApiRequest == getCouponListReq) {
            getCouponListReq = null;
            DPObject response = (DPObject) mApiResponse.result();
            // A missing or empty list switches to the "new" default layout and clears hasCoupon.
            if (response.getArray("List") == null || response.getArray("List").length == 0) {
                initCoupon(1);
                hasCoupon = false;
                checkAndSetButton();
            } else {
                // Only after a "choosecoupon" event is the first element taken as the selection.
                if (newCoupon == true) {
                    initCoupon(0);
                    DPObject coupon_dpo = response.getArray("List")[0];
                    giftId = coupon_dpo.getInt("GiftId");
                    giftType = coupon_dpo.getInt("GiftType");
                    hasCoupon = true;
                    setCoupon(coupon_dpo);
                } else {
                    // Shows the "choose" default layout and leaves hasCoupon and the gift ids as
                    // they were.
                    initCoupon(2);
                }
            }
        } else if (mApiRequest == getPushTimeReq) {
            getPushTimeReq = null;
            DPObject response = (DPObject) mApiResponse.result();
            beginTime = response.getLong("EnableBeginTime");
            endTime = response.getLong("EnableEndTime");
            // Chained here so the coupon list loads only after the date window is known.
            getCouponList();
        } else if (mApiRequest == createMarketingSolution) {
            createMarketingSolution = null;
            DPObject response = (DPObject) mApiResponse.result();
            int errorCode = response.getInt("ErrorCode");
            // ErrorCode 0 is success and opens the success page; submit is not re-enabled.
            if (errorCode == 0) {
                showShortToast("创建成功");
                startActivity("dpmer://creatmarketingsuccess");
            } else {
                // Shows the server's message, or a fixed fallback when it is empty.
                showShortToast(TextUtils.isEmpty(response.getString("ErrorMsg")) ? "创建失败,请稍后再试" : response.getString("ErrorMsg"));
                checkAndSetButton();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        dismissDialog();
        pullToRefreshScrollView.onRefreshComplete();
        if (mApiRequest == getCouponListReq) {
            getCouponListReq = null;
            // A failed load shows the error view; tapping it calls getPushTime again.
            netErrorView.setVisibility(View.VISIBLE);
        } else if (mApiRequest == getPushTimeReq) {
            getPushTimeReq = null;
            netErrorView.setVisibility(View.VISIBLE);
        } else if (mApiRequest == createMarketingSolution) {
            createMarketingSolution = null;
            // A 500 status carries a SimpleMsg whose content is shown; other statuses get the
            // fixed fallback text.
            if (mApiResponse.statusCode() == 500) {
                final SimpleMsg simpleMsg = (SimpleMsg) mApiResponse.error();
                showShortToast(TextUtils.isEmpty(simpleMsg.content()) ? "创建失败,请稍后再试" : simpleMsg.content());
                checkAndSetButton();
            } else {
                showShortToast("创建失败,请稍后再试");
                checkAndSetButton();
            }
        }
    }

    /**
     * Builds a date-only picker limited to the stored window; both buttons set triggerTime, so
     * closing it either way leaves a date.
     */
    private void showDate(Long beginTime, Long endTime){
        datePicker = new DateTimePickerDialog(CreateMarketingSolution.this);
        JSONObject jsonObj = new JSONObject();
        final Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so one is added to get(MONTH) below to read it as the
        // 1-based month; the extra day makes the default tomorrow. For example, MONTH 4 and day 10
        // become 5 and 11, so the default text is "<year>-5-11", with no zero padding.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        datePicker.setTitle("选择开始推送日期");
        try {
            jsonObj.put("type", "date");
            jsonObj.put("minDate", beginTime);
            jsonObj.put("maxDate", endTime);
            datePicker.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm button takes the picker's value as the trigger date.
                            triggerTime = datePicker.getValue();

                            coupon_push_time.setText(triggerTime);
                            datePicker.dismiss();
                            checkAndSetButton();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel still sets a date: tomorrow, from the calendar captured
                            // above.
                            triggerTime = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                            coupon_push_time.setText(triggerTime);
                            datePicker.dismiss();
                            checkAndSetButton();
                        }
                    })
                    .setData(jsonObj);
            datePicker.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 shows the chosen coupon; modes 1 and 2 show the default layout with their own label
     * and defaultId; other values change nothing.
     */
    private void initCoupon(int id) {
        if (id == 0) {
            coupon_layout.setVisibility(View.VISIBLE);
            defaultCouponLayout.setVisibility(View.GONE);
        } else if (id == 1) {
            defaultCouponLayout.setVisibility(View.VISIBLE);
            coupon_layout.setVisibility(View.GONE);
            defaultCouponText.setText("新建优惠");
            defaultId = 1;
        } else if (id == 2) {
            defaultCouponLayout.setVisibility(View.VISIBLE);
            coupon_layout.setVisibility(View.GONE);
            defaultCouponText.setText("选择优惠");
            defaultId = 2;
        }
    }

    private void checkAndSetButton() {
        // Enables submit only if all three hold; e.g. userGroupId 5 with a date set but hasCoupon
        // false stays disabled.
        if (userGroupId == -1 || TextUtils.isEmpty(triggerTime) || !hasCoupon) {
            submit.setEnabled(false);
        } else {
            submit.setEnabled(true);
        }
    }
}
