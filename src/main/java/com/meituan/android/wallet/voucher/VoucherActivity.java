/*
 * Recharge entry screen: on creation it binds the amount input, resets hints and requests page
 * texts, then waits for the user to submit an amount. Submitting parses the amount as a float,
 * rejects anything not above zero, and otherwise sends a recharge request whose response supplies
 * the trade number and pay token for opening the cashier. Request callbacks branch on the integer
 * tag, and only the recharge request drives the progress dialog. The trade, order and out numbers
 * from that response are kept in fields until the cashier returns, and then they are forwarded to
 * the result screen when the returned result extra equals 1.
 */
package com.meituan.android.wallet.voucher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.cashier.CashierAPI;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.voucher.request.VoucherInteraction;
import com.meituan.android.wallet.voucher.request.VoucherInteractionRequest;
import com.meituan.android.wallet.voucher.request.VoucherPage;
import com.meituan.android.wallet.voucher.request.VoucherPageRequest;
import com.meituan.android.wallet.widget.EditTextWithClearButton;
import com.meituan.android.wallet.widget.item.WalletPrecisionInputItem;

/**
 * 充值.
 */
public class VoucherActivity extends PayBaseActivity implements
        View.OnClickListener, EditTextWithClearButton.EditTextListener,
        IRequestCallback {
    /**
     * 请求标识.
     */
    private static final int TAG_VOUCHER_PAGE = 1;
    /**
     * TAG_VOUCHER_PAGE loads hint texts and TAG_VOUCHER creates the recharge order; every callback
     * below branches on these two values.
     */
    private static final int TAG_VOUCHER = 2;

    /**
     * 共有交互.
     */
    private WalletPrecisionInputItem voucherInput;
    private TextView voucherTip;
    private Button voucherSubmit;
    /**
     * Filled only by a successful TAG_VOUCHER response and read in onActivityResult; they stay
     * null until then.
     */
    private String tradeNo;
    private String orderId;
    private String outNo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet__voucher_activty);

        voucherInput = (WalletPrecisionInputItem) findViewById(R.id.voucher_input);
        voucherInput.setTitleName(getString(R.string.wallet__text_input_money_title));
        // With this listener, text changes toggle the submit button through afterTextChanged and
        // the keyboard done action calls onImeActionDone.
        voucherInput.setEditTextListener(this);
        voucherTip = (TextView) findViewById(R.id.voucher_tip);
        voucherSubmit = (Button) findViewById(R.id.voucher_submit);
        voucherSubmit.setOnClickListener(this);
        // Runs after every view is bound, because resetPageStates touches both voucherInput and
        // voucherTip.
        refresh();
    }

    @Override
    public void onImeActionDone() {
        // Uses the button's enabled state as the gate, so the keyboard action is also blocked
        // while a recharge request has the button disabled.
        if (voucherSubmit.isEnabled()) {
            startVoucher();
        }
    }

    /**
     * 刷新.
     */
    protected void refresh() {
        resetPageStates();
        // This request shows no progress dialog, and its failure does not clear the input.
        new VoucherPageRequest().exe(this, TAG_VOUCHER_PAGE);
    }

    /**
     * 重置页面状态.
     */
    private void resetPageStates() {
        voucherInput.clearEditText();
        // Local default hint, replaced when the page response arrives.
        voucherInput
                .setContentEditTextHint(getString(R.string.wallet__text_voucher_content_hint));
        voucherTip.setText("");
    }



    /**
     * 金额中文本变化回调.
     */
    @Override
    public void afterTextChanged(final boolean enable) {
        // The enable flag comes from the input widget's own check of the entered text.
        voucherSubmit.setEnabled(enable);
    }

    /**
     * 获取充值金额.
     *
     * @return 充值金额
     */
    private String getVoucherMoney() {
        return voucherInput.genParams();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.voucher_submit) {
            startVoucher();
        }
    }

    /**
     * 开始充值.
     */
    private void startVoucher() {
        String voucherMoneyString = getVoucherMoney();
        // Starts at 0 so a parse failure falls through to the else branch, which then also shows
        // the zero-amount toast and clears the input.
        float voucherMoney = 0;
        try {
            voucherMoney = Float.parseFloat(voucherMoneyString);
        } catch (NumberFormatException e) {
            DialogUtils.showToast(getApplicationContext(),
                    getString(R.string.wallet__text_withdraw_amount_exception));
            voucherInput.clearEditText();
        }
        // For example "0.00" parses to 0 and is rejected, while "12.5" passes; the original
        // string, not the float, is sent in the request.
        if (voucherMoney > 0) {
            // Stays disabled until onRequestSucc re-enables it for TAG_VOUCHER.
            voucherSubmit.setEnabled(false);
            new VoucherInteractionRequest(voucherMoneyString)
                    .exe(this, TAG_VOUCHER);
        } else {
            DialogUtils
                    .showToast(getApplicationContext(), getString(R.string.wallet__amount_zero));
            voucherInput.clearEditText();
        }
    }

    /**
     * 请求异步线程开始回调.
     *
     * @param tag 请求标志
     */
    @Override
    public void onRequestStart(final int tag) {
        if (TAG_VOUCHER == tag) {
            showProgress(getString(R.string.wallet__loading));
        }
    }

    /**
     * 请求异步线程成功回调.
     *
     * @param tag  请求标志
     * @param data 接口输出参数
     */
    @Override
    public void onRequestSucc(final int tag, final Object data) {
        if (TAG_VOUCHER_PAGE == tag && null != data) {
            VoucherPage voucherPage = (VoucherPage) data;
            if (voucherPage != null) {
                voucherInput.setContentEditTextHint(voucherPage.getInputTip());
                voucherTip.setText(voucherPage.getChargeTip());
            }
        } else if (TAG_VOUCHER == tag && null != data) {
            VoucherInteraction voucherInteraction = (VoucherInteraction) data;
            // Stored because the cashier's result intent is only inspected for its "result" extra,
            // so these ids must come from here.
            tradeNo = voucherInteraction.getTradeNo();
            orderId = voucherInteraction.getOrderId();
            outNo = voucherInteraction.getOutNo();
            voucherSubmit.setEnabled(true);
            // onActivityResult ignores the request code and checks only resultCode and the extra.
            CashierAPI.open(this, voucherInteraction.getTradeNo(),
                    voucherInteraction.getPayToken(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果在收银台中返回参数result为1则说明支付成功
        if (resultCode == RESULT_OK && data != null && data.hasExtra("result")){
            // The -1 default fails the == 1 test, so anything but an int value of 1 keeps the user
            // on this screen.
            int result = data.getIntExtra("result", -1);
            if (result == 1){  //支付成功
                Intent intent = new Intent(this, VoucherResultActivity.class);
                intent.putExtra(VoucherResultActivity.TRADE_NO, tradeNo);
                intent.putExtra(VoucherResultActivity.ORDER_ID, orderId);
                intent.putExtra(VoucherResultActivity.OUT_NO, outNo);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the result
                // screen does not return here.
                finish();
            }
        }
    }

    /**
     * 请求异步线程异常回调.
     *
     * @param tag       请求标志
     * @param exception 异常
     */
    @Override
    public void onRequestException(final int tag, final Exception exception) {
        ExceptionUtils.handleException(this,
                exception, WalletActivity.class);
        // Both tags go to the shared handler, but only the recharge request clears the entered
        // amount.
        if (TAG_VOUCHER == tag) {
            voucherInput.clearEditText();
        }
    }

    /**
     * 请求异步线程最终回调.
     *
     * @param tag 请求标志
     */
    @Override
    public void onRequestFinal(final int tag) {
        // Pairs with onRequestStart, where only TAG_VOUCHER shows progress.
        if (TAG_VOUCHER == tag) {
            hideProgress();
        }
    }
}
