/*
 * Drives the withdraw screen: it loads the withdrawable amounts, fills the page from the reply,
 * and checks a typed amount locally and then through a confirmation dialog before sending the
 * withdraw request. Both requests report through the same callbacks, which tell them apart by tag.
 * The load state and the field's validity together decide whether submit is enabled. A successful
 * withdraw opens the result screen and closes this one.
 */
package com.meituan.android.wallet.withdraw;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.widget.EditTextWithClearButton;
import com.meituan.android.wallet.widget.item.WalletPrecisionInputItem;
import com.meituan.android.wallet.widget.item.WalletSimpleTextItem;
import com.meituan.android.wallet.withdraw.request.WithdrawInteraction;
import com.meituan.android.wallet.withdraw.request.WithdrawInteractionRequest;
import com.meituan.android.wallet.withdraw.request.WithdrawPage;
import com.meituan.android.wallet.withdraw.request.WithdrawPageRequest;
import com.meituan.android.wallet.withdrawlist.WithdrawalListActivity;

/**
 * Activity，提供withdraw界面逻辑处理
 *
 */
public class WithdrawActivity extends PayBaseActivity implements View.OnClickListener,
        android.content.DialogInterface.OnClickListener, EditTextWithClearButton.EditTextListener,
        WalletSimpleTextItem.WithdrawRefresh, IRequestCallback {

    /**
     * Tags passed with each request so the shared callbacks know whether a reply belongs to the
     * page load or to the withdraw itself.
     */
    private static final int TAG_WITHDRAW_PAGE = 1;
    private static final int TAG_WITHDRAW = 2;

    private static enum STATE {LOADING, SUCCESS, FAILED}

    /**
     * Only SUCCESS lets typing enable the submit button; the page reply sets it to SUCCESS or
     * FAILED.
     */
    private STATE loadState = STATE.LOADING;

    private WalletSimpleTextItem withdrawText;
    private WalletPrecisionInputItem withdrawInput;
    private TextView withdrawTip;
    private Button withdrawSubmit;
    private WalletSimpleTextItem withdrawDisableText;
    private View withdrawDisableDividerTop;
    private View withdrawDisableDividerButtom;
    private TextView withdrawDiableTip;
    /**
     * Upper bound for an accepted amount, taken from the page reply; it stays 0 until that reply
     * arrives.
     */
    private float enabledAmountFloat;
    /**
     * Raw text of the amount that passed the check, kept so the confirmed request sends the text
     * as typed rather than the parsed float.
     */
    private String inputAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet__withdraw_activity);
        withdrawText = (WalletSimpleTextItem) findViewById(R.id.withdraw_text);
        withdrawText.setTitleName(R.string.wallet__text_withdraw_text_title);
        withdrawInput = (WalletPrecisionInputItem) findViewById(R.id.withdraw_input);
        withdrawInput.setTitleName(getString(R.string.wallet__text_input_money_title));
        withdrawInput.setEditTextListener(this);
        withdrawDisableText = (WalletSimpleTextItem) findViewById(R.id.withdraw_disable_text);
        withdrawDisableDividerTop = findViewById(R.id.withdraw_disable_divider_top);
        withdrawDisableDividerButtom = findViewById(R.id.withdraw_disable_divider_buttom);
        withdrawDisableText.setTitleName(R.string.wallet__text_withdraw_disable_text_title);
        withdrawTip = (TextView) findViewById(R.id.withdraw_tip);
        withdrawDiableTip=(TextView) findViewById(R.id.withdraw_disable_tip);
        withdrawSubmit = (Button) findViewById(R.id.withdraw_submit);
        withdrawSubmit.setOnClickListener(this);

        new WithdrawPageRequest().exe(this, TAG_WITHDRAW_PAGE);
    }

    @Override
    public void onImeActionDone() {
        if (withdrawSubmit.isEnabled()) {
            getWithdrawCheck();
        }
    }

    @Override
    public void afterTextChanged(boolean enable) {
        // enable comes from the input widget; the button also stays off until the page has loaded,
        // so nothing is submitted before the withdrawable limit is known.
        if (!enable || loadState != STATE.SUCCESS) {
            withdrawSubmit.setEnabled(false);
        } else {
            withdrawSubmit.setEnabled(true);
        }
    }

    /**
     * Runs once the page reply settles: it enables submit only when the load succeeded and the
     * field already holds text, such as text typed while loading.
     */
    public void afterWithdrawTextLoaded(boolean enable) {
        String sTemp = withdrawInput.genParams();
        if (!enable || TextUtils.isEmpty(sTemp)) {
            withdrawSubmit.setEnabled(false);
        } else {
            withdrawSubmit.setEnabled(true);
        }
    }

    @Override
    public void onRequestStart(int tag) {
        if (TAG_WITHDRAW == tag) {
            showProgress();
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        // Every failure goes to the shared handler first; only a failed page load also marks the
        // state FAILED, shows the failure hint and disables submit.
        ExceptionUtils.handleException(this, e, WalletActivity.class);
        if (TAG_WITHDRAW_PAGE == tag) {
            loadState = STATE.FAILED;
            withdrawText.setContentTextHint(getString(R.string.wallet__withdraw_failed_hint_text));
            afterWithdrawTextLoaded(false);
        }
    }

    @Override
    public void onRequestFinal(int tag) {
        if (TAG_WITHDRAW == tag) {
            withdrawInput.clearEditText();
            hideProgress();
        }
    }

    @Override
    public void onRequestSucc(int tag, Object obj) {
        // obj is cast by tag, so each tag must stay paired with the request type that produces
        // that reply.
        if ((TAG_WITHDRAW_PAGE == tag) && (obj != null)) {
            WithdrawPage withdrawPage = (WithdrawPage) obj;
            loadState = STATE.SUCCESS;
            enabledAmountFloat =  withdrawPage.getEnabledAmount();
            float disableAmountFloat =  withdrawPage.getDisableAmount();
            withdrawText.setContentText(getString(R.string.wallet__text_money,
                    Strings.getFormattedDoubleValue(enabledAmountFloat)));
            // The disabled-amount row and its dividers appear only for a positive amount, and its
            // tip only when the reply carries one.
            if (disableAmountFloat > 0) {
                withdrawDisableText.setVisibility(View.VISIBLE);
                withdrawDisableDividerTop.setVisibility(View.VISIBLE);
                withdrawDisableDividerButtom.setVisibility(View.VISIBLE);
                withdrawDisableText.setContentText(getString(R.string.wallet__text_money,
                        Strings.getFormattedDoubleValue(disableAmountFloat)));
                if (!TextUtils.isEmpty(withdrawPage.getDisableTip())) {
                    withdrawDiableTip.setVisibility(View.VISIBLE);
                    withdrawDiableTip.setText(withdrawPage.getDisableTip());
                }
            }
            // Submit is re-evaluated here because text typed before the reply could not enable it
            // while loadState was LOADING.
            afterWithdrawTextLoaded(true);
            withdrawInput.setContentEditTextHint(withdrawPage.getInputTip());
            withdrawTip.setText(withdrawPage.getWithdrawTip());
        } else if ((TAG_WITHDRAW == tag) && (obj != null)) {
            // A successful withdraw hides progress, opens the result screen and finishes this
            // activity, removing it from the back stack.
            hideProgress();
            WithdrawInteraction interaction = (WithdrawInteraction) obj;
            Intent intent = new Intent(this, WithdrawResultActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        resetPageStates();
        new WithdrawPageRequest().exe(this, TAG_WITHDRAW_PAGE);
    }

    private void resetPageStates() {
        withdrawText.setProgressBar();
        withdrawText.clearEditText();
        withdrawInput.clearEditText();
        withdrawInput.setContentEditTextHint(getString(R.string.wallet__text_withdraw_content_hint));
        withdrawTip.setText("");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.withdraw_submit) {
            getWithdrawCheck();
        }
    }

    /**
     * Validates the typed amount before confirming. With a limit of 100, an empty field or '0'
     * shows the zero-amount toast, '150' shows the over-limit toast and '50' opens the
     * confirmation dialog; each rejected case also clears the field.
     */
    private void getWithdrawCheck() {
        inputAmount = getWithdrawAmount();
        float inputAmountTemp = 0;
        // An empty or unparsable amount leaves inputAmountTemp at 0, so it takes the non-positive
        // branch below.
        if (!TextUtils.isEmpty(inputAmount)) {
            try {
                inputAmountTemp = Float.parseFloat(inputAmount);
            } catch (NumberFormatException e) {
                DialogUtils.showToast(getApplicationContext(), getString(R.string.wallet__text_withdraw_amount_exception));
                withdrawInput.clearEditText();
            }
        }
        if (inputAmountTemp <= 0) {
            DialogUtils.showToast(getApplicationContext(), getString(R.string.wallet__amount_zero));
            withdrawInput.clearEditText();
        } else if (inputAmountTemp <= enabledAmountFloat) {
            String dailogAmount;
            // The dialog title shows a normalised amount: '12.50' shows as 12.5 through the float,
            // and '007' shows as 7 through the integer parse.
            if (inputAmount.contains(".")) {
                dailogAmount = String.valueOf(inputAmountTemp);
            } else {
                dailogAmount = String.valueOf(Integer.parseInt(inputAmount));
            }
            DialogUtils.showDialogWithButton(this, getString(R.string.wallet__text_withdraw_dialog_title, dailogAmount), getString(R.string.wallet__text_withdraw_dialog_content), 0, "确定", "取消", this, null);
        } else {
            DialogUtils.showToast(getApplicationContext(), getString(R.string.wallet__text_withdraw_toast_content));
            withdrawInput.clearEditText();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        startWithdraw();
    }

    private void startWithdraw() {
        // Submit is disabled before sending, so the same amount cannot be sent again while the
        // request runs.
        withdrawSubmit.setEnabled(false);
        new WithdrawInteractionRequest(inputAmount).exe(this, TAG_WITHDRAW);
    }

    private String getWithdrawAmount() {
        String params = withdrawInput.genParams();
        return params;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet__menu_withdraw_acticity, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The record item opens the withdrawal list; other items go to the base class.
        if (item.getItemId() == R.id.withdraw_record) {
            Intent intent = new Intent(this, WithdrawalListActivity.class);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
