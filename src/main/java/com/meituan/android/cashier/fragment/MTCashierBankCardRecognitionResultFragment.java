/*
 * Shows the photo and card number passed to newInstance, lets the payer edit the number, and pays
 * with it when next is tapped. The photo, number and PayParams are kept in the fragment's
 * arguments. A tap reads the PayParams back, sets cardNumber to the edited text without spaces,
 * and hands it to the activity's payOrder. The host must therefore be an MTCashierActivity that
 * also implements IPayOrderWorker. When the activity says no request can be sent,
 * processSuspendPaying is called instead.
 */
package com.meituan.android.cashier.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.activity.MTCashierActivity;
import com.meituan.android.cashier.callbacks.IPayOrderWorker;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.pay.utils.UiUtils;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.utils.ViewUtils;

/**
 * The card the camera recognized (its photo, extra "photo", and number, "cardNum"), for the payer
 * to check and correct; next pays the order with that card number, as the card number page does.
 */
public class MTCashierBankCardRecognitionResultFragment extends PayBaseFragment implements View.OnClickListener {

    private static final String ARG_PHOTO = "photo";
    private static final String ARG_CARD_NUM = "cardNum";
    private static final String ARG_PAYPARAMS = "payParams";

    private EditText cardNumText;

    public static MTCashierBankCardRecognitionResultFragment newInstance(Bitmap photo, String cardNum, PayParams payParams) {
        MTCashierBankCardRecognitionResultFragment fragment = new MTCashierBankCardRecognitionResultFragment();
        Bundle args = new Bundle();
        // Keeps everything in the arguments, so the view can be rebuilt from them after the
        // fragment is recreated.
        args.putParcelable(ARG_PHOTO, photo);
        args.putString(ARG_CARD_NUM, cardNum);
        args.putSerializable(ARG_PAYPARAMS, payParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cashier__fragment_confirm_card_num, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) view.findViewById(R.id.img_card)).setImageBitmap((Bitmap) getArguments().getParcelable(ARG_PHOTO));
        // The edit field is inflated with no parent and added to card_num_layout with width 0 and
        // weight 1, so it fills the row's leftover width.
        cardNumText = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.cashier__card_numer_text, null);
        cardNumText.setText(getArguments().getString(ARG_CARD_NUM));
        ((LinearLayout) view.findViewById(R.id.card_num_layout)).addView(cardNumText,
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button next = (Button) view.findViewById(R.id.next_button);
        next.setOnClickListener(this);
        ViewUtils.dealButtonProviderResource(getActivity(), next);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (((MTCashierActivity) activity).canSendRequest()) {
            // The next-step event is recorded only when the order is actually sent.
            AnalyseUtils.mge(getString(R.string.cashier__mge_cid_bankcard_recognition), getString(R.string.cashier__mge_act_next_step));
            PayParams payParams = (PayParams) getArguments().getSerializable(ARG_PAYPARAMS);
            // Spaces from the grouped display are removed: "6222 0212 3456" becomes
            // "622202123456".
            payParams.cardNumber = cardNumText.getText().toString().replace(" ", "");
            ((IPayOrderWorker) activity).payOrder(payParams);
            // The keyboard is hidden after the order has been handed on.
            UiUtils.hideKeyBoard(activity);
        } else {
            ((MTCashierActivity) activity).processSuspendPaying(activity);
        }
    }
}
