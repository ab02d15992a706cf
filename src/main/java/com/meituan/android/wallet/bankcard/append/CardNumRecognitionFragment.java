/*
 * Shows a recognised card photo with its number in editable fields, lets the user correct the
 * number and sends it to start binding. The photo and number arrive through newInstance arguments.
 * The number is split into one field per space-separated group, or put in a single formatted
 * field, and every edit recomputes cardNum and whether Next is enabled. Next sends a
 * CardStartBindRequest under TAG_NUM; on success the result is converted to BankInfo and
 * CardVerifyActivity is started with the digits and that info, while failures go first to
 * CardExceptionUtil and then to ExceptionUtils.
 */
package com.meituan.android.wallet.bankcard.append;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meituan.android.library.R;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.utils.CardNumberFormatUtils;
import com.meituan.android.pay.utils.UiUtils;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.TransferUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.utils.AnnotationUtils;

import java.util.HashMap;
import java.util.Map;

public class CardNumRecognitionFragment extends PayBaseFragment implements TextWatcher,
        View.OnClickListener, IRequestCallback {

    private static final String ARG_PHOTO = "photo";
    private static final String ARG_CARD_NUM = "cardNum";

    /**
     * Request id passed to exe and checked in each callback, so only this request drives the
     * progress display and the navigation.
     */
    private static final int TAG_NUM = 1;

    private Bitmap cardPhoto;
    private String cardNum;

    private LinearLayout cardNumLayout;
    private Button nextStep;

    /**
     * Tag set only on the single field in the one-group case, so afterTextChanged can find that
     * field and reformat it; the split case never sets it.
     */
    private static final String TAG="cardNumberWithoutBlank";

    /**
     * The photo travels in the arguments Bundle as a Parcelable, so it comes back with the
     * fragment's arguments.
     */
    public static CardNumRecognitionFragment newInstance(Bitmap cardPhoto, String cardNum) {
        CardNumRecognitionFragment fragment = new CardNumRecognitionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PHOTO, cardPhoto);
        args.putString(ARG_CARD_NUM, cardNum);
        fragment.setArguments(args);

        return fragment;
    }

    public CardNumRecognitionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments cardPhoto and cardNum stay null; the image is then empty and
        // initCardNumEditText adds no fields.
        if (getArguments() != null) {
            cardPhoto = getArguments().getParcelable(ARG_PHOTO);
            cardNum = getArguments().getString(ARG_CARD_NUM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cashier__fragment_confirm_card_num, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ImageView cardImage = (ImageView) view.findViewById(R.id.img_card);
        cardImage.setImageBitmap(cardPhoto);

        cardNumLayout = (LinearLayout) view.findViewById(R.id.card_num_layout);
        nextStep = (Button) view.findViewById(R.id.next_button);
        nextStep.setOnClickListener(this);
        ViewUtils.dealButtonProviderResource(getActivity(), nextStep);
        // Runs after cardNumLayout has been found, because the fields are added into it.
        initCardNumEditText();
    }

    /**
     * Example: "6222 0212 3456 7890" splits into four groups, giving four fields with three
     * dividers between them, while "6222021234567890" has no space, so one field holding
     * getFormatBankNum of it is added and tagged with TAG. A null or empty cardNum adds nothing.
     */
    public void  initCardNumEditText() {

        if (!TextUtils.isEmpty(cardNum)) {

            // Two spaces in a row give an empty group, which still gets its own empty field.
            String[] nums = cardNum.split(" ");
            if (nums.length == 1) {
                EditText editText = getEditText(CardNumberFormatUtils.getFormatBankNum(cardNum));
                editText.setTag(TAG);
                cardNumLayout.addView(editText);
            } else {
                int len = nums.length;
                for (int i = 0 ; i < len; i++) {
                    // Dividers go only between fields, so n groups give n fields and n-1 dividers.
                    if (i > 0) {
                        cardNumLayout.addView(getVerticalDivider());
                    }
                    EditText editText;
                    editText = getEditText(nums[i]);
                    cardNumLayout.addView(editText);
                }
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Next is enabled only while the digits joined from all fields are non-empty.
        nextStep.setEnabled(false);
        if (!TextUtils.isEmpty(getCardNum())) {
            nextStep.setEnabled(true);
        }
        // cardNum is refreshed from the fields on every edit, so onResume and later steps see the
        // edited number rather than the recognised one.
        updateCardNum();
        // Only the single tagged field is reformatted through
        // CardNumberFormatUtils.normalizeBankNo, with -1 passed as the second argument.
        if(cardNumLayout.findViewWithTag(TAG)!=null){
            CardNumberFormatUtils.normalizeBankNo(
                    (EditText) cardNumLayout
                            .findViewWithTag(TAG),-1);
        }

    }

    /**
     * Sends the joined digits without spaces as "bankcardNo", then hides the keyboard.
     */
    private void submit() {
        String cardNum = getCardNum();
        Map<String, String> param = new HashMap<String, String>();
        param.put("bankcardNo", cardNum);
        CardStartBindRequest request = new CardStartBindRequest(param);

        request.exe(this, TAG_NUM);
        UiUtils.hideKeyBoard(getActivity());

    }

    /**
     * Joins the text of every EditText child, trimmed and with spaces removed, skipping dividers;
     * fields "6222" and "0212 " give "62220212".
     */
    public String getCardNum() {

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < cardNumLayout.getChildCount(); i++) {
            View view = cardNumLayout.getChildAt(i);
            if (view instanceof EditText) {
                stringBuilder.append(((EditText) view).getText().toString().trim().replace(" ", ""));
            }
        }
        return stringBuilder.toString();
    }

    private EditText getEditText(String num) {
        // Inflating with a null parent leaves the view without layout params, which is why they
        // are set just below.
        EditText editText = (EditText) LayoutInflater.from(getActivity())
                .inflate(R.layout.cashier__card_numer_text, null);
        // Each field asks for 90dp by 50dp with weight 1, so the fields share spare space in
        // cardNumLayout equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                TransferUtils.dip2px(getActivity(), 90),
                TransferUtils.dip2px(getActivity(), 50), 1);
        editText.setLayoutParams(params);
        // The listener is attached after setText, so filling the field at creation does not
        // trigger afterTextChanged.
        editText.setText(num.toString().trim());
        editText.addTextChangedListener(this);
        return editText;
    }

    private View getVerticalDivider() {
        View mCardNumberDivideOuter = LayoutInflater.from(getActivity()).inflate(
                R.layout.cashier__vertical_divider, null);
        // Divider is 1dp wide and as tall as its parent.
        LinearLayout.LayoutParams dividerLayoutparams = new LinearLayout.LayoutParams(
                TransferUtils.dip2px(getActivity(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
        mCardNumberDivideOuter.setLayoutParams(dividerLayoutparams);
        return mCardNumberDivideOuter;
    }


    /**
     * Unlike getCardNum, this keeps one space between fields, so fields "6222" and "0212" give
     * "6222 0212", the shape initCardNumEditText splits on. A space goes before every EditText
     * except one at child index 0.
     */
    private void updateCardNum() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cardNumLayout.getChildCount(); i++) {
            View view = cardNumLayout.getChildAt(i);
            if (view instanceof EditText) {
                String cardNum = ((EditText) view).getText().toString().replace(" ", "");

                if (i != 0) {
                    builder.append(" ");
                }
                builder.append(cardNum);
            }
        }
        this.cardNum = builder.toString();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next_button) {
            // The analytics event is logged before the request is sent.
            AnalyseUtils.mge(getString(R.string.cashier__mge_cid_bankcard_recognition), getString(R.string.cashier__mge_act_next_step));
            submit();
        }
    }

    @Override
    public void onRequestSucc(int requestType, Object result) {
        switch (requestType) {
            case TAG_NUM:
                // If the conversion throws, the error is reported and the verify page is not opened.
                CardStartBind cardStartBind = (CardStartBind) result;
                BankInfo bankInfo = null;
                try {
                    bankInfo = (BankInfo) AnnotationUtils.transformEntity(cardStartBind, BankInfo.class);
                } catch (Exception e) {
                    //理论上不会出现
                    e.printStackTrace();
                    onRequestException(requestType,
                            ExceptionUtils.getDataErrorException(getActivity()));
                    break;
                }

                // The response can arrive after the fragment is detached, when getActivity()
                // returns null, so the verify page is opened only while the fragment is still
                // added.
                if (isAdded()) {
                    Intent intent = new Intent(getActivity(), CardVerifyActivity.class);
                    // The number is passed without spaces under "bankNo", next to the converted
                    // info under "bankInfo".
                    intent.putExtra("bankNo", getCardNum());
                    intent.putExtra("bankInfo", bankInfo);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRequestException(int i, Exception e) {
        // Card-binding codes get their own dialog; anything else goes to the general handler, with
        // WalletActivity.class passed along.
        if (!CardExceptionUtil.handleException(getActivity(), e)) {
            ExceptionUtils.handleException(getActivity(), e, WalletActivity.class);
        }
    }

    @Override
    public void onRequestFinal(int i) {
        switch (i) {
            case TAG_NUM:
                // The progress shown in onRequestStart is hidden here for TAG_NUM, whether the
                // request succeeded or failed.
                hideProgress();
                break;
            default:
        }
    }

    @Override
    public void onRequestStart(int i) {
        switch (i) {
            case TAG_NUM:
                showProgress();
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the recognition event with the current cardNum each time the fragment resumes,
        // including after the user comes back from the verify page.
        AnalyseUtils.mge(getString(R.string.wallet__mge_cid_bankcard_recognition), getString(R.string.wallet__mge_act_success_in_recognition), cardNum);
    }


}
