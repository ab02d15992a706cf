/*
 * Shows the payment password entry screen and submits the entered password as a payment request.
 * When the password is complete, onPasswordChanged stores it in params, starts the exit animation
 * and raises mRequestTag; onExit then either posts params to bankInfo's submit URL or closes the
 * activity. The request results come back through the IRequestCallback methods. On success, the
 * loaded BankInfo and the merged params go to the PayCallbacks host. On failure, a dialog or
 * handler chosen by the exception's code or level either re-shows the entry or leaves the screen.
 * An optional voice code link sends the same params, without the password, to another URL.
 */
package com.meituan.android.pay.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.pay.R;
import com.meituan.android.pay.activity.PayActivity;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.model.bean.VoiceCodeItems;
import com.meituan.android.pay.model.request.BankInfoRequestMT;
import com.meituan.android.pay.utils.PayCallbacks;
import com.meituan.android.pay.utils.PayExceptionUtils;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.business.PasswordVerifyFragment;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class VerifyPasswordFragment extends PasswordVerifyFragment implements IRequestCallback {

    public static final String PAGE_INFO = "pageInfo";
    /**
     * Key in params under which the full password is kept until a request is sent.
     */
    private static final String PAY_PASSWORD = "pay_password";

    /**
     * Set in onAttach and cleared in onDetach, so it is only valid while the fragment is attached.
     */
    private PayCallbacks callbacks;
    /**
     * True from the moment a full password is entered until a request finishes; onExit reads it to
     * choose between submitting and closing.
     */
    private boolean mRequestTag;
    private Map<Object, Object> extraDataMap;
    /**
     * Holds the value from BankInfoRequestMT.getTestBankInfo() until onCreate replaces it with the
     * "bankInfo" argument, whenever arguments are present.
     */
    private BankInfo bankInfo = BankInfoRequestMT.getTestBankInfo();
    /**
     * Request parameters shared by the submit and voice code requests; entries persist across
     * requests, so earlier keys stay unless overwritten or removed.
     */
    private Map<Object, Object> params = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target fragment that implements PayCallbacks takes priority over the host activity; if
        // neither does, attaching fails.
        if (getTargetFragment() instanceof PayCallbacks) {
            callbacks = (PayCallbacks) getTargetFragment();
        } else if (activity instanceof PayCallbacks) {
            callbacks = (PayCallbacks) activity;
        } else {
            throw new IllegalStateException("must implements PayCallbacks");
        }
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    private void finishSelf() {
        if (isAdded()) {
            // Reports cancellation to whoever started the activity before closing it.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * Cached in onViewCreated so the click listener can read the page URL later.
     */
    VoiceCodeItems voiceCodeItems = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The forget-password view is relabelled and rewired only when the voice code entry exists
        // and has non-empty page text; otherwise the base class behaviour stays.
        if (bankInfo.getCheckPayPasswordInfo() != null && bankInfo.getCheckPayPasswordInfo().getVoiceCodeEntry() != null) {
            voiceCodeItems = bankInfo.getCheckPayPasswordInfo().getVoiceCodeEntry();
            if (!TextUtils.isEmpty(voiceCodeItems.getVoiceCodePageText())) {
                ((TextView) view.findViewById(R.id.forget_psw)).setText(voiceCodeItems.getVoiceCodePageText());
                view.findViewById(R.id.forget_psw).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(voiceCodeItems.getVoiceCodePageURL())) {
                            // Drops any stored password so the voice code request does not carry
                            // it.
                            params.remove(PAY_PASSWORD);
                            // Tag 3 is the only tag onRequestSucc acts on, so this response is
                            // handled like a submit response.
                            PayActivity.payOrder(voiceCodeItems.getVoiceCodePageURL(), params, extraDataMap, 3, VerifyPasswordFragment.this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRetrievePswClick() {
        // Opens password retrieval with request code 303; the same code is used from the error
        // dialogs.
        RetrievePasswordActivity.startSelf(getActivity(), 303);
    }

    @Override
    public void onExit() {
        if (isAdded()) {
            // Without a full password, leaving the screen cancels the activity; with one, leaving
            // it submits the password instead.
            if (!mRequestTag) {
                finishSelf();
            } else {
                PayActivity.payOrder(bankInfo.getSubmitUrl(), params, extraDataMap, 3, this);
            }
        }
    }

    @Override
    public void onPasswordChanged(String password, boolean isFull) {
        super.onPasswordChanged(password, isFull);
        // Only a complete password triggers submission; partial input only updates the base view.
        if (isFull && bankInfo != null) {
            params.put(PAY_PASSWORD, password);
            exitAnimation();
            mRequestTag = true;
        }
    }


    /**
     * Hides the action bar on each creation, which requires the host to be an ActionBarActivity or
     * the cast fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity)getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, bankInfo keeps its initial value and extraDataMap stays null.
        if (getArguments() != null) {
            bankInfo = (BankInfo) getArguments().getSerializable("bankInfo");
            extraDataMap = (Map<Object, Object>) getArguments().getSerializable("extraData");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing on every start means returning to this screen always shows an empty entry.
        changeVisible(true);
        clearPsw();
    }

    @Override
    public void onRequestStart(int tag) {
        showProgress();
    }

    @Override
    public void onRequestFinal(int tag) {
        hideProgress();
        // Resetting here means a later onExit without new input closes the activity instead of
        // resubmitting.
        mRequestTag = false;

    }

    @Override
    public void onRequestSucc(int tag, Object obj) {
        // The isAdded check also ensures callbacks is still set, since onDetach clears it.
        if (tag == 3 && isAdded()) {
            if (extraDataMap != null) {
                // Extra data overwrites params entries with the same key before both are handed to
                // the host.
                params.putAll(extraDataMap);
            }
            callbacks.onDataLoaded((BankInfo) obj, params);
        }
    }

    @Override
    public void onRequestException(int tag, Exception exp) {
        if(isAdded()) {
            // Every failure empties the entry, so any retry starts from a blank password.
            clearPsw();
            if (exp instanceof PayException) {
                PayException payException = (PayException) exp;
                // Code 120020 offers retrieval or cancel; cancel closes the activity with
                // RESULT_CANCELED.
                if (payException.getCode() == 120020) {
                    DialogUtils.showDialogWithButton(getActivity(), null, exp.getMessage(), 0
                            , getString(R.string.mpay__password_retrieve)
                            , getString(R.string.mpay__btn_cancel)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isAdded()) {
                                        RetrievePasswordActivity.startSelf(getActivity(), 303);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishSelf();
                                }
                            });
                } else if (payException.getCode() == 120021) {
                    // Code 120021 offers retry, which re-shows the entry, or retrieval with
                    // request code 303.
                    DialogUtils.showDialogWithButton(getActivity(), null, exp.getMessage(), 0,
                            getString(R.string.mpay__btn_retry),
                            getString(R.string.mpay__password_forget),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enterAnimation();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isAdded()) {
                                        RetrievePasswordActivity.startSelf(getActivity(), 303);
                                    }
                                }
                            });
                } else if (payException.getLevel() == 2) {
                    // Exception codes are checked before levels, so 120020 and 120021 never reach
                    // these branches; level 2 shows an alert and finishes.
                    PayExceptionUtils.alertAndFinish(getActivity(), payException.getMessage(), 3);
                } else if (payException.getLevel() == 3) {
                    // Level 3 shows a one-button dialog whose button brings the entry back.
                    DialogUtils.showDialogWithButton(getActivity(), "",
                            payException.getMessage(), 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    enterAnimation();
                                }
                            });
                } else {
                    // Any other failure goes to the shared handler and the entry is shown again
                    // immediately.
                    PayExceptionUtils.handleException(getActivity(), exp, 3);
                    enterAnimation();
                }
            } else {
                PayExceptionUtils.handleException(getActivity(), exp, 3);
                enterAnimation();
            }
        }
    }

    @Override
    public String getTitle() {
        // Uses the page title from the password check info when it is non-empty, e.g. a null or ""
        // title falls back to the base class title.
        return(bankInfo.getCheckPayPasswordInfo() !=null && !TextUtils.isEmpty(bankInfo.getCheckPayPasswordInfo().getPageTitle()))?bankInfo.getCheckPayPasswordInfo().getPageTitle():super.getTitle();
    }
}
