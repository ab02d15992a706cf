/*
 * Lets a merchant create a coupon group by choosing a face value (one of three presets or a custom
 * amount), an effective-time option and a use-limit option, then submitting them. On create and on
 * every pull-to-refresh, initData posts a settings query. onRequestFinish stores the response in
 * dpObject and preselects the first entry of its EffectiveTimeMap and UseLimitMap arrays as
 * timeDpObject and limitDpObject. The date and condition rows open chooser screens that receive
 * dpObject and the current choice, and onActivityResult replaces the choice with what they return.
 * Submit runs checkMoney and then sendRequest, and a successful create posts an EventBus event and
 * closes the screen.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

public class CreatePreferentialActivity extends MerchantActivity implements
        View.OnClickListener {

    /**
     * Pending create request; the callbacks tell it apart from settingRequest by reference and
     * clear it once it is answered.
     */
    private MApiRequest request;
    private MApiRequest settingRequest;
    /**
     * Settings response; null until the first successful load and after a failed load, which
     * blocks both choosers and submit.
     */
    DPObject dpObject;
    /**
     * Chosen use-limit and effective-time entries; only their "Key" ints go into the create
     * request.
     */
    DPObject limitDpObject;
    DPObject timeDpObject;

    TextView tv1, tv2, tv3, tv4;
    Button submit;
    LinearLayout llDate, llSuit, llCondition;
    TextView tvQuanDateTime, tvUseLimitTitle;
    EditText editMoney;
    /**
     * Sent as discountamount; the presets set 5, 10 or 15, and the custom option sets 0 until
     * checkMoney stores the typed value.
     */
    int money = 5;
    /**
     * ids and timeIds hold the Key picked on a chooser screen (-1 while the default first entry is
     * in use), userMoney holds the chooser's custom threshold (-1 for none), and pos holds the
     * index the time chooser reports; all are passed back to the choosers.
     */
    int ids = -1, userMoney = -1, timeIds = -1, pos = 0;
    PullToRefreshScrollView scrollView;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int EFFECTIVETIME = 101, USELIMIT = 102;
    InputMethodManager imm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferential);
        // Used to hide or show the keyboard when switching between the preset and custom amounts.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
        initData();
    }

    private void initView() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv1.setOnClickListener(this);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv2.setOnClickListener(this);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv3.setOnClickListener(this);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv4.setOnClickListener(this);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        llDate = (LinearLayout) findViewById(R.id.llDate);
        llDate.setOnClickListener(this);
        llSuit = (LinearLayout) findViewById(R.id.llSuit);
        llSuit.setOnClickListener(this);
        llCondition = (LinearLayout) findViewById(R.id.llCondition);
        llCondition.setOnClickListener(this);
        editMoney = (EditText) findViewById(R.id.editMoney);
        editMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "0" clears the field, and setText("") runs this watcher again with empty
                // text, so submit stays disabled; any other non-empty text enables submit, and its
                // range is checked only when submit is tapped.
                if ("0".equals(s.toString().trim())) {
                    editMoney.setText("");
                    submit.setEnabled(false);
                } else if (s.toString().length() > 0) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });
        tvQuanDateTime = (TextView) findViewById(R.id.tvQuanDateTime);
        tvUseLimitTitle = (TextView) findViewById(R.id.tvUseLimitTitle);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);

        // Pull-to-refresh reloads the settings; both request callbacks end the refresh animation.
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        initData();
                    }
                });
    }

    private void initData() {
        // The progress dialog is dismissed in either callback.
        showProgressDialog("加载中");
        settingRequest = mapiPost(
                "https://api.shopservice.example/gm/gift/querycoupongroupsetting.mp",
                CreatePreferentialActivity.this);
        mapiService().exec(settingRequest, CreatePreferentialActivity.this);
    }

    @Override
    public void onClick(View v) {
        // These checks are independent ifs, and a tapped view matches at most one of them.
        if (v == tv1 || v == tv2 || v == tv3 || v == tv4) {
            resetView(v);
        }
        if (v == submit) {
            // For preset amounts the custom field is hidden, so checkMoney passes; sendRequest
            // still refuses while the settings are missing.
            if (!checkMoney()) {
                showShortToast("输入的金额不正确");
                return;
            } else {
                sendRequest();
            }
        }
        if (llDate == v) {
            // The chooser needs the settings arrays; without them the user is asked to refresh.
            if (dpObject != null && dpObject.getArray("EffectiveTimeMap") != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dpmer://pmreceipteffectivetime"));
                intent.putExtra("dpObject", dpObject);
                // The current choice (timeIds, pos) is passed so the chooser can mark it.
                intent.putExtra("timeIds", timeIds);
                intent.putExtra("pos", pos);
                startActivityForResult(intent, EFFECTIVETIME);
            } else {
                showShortToast("数据获取失败，请刷新重新请求");
                return;
            }
        }
        if (llSuit == v) {
        }
        if (llCondition == v) {
            if (dpObject != null && dpObject.getArray("UseLimitMap") != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dpmer://pmuselimit"));
                intent.putExtra("dpObject", dpObject);
                intent.putExtra("ids", ids);
                // The chooser reads the current custom threshold under the "money" extra.
                intent.putExtra("money", userMoney);
                startActivityForResult(intent, USELIMIT);
            } else {
                showShortToast("数据获取失败，请刷新重新请求");
                return;
            }
        }
    }

    /**
     * Highlights the tapped amount button in orange and turns the other three gray. A preset hides
     * the custom field and keyboard and enables submit at once. The custom button (tv4) sets money
     * to 0, then shows, focuses and clears the field, toggles the keyboard and disables submit
     * until the watcher sees text.
     */
    private void resetView(View v) {
        if (v == tv1) {
            money = 5;
            tv1.setBackgroundResource(R.drawable.orange_stroke_solid);
            tv2.setBackgroundResource(R.drawable.gray_stroke);
            tv3.setBackgroundResource(R.drawable.gray_stroke);
            tv4.setBackgroundResource(R.drawable.gray_stroke);
            tv1.setTextColor(Color.parseColor("#FF7F00"));
            tv2.setTextColor(Color.BLACK);
            tv3.setTextColor(Color.BLACK);
            tv4.setTextColor(Color.BLACK);
            editMoney.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editMoney.getWindowToken(), 0);
            submit.setEnabled(true);
        }

        if (v == tv2) {
            money = 10;
            tv1.setBackgroundResource(R.drawable.gray_stroke);
            tv2.setBackgroundResource(R.drawable.orange_stroke_solid);
            tv3.setBackgroundResource(R.drawable.gray_stroke);
            tv4.setBackgroundResource(R.drawable.gray_stroke);
            tv1.setTextColor(Color.BLACK);
            tv2.setTextColor(Color.parseColor("#FF7F00"));
            tv3.setTextColor(Color.BLACK);
            tv4.setTextColor(Color.BLACK);
            editMoney.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editMoney.getWindowToken(), 0);
            submit.setEnabled(true);

        }
        if (v == tv3) {
            money = 15;
            tv1.setBackgroundResource(R.drawable.gray_stroke);
            tv2.setBackgroundResource(R.drawable.gray_stroke);
            tv3.setBackgroundResource(R.drawable.orange_stroke_solid);
            tv4.setBackgroundResource(R.drawable.gray_stroke);
            tv1.setTextColor(Color.BLACK);
            tv2.setTextColor(Color.BLACK);
            tv3.setTextColor(Color.parseColor("#FF7F00"));
            tv4.setTextColor(Color.BLACK);
            editMoney.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editMoney.getWindowToken(), 0);
            submit.setEnabled(true);

        }
        if (v == tv4) {
            money = 0;
            tv1.setBackgroundResource(R.drawable.gray_stroke);
            tv2.setBackgroundResource(R.drawable.gray_stroke);
            tv3.setBackgroundResource(R.drawable.gray_stroke);
            tv4.setBackgroundResource(R.drawable.orange_stroke_solid);
            tv1.setTextColor(Color.BLACK);
            tv2.setTextColor(Color.BLACK);
            tv3.setTextColor(Color.BLACK);
            tv4.setTextColor(Color.parseColor("#FF7F00"));
            editMoney.setVisibility(View.VISIBLE);
            editMoney.setFocusable(true);
            editMoney.setFocusableInTouchMode(true);
            editMoney.requestFocus();
            editMoney.setText("");
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            submit.setEnabled(false);

        }

    }

    /**
     * Validates only while the custom field is visible. The text is parsed as an int and must lie
     * strictly between 2 and 1000: "3" and "999" pass, while "2", "1000", an empty field or
     * non-numeric text fail. this.money takes the parsed value even when it is out of range, but a
     * false result stops the submit.
     */
    private boolean checkMoney() {
        boolean isCheck = true;
        if (editMoney.getVisibility() != View.GONE) {
            String money = editMoney.getText().toString();
            try {
                int readMoney = Integer.parseInt(money);
                this.money = readMoney;
                if (readMoney <= 2 || readMoney >= 1000) {
                    isCheck = false;
                }
            } catch (Exception e) {
                isCheck = false;
            }
        }

        return isCheck;
    }

    private void sendRequest() {
        // These three are set only by a successful settings load or by chooser results.
        if(dpObject == null || limitDpObject == null || timeDpObject == null){
            showShortToast("数据获取失败，请刷新重新请求");
            return;
        }
        showProgressDialog("加载中");
        // Worked case: tap tv2 and use neither chooser, and the request carries discountamount
        // "10", uselimitcustomevalue "-1", the Keys of the first time and limit entries,
        // coupongrouptype "1" and an empty bizid.
        request = mapiPost(
                "https://api.shopservice.example/gm/gift/createmarketcoupongroup.mp",
                CreatePreferentialActivity.this, "uselimitcustomevalue", ""
                        + userMoney, "uselimit",
                "" + limitDpObject.getInt("Key"), "bizid", "", "effectivetime",
                "" + timeDpObject.getInt("Key"), "discountamount", ""
                        + money, "coupongrouptype", "1");
        mapiService().exec(request, CreatePreferentialActivity.this);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse res) {
        // Both requests show the same dialog, so it is dismissed before the request is identified.
        dismissDialog();
        if (req == request) {
            request = null;
            showShortToast("创建成功");
            // Broadcasts the string "choosecoupon" on the default EventBus so other subscribers
            // can react before this screen closes.
            EventBus.getDefault().post("choosecoupon");
            finish();
        }
        if (req == settingRequest) {
            scrollView.onRefreshComplete();
            settingRequest = null;
            // Each load resets the choice to the first entries, with chooser ids at -1 and pos at
            // 0, so earlier chooser picks are dropped on refresh.
            dpObject = (DPObject) res.result();
            if (dpObject != null) {
                DPObject[] arr = dpObject.getArray("EffectiveTimeMap");
                // If an array is missing or empty, the previous selection object and its label
                // stay as they were.
                if (arr != null && arr.length > 0) {
                    timeDpObject = arr[0];
                    timeIds = -1;
                    pos = 0;
                    tvQuanDateTime.setText(timeDpObject.getString("Value"));

                }
                arr = dpObject.getArray("UseLimitMap");
                if (arr != null && arr.length > 0) {
                    limitDpObject = arr[0];
                    ids = -1;
                    userMoney = -1;
                    tvUseLimitTitle.setText(limitDpObject.getString("Value"));
                }
            }

        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse res) {
        dismissDialog();
        if (req == request) {
            request = null;
            // Shows the server's message when there is one, and a generic failure text otherwise.
            showShortToast(TextUtils.isEmpty(res.message().content()) ? "创建失败"
                    : res.message().content());
        }
        if (req == settingRequest) {
            scrollView.onRefreshComplete();
            // With dpObject null, both choosers and sendRequest refuse until a refresh succeeds.
            dpObject = null;
            settingRequest = null;
            showShortToast("获取数据失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled choosers leave the current choice unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == EFFECTIVETIME) {
                timeDpObject = (DPObject) data
                        .getParcelableExtra("dpObject");
                tvQuanDateTime.setText(timeDpObject.getString("Value"));
                // pos comes back from the chooser and defaults to 0 when the extra is absent.
                timeIds = timeDpObject.getInt("Key");
                pos = data.getIntExtra("pos", 0);
            }
            if (requestCode == USELIMIT) {
                limitDpObject = (DPObject) data
                        .getParcelableExtra("dpObject");
                ids = limitDpObject.getInt("Key");
                // A positive "money" on the returned entry is a custom threshold, shown in a built
                // label; for example 50 yields a "spend 50 yuan" text. Otherwise the entry's own
                // Value label is shown.
                userMoney = limitDpObject.getInt("money");
                if (userMoney > 0) {
                    tvUseLimitTitle.setText("团购支付满" + userMoney + "元可用");
                } else {
                    tvUseLimitTitle.setText(limitDpObject.getString("Value"));
                }
            }
        }
    }
}
