/*
 * Drives the card-number entry screen of the cashier flow. On first activity creation it requests
 * page info (REQ_CARD_BIN) and keeps its view hidden until refreshView fills in the title, notice
 * or banner, page tip, read-only factors and the editable bank rows. While the user types,
 * reaching six characters sends one card-bin tip request. A successful reply shows the bank name
 * and icon; an unsupported-card error sets submitForbidden, which, with the typed length, decides
 * whether the submit button is enabled. Submitting hands a clone of payParams to the
 * IPayOrderWorker found at attach, and a camera scan result opens a recognition result fragment
 * instead.
 */
package com.meituan.android.cashier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.activity.MTCCameraActivity;
import com.meituan.android.cashier.activity.MTCashierActivity;
import com.meituan.android.cashier.base.utils.BannerUtils;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.view.BannerView;
import com.meituan.android.cashier.callbacks.IPayOrderWorker;
import com.meituan.android.cashier.model.bean.CardBinInfo;
import com.meituan.android.cashier.model.bean.CardBinTip;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.cashier.model.request.CardBinPageInfoRequest;
import com.meituan.android.cashier.model.request.CardBinTipRequest;
import com.meituan.android.pay.model.bean.BankFactor;
import com.meituan.android.pay.utils.BankInfoItemUtils;
import com.meituan.android.pay.utils.UiUtils;
import com.meituan.android.pay.widget.BankCardNumEditText;
import com.meituan.android.pay.widget.EditTextWithClearAndHelpButton;
import com.meituan.android.pay.widget.bankinfoitem.BankCardInfoItem;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 输入卡号界面
 */
public class MTCCardNumberFragment extends PayBaseFragment implements View.OnClickListener, IRequestCallback {

    private static final String ARG_PAYPARAMS = "payParams";
    /**
     * The fragment is the single IRequestCallback for both requests, so these codes tell the
     * page-info and card-bin tip replies apart in every callback.
     */
    private static final int REQ_CARD_BIN = 0;
    private static final int REQ_CARD_BIN_TIP = 1;
    //excepton code
    private static final int UNSUPPORTED_CARD = 118050;  //不支持
    /**
     * On this code the bank info is hidden but submitting stays allowed, unlike UNSUPPORTED_CARD.
     */
    private static final int UNKNOWN_CARD = 118051;  //未知银行卡
    /**
     * Key read from the map that BankInfoItemUtils.genParams builds from the form in submit.
     */
    private static final String BANKCARD_NO = "bankcard_no";
    private PayParams payParams;
    /**
     * Extra keys under which the token and trade number are passed to MTCCameraActivity.
     */
    private static final String PARAM_PAY_TOKEN = "payToken";

    private static final String PARAM_TRADENO = "tradeno";

    /**
     * True until the page-info request is sent. After that, a recreated view (for example when
     * returning from the back stack) is rebuilt from the cached cardBinInfo instead of requesting
     * again.
     */
    private boolean first = true;
    /**
     * 是否已经请求过 card bin
     */
    private boolean hasSentTipReq = false;

    private Button submitButton;

    private BannerView bannerView;

    private LinearLayout noticeLayout;

    private TextView noticeText;

    private CardBinInfo cardBinInfo;

    private IPayOrderWorker payOrderWorker;

    /**
     * Set by the tip request's outcome and read only when hasSentTipReq is true.
     */
    private boolean submitForbidden = false;  //当卡信息灰掉不可提交卡号时的标志位

    Picasso picasso;

    /**
     * Shares the value 0 with REQ_CARD_BIN, but activity results and request callbacks arrive
     * through separate methods, so the two do not collide.
     */
    public static final int REQUEST_FOR_CAMERA = 0;

    private List<BankFactor> readOnlyFactors;

    /**
     * Minimum typed length before submit can be enabled; it includes the six bin digits.
     */
    private static final int CARD_NUMBER_LENGTH_LIMIT = 12;

    public static MTCCardNumberFragment newInstance(PayParams payParams) {
        MTCCardNumberFragment fragment = new MTCCardNumberFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAYPARAMS, payParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The worker is taken from the activity first, then the target fragment; if neither implements
     * IPayOrderWorker, attaching fails, so payOrderWorker is set whenever later code runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IPayOrderWorker) {
            payOrderWorker = (IPayOrderWorker) activity;
        } else if (getTargetFragment() instanceof IPayOrderWorker) {
            payOrderWorker = (IPayOrderWorker) getTargetFragment();
        } else {
            throw new IllegalStateException("need a implementation of IPayOrderWorker");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always supplies the arguments, so payParams is set when the fragment is
        // built that way.
        if (getArguments() != null) {
            payParams = (PayParams) getArguments().getSerializable(ARG_PAYPARAMS);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cashier__fragment_card_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On first creation the layout stays GONE, so nothing shows until refreshView makes it
        // visible when the page info arrives.
        if(first){
            getView().setVisibility(View.GONE);
        }
        super.onViewCreated(view, savedInstanceState);
        submitButton = (Button) view.findViewById(R.id.button);
        ViewUtils.dealButtonProviderResource(getActivity(), submitButton);
        noticeText = (TextView) view.findViewById(R.id.head_notice);
        noticeLayout = (LinearLayout) view.findViewById(R.id.card_notice_layout);
        picasso = Picasso.with(getActivity());
        bannerView = (BannerView) getView().findViewById(R.id.banner);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        if (first) {
            // The reply reaches onRequestSucc under REQ_CARD_BIN, and onRequestStart and
            // onRequestFinal show and hide progress around it.
            new CardBinPageInfoRequest(payParams.tradeNo, payParams.payToken, payParams.payMoney).exe(this, REQ_CARD_BIN);
            first = false;
        } else {
            refreshView(cardBinInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            // When the activity refuses new requests, the tap is passed to processSuspendPaying
            // instead of submitting.
            if(((MTCashierActivity) getActivity()).canSendRequest()){
                AnalyseUtils.mge(getString(R.string.cashier__mge_cid_input_card_number), getString(R.string.cashier__mge_act_next_step));
                submit();
            }else{
                ((MTCashierActivity) getActivity()).processSuspendPaying(getActivity());
            }
        }
    }

    private void submit() {
        // The typed card number is copied into payParams, and the worker receives a clone rather
        // than the field itself.
        payParams.cardNumber = BankInfoItemUtils.genParams(getView()).get(BANKCARD_NO).toString();
        payOrderWorker.payOrder(payParams.clone());
        UiUtils.hideKeyBoard(getActivity());
    }

    /**
     * Called with the page-info reply and again on view recreation. A null argument makes the view
     * visible but changes nothing else; a non-null one is cached for later recreations.
     */
    public void refreshView(CardBinInfo cardBinInfo) {
        getView().setVisibility(View.VISIBLE);
        if (cardBinInfo != null) {
            this.cardBinInfo = cardBinInfo;
            if (!TextUtils.isEmpty(cardBinInfo.getPageTitle())) {
                ((ActionBarActivity) getActivity()).getSupportActionBar()
                        .setTitle(cardBinInfo.getPageTitle());
            }
            if (!TextUtils.isEmpty(cardBinInfo.getHeadNotice())) {
                //如果有Notice，则显示
                noticeLayout.setVisibility(View.VISIBLE);
                noticeText.setText(cardBinInfo.getHeadNotice());
            } else {
                //如果没有Notice，则隐藏Notice,显示bannerView
                noticeLayout.setVisibility(View.GONE);
                // Without a notice, the banner is shown when the server sent banners; with
                // neither, the divider above the page tip is hidden too.
                if (!CollectionUtils.isEmpty(cardBinInfo.getBannerList())) {
                    BannerUtils.initBannerView(cardBinInfo.getBannerList(), bannerView, picasso,
                            getActivity());
                } else {
                    getView().findViewById(R.id.page_tip_up_divider).setVisibility(View.GONE);
                }
            }
            //根据page时第一行tip是否为空，决定是否隐藏第一行tip
            if (!TextUtils.isEmpty(cardBinInfo.getPageTip())) {
                ((TextView) getView().findViewById(R.id.page_tip)).setText(cardBinInfo.getPageTip());
                getView().findViewById(R.id.page_tip).setVisibility(View.VISIBLE);
            } else {
                // Without a page tip, the tip view is not filled; only its margins are replaced by
                // the dimension values for the empty case.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getView()
                        .findViewById(R.id.page_tip).getLayoutParams();
                layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.cashier__page_tip_margin_left),
                        getResources().getDimensionPixelOffset(R.dimen.cashier__page_tip_margin_top_without_context), 0, getResources().getDimensionPixelOffset(R.dimen.cashier__page_tip_margin_bottom));
                getView().findViewById(R.id.page_tip).setLayoutParams(layoutParams);
                getView().invalidate();
            }

            // Read-only rows and editable rows are both derived from the same factor lists.
            readOnlyFactors = BankInfoItemUtils.generateReadOnlyList(cardBinInfo.getFactors());
            showReadOnlyFactors(readOnlyFactors);
            showBankFactors(cardBinInfo.getFactors());

        }
    }

    private void showBankFactors(List<List<BankFactor>> factors) {
        if(!CollectionUtils.isEmpty(factors)){
            //判断是否支持扫描银行卡号
            BankInfoItemUtils.setBankCardInfoItem(new BankInfoItemUtils.BankCardInfoItemGenerator() {
                @Override
                public BankCardInfoItem getBankCardInfoItem() {
                    BankCardInfoItem itemBankCardInfoItem = new BankCardInfoItem(getActivity());
                    // The camera button is added only when the server allows scanning and the
                    // device reports a camera.
                    if (cardBinInfo.isScanCardAvailable() && getActivity()
                            .getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        itemBankCardInfoItem.setDrawableHelpButton(
                                getResources().getDrawable(R.drawable.cashier__camera));
                        itemBankCardInfoItem.setOnClickHelpButton(
                                new EditTextWithClearAndHelpButton.ClickHelpButtonListener() {
                                    @Override
                                    public boolean onClickHelpButton() {
                                        UiUtils.hideKeyBoard(getActivity());
                                        Intent intent = new Intent(getActivity(),
                                                MTCCameraActivity.class);
                                        // The scan result comes back to onActivityResult under
                                        // REQUEST_FOR_CAMERA.
                                        intent.putExtra(PARAM_PAY_TOKEN, payParams.payToken);
                                        intent.putExtra(PARAM_TRADENO, payParams.tradeNo);
                                        MTCCardNumberFragment.this
                                                .startActivityForResult(intent,
                                                        REQUEST_FOR_CAMERA);
                                        return true;
                                    }
                                });
                    }
                    itemBankCardInfoItem
                            .setAfterTextChangedListener(new BankCardNumEditText.AfterTextChanged() {
                                @Override
                                public void afterTextChanged(String text) {
                                    // The tip request goes out once, on reaching exactly six
                                    // characters. Example: typing "622848" sends it, "6228489"
                                    // does not resend, deleting back to "62284" clears the flag
                                    // and hides the bank info, and retyping a sixth digit sends a
                                    // fresh request for the new bin.
                                    if(text.length() == 6 && !hasSentTipReq){
                                        new CardBinTipRequest(text)
                                                .exe(MTCCardNumberFragment.this, REQ_CARD_BIN_TIP);
                                        hasSentTipReq = true;
                                    }
                                    if (text.length() < 6) {
                                        hideBankInfoView();
                                        hasSentTipReq = false;
                                    }
                                    // Below 12 characters the button is always disabled. At 12 or
                                    // more it follows submitForbidden once a tip request has been
                                    // sent, and is enabled otherwise; for example, 12 digits whose
                                    // bin came back unsupported leave it disabled.
                                    if(text.length() >= CARD_NUMBER_LENGTH_LIMIT){  //银行卡号至少12位，包括6位bin
                                        if(hasSentTipReq){//需要请求完bin才能决定是否禁用按钮
                                            submitButton.setEnabled(submitForbidden?false:true);
                                        }else{
                                            submitButton.setEnabled(true);
                                        }

                                    }else{
                                        submitButton.setEnabled(false);
                                    }
                                }
                            });
                    // The card field takes focus and the soft keyboard is toggled as the item is
                    // created.
                    itemBankCardInfoItem.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getBaseContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return itemBankCardInfoItem;
                }
            });
            BankInfoItemUtils.showBankFactors(getView(),getActivity(),factors);
        }
    }

    @Override
    public void onDestroyView() {
        // The banner is released before the view goes away; the null check covers a view that was
        // never set up.
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOR_CAMERA:
                // Only a successful scan that returned data proceeds; the bitmap and number are
                // read from the "photo" and "cardNum" extras.
                if (getActivity().RESULT_OK == resultCode && data != null) {
                    Bitmap photo = (Bitmap) data.getParcelableExtra("photo");
                    String cardNumber = data.getStringExtra("cardNum");
                    MTCashierBankCardRecognitionResultFragment mtcashierBankCardRecognitionResultFragment = MTCashierBankCardRecognitionResultFragment
                            .newInstance(photo, cardNumber, payParams.clone());
                    // The result screen replaces this one in R.id.content and is added to the back
                    // stack. Pressing back recreates this view, and because first is already
                    // false, the cached page info is rendered again. commitAllowingStateLoss does
                    // not throw if the activity state has already been saved.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content, mtcashierBankCardRecognitionResultFragment)
                            .addToBackStack(null).commitAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    public void onRequestSucc(int requestCode, Object object) {
        // Null results are ignored for both request types.
        if(requestCode == REQ_CARD_BIN && object != null ){
            refreshView((CardBinInfo)object);
        }
        if(requestCode == REQ_CARD_BIN_TIP && object != null){
            // A successful bin lookup clears any earlier unsupported verdict before the bank info
            // is shown.
            submitForbidden = false;
            showBankInfoView((CardBinTip)object);
        }
    }

    @Override
    public void onRequestException(int requestCode, Exception exception) {
        // Only tip errors are handled here, and only the two known PayException codes change
        // anything; other tip failures leave the screen as it was. Errors from the page-info
        // request go to ExceptionUtils.
        if(requestCode == REQ_CARD_BIN_TIP) {
            if(exception instanceof  PayException){
                if(((PayException) exception).getCode() == UNSUPPORTED_CARD){
                    submitForbidden = true;//不允许提交
                    submitButton.setEnabled(false);
                    // An unsupported card shows the server message in the tip row, in the
                    // unknown-bank color, with the bank icon hidden.
                    getView().findViewById(R.id.bank_tips).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.bank_name)).setTextColor(getResources().getColor(R.color.cashier__cannot_know_bank));
                    ((TextView) getView().findViewById(R.id.bank_name)).setText(((PayException) exception).getMessage());
                    getView().findViewById(R.id.bank_icon).setVisibility(View.GONE);
                }else if(((PayException) exception).getCode() == UNKNOWN_CARD){
                    submitForbidden = false;
                    hideBankInfoView();
                }
            }
        }else{
            ExceptionUtils.handleException(getActivity(), exception, MTCashierActivity.class);
        }
    }

    @Override
    public void onRequestFinal(int requestCode) {
        // Progress is shown only for the page-info request; the tip request runs without it.
        if (requestCode == REQ_CARD_BIN) {
            hideProgress();
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        if (requestCode == REQ_CARD_BIN) {
            showProgress();
        }
    }

    /**
     * Resets the bank icon and name after the unsupported-card path hid the icon and recolored the
     * name. The icon is loaded only for a non-empty URL, and the name only for a non-empty value.
     */
    private void showBankInfoView(CardBinTip cardBinTip){
        getView().findViewById(R.id.bank_tips).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.bank_icon).setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(cardBinTip.getIcon())){
            Picasso.with(getActivity().getApplicationContext()).load(cardBinTip.getIcon()).into((ImageView)getView().findViewById(R.id.bank_icon));
        }
        if(!TextUtils.isEmpty(cardBinTip.getName())){
            ((TextView) getView().findViewById(R.id.bank_name)).setTextColor(getResources().getColor(R.color.cashier__bank_name));
            ((TextView) getView().findViewById(R.id.bank_name)).setText(cardBinTip.getName());
        }
    }

    private void hideBankInfoView(){
        // INVISIBLE keeps the tip row's space in the layout, so the fields below do not shift.
        getView().findViewById(R.id.bank_tips).setVisibility(View.INVISIBLE);
    }

    private void showReadOnlyFactors(List<BankFactor> factorList) {
        BankInfoItemUtils.showReadOnlyFactors(getView(),factorList, getActivity());
    }

}
