/*
 * Runs the bank card verification screen: it builds a CardVerifyFragment in a mode picked from the
 * launch intent and handles the two requests that feed it. With no BankInfo in the intent, it
 * first fetches one with CardNumRequest, and on success it relaunches itself with that BankInfo
 * and the input-card-number flag. Picking a bank sends CardStartBindRequest, and the reply
 * replaces the fragment. Both requests report back through the IRequestCallback methods here, told
 * apart by tag.
 */
package com.meituan.android.wallet.bankcard.append;

import android.content.Intent;
import android.view.View;

import com.meituan.android.cashier.fragment.MTCBankListFragment;
import com.meituan.android.cashier.model.bean.BankCard;
import com.meituan.android.library.R;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.utils.AnnotationUtils;

import java.util.HashMap;
import java.util.Map;

public class CardVerifyActivity extends PayBaseFragmentActivity implements IRequestCallback, MTCBankListFragment.OnBankSelectedListener {

    /**
     * The fragment modes passed to newInstance are 1, 2 and 4. Only REGIST_PROCESS_ONE is compared
     * with a registration process value.
     */
    public static final int REGIST_PROCESS_ONE = 1;
    public static final int REGIST_PROCESS_TWO = 2;
    /**
     * These are request tags. onRequestStart and onRequestSucc branch on them to tell the
     * card-number request from the bind request.
     */
    public static final int TAG_FOR_CARD_NUM = 0;
    public static final int TAG_FOR_CARD_VERIFY = 1;
    public static final String ARG_BANK_NO = "bankNo";
    public static final String ARG_BANK_INFO = "bankInfo";
    public static final String ARG_IF_INPUT_CARD_NUM = "IfInputCardNum";

    private BankInfo bankInfo;
    public String bankCardNo;

    @Override
    public PayBaseFragment instantiateContentFragment() {
        bankInfo = (BankInfo) getIntent().getSerializableExtra(ARG_BANK_INFO);
        bankCardNo = getIntent().getStringExtra(ARG_BANK_NO);
        // A null BankInfo still yields a fragment below. The flag is unset on a first launch, so
        // that fragment is mode 2 with a null BankInfo. onRequestStart hides the content view for
        // this tag, and onRequestSucc shows it again.
        if (bankInfo == null) {
            new CardNumRequest().exe(this, TAG_FOR_CARD_NUM); //没有银行卡信息时先请求
        }
        // 页面流程：1 为注册流程一，4 为输入卡号后进入，其余为 2
        if (bankInfo != null && REGIST_PROCESS_ONE  == bankInfo.getRegistProcess()) {
            // Process 1 wins even when the relaunch flag is set. For example, a relaunch whose
            // BankInfo has registProcess 1 gets mode 1, not 4.
            return CardVerifyFragment.newInstance(bankInfo, 1, bankCardNo);
        }else if (getIntent().getBooleanExtra(ARG_IF_INPUT_CARD_NUM, false)){
            return CardVerifyFragment.newInstance(bankInfo, 4, bankCardNo);
        }else {
            return CardVerifyFragment.newInstance(bankInfo, 2, bankCardNo);
        }
    }

    @Override
    public void onRequestSucc(int tag, Object data) {
        // The cast runs before the tag check, so both requests must deliver a CardStartBind.
        CardStartBind cardstartbind = (CardStartBind) data;
        if (tag==TAG_FOR_CARD_NUM) {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            BankInfo bank = null;
            try{
                // If the conversion fails, a data error goes to onRequestException and nothing is
                // relaunched.
                bank = (BankInfo) AnnotationUtils.transformEntity(cardstartbind, BankInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                onRequestException(tag, ExceptionUtils.getDataErrorException(this));
                return;
            }
            if (bank != null) {
                bank.setButtonText(getString(R.string.wallet__next_step));
            }

            // The new instance gets a BankInfo and the flag, so it skips the request and takes
            // mode 4 unless registProcess is 1. finish() closes this instance.
            Intent intent = new Intent(CardVerifyActivity.this, CardVerifyActivity.class);
            intent.putExtra(CardVerifyActivity.ARG_BANK_INFO, bank);
            intent.putExtra(ARG_IF_INPUT_CARD_NUM, true);
            startActivity(intent);
            finish();
        }
        if (tag==TAG_FOR_CARD_VERIFY) {
            BankInfo bank = null;
            try{
                bank = (BankInfo) AnnotationUtils.transformEntity(cardstartbind, BankInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                // There is no return here: bank stays null, and the check below ends the method.
                onRequestException(tag, ExceptionUtils.getDataErrorException(this));
            }

            if (bank == null) {
                return;
            }
            // Unlike instantiateContentFragment, this path has no mode 4: process 1 gives mode 1
            // and anything else gives mode 2.
            if (REGIST_PROCESS_ONE == bank.getRegistProcess()) {
                replaceFragment(CardVerifyFragment.newInstance(bank, 1, bankCardNo), true);
            } else {
                replaceFragment(CardVerifyFragment.newInstance(bank, 2, bankCardNo), true);
            }
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        ExceptionUtils.handleException(this, e, WalletActivity.class);
    }

    @Override
    public void onRequestFinal(int tag) {
        hideProgress();
    }

    @Override
    public void onRequestStart(int tag) {
        if (tag==TAG_FOR_CARD_NUM) {
            findViewById(R.id.content).setVisibility(View.GONE);
        }
        // showProgress here pairs with hideProgress in onRequestFinal around each request of
        // either tag.
        showProgress();
    }

    /**
     * 选择银行后开始绑卡
     * @param bank
     */
    @Override
    public void onBankSelected(BankCard bank) {
        Map<Object, Object> param = new HashMap<>();
        param.put("bankcardNo", bankCardNo);
        param.put("bankType", bank.getBankType());
        new CardStartBindRequest(param).exe(this, TAG_FOR_CARD_VERIFY);
    }
}
