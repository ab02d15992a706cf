/*
 * Shows the result of a coupon verification: how many codes were consumed, the codes split into
 * groups of four characters, an optional deal or transaction id row, the amount paid and any
 * discount. The data comes from the activity's data URI when its fromSource query value is "1".
 * Otherwise it comes from a DPObject extra that holds the verification response. updateView parses
 * and formats everything on a worker thread into the String fields, then sends one message to
 * dsHandler, whose callback writes those fields into the views. One button opens a
 * consumption-record page and the other closes the screen.
 */
package com.dianping.merchant.t.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSHandler;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.meituan.android.paladin.b;

import java.net.URLDecoder;

public class QuickVerifyResultActivity extends MerchantActivity implements View.OnClickListener {
    /**
     * Verified codes. Null means no source has supplied them yet, and that is what makes
     * updateView fall back to the intent extra.
     */
    String[] successSerialList;

    String consumePrice;
    String discountInfo;
    String jumpUrl;

    Button seeConsumeButton;
    Button goVerifyButton;

    TextView resultDescView;
    String resultDescViewText;

    TextView codeView;
    String codeViewText;

    LinearLayout dealIdContainer;
    TextView dealIdView;
    String dealIdViewText;

    TextView dealTitleView;
    String dealTitleViewText;

    View iconView;

    LinearLayout consumePriceContainer;
    TextView consumePriceView;

    LinearLayout discountContainer;
    TextView discountInfoView;

    /**
     * Only the deep-link path sets this, to true when the formatted transaction id is empty. On
     * the other paths it stays false, so the id row is shown.
     */
    Boolean isDealIdEmpty = false;

    DPObject quickVerifyResultRes;
    DSHandler dsHandler;

    static {
        b.a("39415ee3587b25f04a3522f672f03a30");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before updateView runs, because the handler callback writes
        // into them. When the schemetest parameter is 1, sample data is used instead.
        initView();
        if (getIntParam("schemetest") == 1) {
            setDebugData();
            return;
        }
        updateView();
    }

    private void setDebugData() {
        // The list is already non-null here, so updateView skips the intent-extra fallback and the
        // screen can show without a verification response.
        successSerialList = new String[]{"4558675118", "4558675119"};
        dealIdViewText = "983547363";
        dealTitleViewText = "券ID：";
        updateView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.quick_verify_result_activity));
    }


    private void initView() {
        seeConsumeButton = (Button) findViewById(R.id.see_consume);
        goVerifyButton = (Button) findViewById(R.id.go_verify);
        resultDescView = (TextView) findViewById(R.id.result_desc);
        codeView = (TextView) findViewById(R.id.result_code);
        dealIdContainer = (LinearLayout) findViewById(R.id.deal_id_container);
        dealIdView = (TextView) findViewById(R.id.deal_id);
        dealTitleView = (TextView) findViewById(R.id.deal_title);
        iconView = findViewById(R.id.result_icon);
        consumePriceContainer = (LinearLayout) findViewById(R.id.consume_price_container);
        discountContainer = (LinearLayout) findViewById(R.id.discount_container);
        consumePriceView = (TextView) findViewById(R.id.consume_price);
        discountInfoView = (TextView) findViewById(R.id.discount_info);
        seeConsumeButton.setOnClickListener(this);
        goVerifyButton.setOnClickListener(this);
    }

    /**
     * The handler is assigned before the thread starts because the thread's last step sends it the
     * message. Views are touched only in the handler's callback, never on the worker thread.
     */
    void updateView() {

        dsHandler = new DSHandler(this){

            @Override
            public void handleRealMessage(Message msg) {
                dealIdContainer.setVisibility(isDealIdEmpty ? View.GONE : View.VISIBLE);
                dealIdView.setText(dealIdViewText);
                dealTitleView.setText(dealTitleViewText);

                // A non-empty list shows the description and the joined codes. Otherwise the icon
                // becomes a warning drawable and no codes are set.
                if (!CollectionUtils.isEmpty(successSerialList)) {
                    resultDescView.setText(resultDescViewText);
                    codeView.setText(codeViewText);

                    final View view = findViewById(R.id.desc_content);
                    // This is posted so that the block's height is read after the new text has
                    // been laid out. If the space left under the block is less than the status bar
                    // plus 185dp, the block is capped at screen height minus that reserve. For
                    // example: a 1920px screen, a 72px status bar and 555px for 185dp at density 3
                    // give a 627px reserve. A 1400px block leaves 520px, so it is cut to 1293px.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            int screenHeight = ScreenUtils.getScreenHeightPixels(QuickVerifyResultActivity.this);
                            int bottomHeight = ScreenUtils.getStatusBarHeight(getWindow()) + PXUtils.dip2px(QuickVerifyResultActivity.this, 185.0F);
                            if ((screenHeight - view.getHeight()) < bottomHeight) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - bottomHeight);
                                findViewById(R.id.desc_content).setLayoutParams(params);
                            }
                        }
                    });
                } else {
                    iconView.setBackgroundResource(b.a(R.drawable.purchase_warning));
                    resultDescView.setText(resultDescViewText);
                }

                // The price and discount rows are hidden when their text is null or empty,
                // whichever source supplied it.
                if (!TextUtils.isEmpty(consumePrice)) {
                    consumePriceView.setText(consumePrice);
                    consumePriceContainer.setVisibility(View.VISIBLE);
                } else {
                    consumePriceContainer.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(discountInfo)) {
                    discountInfoView.setText(discountInfo);
                    discountContainer.setVisibility(View.VISIBLE);
                } else {
                    discountContainer.setVisibility(View.GONE);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                String successMsg = "";
                Uri deepLinkUri = getIntent().getData();

                if (deepLinkUri != null) {
                    try {
                        // The whole URI is percent-decoded before parsing, so query values come
                        // out decoded. Any exception is printed and ignored. If successSerialList
                        // was not assigned before the exception, the extra fallback below still
                        // runs.
                        Uri uri = Uri.parse(URLDecoder.decode(deepLinkUri.toString()));
                        String fromSource = uri.getQueryParameter("fromSource");
                        if (fromSource != null && fromSource.equals("1")) {
                            successMsg = uri.getQueryParameter("successMsg");
                            dealTitleViewText = uri.getQueryParameter("verifyInfoTitle");
                            // formatString turns a missing transactionId into an empty string,
                            // which makes isDealIdEmpty true and hides the id row.
                            dealIdViewText = formatString(uri.getQueryParameter("transactionId"));
                            jumpUrl = uri.getQueryParameter("jumpUrl");
                            consumePrice = uri.getQueryParameter("totalAmount");
                            discountInfo = uri.getQueryParameter("discountInfo");
                            // Codes arrive comma-separated, so "a,b" gives two entries.
                            successSerialList = formatStringArray(uri.getQueryParameter("successSerialNumberList"));
                            isDealIdEmpty = dealIdViewText == null || dealIdViewText.length() == 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached when there was no data URI, when fromSource was not "1", or when parsing
                // stopped before the list was set. Without the response extra the screen shows a
                // toast and closes, and no message is sent.
                if (successSerialList == null) {
                    quickVerifyResultRes = (DPObject) getIntent().getParcelableExtra("superverifyresponse");
                    if (quickVerifyResultRes == null) {
                        showShortToast("缺少必要参数");
                        finish();
                        return;
                    }

                    successMsg = quickVerifyResultRes.getString("successMsg");

                    consumePrice = quickVerifyResultRes.getString("totalAmount");
                    discountInfo = quickVerifyResultRes.getString("discountInfo");
                    // 成功核销的码的列表
                    successSerialList = quickVerifyResultRes.getStringArray("SuccessSerialNumberList");

                    // Details from the response take priority for the id row. Otherwise a fixed
                    // label is paired with the formatted dealid extra.
                    if (!TextUtils.isEmpty(quickVerifyResultRes.getString("VerifyInfoDetails"))) {
                        dealIdViewText = quickVerifyResultRes.getString("VerifyInfoDetails");
                        dealTitleViewText = quickVerifyResultRes.getString("VerifyInfoTitle");
                    } else {
                        dealTitleViewText = "套餐ID：";
                        dealIdViewText = formatString(getIntent().getStringExtra("dealid"));
                    }
                }

                // One code gives a fixed singular message, several give a message containing the
                // count, and an empty or missing list gives the zero-count message.
                if (!CollectionUtils.isEmpty(successSerialList)) {
                    if (successSerialList.length == 1) {
                        resultDescViewText = "券消费成功";
                    } else {
                        resultDescViewText = "共 " + successSerialList.length + " 张券消费成功";
                    }

                    SpannableStringBuilder codeSb = new SpannableStringBuilder("");
                    // Codes are joined with a blank line between them and none after the last. For
                    // example, the two sample codes become "4558 6751 18\n\n4558 6751 19".
                    for (int i = 0; i < successSerialList.length; i ++) {
                        if (i == successSerialList.length-1){
                            codeSb.append(formatString(successSerialList[i]));
                        } else {
                            codeSb.append(formatString(successSerialList[i]) + "\n\n");
                        }
                    }
                    codeViewText = codeSb.toString();
                } else {
                    resultDescViewText = "共 0 张券消费成功";
                }

                // A success message from either source replaces the computed description.
                if (!TextUtils.isEmpty(successMsg)) {
                    resultDescViewText = successMsg;
                }

                // The callback never reads the message's what value. The message only carries the
                // view update off this thread.
                dsHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the fields set in initView.
        if (v == seeConsumeButton) {
            seeConsumeRecord();
        } else if (v == goVerifyButton) {
            finish();
        }
    }

    //查看消费记录。
    private void seeConsumeRecord() {
        // The screen closes before the next one starts. A non-empty jumpUrl replaces the default
        // record link.
        finish();
        String dpLink = "dpmer://verifyrecord";
        if (!TextUtils.isEmpty(jumpUrl)) {
            dpLink = jumpUrl;
        }
        startActivity(dpLink);
    }

    /**
     * Inserts a space at index 4 and, if the string is then longer than 9, another at index 9, so
     * there are at most two gaps. For example, "4558675118" becomes "4558 675118" and then "4558
     * 6751 18", while "12345" becomes only "1234 5". Null gives an empty string, and strings of
     * four characters or fewer come back unchanged.
     */
    String formatString(String str) {
        if (str == null) return "";
        StringBuilder result = new StringBuilder(str);
        if (result.length() > 4) {
            result.insert(4, " ");
            if (result.length() > 9) {
                result.insert(9, " ");
            }
        }
        return result.toString();
    }

    /**
     * A null argument makes split throw. On the deep-link path that exception lands in the
     * surrounding catch.
     */
    String[] formatStringArray(String str) {
        return str.split(",");
    }

}
