/*
 * Lets a merchant choose how many of a customer's receipts to verify, then submits the
 * verification. The intent supplies a receipt object (VerifyReceiptCount caps one verification,
 * TotalReceiptCount is the total), a serial number, a verify type and an optional notice;
 * schemetest=1 swaps these for fixed sample values. The chosen count lives in consumeCount; the
 * plus and minus buttons and the text field change it, and updateCount keeps buttons and text in
 * step. Consume first posts a check request. A non-null check result opens a script-rendered
 * dialog whose confirm, or a load error, sends the verify request. A null result or a failed check
 * sends it directly. Verify success opens the result screen and failure opens the error screen.
 */
package com.dianping.tuan.activity;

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
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.merchant.verify.consumereceipt.util.ReceiptErrorLogger;
import com.dianping.tuan.ConsumeVerifyPrinter;
import com.dianping.utils.WifiInfoUploadUtils;
import com.meituan.android.paladin.PaladinResources;

public class QuickVerifyReceiptActivity extends MerchantActivity implements View.OnClickListener {
    EditText countEditText;

    Button addButton;

    Button subButton;

    Button consumeButton;

    TextView dealTitleView;

    TextView dealPriceView;

    TextView dealDescView;

    private DPObject dpDealReceiptInfo;

    private int verifyType;

    private String serialNo;

    /**
     * Per-verification cap from VerifyReceiptCount; the plus button disables at it and typed
     * values above it are clamped.
     */
    private int consumeMax;

    private final int CONSUME_MIN = 1;

    /**
     * Starts at 1; typed text can move it below CONSUME_MIN, which quickVerify then rejects.
     */
    private int consumeCount = 1;

    private String dealPrice;

    private String dealShortName;

    private DPObject dpMPSimpleDealInfo;

    private MApiRequestSpec quickVerifyReq;

    private String noticeMsg;

    /**
     * When it is 1, setupView hides the count description and never attaches the text watcher.
     */
    private int totalReceiptCount;

    private MApiRequestSpec checkVerifyInfoReq;

    static {
        PaladinResources.record("ae7a17845218549e21247fe3705c06bc");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // The sample-data path skips all intent parsing and checks.
        if (1 == getIntParam("schemetest")) {
            setDebugData();
            return;
        }
        dpDealReceiptInfo = getIntent().getParcelableExtra("dealreceiptinfo");
        // -1 when absent; the value is forwarded unchanged as the "verifytype" field of the verify
        // request.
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

        // A serial number is required because both the check and verify requests send it.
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

    /**
     * dpDealReceiptInfo and dpMPSimpleDealInfo stay null here, so the verify success path
     * null-checks them.
     */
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
        setContentView(PaladinResources.resolveLayout(R.layout.quick_verify_receipt_activity));
    }

    /**
     * Runs after super.onCreate, which relies on the layout set in onSetContentView already being
     * in place.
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

    private void setupView() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Bold.otf");
        dealPriceView.setText(dealPrice);
        dealPriceView.setTypeface(typeface);
        dealTitleView.setText(dealShortName);

        // With a single receipt the count block is hidden and consumeCount stays at its initial 1.
        if (totalReceiptCount == 1) {
            findViewById(R.id.num_desc).setVisibility(View.GONE);
        } else {
            {
                if (TextUtils.isEmpty(noticeMsg)) {
                    // For example, a total of 30 and a cap of 10 add the extra clause saying a
                    // single verification allows at most 10.
                    SpannableStringBuilder sb = new SpannableStringBuilder("顾客该套餐共 " + totalReceiptCount + " 张可验证,请选择本次消费的张数");
                    if (totalReceiptCount > consumeMax) {
                        sb.append(",单次验券最多 " + consumeMax + " 张");
                    }
                    dealDescView.setText(sb);
                } else {
                    // A notice from the previous screen replaces the generated description.
                    dealDescView.setText(noticeMsg);
                }

            }

            // The text is set before the watcher is attached, so this first setText does not reach
            // onTextChanged.
            updateCount();
            countEditText.addTextChangedListener(textWatcher);

            countEditText.setTypeface(typeface);
        }

    }

    private void updateCount() {
        // For example, count 1 and cap 10 enable plus and disable minus; at count 10 plus is
        // disabled.
        addButton.setEnabled(consumeCount < consumeMax);
        subButton.setEnabled(consumeCount > CONSUME_MIN);
        // Once the watcher is attached, this setText calls it again; it sees an equal value and
        // only moves the cursor, which ends the loop.
        countEditText.setText(consumeCount + "");
        countEditText.setSelection(countEditText.getText().length());
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or non-numeric text parses as 0.
            int val = 0;
            try {
                val = Integer.valueOf(s.toString());
            } catch (Exception e) {
                // ignore
            }
            if (val != consumeCount) {
                consumeCount = val;
                // A value below the minimum is kept, for example 0 after clearing the field; only
                // a toast warns, and minus stays disabled.
                if (consumeCount < CONSUME_MIN) {
                    showShortToast("最少验证" + CONSUME_MIN + "张券");
                } else if (consumeCount > consumeMax) {
                    // Values above the cap are clamped, for example 15 with a cap of 10 becomes 10
                    // and the text is rewritten.
                    consumeCount = consumeMax;
                    showShortToast("最多验证" + consumeMax + "张券");
                }
                updateCount();
            } else {
                countEditText.setSelection(countEditText.getText().length());
            }
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // unimplemented
        }

        @Override public void afterTextChanged(Editable s) {
            // unimplemented
        }
    };

    private void quickVerify() {
        try {
            // Parses the field again instead of relying on consumeCount, and validates before any
            // request is sent.
            consumeCount = Integer.parseInt(countEditText.getText().toString());
        } catch (Exception e) {
            showShortToast("请输入正确的张数");
            return;
        }

        if (consumeCount < CONSUME_MIN) {
            showShortToast("最少验证" + CONSUME_MIN + "张券");
            return;
        }

        if (consumeCount > consumeMax) {
            showShortToast("最多验证" + consumeMax + "张券");
            return;
        }
        checkVerifyInfoReq();
    }

    /**
     * Cancel only closes the dialog; the submit button and a render error both close it and send
     * the verify request.
     */
    public void showPicassoAlertDialog(String jsContent) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(PaladinResources.resolveLayout(R.layout.alert_picasso_view));
        final PicassoView picassoView = (PicassoView) window.findViewById(R.id.picasso_view);
        final PicassoVCInput picassoVCInput = new PicassoVCInput();
        picassoVCInput.width = 258;
        picassoVCInput.height = 118;
        picassoVCInput.jsContent = jsContent;
        picassoVCInput
                .load(DPApplication.instance())
                .subscribe(new PicassoSubscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dialog.dismiss();
                        QuickVerifyReceiptActivity.this.quickVerifyReq();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleInput((PicassoVCInput) o);
                    }

                    public void handleInput(PicassoVCInput in) {
                        // The view is painted only when the input reports it has loaded.
                        if (in.loaded) {
                            picassoView.paintPicassoInput(picassoVCInput);
                        }
                    }
                });

        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                QuickVerifyReceiptActivity.this.quickVerifyReq();
            }
        });
    }

    /**
     * Asks the server about this count and serial number before verifying; the response decides
     * whether a confirmation dialog appears.
     */
    private void checkVerifyInfoReq() {
        checkVerifyInfoReq = mapiPost("https://api.merchant.example/mtuangou/app/mcheckverifyinfo.mp", this, "edper",
                accountService().edper(), "customerid", accountService().customerId() + "", "usertype", accountService().userType() + "", "shopid",
                shopConfig().shopId() + "",
                "verifycount", consumeCount + "", "serialnumber", serialNo);
        mapiService().exec(checkVerifyInfoReq, this);
        showProgressDialog("加载中...");
    }

    private void quickVerifyReq() {
        quickVerifyReq = mapiPost("https://api.merchant.example/mtuangou/app/mnewsuperverify.mp", this,
                "edper", accountService().edper(), "customerid",
                accountService().customerId() + "", "usertype", accountService().userType() + "", "shopid", shopConfig().shopId() + "", "verifycount",
                consumeCount + "", "serialno", serialNo, "verifytype", verifyType + "");
        mapiService().exec(quickVerifyReq, this);
        showProgressDialog("正在验证...");
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == quickVerifyReq) {
            dismissDialog();
            quickVerifyReq = null;
            DPObject superverifyresponse = (DPObject) response.result();
            // A null response gives no serial list and an empty total.
            String[] successSerialnumbers = superverifyresponse != null ? superverifyresponse.getStringArray("SuccessSerialNumberList") : null;
            String totalAmount = superverifyresponse != null ? superverifyresponse.getString("totalAmount") : "";
            // Printing and the network info upload happen only when at least one serial number was
            // verified.
            if (successSerialnumbers != null && successSerialnumbers.length > 0) {
                ConsumeVerifyPrinter.printVerifyResultTimes(dpDealReceiptInfo != null ? dpDealReceiptInfo.getObject("SimpleDealInfo") : null,
                        totalAmount, this, superverifyresponse.getStringArray("SuccessSerialNumberList"), 1);
                WifiInfoUploadUtils.checkAndUploadWifiInfo(this,
                        "{\"couponIDs\": [" + serialNo + "]}");
            }
            // The result screen opens whether or not any serial succeeded, and this screen closes.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyresult"));
            intent.putExtra("superverifyresponse", superverifyresponse);
            intent.putExtra("dealid", dpMPSimpleDealInfo != null ? dpMPSimpleDealInfo.getInt("DealId") + "" : "");
            startActivity(intent);
            finish();
        }
        else if (request == checkVerifyInfoReq) {
            dismissDialog();
            checkVerifyInfoReq = null;
            DPObject dpObject = (DPObject) response.result();
            // A null check result skips the dialog and verifies right away.
            if (dpObject == null) {
                quickVerifyReq();
                return;
            }
            showPicassoAlertDialog(dpObject.getString("content"));
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == quickVerifyReq) {
            // Log记录验券异常
            ReceiptErrorLogger.logError(request.url(), "customerid:" + accountService().customerId() + " usertype:" + accountService().userType() + " shopid:"
                    + shopConfig().shopId() + " verifycount:" + consumeCount + " serialno:" + serialNo + " verifytype:" + verifyType,
                    response.message().content());
            dismissDialog();
            quickVerifyReq = null;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyresulterror"));
            intent.putExtra("error", response.message().content());
            startActivity(intent);
            finish();
        } else if (request == checkVerifyInfoReq) {
            dismissDialog();
            checkVerifyInfoReq = null;
            quickVerifyReq();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            // Plus and minus change the count by one; updateCount then disables each button at its
            // limit.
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
        // Aborts whichever request is pending and clears its field, so a late callback no longer
        // matches it.
        if (quickVerifyReq != null) {
            mapiService().abort(quickVerifyReq, this, true);
            quickVerifyReq = null;
        }
        if (checkVerifyInfoReq != null) {
            mapiService().abort(checkVerifyInfoReq, this, true);
            checkVerifyInfoReq = null;
        }
    }
}
