/*
 * Renders the cashier page for one order and turns the user's choices into a payment request.
 * onCreate reads the trade number, pay token and Cashier from the arguments and splits the
 * payments into visible and folded lists. onViewCreated then builds the header, countdown, notice,
 * credit, coupon and payment rows. Every change to the coupon, the credit checkbox or the chosen
 * payment goes through the same pair of calls: refreshPayMoney recomputes the amount due and the
 * best discount, and refreshPaymentStatus revalidates the chosen payment and each row. On confirm,
 * payOrder builds PayParams and either hands them to the host's IPayOrderWorker or pushes a
 * bank-list or card-number fragment.
 */
package com.meituan.android.cashier.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.activity.MTCashTicketSelcetActivity;
import com.meituan.android.cashier.activity.MTCashierActivity;
import com.meituan.android.cashier.base.utils.BannerUtils;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.cashier.base.view.BannerView;
import com.meituan.android.cashier.base.view.PaymentView;
import com.meituan.android.cashier.callbacks.IPayOrderWorker;
import com.meituan.android.cashier.model.bean.CashTicket;
import com.meituan.android.cashier.model.bean.Cashier;
import com.meituan.android.cashier.model.bean.Discount;
import com.meituan.android.cashier.model.bean.Payment;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.cashier.model.request.BankListRequest;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.pay.utils.UiUtils;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.meituan.android.paycommon.lib.utils.TransferUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.meituan.android.time.SntpClock;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MTCashierFragment extends PayBaseFragment implements View.OnClickListener {
    /**
     * ARG_CASHIER is the argument key for the serialized Cashier; the PARAM_* keys name the values
     * that onSaveInstanceState writes and onCreate reads back.
     */
    public static final String ARG_CASHIER = "cashier";
    public static final String PARAM_USE_COUPON = "useCashTicket";
    public static final String PARAM_CASH_TICKET = "selectedCashTicket";
    public static final String PARAM_IS_PAYMENT_FOLDED = "isFolded";
    public static final String PARAM_PAYMENT_INDEX = "index";
    /**
     * Height of each payment row in dp, converted to pixels with TransferUtils.dip2px whenever a
     * row is added.
     */
    private static final int PAY_TYPE_HEIGHT = 60;
    /**
     * Request code given to startActivityForResult for the coupon picker and matched again in
     * onActivityResult.
     */
    public static final int ARG_CASH_TICKET_SELECT_RESULT_CODE = 101;

    private Cashier cashier;
    private String tradeNo;
    private String payToken;
    private IPayOrderWorker payOrderWorker;
    private CountDownTimer remainingCountDownTimer;
    private TimerCallbacks timerCallbacks;
    /**
     * The selected payment, compared by identity (==) against list entries; null means nothing is
     * chosen, which makes payOrder stop with a toast unless credit covers the whole amount.
     */
    private Payment checkedPayType;
    private TextView noticeText;
    private LinearLayout noticeLayout;
    /**
     * getPayMoney, payOrder and refreshCreditTitle dereference selectedCashTicket whenever this is
     * true, so every path that sets it to true also has a ticket in selectedCashTicket.
     */
    private boolean useCashTicket = false;
    private BannerView bannerView;
    private CashTicket selectedCashTicket;
    /**
     * Filled once by calculateFoldedList; visible entries come first and folded entries after, and
     * the saved index counts positions across that joined order.
     */
    private List<Payment> foldedPaymentList = new ArrayList<Payment>();
    private List<Payment> paymentList = new ArrayList<Payment>();
    /**
     * True while the folded payments are still hidden behind the "more" row; cleared when that row
     * is tapped, so that after a restore initPaymentList adds the folded rows directly.
     */
    private boolean isFolded = true;
    /**
     * Position of checkedPayType across paymentList followed by foldedPaymentList, or -1 for none;
     * only meaningful between onSaveInstanceState and the next onCreate.
     */
    private int index = -1;
    /**
     * The payment picked at creation; onActivityResult falls back to it when a newly chosen coupon
     * does not fit the current payment.
     */
    private Payment defaultPayment;
    private Picasso picasso;
    /**
     * Id of the discount that won in refreshPayMoney, or null when no discount applies; payOrder
     * copies it into PayParams.
     */
    private Long campaignId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle paramsBundle = getArguments();
        tradeNo = paramsBundle.getString("trade_number");
        payToken = paramsBundle.getString("pay_token");
        cashier = (Cashier) paramsBundle.getSerializable(ARG_CASHIER);
        // Must run before findCheckPaymentByIndex, because the restored index addresses these two
        // lists.
        calculateFoldedList();
        if (savedInstanceState != null) {
            isFolded = savedInstanceState.getBoolean(PARAM_IS_PAYMENT_FOLDED);
            index = savedInstanceState.getInt(PARAM_PAYMENT_INDEX);
            useCashTicket = savedInstanceState.getBoolean(PARAM_USE_COUPON);
            selectedCashTicket = (CashTicket) savedInstanceState.getSerializable(PARAM_CASH_TICKET);
            // The lists are rebuilt from the Cashier argument on every onCreate, and the selection
            // is matched by identity, so the saved state keeps a position and not a Payment
            // object.
            checkedPayType = findCheckPaymentByIndex(index, paymentList, foldedPaymentList);
        } else {
            // On first creation the server's preselected ticket is applied. useCashTicket is set
            // before ensureDefaultPayType because the coupon check inside it reads that flag.
            selectedCashTicket = cashier.getCashTicket();
            useCashTicket = selectedCashTicket == null ? false : true;
            checkedPayType = ensureDefaultPayType();
        }
        // Records whatever was chosen here, restored or default, as the fallback used by
        // onActivityResult.
        defaultPayment = checkedPayType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PARAM_IS_PAYMENT_FOLDED, isFolded);
        // The index is recomputed at save time because checkedPayType may have changed since
        // creation; -1 becomes null again in findCheckPaymentByIndex.
        index = calculateCheckPaymentIndex(paymentList, foldedPaymentList);
        outState.putInt(PARAM_PAYMENT_INDEX, index);
        outState.putBoolean(PARAM_USE_COUPON, useCashTicket);
        outState.putSerializable(PARAM_CASH_TICKET, selectedCashTicket);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host has to implement both interfaces. Throwing here fails at attach time rather
        // than at the first pay or timer callback.
        if (!(activity instanceof IPayOrderWorker)) {
            throw new IllegalStateException("activity must implement " + "IPayOrderWorker");
        }
        payOrderWorker = (IPayOrderWorker) activity;

        if (!(activity instanceof TimerCallbacks)) {
            throw new IllegalStateException("activity must implement " + "TimerCallbacks");
        }
        timerCallbacks = (TimerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        // Drops the activity references so no callback reaches an activity the fragment has left.
        payOrderWorker = null;
        timerCallbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cashier__activity_mtcashier, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created first because initBusinessInfo and the banner setup in onStart both load images
        // through it.
        picasso = Picasso.with(getActivity());
        initHeadInfo();
        initBusinessInfo();
        initRemainingTimeView(cashier.getExpireTime());
        initNoticeView(cashier.getHeadNotice());
        // Looked up here because onStart and onDestroyView use this field without a view lookup of
        // their own.
        bannerView = (BannerView) getView().findViewById(R.id.banner);
        initCreditView();
        view.findViewById(R.id.layout_cashier_coupons).setOnClickListener(this);
        // Runs before initPaymentList and refreshPayMoney because initCoupon can reset
        // useCashTicket (for example, to false when the cashier reports no tickets), which changes
        // every amount computed after it.
        initCoupon(selectedCashTicket);
        initPaymentList();
        // Runs after initCreditView because refreshCreditTitle reads the credit checkbox state set
        // there.
        refreshPayMoney();
        refreshDividerWhenHideCredit();
        dealButtonStyle(view);
        view.findViewById(R.id.btn_cashier_pay_confirm).setOnClickListener(this);
    }

    private void dealButtonStyle(View view) {
        View btnConfirm = view.findViewById(R.id.btn_cashier_pay_confirm);
        TextView submit = (TextView) view.findViewById(R.id.cashier__submit);
        TextView needMore = (TextView) view.findViewById(R.id.txt_cashier_need_more);
        // checkProviderResource returns a negative id when the provider supplies no override, and
        // the layout's own background and text color are then kept.
        int subBtnBgId = ViewUtils.checkProviderResource(MTPayProvider.ResourceId.CASHIER__SUBBTN_BG);
        if (subBtnBgId >= 0) {
            btnConfirm.setBackgroundResource(subBtnBgId);
        }
        int subBtnTextColor = ViewUtils.checkProviderResource(MTPayProvider.ResourceId.CASHIER__SUBBTN_TEXT_COLOR);
        if (subBtnTextColor >= 0) {
            submit.setTextColor(getResources().getColor(subBtnTextColor));
            needMore.setTextColor(getResources().getColor(subBtnTextColor));
        }
    }

    private void initBusinessInfo() {
        ImageView imgHeader = (ImageView) getView().findViewById(R.id.header_image);
        if (!TextUtils.isEmpty(cashier.getSubjectUrl())) {
            // Clears the layout background before Picasso loads; the default header drawable
            // serves as both the loading placeholder and the error image.
            imgHeader.setBackgroundResource(0);
            // The subject URL is requested in its WebP form through ImageTypeUtils.
            picasso.load(ImageTypeUtils.getWebpUrl(cashier.getSubjectUrl()))
                    .error(R.drawable.cashier__header_default_image)
                    .placeholder(R.drawable.cashier__header_default_image).into(imgHeader);
        }
        if (!TextUtils.isEmpty(cashier.getOrderName())) {
            TextView orderTitle = (TextView) getView().findViewById(R.id.header_info_name);
            orderTitle.setText(cashier.getOrderName());
        }
        TextView payTotalFee = (TextView) getView().findViewById(R.id.header_info_money);
        // The header always shows the full order total, not the amount left after coupon, credit
        // or discount.
        payTotalFee.setText(getString(R.string.cashier__header_money,
                Strings.getFormattedDoubleValue(cashier.getTotalFee())));
    }

    private void initHeadInfo() {
        View headInfoLayout = getView().findViewById(R.id.layout_head_info);
        TextView tvHeadInfo = (TextView) getView().findViewById(R.id.head_info);
        if (!TextUtils.isEmpty(cashier.getHeadInfo())) {
            headInfoLayout.setVisibility(View.VISIBLE);
            tvHeadInfo.setText(cashier.getHeadInfo());
        } else {
            headInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first payment the server flagged as selected that also passes the coupon-aware
     * check; returns null for an empty list or when no flagged payment qualifies.
     */
    private Payment ensureDefaultPayType() {
        if (!CollectionUtils.isEmpty(cashier.getPaymentList())) {
            for (Payment payType : cashier.getPaymentList()) {
                if (payType.isSelected() && isPaymentValidConsideringCoupon(payType)) {
                    return payType;
                }
            }
        }
        return null;
    }

    /**
     * A null payment counts as valid, so refreshPaymentStatus leaves an empty selection as it is.
     * While a coupon is in use, a payment must also accept coupons.
     */
    private boolean isPaymentValidConsideringCoupon(Payment payType) {
        boolean isValid = true;
        if (payType != null) {
            boolean couponValid = true;
            if (useCashTicket) {
                couponValid = payType.isUseCashTicket();
            }
            isValid = isPaymentValidNotConsideringCoupon(payType) && couponValid;
        }
        return isValid;
    }

    /**
     * Valid when the status is anything but 1 and the payment's amount covers the money due after
     * its own best discount. Example: 50 due and a 5 discount leave 45, so an amount of 40 fails
     * and an amount of 45 passes.
     */
    private boolean isPaymentValidNotConsideringCoupon(Payment payType) {
        float payMoney = getPayMoneyConsideringDiscount(payType);
        if (payType != null && payType.getStatus() != 1 && payMoney <= payType.getAmount()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the server's order within each list. It appends without clearing, so it is called
     * once, from onCreate.
     */
    private void calculateFoldedList() {
        for (Payment payment : cashier.getPaymentList()) {
            if (payment.isFolded()) {
                foldedPaymentList.add(payment);
            } else {
                paymentList.add(payment);
            }
        }
    }

    private void initNoticeView(String headNotice) {
        noticeText = (TextView) getView().findViewById(R.id.head_notice);
        noticeLayout = (LinearLayout) getView().findViewById(R.id.notice_layout);

        // Showing the notice also shows the dividers around it and hides payment_up, so only one
        // divider sits above the payment area; refreshPayMoney repeats this choice.
        if (!TextUtils.isEmpty(headNotice)) {
            noticeText.setText(headNotice);
            noticeLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.notice_up).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.notice_down).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.payment_up).setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.notice_up).setVisibility(View.GONE);
            getView().findViewById(R.id.notice_down).setVisibility(View.GONE);
            getView().findViewById(R.id.payment_up).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts the host to ActionBarActivity, so the host has to be one for this and for onStart.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.cashier__payinfo_title);
        // Amounts and row states are recomputed on each start, so the page reflects whatever
        // changed while it was stopped.
        refreshPayMoney();
        refreshPaymentStatus();
        // The banner is emptied and its loop stopped before rebuilding, so repeated starts do not
        // stack banner views or loops.
        bannerView.removeAllViews();
        bannerView.stopLoop();
        BannerUtils.initBannerView(cashier.getBannerList(), bannerView, picasso, getActivity());
    }

    @Override
    public void onDestroyView() {
        // Cancelled and nulled because initRemainingTimeView only creates a timer when the field
        // is null; a recreated view would otherwise get no countdown.
        if (remainingCountDownTimer != null) {
            remainingCountDownTimer.cancel();
            remainingCountDownTimer = null;
        }
        if (null != bannerView) {
            bannerView.destroy();
        }
        super.onDestroyView();
    }

    private void initRemainingTimeView(int expireTime) {
        // expireTime is an absolute time in seconds; zero or a negative value hides the countdown
        // area entirely.
        if (expireTime <= 0) {
            getView().findViewById(R.id.layout_cashier_remaining_time).setVisibility(View.GONE);
        } else {
            if (remainingCountDownTimer == null) {
                // Uses SNTP time when available, and falls back to the device clock when SntpClock
                // returns 0.
                long currentTime = SntpClock.currentTimeMillis();
                if (currentTime == 0) {
                    currentTime = System.currentTimeMillis();
                }
                // Example: expireTime 1,000,600 and a current time of 1,000,000,000 ms (1,000,000
                // s) give 600 s, so a 600,000 ms timer ticks every 1000 ms. A deadline already
                // passed notifies the host at once.
                long duration = expireTime - (currentTime / 1000);
                if (duration <= 0) {
                    timerCallbacks.onTimerFinish();
                } else {
                    remainingCountDownTimer = new RemainingCountDownTimer(duration * 1000, 1000, new DecimalFormat("00"));
                    remainingCountDownTimer.start();
                }
            }
        }
    }

    private void initCreditView() {
        View layoutCredit = getView().findViewById(R.id.layout_cashier_meituan_credit);
        layoutCredit.setOnClickListener(this);
        TextView tvCreditTitle = (TextView) getView().findViewById(R.id.txt_cashier_credit_title);
        TextView tvCredit = (TextView) getView().findViewById(R.id.txt_cashier_credit);
        // The credit row appears only when credit info is present, marked for display and above
        // zero; otherwise the row is hidden.
        if (creditShow()) {
            layoutCredit.setVisibility(View.VISIBLE);
            double credit = getCredit();
            if (!TextUtils.isEmpty(cashier.getCreditInfo().getDescription())) {
                getView().findViewById(R.id.txt_cashier_credit_desc).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.txt_cashier_credit_desc)).setText(cashier.getCreditInfo().getDescription());
            }
            CheckBox cbCheckBox = (CheckBox) getView().findViewById(R.id.ckb_cashier_use_credit);
            int creditCheckBoxId = ViewUtils.checkProviderResource(MTPayProvider.ResourceId.CASHIER__CBOX_CREDIT);
            if (creditCheckBoxId >= 0) {
                cbCheckBox.setButtonDrawable(creditCheckBoxId);
            }
            if (credit <= 0) {
                cbCheckBox.setVisibility(View.GONE);
                cbCheckBox.setChecked(false);
                layoutCredit.setClickable(false);
                tvCreditTitle.setTextColor(getResources().getColor(R.color.cashier__black3));
                tvCredit.setTextColor(getResources().getColor(R.color.cashier__black3));
            } else {
                // Checkbox status 0 starts the box unchecked and enabled, 1 starts it checked, and
                // any other value hides the box, makes the row unclickable and greys the texts, as
                // for zero credit.
                if (cashier.getCreditInfo().getCheckboxStatus() == 0) {
                    cbCheckBox.setEnabled(true);
                    layoutCredit.setClickable(true);
                    cbCheckBox.setChecked(false);
                } else if (cashier.getCreditInfo().getCheckboxStatus() == 1) {
                    cbCheckBox.setEnabled(true);
                    layoutCredit.setClickable(true);
                    cbCheckBox.setChecked(true);
                } else {
                    cbCheckBox.setVisibility(View.GONE);
                    cbCheckBox.setChecked(false);
                    layoutCredit.setClickable(false);
                    tvCreditTitle.setTextColor(getResources().getColor(R.color.cashier__black3));
                    tvCredit.setTextColor(getResources().getColor(R.color.cashier__black3));
                }
                refreshCreditTitle();
            }
        } else {
            layoutCredit.setVisibility(View.GONE);
        }
    }

    private void initPaymentList() {
        LinearLayout paymentLayout = (LinearLayout) getView().findViewById(R.id.layout_cashier_pay_type);
        // Clears the container first, so a rebuild never duplicates rows. Each row is tagged with
        // its Payment for onClick and refreshPaymentStatus.
        paymentLayout.removeAllViews();
        if (!CollectionUtils.isEmpty(paymentList)) {
            for (int i = 0; i < paymentList.size(); i++) {
                Payment payment = paymentList.get(i);
                PaymentView paymentItem = (PaymentView) getActivity().getLayoutInflater().inflate(R.layout.cashier__pay_type_item, null);
                float payMoneyConsideringDiscount = getPayMoneyConsideringDiscount(payment);
                paymentItem.setTag(payment);
                paymentItem.init(getActivity(), payment, checkedPayType, payMoneyConsideringDiscount);
                paymentItem.setOnClickListener(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TransferUtils.dip2px(getActivity().getApplicationContext(), PAY_TYPE_HEIGHT));
                paymentLayout.addView(paymentItem, layoutParams);
            }
        }
        // While folded entries exist and are still hidden, a "more" row is appended; tapping it
        // hides the row, adds the folded rows and clears isFolded. Otherwise, including a restored
        // unfolded state, the folded rows are added at once.
        if (!CollectionUtils.isEmpty(foldedPaymentList) && isFolded) {
            final View moreView = LayoutInflater.from(getActivity()).inflate(R.layout.cashier__more_view_layout, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TransferUtils.dip2px(getActivity(), 45));
            moreView.setLayoutParams(layoutParams);
            ((LinearLayout) getView().findViewById(R.id.layout_cashier_pay_type)).addView(moreView);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreView.setVisibility(View.GONE);
                    addFoldedPayment();
                    isFolded = false;
                }
            });
        } else {
            addFoldedPayment();
        }
    }

    /**
     * Falls back to 0 without a cashier; getCredit does the same when credit info is also missing.
     */
    private float getTotalFee() {
        if (cashier != null) {
            return cashier.getTotalFee();
        }
        return 0;
    }

    private float getCredit() {
        if (cashier != null && cashier.getCreditInfo() != null) {
            return cashier.getCreditInfo().getCredit();
        }
        return 0;
    }

    private boolean creditShow() {
        return cashier != null && cashier.getCreditInfo() != null
                && cashier.getCreditInfo().isDisplay() && cashier.getCreditInfo().getCredit() > 0;
    }

    /**
     * Reads the checkbox when the view exists. Without a view, credit counts as used only if it is
     * displayed, positive and has checkbox status 1.
     */
    private boolean isUseCredit() {
        boolean useCredit = true;
        if (getView() != null && getView().findViewById(R.id.ckb_cashier_use_credit) != null) {
            useCredit = ((CheckBox) getView().findViewById(R.id.ckb_cashier_use_credit)).isChecked();
        } else if (cashier.getCreditInfo() == null || !cashier.getCreditInfo().isDisplay()
                || !(cashier.getCreditInfo().getCredit() > 0) || cashier.getCreditInfo().getCheckboxStatus() != 1) {
            useCredit = false;
        }
        return useCredit;
    }

    /**
     * Total minus the coupon value, minus the credit when the credit row is shown and checked.
     * Example: total 30, coupon 10 and credit 25 give -5. That becomes 0.01 while a coupon is used
     * and 0 otherwise, so with a coupon a payment method is still required.
     */
    private float getPayMoney() {
        float payMoney = getTotalFee();
        if (useCashTicket) {
            payMoney -= selectedCashTicket.getValue();
        }
        if (creditShow()) {
            if (isUseCredit()) {
                payMoney -= getCredit();
            }
        }
        if (payMoney <= 0) {
            if (useCashTicket) {
                payMoney = 0.01f;
            } else {
                payMoney = 0f;
            }
        }
        return payMoney;
    }

    private void refreshPayMoney() {
        float payMoney = getPayMoney();
        View layoutPay = getView().findViewById(R.id.layout_cashier_pay_type);
        TextView tvCashierNeedMore = (TextView) getView().findViewById(R.id.txt_cashier_need_more);
        View btnCashierPayConfirm = getView().findViewById(R.id.btn_cashier_pay_confirm);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getView().findViewById(R.id.btn_cashier_pay_confirm).getLayoutParams();
        // A positive amount shows the payment area and the "need more" text. A zero amount hides
        // both, clears campaignId and switches the confirm button to the margin used when there
        // are no payments.
        if (payMoney > 0) {
            refreshCreditTitle();
            layoutPay.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.payment_down).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(cashier.getHeadNotice())) {
                getView().findViewById(R.id.notice_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.notice_up).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.notice_down).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.payment_up).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.payment_up).setVisibility(View.VISIBLE);
            }
            tvCashierNeedMore.setVisibility(View.VISIBLE);
            // Only the checked payment's discounts count; with no selection, nothing is deducted
            // and campaignId becomes null. Example: 100 due and a best discount of 20 show 80.
            DiscountIdAndMoney discountIdAndMoney = calculateDiscount(payMoney, checkedPayType == null ? null : checkedPayType.getDiscountList());
            if (discountIdAndMoney != null) {
                campaignId = discountIdAndMoney.getId();
                float discount = discountIdAndMoney.getDiscountMoney();
                String needMoreText = getString(R.string.cashier__text_money, Strings.getFormattedDoubleValue(payMoney - discount));
                tvCashierNeedMore.setText(needMoreText);
            } else {
                campaignId = null;
                String needMoreText = getString(R.string.cashier__text_money, Strings.getFormattedDoubleValue(payMoney));
                tvCashierNeedMore.setText(needMoreText);
            }
            lp.setMargins(getActivity().getResources().getDimensionPixelSize(R.dimen.cashier__submit_button_margin_left_right), getActivity().getResources().getDimensionPixelSize(R.dimen.cashier__pay_confirm_margin_top_has_payment), getActivity().getResources().getDimensionPixelSize(R.dimen.cashier__submit_button_margin_left_right), 0);
            btnCashierPayConfirm.setLayoutParams(lp);
            btnCashierPayConfirm.invalidate();
        } else {
            layoutPay.setVisibility(View.GONE);
            getView().findViewById(R.id.payment_up).setVisibility(View.GONE);
            getView().findViewById(R.id.payment_down).setVisibility(View.GONE);
            lp.setMargins(getActivity().getResources().getDimensionPixelSize(R.dimen.cashier__submit_button_margin_left_right), getActivity().getResources().getDimensionPixelSize(R.dimen.cashier__pay_confirm_margin_top_has_not_payment), getActivity().getResources().getDimensionPixelSize(R.dimen.cashier__submit_button_margin_left_right), 0);
            btnCashierPayConfirm.setLayoutParams(lp);
            btnCashierPayConfirm.invalidate();
            refreshCreditTitle();
            // The notice is hidden only in the zero-amount case and is shown again by the positive
            // branch on a later refresh.
            if (!TextUtils.isEmpty(cashier.getHeadNotice())) {
                getView().findViewById(R.id.notice_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.notice_up).setVisibility(View.GONE);
                getView().findViewById(R.id.notice_down).setVisibility(View.GONE);
            }
            campaignId = null;
            tvCashierNeedMore.setVisibility(View.GONE);
        }
    }

    /**
     * A payMoney below the threshold gets no discount. Type 1 is a fixed amount and type 2 treats
     * the value as a rate. Example: 100 with rate 0.8 gives 20, a maxDiscount of 15 caps it at 15,
     * and the remainder of 85 is then checked against minFee.
     */
    public static float calculateDiscount(float payMoney, Discount discount) {
        float discountMoney = 0.0f;
        if (payMoney < discount.getThreshold()) {
            discountMoney = 0.0f;
        } else {
            if (discount.getType() == 1L) {
                discountMoney = discount.getDiscount();
            } else if (discount.getType() == 2L) {
                discountMoney = payMoney * (1 - discount.getDiscount());
            }
            if (discount.getMaxDiscount() > 0 && discountMoney > discount.getMaxDiscount()) {
                discountMoney = discount.getMaxDiscount();
            }
            float minFee = discount.getMinFee();
            // The remainder is never allowed under minFee, and minFee is never under 0.01.
            // Example: 5 due and a fixed 10 off with no cap give a discount of 4.99, which leaves
            // 0.01.
            minFee = (minFee < 0.01f) ? 0.01f : minFee;
            if ((payMoney - discountMoney) < minFee) {
                discountMoney = payMoney - minFee;
            }
        }
        return discountMoney;
    }

    /**
     * Picks the discount with the largest strictly positive amount, and the earlier one wins a
     * tie. Returns null for a null list or when none is positive, so the -1 id never leaves this
     * method.
     */
    public static DiscountIdAndMoney calculateDiscount(float payMoney, List<Discount> discounts) {
        if (discounts != null) {
            float money = 0.0f;
            long id = -1;
            for (Discount discount : discounts) {
                float iDiscountMoney = calculateDiscount(payMoney, discount);
                if (iDiscountMoney > money) {
                    money = iDiscountMoney;
                    id = discount.getId();
                }
            }
            if (money > 0) {
                return new DiscountIdAndMoney(id, money);
            }
        }
        return null;
    }

    /**
     * Pairs a discount id with the money it takes off; the constructor's second argument is stored
     * as discountMoney.
     */
    public static class DiscountIdAndMoney {
        private Long id;
        private float discountMoney;

        public DiscountIdAndMoney(Long id, float payMoney) {
            setId(id);
            setDiscountMoney(payMoney);
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public float getDiscountMoney() {
            return discountMoney;
        }

        public void setDiscountMoney(float discountMoney) {
            this.discountMoney = discountMoney;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cashier_pay_confirm) {
            // When the activity refuses a new request, the tap is passed to processSuspendPaying
            // instead. Otherwise the click is logged twice, once through AnalyseUtils and once
            // through the statistics channel.
            if (((MTCashierActivity) getActivity()).canSendRequest()) {
                AnalyseUtils.mge(getString(R.string.cashier__mge_cid_homepage), getString(R.string.cashier__mge_act_confirm_pay));
                reportClickSubmit();
                // Credit is about to cover the whole total with no coupon, so the user confirms in
                // a dialog before payOrder runs.
                if (isUseCredit() && !useCashTicket && getCredit() >= getTotalFee()) {
                    showUseCreditDialog();
                } else {
                    payOrder();
                }
            } else {
                ((MTCashierActivity) getActivity()).processSuspendPaying(getActivity());
            }
        }
        if (v.getId() == R.id.layout_cashier_coupons && isAdded()) {
            // Opens the coupon picker with the order identifiers and any current ticket; the
            // result returns through onActivityResult under ARG_CASH_TICKET_SELECT_RESULT_CODE.
            Intent i = new Intent(getActivity(), MTCashTicketSelcetActivity.class);
            i.putExtra("trade_number", tradeNo);
            i.putExtra("pay_token", payToken);
            if (selectedCashTicket != null) {
                i.putExtra("cash_ticket_selected_item", selectedCashTicket);
            }
            startActivityForResult(i, ARG_CASH_TICKET_SELECT_RESULT_CODE);
        }
        if (v.getId() == R.id.layout_cashier_pay_item) {
            final Payment payment = (Payment) v.getTag();
            // Tapping the payment that is already selected does nothing.
            if (payment != checkedPayType) {
                // The chosen payment refuses coupons, so switching needs confirmation. On OK the
                // coupon is dropped before the payment changes, and initCoupon runs before both
                // refreshes so the amounts are computed without it.
                if (useCashTicket && !payment.isUseCashTicket()) {
                    DialogUtils.showDialogWithButton(getActivity(), getString(R.string.cashier__checkout_payment_title),
                            getString(R.string.cashier__checkout_payment_msg),
                            0, getString(R.string.cashier__ok), getString(R.string.cashier__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    useCashTicket = false;
                                    checkedPayType = payment;
                                    selectedCashTicket = null;
                                    initCoupon(selectedCashTicket);
                                    refreshPayMoney();
                                    refreshPaymentStatus();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // refreshPaymentStatus may still clear this selection if the payment's amount
                    // cannot cover the discounted money.
                    checkedPayType = payment;
                    refreshPayMoney();
                    refreshPaymentStatus();
                }
            }
        }
        // Toggles the credit checkbox by hand and then refreshes, because the amounts and payment
        // validity depend on its checked state.
        if (v.getId() == R.id.layout_cashier_meituan_credit) {
            if (isUseCredit()) {
                ((CheckBox) getView().findViewById(R.id.ckb_cashier_use_credit)).setChecked(false);
            } else {
                ((CheckBox) getView().findViewById(R.id.ckb_cashier_use_credit)).setChecked(true);
            }
            refreshPayMoney();
            refreshPaymentStatus();
        }
    }

    private void showUseCreditDialog() {
        // Cancel has no listener, so dismissing the dialog sends nothing.
        DialogUtils.showDialogWithButton(getActivity(), getString(R.string.cashier__pay_comfirm_dialog_title),
                getString(R.string.cashier__pay_tips, getTotalFee()), 0,
                getString(R.string.cashier__ok), getString(R.string.cashier__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payOrder();
                    }
                }, null);
    }

    private void payOrder() {
        PayParams payParams = new PayParams();
        payParams.tradeNo = tradeNo;
        payParams.payToken = payToken;
        boolean isUseCredit = isUseCredit();
        // payMethod records whether credit is used, independently of the payType chosen below.
        if (isUseCredit) {
            payParams.payMethod = "use-credit";
        } else {
            payParams.payMethod = "no-credit";
        }
        // The amount sent is before any payment discount; the applied discount is identified by
        // campaignId.
        payParams.payMoney = getPayMoney();
        payParams.campaignId = campaignId;
        if (useCashTicket) {
            payParams.couponCode = selectedCashTicket.getCode();
        }
        // This branch fires only when credit alone covers everything: with a coupon, getPayMoney
        // floors at 0.01, so a coupon never reaches it.
        if (isUseCredit && getPayMoney() <= 0) {
            payParams.payType = "credit";
            payOrderWorker.payOrder(payParams.clone());
        } else if (checkedPayType == null) {
            DialogUtils.showToast(getActivity(), R.string.cashier__choose_pay_type);
        } else if ("bankpay".equals(checkedPayType.getPayType())) {
            UiUtils.hideKeyBoard(getActivity());
            payParams.payType = checkedPayType.getPayType();
            ((MTCashierActivity) getActivity()).setPayParams(payParams.clone());
            MTCBanksFragment fragment = MTCBanksFragment.newInstance(payParams.payMoney);
            fragment.setBanksRequest(new BankListRequest(payParams.tradeNo, payParams.payToken));
            getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
        }else if ("cardpay".equals(checkedPayType.getPayType())){
            UiUtils.hideKeyBoard(getActivity());
            payParams.payType = checkedPayType.getPayType();
            getFragmentManager().beginTransaction().replace(R.id.content,MTCCardNumberFragment.newInstance(payParams.clone())).addToBackStack(null).commitAllowingStateLoss();
        }else {
            // Other payment types carry the bank type and, when card info exists, the bank card,
            // and go straight to the worker.
            payParams.payType = checkedPayType.getPayType();
            payParams.bankType = checkedPayType.getBankType();
            if (checkedPayType.getCardInfo() != null) {
                payParams.bankCard = checkedPayType.getCardInfo().getBankCard();
            } else {
                payParams.bankCard = null;
            }
            payOrderWorker.payOrder(payParams.clone());
        }
    }

    /**
     * Inner class, so each tick and the finish call reach this fragment's methods directly.
     */
    public class RemainingCountDownTimer extends CountDownTimer {
        DecimalFormat decimalFormat;

        public RemainingCountDownTimer(long millisInFuture, long countDownInterval, DecimalFormat decimalFormat) {
            super(millisInFuture, countDownInterval);
            this.decimalFormat = decimalFormat;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            onTimerTick(millisUntilFinished, decimalFormat);
        }

        @Override
        public void onFinish() {
            onTimerFinish();
        }
    }

    private void onTimerTick(long millisUntilFinished, DecimalFormat decimalFormat) {
        // Ticks can arrive while the view is gone, and are ignored then.
        if (getView() == null) {
            return;
        }
        // Example: 754,000 ms gives 754 s, which is 12 min 34 s and shows the digits 1, 2, 3 and
        // 4.
        int seconds = (int) millisUntilFinished / 1000;
        int min = seconds / 60;
        int sec = seconds % 60;
        getView().findViewById(R.id.cashier_no_remaining_time).setVisibility(View.GONE);
        getView().findViewById(R.id.cashier_remaining_time_txt).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.cashier_remaining_time_value).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.remain_time_min1)).setText(String.valueOf(min / 10));
        ((TextView) getView().findViewById(R.id.remain_time_min2)).setText(String.valueOf(min % 10));
        ((TextView) getView().findViewById(R.id.remain_time_sec1)).setText(String.valueOf(sec / 10));
        ((TextView) getView().findViewById(R.id.remain_time_sec2)).setText(String.valueOf(sec % 10));
    }

    /**
     * Swaps the countdown for the expired text, drops the timer so a later view can start a new
     * one, and tells the host.
     */
    private void onTimerFinish() {
        if (getView() != null) {
            getView().findViewById(R.id.cashier_no_remaining_time).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.cashier_remaining_time_txt).setVisibility(View.GONE);
            getView().findViewById(R.id.cashier_remaining_time_value).setVisibility(View.GONE);
        }
        remainingCountDownTimer.cancel();
        remainingCountDownTimer = null;
        timerCallbacks.onTimerFinish();
    }

    /**
     * Sets useCashTicket to match what is shown: false whenever the cashier reports no tickets,
     * even if a ticket was passed, and otherwise true only for a non-null ticket.
     */
    private void initCoupon(CashTicket selectedCashTicket) {
        if (isAdded()) {
            if (cashier.getCashierTicketCount() > 0) {
                getView().findViewById(R.id.layout_cashier_coupons).setVisibility(View.VISIBLE);
                if (selectedCashTicket != null) {
                    getView().findViewById(R.id.txt_cashier_coupons_value).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.txt_cashier_coupons_value))
                            .setText(getString(R.string.cashier__meituan_coupon_value) + Strings.getFormattedDoubleValue(selectedCashTicket.getValue()));
                    if (!TextUtils.isEmpty(cashier.getCashTicketDesc())) {
                        getView().findViewById(R.id.txt_cashier_coupons_desc).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.txt_cashier_coupons_desc)).setText(cashier.getCashTicketDesc());
                    }
                    getView().findViewById(R.id.txt_cashier_coupons_count).setVisibility(View.GONE);
                    useCashTicket = true;
                } else {
                    getView().findViewById(R.id.txt_cashier_coupons_count).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.txt_cashier_coupons_value).setVisibility(View.GONE);
                    getView().findViewById(R.id.txt_cashier_coupons_desc).setVisibility(View.GONE);
                    ((TextView) getView().findViewById(R.id.txt_cashier_coupons_count)).setText(getString(R
                            .string.cashier__meituan_coupon_count, cashier.getCashierTicketCount()));
                    useCashTicket = false;
                }
            } else {
                getView().findViewById(R.id.layout_cashier_coupons).setVisibility(View.GONE);
                useCashTicket = false;
            }
        }
    }


    /**
     * Implemented by the host activity, which onAttach enforces; called when the countdown ends or
     * when the deadline has already passed on setup.
     */
    public interface TimerCallbacks {
        void onTimerFinish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data changes anything; a null ticket in the data means the user
        // cleared the coupon.
        if (requestCode == ARG_CASH_TICKET_SELECT_RESULT_CODE && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                selectedCashTicket = (CashTicket) data.getSerializableExtra("cash_ticket_selected_item");
                if (selectedCashTicket != null) {
                    useCashTicket = true;
                    // A coupon that the current payment refuses makes the selection fall back to
                    // defaultPayment. refreshPaymentStatus below clears that too if it fails the
                    // coupon check.
                    if (checkedPayType != null && !checkedPayType.isUseCashTicket()) {
                        checkedPayType = defaultPayment;
                    }
                } else {
                    useCashTicket = false;
                }
                initCoupon(selectedCashTicket);
                refreshPayMoney();
                refreshPaymentStatus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends after whatever the container already holds, so it runs once for each build of the
     * list: either from the "more" row or directly from initPaymentList.
     */
    private void addFoldedPayment() {
        LinearLayout paymentLayout = (LinearLayout) getView().findViewById(R.id.layout_cashier_pay_type);
        for (int j = 0; j < foldedPaymentList.size(); j++) {
            Payment payment = foldedPaymentList.get(j);
            PaymentView paymentItem = (PaymentView) LayoutInflater.from(getActivity()).inflate(R.layout.cashier__pay_type_item, null);
            float payMoneyConsideringDiscount = getPayMoneyConsideringDiscount(payment);
            paymentItem.setTag(payment);
            paymentItem.init(getActivity(), payment, checkedPayType, payMoneyConsideringDiscount);
            paymentItem.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TransferUtils.dip2px(getActivity().getApplicationContext(), PAY_TYPE_HEIGHT));
            paymentLayout.addView(paymentItem, layoutParams);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Logs the back press and leaves the handling to the base class.
        AnalyseUtils.mge(getString(R.string.cashier__mge_cid_homepage), getString(R.string.cashier__mge_act_press_back));
        return super.onBackPressed();
    }

    private void refreshPaymentStatus() {
        // An invalid selection is cleared before the rows are updated, so no row shows a payment
        // that cannot be used as checked.
        if (!isPaymentValidConsideringCoupon(checkedPayType)) {
            checkedPayType = null;
        }
        LinearLayout paymentLayout = (LinearLayout) getView().findViewById(R.id.layout_cashier_pay_type);
        for (int i = 0; i < paymentLayout.getChildCount(); i++) {
            // The "more" row is not a PaymentView and is skipped.
            if (paymentLayout.getChildAt(i) instanceof PaymentView) {
                PaymentView paymentItem = (PaymentView) paymentLayout.getChildAt(i);
                float payMoneyConsideringDiscount = getPayMoneyConsideringDiscount((Payment) paymentItem.getTag());
                paymentItem.refreshStatus(payMoneyConsideringDiscount, checkedPayType);
            }
        }
    }

    /**
     * The amount due minus this payment's best discount, or the plain amount when it has none.
     */
    private float getPayMoneyConsideringDiscount(Payment payment) {
        float payMoneyConsideringDiscount = getPayMoney();
        if (!CollectionUtils.isEmpty(payment.getDiscountList()) && calculateDiscount(getPayMoney(), payment.getDiscountList()) != null) {
            payMoneyConsideringDiscount -= calculateDiscount(getPayMoney(), payment.getDiscountList()).getDiscountMoney();
        }
        return payMoneyConsideringDiscount;
    }

    /**
     * 信用信息显示
     */
    private void refreshCreditTitle() {
        if (cashier != null && cashier.getCreditInfo() != null) {
            // The amount shown: the full credit when the box is unchecked, otherwise the lesser of
            // the credit and the total minus the coupon, and 0 when that is not positive. Example:
            // total 30, coupon 10 and credit 50 show 20.
            float needUseCredit = cashier.getTotalFee();
            if (!((CheckBox) getView().findViewById(R.id.ckb_cashier_use_credit)).isChecked()) {
                if (!TextUtils.isEmpty(cashier.getCreditInfo().getNotSelectedCreditTip())) {
                    ((TextView) getView().findViewById(R.id.txt_cashier_credit_title)).setText(cashier.getCreditInfo().getNotSelectedCreditTip());
                }
                ((TextView) getView().findViewById(R.id.txt_cashier_credit)).setText(getString(R.string.cashier__text_money, Strings.getFormattedDoubleValue(cashier.getCreditInfo
                        ().getCredit())));
            } else {
                if (!TextUtils.isEmpty(cashier.getCreditInfo().getSelectedCreditTip())) {
                    ((TextView) getView().findViewById(R.id.txt_cashier_credit_title)).setText(cashier.getCreditInfo().getSelectedCreditTip());
                }
                if (useCashTicket) {
                    needUseCredit = cashier.getTotalFee() - selectedCashTicket.getValue();
                }
                if (needUseCredit > 0) {
                    if (needUseCredit >= cashier.getCreditInfo().getCredit()) {
                        ((TextView) getView().findViewById(R.id.txt_cashier_credit)).setText(getString(R.string.cashier__text_money,
                                Strings.getFormattedDoubleValue(cashier.getCreditInfo().getCredit())));
                    } else {
                        ((TextView) getView().findViewById(R.id.txt_cashier_credit)).setText(getString(R.string.cashier__text_money,
                                Strings.getFormattedDoubleValue(needUseCredit)));
                    }
                } else {
                    ((TextView) getView().findViewById(R.id.txt_cashier_credit)).setText(getString(R.string.cashier__text_money, Strings.getFormattedDoubleValue(0.0)));
                }
            }
        }
    }

    /**
     * Hides both dividers only when there are no tickets and no credit row; nothing here shows
     * them again.
     */
    private void refreshDividerWhenHideCredit() {
        if (cashier.getCashierTicketCount() <= 0 && !creditShow()) {
            getView().findViewById(R.id.credit_and_coupon_divider_down).setVisibility(View.GONE);
            getView().findViewById(R.id.credit_and_coupon_divider_up).setVisibility(View.GONE);
        }
    }

    /**
     * Maps a position in the joined visible-then-folded order back to a payment. Example: with 3
     * visible and 2 folded, index 4 returns folded entry 1. Out of range, including -1, returns
     * null.
     */
    private Payment findCheckPaymentByIndex(int index, List<Payment> paymentList, List<Payment> foldedPaymentList) {
        int paymentListSize = paymentList == null ? 0 : paymentList.size();
        int foldedPaymentListSize = foldedPaymentList == null ? 0 : foldedPaymentList.size();
        if (index >= 0 && index < paymentListSize + foldedPaymentListSize) {
            return index < paymentListSize ? paymentList.get(index) : foldedPaymentList.get(index - paymentListSize);
        } else {
            return null;
        }
    }

    /**
     * Counts positions across the visible list and then the folded list, matching checkedPayType
     * by identity. Returns -1 when nothing is selected or the selection is in neither list.
     */
    private int calculateCheckPaymentIndex(List<Payment> paymentList, List<Payment> foldedPaymentList) {
        int index = -1;
        if (!CollectionUtils.isEmpty(paymentList)) {
            for (Payment payment : paymentList) {
                index++;
                if (payment == checkedPayType) {
                    return index;
                }
            }
        }
        if (!CollectionUtils.isEmpty(foldedPaymentList)) {
            for (Payment payment : foldedPaymentList) {
                index++;
                if (payment == checkedPayType) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Writes an MGE event for the confirm button on the "pay" statistics channel.
     */
    private void reportClickSubmit() {
        Channel channel = Statistics.getChannel("pay");
        channel.writeEvent(EventName.MGE, "", getString(R.string.cashier__mge_cid_homepage), "", getString(R.string
        .cashier__mge_act_confirm_pay_button), "", true);
    }
}
