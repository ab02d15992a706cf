/*
 * Shows the outcome of a quick coupon verification: how many coupons were redeemed, their
 * spaced-out serial numbers, an optional ID row, and optional amount and discount rows. onCreate
 * binds the views, then updateView creates a SkipClickListeners handler and starts a worker
 * thread. The worker fills the shared text fields, either from the incoming URI's query parameters
 * when fromSource is "1" or from a DPObject extra. It then sends message 1, and the handler copies
 * those fields into the views. The fields are the only channel between the worker and the handler,
 * so all of them must be written before the message is sent. One button opens a consume-record
 * link and the other just closes the screen.
 */
package com.dianping.tuan.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.utils.DimensionUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.utils.SkipClickListeners;
import com.dianping.utils.StringUtils3;
import com.meituan.android.paladin.PaladinResources;

import java.net.URLDecoder;

public class QuickVerifyResultActivity extends MerchantActivity
        implements View.OnClickListener {

    Button seeConsumeButton;
    Button goVerifyButton;

    TextView resultDescView;
    View iconView;
    TextView codeView;
    LinearLayout dealIdContainer;
    TextView dealIdView;
    TextView dealTitleView;
    TextView consumePriceView;
    TextView discountInfoView;
    LinearLayout consumePriceContainer;
    LinearLayout discountContainer;
    /**
     * Only the URI path sets this flag; the default false keeps the ID row visible when the data
     * comes from the extra.
     */
    Boolean isDealIdEmpty = false;

    /**
     * Only read from the "superverifyresponse" extra when the URI path left successSerialList
     * null.
     */
    DPObject quickVerifyResultRes;

    String resultDescViewText;
    String codeViewText;
    /**
     * Stays null until filled, and the worker uses null to decide the extra must be read; a
     * non-empty array selects the success layout, anything else the warning layout.
     */
    String[] successSerialList;
    String dealIdViewText;
    String dealTitleViewText;
    String consumePrice;
    /**
     * Kept only when the link starts with the app's own scheme prefix; null or empty makes
     * seeConsumeRecord fall back to the default record link.
     */
    String jumpUrl;
    String discountInfo;
    SkipClickListeners dsHandler;

    static {
        PaladinResources.register("1ffd1304f18639ec0f35e7216cbfabdb");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();

        // With schemetest set to 1, sample serials and an ID are filled in first; because
        // successSerialList is then non-null, the worker skips the extra and only computes the
        // description and code text.
        if (getIntParam("schemetest") == 1) {
            setDebugData();
        } else {
            updateView();
        }
    }

    private void setDebugData() {
        // Two serials here produce the multi-coupon description with a count of 2 and two code
        // lines separated by a blank line.
        this.successSerialList = new String[] {
                "4558675118",
                "4558675119"
        };
        this.dealIdViewText = "983547363";
        this.dealTitleViewText = "券ID：";
        updateView();
    }

    @Override
    protected void onSetContentView() {
        this.setContentView(PaladinResources.resolve(R.layout.quick_verify_result_activity));
    }

    ////////////////////////////////////// 建立视图 //////////////////////////////////////

    private void initView() {

        seeConsumeButton = (Button) this.findViewById(R.id.see_consume);
        goVerifyButton = (Button) this.findViewById(R.id.go_verify);
        resultDescView = (TextView) this.findViewById(R.id.result_desc);
        codeView = (TextView) this.findViewById(R.id.result_code);
        dealIdContainer = (LinearLayout) this.findViewById(R.id.deal_id_container);
        dealIdView = (TextView) this.findViewById(R.id.deal_id);
        dealTitleView = (TextView) this.findViewById(R.id.deal_title);

        iconView = this.findViewById(R.id.result_icon);
        consumePriceContainer = (LinearLayout) this.findViewById(R.id.consume_price_container);
        discountContainer = (LinearLayout) this.findViewById(R.id.discount_container);
        consumePriceView = (TextView) this.findViewById(R.id.consume_price);
        discountInfoView = (TextView) this.findViewById(R.id.discount_info);

        seeConsumeButton.setOnClickListener(this);
        goVerifyButton.setOnClickListener(this);
    }

    void updateView() {
        // Runs on message 1 and only copies the precomputed fields into views; it holds no logic
        // that depends on where the data came from.
        dsHandler = new SkipClickListeners(this) {

            @Override
            public void onHandleMessage(Message m) {

                dealIdContainer.setVisibility(isDealIdEmpty ? View.GONE : View.VISIBLE);
                dealIdView.setText(dealIdViewText);
                dealTitleView.setText(dealTitleViewText);
                // The same emptiness test as the worker uses, so the chosen layout matches the
                // description text the worker built.
                if (!StringUtils3.isEmpty(successSerialList)) {
                    resultDescView.setText(resultDescViewText);
                    codeView.setText(codeViewText);

                    final View descContent = QuickVerifyResultActivity.this.findViewById(R.id.desc_content);
                    // Posting defers the measurement until after layout, so getHeight returns the
                    // real content height rather than zero.
                    descContent.post(new Runnable() {
                        public void run() {
                            int heightScreen = ScreenUtils.getScreenHeight(QuickVerifyResultActivity.this);
                            int heightLimitation = ScreenUtils.getStatusBarHeight(getWindow()) + DimensionUtils.dpToPx(QuickVerifyResultActivity.this, 185.0F);
                            // Example: a 1920 px screen with a 60 px status bar and 185 dp = 555
                            // px gives a limit of 615; content taller than 1305 px is capped to
                            // 1305 px, so at least 615 px stays below it.
                            if (heightScreen - descContent.getHeight() < heightLimitation) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightScreen - heightLimitation);
                                QuickVerifyResultActivity.this.findViewById(R.id.desc_content).setLayoutParams(layoutParams);
                            }
                        }
                    });
                } else {
                    // Failure layout: the warning icon replaces the result icon and the code view
                    // is left untouched.
                    iconView.setBackgroundResource(PaladinResources.resolve(R.drawable.purchase_warning));
                    resultDescView.setText(resultDescViewText);
                }

                // A null or empty amount hides the whole row instead of showing a blank value.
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

        // Reading the intent and formatting text run off the main thread; the views are touched
        // only after the handler receives the message.
        new Thread(new Runnable() {

            public void run() {
                String successMsg = "";
                Uri uri = QuickVerifyResultActivity.this.getIntent().getData();
                // 如果是外部交互，会获得data数据
                if (uri != null) {
                    try {
                        String uriString = uri.toString();
                        // 参数值由 getQueryParameter 单独解码
                        uri = Uri.parse(uriString);
                        String _fromSource = uri.getQueryParameter("fromSource");
                        // Any other fromSource value leaves every field unset, so the extra
                        // becomes the data source.
                        if (_fromSource != null && _fromSource.equals("1")) {
                            // 获得成功信息
                            successMsg = uri.getQueryParameter("successMsg");
                            dealTitleViewText = uri.getQueryParameter("verifyInfoTitle");
                            // A missing transactionId becomes "", which makes isDealIdEmpty true
                            // and hides the ID row.
                            dealIdViewText = QuickVerifyResultActivity.this.formatString(uri.getQueryParameter("transactionId"));
                            String _jumpUrl = uri.getQueryParameter("jumpUrl");
                            jumpUrl = (_jumpUrl != null && _jumpUrl.startsWith("dpmer://")) ? _jumpUrl : null;
                            consumePrice = uri.getQueryParameter("totalAmount");
                            discountInfo = uri.getQueryParameter("discountInfo");
                            String serialNumbers = uri.getQueryParameter("successSerialNumberList");
                            // Comma-separated, e.g. "111,222" gives two serials.
                            successSerialList = QuickVerifyResultActivity.this.formatStringArray(serialNumbers);
                            isDealIdEmpty = (dealIdViewText == null || dealIdViewText.length() == 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                // Null here means the URI supplied no serial list.
                if (successSerialList == null) {
                    // 获得验证结果
                    quickVerifyResultRes = (DPObject) QuickVerifyResultActivity.this.getIntent()
                            .getParcelableExtra("superverifyresponse");
                    if (quickVerifyResultRes == null) {
                        // Ends the screen without sending the message, so the handler never runs.
                        QuickVerifyResultActivity.this.showShortToast("缺少必要参数");
                        QuickVerifyResultActivity.this.finish();
                        return;
                    }
                    successMsg = quickVerifyResultRes.getString("successMsg");
                    consumePrice = quickVerifyResultRes.getString("totalAmount");
                    discountInfo = quickVerifyResultRes.getString("discountInfo");
                    successSerialList = quickVerifyResultRes.getStringArray("SuccessSerialNumberList");
                    // When the response carries VerifyInfoDetails, its title and detail take over
                    // the ID row; otherwise a fixed deal-ID title is used with the "dealid" extra,
                    // spaced by formatString.
                    if (!TextUtils.isEmpty(quickVerifyResultRes.getString("VerifyInfoDetails"))) {
                        dealIdViewText = quickVerifyResultRes.getString("VerifyInfoDetails");
                        dealTitleViewText = quickVerifyResultRes.getString("VerifyInfoTitle");
                    } else {
                        dealTitleViewText = "套餐ID：";
                        dealIdViewText = QuickVerifyResultActivity.this.formatString(QuickVerifyResultActivity.this
                                .getIntent().getStringExtra("dealid"));
                    }
                }

                if (!StringUtils3.isEmpty(successSerialList)) {
                    // Example: three serials give the text "共 3 张券消费成功", while one serial gives
                    // the single-coupon wording.
                    if (successSerialList.length == 1) {
                        // 单张成功
                        resultDescViewText = "券消费成功";
                    } else {
                        // 多张成功
                        resultDescViewText = "共 " + successSerialList.length + " 张券消费成功";
                    }

                    SpannableStringBuilder codeStr = new SpannableStringBuilder("");
                    // Joins the serials with a blank line between them and none after the last,
                    // e.g. "4558675118" and "12" become "4558 6751 18\n\n12".
                    for (int i = 0; i < successSerialList.length; i ++) {
                        if (i == successSerialList.length - 1) {
                            codeStr.append(QuickVerifyResultActivity.this.formatString(successSerialList[i])
                            );
                        } else {
                            codeStr.append(QuickVerifyResultActivity.this.formatString(successSerialList[i]) + "\n\n");
                        }
                    }
                    codeViewText = codeStr.toString();
                } else {
                    // Covers both a null array and an empty one, so the warning layout still shows
                    // a count of zero.
                    resultDescViewText = "共 0 张券消费成功";
                }

                // A non-empty server message replaces the computed description on both the success
                // path and the failure path.
                if (!TextUtils.isEmpty(successMsg)) {
                    resultDescViewText = successMsg;
                }

                // Sent last so the handler sees every field the worker wrote.
                dsHandler.sendEmptyMessage(1);
            }

        }).start();

    }

    ////////////////////////////////////// 交互 //////////////////////////////////////

    @Override
    public void onClick(View v) {
        if (v == this.seeConsumeButton) {
            // 查看详单
            this.seeConsumeRecord();
        } else if (v == this.goVerifyButton) {
            // 返回验券
            finish();
        }
    }

    private void seeConsumeRecord() {
        // The screen is closed first and the link is then opened; an empty jumpUrl opens the
        // default verify-record page.
        finish();
        this.startActivity(TextUtils.isEmpty(jumpUrl) ? "dpmer://verifyrecord" : jumpUrl);
    }

    ////////////////////////////////////// 内部使用 //////////////////////////////////////

    // insert spaces after the 4th and 8th characters
    String formatString(String str) {
        // Null maps to "". The second insert is at index 9 because the first space shifts the text
        // by one. For example, "4558675118" becomes "4558 6751 18", while "12345678" becomes "1234
        // 5678" with no second space, since its length after the first insert is 9.
        if (str == null) return "";

        StringBuilder strBuilder = new StringBuilder(str);
        if (strBuilder.length() > 4) {
            strBuilder.insert(4, " ");
            if (strBuilder.length() > 9) {
                strBuilder.insert(9, " ");
            }
        }
        return strBuilder.toString();
    }

    String[] formatStringArray(String str) {
        // String.split drops trailing empty entries; an empty string yields one empty entry, which
        // counts as one serial.
        return str.split(",");
    }
}
