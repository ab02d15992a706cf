/*
 * Confirmation screen for paying without a password, built from a BankInfo passed through
 * newInstance. onCreate restores the BankInfo from the arguments. onViewCreated fills the title,
 * tip, confirm button and check box from its NoPasswordPay block, and a confirm click sends
 * NoPasswordPayRequest under TAG_CONFIRM. The request callbacks toggle progress and the button,
 * finish through PayActivity.payOK when the result reports payment done, and pass errors to
 * PayExceptionUtils. Cancel ends the activity as cancelled.
 */
package com.meituan.android.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meituan.android.pay.R;
import com.meituan.android.pay.activity.PayActivity;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.model.bean.NoPasswordPay;
import com.meituan.android.pay.model.request.NoPasswordPayRequest;
import com.meituan.android.pay.utils.PayExceptionUtils;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ViewUtils;

import java.io.Serializable;

/**
 * 免密支付确认页
 */
public class NoPasswordPayFragment extends PayBaseFragment implements
        View.OnClickListener, IRequestCallback {

    public static final int TAG_CONFIRM = -1;
    public static final String INFO = "info";
    private Button mConfirmBtn;
    private CheckBox mIgnoreCkb;
    private BankInfo mInfo;

    /**
     * onViewCreated reads mInfo without a null check, so the fragment needs the BankInfo argument
     * this method stores.
     */
    public static NoPasswordPayFragment newInstance(BankInfo info) {
        NoPasswordPayFragment fragment = new NoPasswordPayFragment();
        Bundle args = new Bundle();

        args.putSerializable(INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Serializable obj = getArguments().getSerializable(INFO);
            if (obj != null) {
                mInfo = (BankInfo) obj;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mpay__fragment_no_password_pay, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NoPasswordPay data = mInfo.getNoPasswordPay();

        // Without a NoPasswordPay block the confirm button and check box stay unbound, leaving
        // only cancel active.
        if(data != null) {
            ((TextView)view.findViewById(R.id.title)).setText(data.getTitle());
            ((TextView)view.findViewById(R.id.description)).setText(data.getTip());
            
            mConfirmBtn = (Button)view.findViewById(R.id.confirm);
            mConfirmBtn.setText(data.getConfirmText());
            mConfirmBtn.setTag(mInfo.getSubmitUrl());
            mConfirmBtn.setOnClickListener(this);
            ViewUtils.dealButtonProviderResource(getActivity(), mConfirmBtn);
            
            mIgnoreCkb = (CheckBox)view.findViewById(R.id.ckb_ignore);
            mIgnoreCkb.setText(data.getCheckboxText());
            
            // A negative id means there is no replacement drawable, so the check box keeps its
            // default look.
            int drawableResId = ViewUtils.checkProviderResource(MTPayProvider.ResourceId.CASHIER__CBOX_CREDIT);
            if(drawableResId >= 0){
              mIgnoreCkb.setButtonDrawable(drawableResId);
            }
        }
        
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) { // 确定
            // Sends the submit URL and the check box state, as 1 when ticked or 0 when not.
            new NoPasswordPayRequest(mInfo.getSubmitUrl(), 1,
                    (mIgnoreCkb.isChecked()) ? 1 : 0).exe(this, TAG_CONFIRM);
        } else if (id == R.id.cancel) { // 取消
            finishSelf();
        }
    }

    private void finishSelf () {
        // Sets the result to RESULT_CANCELED before finishing, so the caller receives a cancelled
        // result.
        getActivity().setResult(android.app.Activity.RESULT_CANCELED);
        getActivity().finish();
    }
    
    @Override
    public void onRequestSucc(int tag, Object result) {
        if (tag == TAG_CONFIRM) {
            BankInfo bankInfo = (BankInfo) result;
            // A result not marked as paid leaves the screen as is, and onRequestFinal re-enables
            // the button.
            if (bankInfo.isPayed()) { // 支付成功
                PayActivity.payOK(getActivity());
            }
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        // Handles errors for any tag, passing code 3 to the shared handler.
        PayExceptionUtils.handleException(getActivity(), e, 3);
    }

    @Override
    public void onRequestFinal(int tag) {
        hideProgress();
        mConfirmBtn.setEnabled(true);
    }

    @Override
    public void onRequestStart(int tag) {
        showProgress();
        // Keeps the button disabled until onRequestFinal, so a second confirm request can't start
        // while one is in flight.
        mConfirmBtn.setEnabled(false);
    }

}
