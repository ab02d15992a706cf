/*
 * Lets a merchant choose how many coupons of one deal to verify in a single pass, then submits
 * them. onCreate reads the deal receipt object, serial number and verify type from the launching
 * intent, sets the count bounds and fills the views. The plus and minus buttons and a text watcher
 * keep consumeCount and the count field in step. Pressing consume sends a pre-check request whose
 * returned layout is shown in a confirmation dialog, and the verify request goes out when the
 * dialog is submitted. If the pre-check fails, returns nothing, or its layout cannot be computed,
 * the verify request is sent directly, and its outcome opens a result or error screen and closes
 * this one.
 */
package com.dianping.merchant.t.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptLoganUtil;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptPrinterHelper;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.utils.WifiInfoUploadUtils;
import com.meituan.android.paladin.b;

public class QuickVerifyReceiptActivity extends MerchantActivity implements View.OnClickListener {

    private static final String CONSUME_URL = "https://api.merchant.example/mtuangou/app/mnewsuperverify.mp";
    private final String CHECK_VERIFY_INFO_URL = "https://api.merchant.example/mtuangou/app/mcheckverifyinfo.mp";
    EditText countEditText;
    Button addButton;
    Button subButton;
    Button consumeButton;
    /**
     * consumeCount starts at 1, equal to CONSUME_MIN, while consumeMax comes from
     * VerifyReceiptCount and caps a single pass.
     */
    private final int CONSUME_MIN = 1;
    private int consumeMax;
    private int consumeCount = 1;

    /**
     * Both request fields are compared by reference in the callbacks to tell which reply arrived,
     * and each is nulled once handled.
     */
    private MApiRequest quickVerifyReq;
    private MApiRequest checkVerifyInfoReq;
    private DPObject dpDealReceiptInfo;
    private DPObject dpMPSimpleDealInfo;
    private String serialNo; //本次要验证的serialNo
    private int totalReceiptCount; //该团购id还可验证的总券数
    private String dealPrice;
    private String dealShortName;
    /**
     * Stays -1 when the intent carries no verifytype, and is sent as a string with the verify
     * request.
     */
    private int verifyType;
    /**
     * When non-empty, replaces the generated description of how many coupons remain.
     */
    private String noticeMsg;

    static {
        b.a("25f91bc1438cb8f4107aa2db48fb1a31");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The schemetest path fills fixed sample values and skips intent parsing, so
        // dpDealReceiptInfo and dpMPSimpleDealInfo stay null there.
        if (getIntParam("schemetest") == 1) {
            setDebugData();
            return;
        }
        dpDealReceiptInfo = getIntent().getParcelableExtra("dealreceiptinfo");
        verifyType = getIntent().getIntExtra("verifytype", -1);
        if (dpDealReceiptInfo == null) {
            showShortToast("系统错误，请联系客服");
            finish();
            return;
        }
        dpMPSimpleDealInfo = dpDealReceiptInfo.getObject("SimpleDealInfo");
        consumeMax = dpDealReceiptInfo.getInt("VerifyReceiptCount");
        totalReceiptCount = dpDealReceiptInfo.getInt("TotalReceiptCount");
        serialNo = getStringParam("serialno");
        // Both the nested SimpleDealInfo and a non-empty serialno are required before any view is
        // filled.
        if (dpMPSimpleDealInfo == null || TextUtils.isEmpty(serialNo)) {
            showShortToast("没有可验券号");
            finish();
            return;
        }
        dealPrice = dpMPSimpleDealInfo.getString("DealPrice");
        dealShortName = dpMPSimpleDealInfo.getString("DealShortName");
        noticeMsg = getStringParam("noticeMsg");
        setupView();
    }

    private void setDebugData() {
        consumeMax = 10;
        totalReceiptCount = 30;
        serialNo = "4558675118";
        dealPrice = "200";
        dealShortName = "优惠券";
        setupView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.quick_verify_receipt_activity));
    }

    /**
     * Looks up the views and registers this activity as click listener for the add, sub and
     * consume buttons.
     */
    private void initView() {
        countEditText = (EditText) findViewById(R.id.count);
        addButton = (Button) findViewById(R.id.add);
        subButton = (Button) findViewById(R.id.sub);
        consumeButton = (Button) findViewById(R.id.consume);
        dealPriceView = (TextView) findViewById(R.id.deal_price);
        dealTitleView = (TextView) findViewById(R.id.deal_title);
        dealDescView = (TextView) findViewById(R.id.deal_desc);
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        consumeButton.setOnClickListener(this);
    }

    TextView dealPriceView;
    TextView dealTitleView;
    TextView dealDescView;

    private void setupView() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Bold.otf");
        dealPriceView.setText(dealPrice);
        dealPriceView.setTypeface(typeface);
        dealTitleView.setText(dealShortName);
        // With a single remaining coupon the count row is hidden, consumeCount stays 1 and no
        // watcher is attached.
        if (totalReceiptCount == 1) {
            findViewById(R.id.num_desc).setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(noticeMsg)){
                SpannableStringBuilder s = new SpannableStringBuilder("顾客该套餐共 " + totalReceiptCount + " 张可验证,请选择本次消费的张数");
                // The cap note is appended only when more coupons remain than one pass allows,
                // e.g. total 30 and max 10 adds the "at most 10" clause.
                if (totalReceiptCount > consumeMax) {
                    s.append(",单次验券最多 " + consumeMax + " 张");
                }
                dealDescView.setText(s);
            }else{
                dealDescView.setText(noticeMsg);
            }
            
            // updateCount runs before the watcher is attached, so writing the initial "1" does not
            // trigger onTextChanged.
            updateCount();
            countEditText.addTextChangedListener(textWatcher);
            countEditText.setTypeface(typeface);
        }
    }

    /**
     * Add is enabled only below consumeMax and sub only above 1, e.g. count 10 with max 10
     * disables add. Rewriting the field re-enters the watcher, which then finds the same value and
     * just moves the cursor, so there is no loop.
     */
    private void updateCount() {
        addButton.setEnabled(consumeCount < consumeMax);
        subButton.setEnabled(consumeCount > 1);
        countEditText.setText("" + consumeCount);
        countEditText.setSelection(countEditText.getText().length());

    }

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int temp = 0;
            try {
                // temp stays 0 when the text is empty or not a number, so clearing the field sets
                // consumeCount to 0 and shows the minimum toast.
                temp = Integer.valueOf(s.toString());
            } catch (Exception e) {
            }
            if (temp != consumeCount) {
                consumeCount = temp;
                // Values below the minimum are kept and only warned about, so quickVerify must
                // check again before sending.
                if (consumeCount < CONSUME_MIN) {
                    showShortToast("最少验证1张券");
                } else if (consumeCount > consumeMax) {
                    consumeCount = consumeMax;
                    showShortToast("最多验证" + consumeMax + "张券");
                }
                updateCount();
            } else {
                countEditText.setSelection(countEditText.getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Re-parses the field instead of trusting consumeCount, rejects non-numbers and counts outside
     * 1..consumeMax, then starts the pre-check rather than the verify itself.
     */
    private void quickVerify() {
        try {
            consumeCount = Integer.parseInt(countEditText.getText().toString());
        } catch (Exception e) {
            showShortToast("请输入正确的张数");
            return;
        }

        if (consumeCount < CONSUME_MIN) {
            showShortToast("最少验证1张券");
            return;
        }

        if (consumeCount > consumeMax) {
            showShortToast("最多验证" + consumeMax + "张券");
            return;
        }
        checkVerifyInfoReq();
    }

    public void showPicassoAlertDialog(String layoutString) {
        // Not cancelable, so the user must leave through the cancel or submit button.
        final AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(b.a(R.layout.alert_picasso_view));
        final PicassoView picasso_title = (PicassoView) window.findViewById(R.id.picasso_view);
        final PicassoVCInput vcInput = new PicassoVCInput();
        // The layout returned by the pre-check is computed at 258 by 118 before painting.
        vcInput.width = 258;
        vcInput.height = 118;
        vcInput.layoutString = layoutString;
        vcInput.compute(DPApplication.instance()).subscribe(new PicassoSubscriber<PicassoVCInput>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A compute error closes the dialog and falls through to the verify request, as
                // the pre-check does on failure.
                dlg.dismiss();
                quickVerifyReq(); // 异常的时候 走旧验证逻辑。
            }

            @Override
            public void onNext(PicassoVCInput picassoVcInput) {
                // An unsuccessful compute leaves the view unpainted, but both buttons still work.
                if (!picassoVcInput.isComputeSuccess) {
                    return;
                }
                picasso_title.paintPicassoInput(vcInput);
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        window.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                quickVerifyReq();
            }
        });
    }

    private void checkVerifyInfoReq() {
        // Sends the same account, shop and count fields as the verify request, but the serial goes
        // under "serialnumber" rather than "serialno".
        checkVerifyInfoReq = mapiPost(CHECK_VERIFY_INFO_URL, this, "edper", accountService().edper(), "customerid",
                accountService().customerId() + "", "usertype", accountService().userType() + "", "shopid",
                shopConfig().shopId() + "", "verifycount", consumeCount + "", "serialnumber", serialNo);
        mapiService().exec(checkVerifyInfoReq, this);
        showProgressDialog("加载中...");
    }

    private void quickVerifyReq() {
        // Sends the chosen count, serial and verify type; the reply is handled in onRequestFinish
        // or onRequestFailed.
        quickVerifyReq = mapiPost(CONSUME_URL, this, "edper", accountService().edper(), "customerid",
                accountService().customerId() + "", "usertype", accountService().userType() + "", "shopid",
                shopConfig().shopId() + "", "verifycount", consumeCount + "", "serialno", serialNo, "verifytype",
                String.valueOf(verifyType));
        mapiService().exec(quickVerifyReq, this);
        showProgressDialog("正在验证...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == quickVerifyReq) {
            dismissDialog();
            quickVerifyReq = null;
            // The result may be null, so both reads below guard it.
            DPObject dpObject = (DPObject) response.result();
            String[] successArray = null;
            if (dpObject != null) {
                successArray = dpObject.getStringArray("SuccessSerialNumberList");
            }
            String totalAmount = "";
            if (dpObject != null) {
                totalAmount = dpObject.getString("totalAmount");
            }
            // Printing and the wifi upload happen only when at least one serial number is reported
            // verified; the result screen opens either way with the whole response.
            if (successArray != null && successArray.length > 0) {
                ConsumeReceiptPrinterHelper.printConsumeReceipt(
                        dpDealReceiptInfo != null ? dpDealReceiptInfo.getObject("SimpleDealInfo") : null, totalAmount,
                        this, dpObject.getStringArray("SuccessSerialNumberList"),
                        1);
                // 发起一个准确的wifi上传
                WifiInfoUploadUtils.checkAndUploadWifiInfo(this, "{\"couponIDs\": [" + serialNo + "]}");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyresult"));
            intent.putExtra("superverifyresponse", dpObject);
            // The deal id goes out as a string, or empty when the deal info is absent.
            intent.putExtra("dealid", dpMPSimpleDealInfo != null ? (dpMPSimpleDealInfo.getInt("DealId") + "") : "");
            startActivity(intent);
            finish();
        } else if (request == checkVerifyInfoReq) {
            dismissDialog();
            checkVerifyInfoReq = null;
            DPObject infoObject = (DPObject) response.result();
            // A null pre-check result falls back to verifying directly; otherwise its content
            // string is the dialog layout.
            if (infoObject == null) {
                quickVerifyReq(); // 异常的时候 走旧验证逻辑。
                return;
            }
            String content = infoObject.getString("content");
            showPicassoAlertDialog(content);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == quickVerifyReq) {
            // Logs the request URL, the sent parameters and the server message before opening the
            // error screen with that message.
            ConsumeReceiptLoganUtil.logan(request.url(), "customerid:" + accountService().customerId() + " usertype:" + accountService().userType() 
                    + " shopid:" + shopConfig().shopId() + " verifycount:" + consumeCount + " serialno:" + serialNo 
                    + " verifytype:" + verifyType, response.message().content());
            dismissDialog();
            quickVerifyReq = null;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyresulterror"));
            intent.putExtra("error", response.message().content());
            startActivity(intent);
            finish();
        } else if (request == checkVerifyInfoReq) {
            dismissDialog();
            checkVerifyInfoReq = null;
            // A failed pre-check does not block verification; the verify request is sent at once.
            quickVerifyReq(); // 异常的时候 走旧验证逻辑。
        }
    }

    @Override
    public void onClick(View v) {
        // Add and sub do not check the bounds here; updateCount disables each button when its
        // bound is reached.
        if (v == addButton) {
            consumeCount++;
            updateCount();
        } else if (v == subButton) {
            consumeCount--;
            updateCount();
        } else if (v == consumeButton) {
            quickVerify();
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborts the pending verify request and clears the field, so a late reply no longer
        // matches it in the callbacks.
        if (quickVerifyReq != null) {
            mapiService().abort(quickVerifyReq, this, true);
            quickVerifyReq = null;
        }
    }
}
