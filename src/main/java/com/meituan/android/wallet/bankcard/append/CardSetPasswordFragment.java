/*
 * Collects a new payment password twice on a keypad supplied by AbstractPasswordKeyboradFragment
 * and, when both entries match, sends them with the card number in a CardSetPasswordRequest.
 * mCurrentScene drives the flow: onPasswordInserted stores the first entry and moves to
 * FIRST_VERIFY, then stores the second and calls doSetPassword. A mismatch, a request error or
 * back pressed in FIRST_VERIFY returns to FIRST_SET with the keypad cleared. On success the user
 * is sent back to the bank card list, together with campaign info when the result carries it.
 */
package com.meituan.android.wallet.bankcard.append;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.business.AbstractPasswordKeyboradFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardListActivity;
import com.meituan.android.wallet.index.WalletActivity;

import java.util.HashMap;
import java.util.Map;

public class CardSetPasswordFragment extends AbstractPasswordKeyboradFragment implements IRequestCallback {

    /**
     * Request id passed to exe and matched in each callback.
     */
    private static final int TAG_SET = 1;

    private String mPswSet;
    private String mPswVerify;
    private String bankCardNo;
    /**
     * Which of the two entries the keypad is collecting; starts at FIRST_SET.
     */
    private SET_PSW_SCENE mCurrentScene = SET_PSW_SCENE.FIRST_SET;
    /**
     * Skips the page-track call for the first FIRST_SET, the one made from onViewCreated, so only
     * later returns to FIRST_SET are tracked.
     */
    private boolean firstSet = true;


    private enum SET_PSW_SCENE {
        FIRST_SET, FIRST_VERIFY,
    }

    public static CardSetPasswordFragment newInstance(String bankNo) {
        CardSetPasswordFragment fragment = new CardSetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args_bank_card_no", bankNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CardSetPasswordFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Map<String, String> params = new HashMap<>();
            // The card number read here is sent later with the password; without arguments it
            // stays null.
            bankCardNo = getArguments().getString("args_bank_card_no");
        }
    }

    @Override
    public void onRequestSucc(int type, Object result) {
        switch (type) {
            case TAG_SET:
                SetPayPassResultMessage msg = (SetPayPassResultMessage) result;
                // Without campaign info a toast shows the page message before returning to the
                // list; with campaign info, that info goes to the list through
                // clearTopToSelfWithInfo and no toast is shown.
                if (msg.getCampaignInfo() == null) {
                    DialogUtils.showToast(getActivity(), msg.getPageMessage());
                    BankCardListActivity.clearTopToSelf(getActivity());
                } else {
                    BankCardListActivity.clearTopToSelfWithInfo(getActivity(),
                            msg.getCampaignInfo());
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onRequestException(int type, Exception e) {
        if (!CardExceptionUtil.handleException(getActivity(), e)) {
            ExceptionUtils.handleException(getActivity(), e, WalletActivity.class);
        }
        // After any failure the flow restarts at the first entry with the keypad cleared, whether
        // or not CardExceptionUtil showed its own dialog.
        changeScene(SET_PSW_SCENE.FIRST_SET, true);
    }

    @Override
    public void onRequestFinal(int type) {
        switch (type) {
            case TAG_SET:
                hideProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestStart(int type) {
        switch (type) {
            case TAG_SET:
                showProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts in FIRST_SET; because firstSet is still true, this call only sets it to false and
        // tracks nothing.
        changeScene(SET_PSW_SCENE.FIRST_SET, true);
    }

    /**
     * Updates topMessage and subMessage from the parent class for the given scene, using the same
     * sub message in both scenes, then clears the keypad through resetPassword when needClearPsw
     * is set. Every call in this class passes true.
     */
    private void changeScene(SET_PSW_SCENE scene, boolean needClearPsw) {
        mCurrentScene = scene;
        switch (mCurrentScene) {
            case FIRST_SET:
                topMessage.setText(getString(R.string.wallet__bankcard_append_set_password_tip_first));
                subMessage.setText(getString(R.string.wallet__bankcard_append_set_password_sub_message));
                subMessage.setVisibility(View.VISIBLE);
                if (firstSet) {
                    firstSet = false;
                } else {
                    AnalyseUtils.mpt(getPageTrack());
                }
                break;
            case FIRST_VERIFY:
                topMessage.setText(getString(R.string.wallet__bankcard_append_set_password_tip_second));
                subMessage.setText(getString(R.string.wallet__bankcard_append_set_password_sub_message));
                subMessage.setVisibility(View.VISIBLE);
                // The verify scene tracks the page name with "1" appended, so the two scenes are
                // recorded as separate pages.
                AnalyseUtils.mpt(getPageTrack() + "1");
                break;
            default:
                break;
        }
        if (needClearPsw) {
            resetPassword();
        }
    }

    private void doSetPassword() {

        // A null or empty entry counts as a mismatch; for example "123456" followed by "123465"
        // shows the not-match toast and restarts at FIRST_SET.
        if (TextUtils.isEmpty(mPswSet) || TextUtils.isEmpty(mPswVerify) || !mPswSet.equals(mPswVerify)) {
            if (isAdded()) {
                DialogUtils.showToast(getActivity(), getString(R.string.paycommon__password_not_match));
            }
            changeScene(SET_PSW_SCENE.FIRST_SET, true);
        } else {
            // Both entries are sent, not just one, together with bankCardNo.
            CardSetPasswordRequest cardSetPasswordRequest = new CardSetPasswordRequest(mPswSet, mPswVerify, bankCardNo);
            cardSetPasswordRequest.exe(this, TAG_SET);
        }
    }

    @Override
    protected void onPasswordInserted(String password) {
        // The first completed entry is stored and triggers the verify scene; the second completed
        // entry is stored and submitted.
        if (mCurrentScene == SET_PSW_SCENE.FIRST_SET) {
            mPswSet = password;
            changeScene(SET_PSW_SCENE.FIRST_VERIFY, true);
        } else if (mCurrentScene == SET_PSW_SCENE.FIRST_VERIFY) {
            mPswVerify = password;
            doSetPassword();
        }
    }

    /**
     * @param isSet 是否完全设定密码
     */
    @Override
    protected void onPasswordFieldSet(boolean isSet) {
    }

    @Override
    public boolean onBackPressed() {
        // Back pressed in FIRST_VERIFY steps back to the first entry instead of leaving the page.
        if (mCurrentScene == SET_PSW_SCENE.FIRST_VERIFY) {
            changeScene(SET_PSW_SCENE.FIRST_SET, true);
            return true;
        } else if (mCurrentScene == SET_PSW_SCENE.FIRST_SET && isAdded()) {
            // Back pressed in FIRST_SET asks for confirmation: the first listener clears the
            // keypad and dismisses the dialog, while the second returns to the card list if the
            // fragment is still added.
            DialogUtils.showDialogWithButton(getActivity(),
                    null,
                    getString(R.string.wallet__bankcard_append_set_password_dialog_tip),
                    0,
                    getString(R.string.wallet__btn_cancel),
                    getString(R.string.wallet__btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            resetPassword();
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (isAdded()) {
                                BankCardListActivity.clearTopToSelf(getActivity());
                            }
                        }
                    });
            return true;
        }
        // When the fragment is not added, the parent class decides how back is handled.
        return super.onBackPressed();
    }

}
