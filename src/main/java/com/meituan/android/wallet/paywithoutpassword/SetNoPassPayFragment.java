/*
 * Screen for turning password-free payment on or off and choosing its per-payment quota, built
 * from the PswVerifyResponse passed to newInstance. The server's current state and default quota
 * set up the switch, the quota buttons and the description. Toggling the switch and tapping a
 * quota only change the local fields isNoPassOn and oldQuota and repaint the screen. Nothing is
 * sent until back is pressed: onBackPressed compares the local state with the server state and
 * sends one SetNoPassPayRequest for OPEN, MODIFY or CLOSE, or none. The request callbacks then
 * show a toast on success and always move on to PayManagerActivity.
 */
package com.meituan.android.wallet.paywithoutpassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.SystemInfoUtils;
import com.meituan.android.paycommon.lib.utils.TransferUtils;
import com.meituan.android.wallet.PayManagerActivity;
import com.meituan.android.wallet.index.WalletActivity;

public class SetNoPassPayFragment extends PayBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IRequestCallback {


    /**
     * Bundle key under which newInstance stores the response and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "PswVerifyResponse";
    /**
     * At most this many quota buttons are shown; any further quotas from the server are dropped.
     */
    private static final int MaxShownQuotaNumber = 4;
    private static final int TAG_REQUEST_SET_NO_PASS_PAY = 0;
    /**
     * Set after the first handled back press, so later presses neither send a second request nor
     * navigate again.
     */
    public boolean havePressedBack = false;
    private PswVerifyResponse mData;
    /**
     * Quota sent in the request; it stays 0 for CLOSE because only the OPEN and MODIFY branches
     * copy oldQuota into it.
     */
    private int quota = 0;
    private CheckBox statusChb;
    private TextView descTextView;
    private LinearLayout quotasContainer;
    /**
     * Operation codes sent as operateType; onBackPressed picks which one is used.
     */
    private static final int OPEN = 1;
    private static final int MODIFY = 2;
    private static final int CLOSE = 3;
    private int operateType;
    /**
     * The quota currently selected on screen; it starts at the server default and changes when a
     * quota is tapped.
     */
    private int oldQuota;
    /**
     * Local switch state, which can differ from mData.isNoPassOn() until the change is submitted
     * on back.
     */
    private boolean isNoPassOn;


    /**
     * Passes the response through the arguments Bundle, so it is still available when the fragment
     * is re-created.
     */
    public static SetNoPassPayFragment newInstance(PswVerifyResponse param) {
        SetNoPassPayFragment fragment = new SetNoPassPayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    public SetNoPassPayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mData stays null and onViewCreated sets up nothing.
        if (getArguments() != null) {
            mData = (PswVerifyResponse) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wallet__set_no_pass_pay_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mData != null) {
            statusChb = (CheckBox) view.findViewById(R.id.checkbox);
            ViewGroup.LayoutParams params = statusChb.getLayoutParams();
            params.width = getResources().getDrawable(R.drawable.paycommon__set_no_pass_checked)
                    .getIntrinsicWidth();
            descTextView = (TextView) view.findViewById(R.id.desc_text);
            quotasContainer = (LinearLayout) view.findViewById(R.id.quote_item_container);
            oldQuota = mData.getDefaultQuota();
            if (mData.isNoPassOn()) {
                statusChb.setChecked(true);
                isNoPassOn = true;
            } else {
                statusChb.setChecked(false);
                isNoPassOn = false;
            }
            initQuoteItems(oldQuota);
            // Registered only after the initial setChecked, so the set-up does not run
            // onCheckedChanged.
            statusChb.setOnCheckedChangeListener(this);
            refreshDescTextView(mData.getDefaultQuota());
            initAgreementView();
        }
    }

    /**
     * Sets the agreement prefix and name only when they are non-empty, otherwise the layout text
     * stays; the link opens a WebView only when the URL is non-empty.
     */
    private void initAgreementView() {
        if (mData.getAgreement() != null) {
            if (!TextUtils.isEmpty(mData.getAgreement().getAgreementPrefix())) {
                ((TextView) getView().findViewById(R.id.agreement_text)).setText(mData.getAgreement().getAgreementPrefix());
            }
            if (!TextUtils.isEmpty(mData.getAgreement().getAgreementName())) {
                ((TextView) getView().findViewById(R.id.agreement_url)).setText(mData.getAgreement().getAgreementName());
            }
            getView().findViewById(R.id.agreement_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mData.getAgreement().getAgreementUrl())) {
                        WebViewActivity.openWithLinkedUrl(getActivity(), mData.getAgreement().getAgreementUrl());
                    }
                }
            });
        }
    }

    /**
     * With the switch on, shows tipHead + num + tipTail; for example, head "Up to ", num 200 and
     * tail " free" give "Up to 200 free". With the switch off, it shows the off text. If a needed
     * part is missing or empty, the previous text stays.
     */
    private void refreshDescTextView(int num) {
        if (statusChb.isChecked()) {
            if (mData.getNoPassOnInfo() != null && !TextUtils.isEmpty(mData.getNoPassOnInfo().getTipHead()) && !TextUtils.isEmpty(mData.getNoPassOnInfo().getTipTail())) {
                String desc = mData.getNoPassOnInfo().getTipHead() + num + mData.getNoPassOnInfo().getTipTail();
                descTextView.setText(desc);
            }
        } else {
            if (!TextUtils.isEmpty(mData.getNoPassOffInfo())) {
                descTextView.setText(mData.getNoPassOffInfo());
            }
        }
    }

    /**
     * Inflates one button per quota, up to MaxShownQuotaNumber; for example, 6 quotas give 4
     * buttons, the first four. Each button's root view is tagged with its quota int, which onClick
     * and refreshQuoteItems read back.
     */
    private void initQuoteItems(int selectedQuotes) {
        if (mData.getQuotas() != null && mData.getQuotas().length != 0) {
            int[] quotas = mData.getQuotas();
            int quotaNum = Math.min(MaxShownQuotaNumber, quotas.length);
            for (int i = 0; i < quotaNum; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__quote_button, null);
                ImageView background = (ImageView) view.findViewById(R.id.quote);
                view.setTag(quotas[i]);
                TextView quotaTxt = (TextView) view.findViewById(R.id.quota_text);
                // Only the button matching the selected quota is highlighted, and only while the
                // feature is on; the other labels are white while it is off and use the desc
                // colour while it is on.
                if (mData.isNoPassOn() && quotas[i] == selectedQuotes) {
                    background.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__quote_btn_background_pressed));
                    quotaTxt.setTextColor(getResources().getColor(R.color.white));
                } else {
                    background.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__quote_btn_background_unpressed));
                    if (!isNoPassOn) {
                        quotaTxt.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        quotaTxt.setTextColor(getResources().getColor(R.color.wallet__set_no_pass_desc));
                    }
                }
                quotaTxt.setText(getString(R.string.wallet__set_no_pass_pay_quota, quotas[i]));
                view.setOnClickListener(this);
                // A zero width with weight 1 gives each button an equal share of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TransferUtils.dip2px(getActivity(), 0), ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                quotasContainer.addView(view, params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap counts only on a quote_wrap view, while the switch is on, and on a quota different
        // from the current one; otherwise nothing is repainted.
        if (v.getId() == R.id.quote_wrap && isNoPassOn && (Integer) v.getTag() != oldQuota) {
            oldQuota = (Integer) v.getTag();
            refreshQuoteItems(oldQuota);
            refreshDescTextView(oldQuota);
        }
    }

    /**
     * Repaints every button from its tag using the same rules as initQuoteItems, but based on the
     * local isNoPassOn. Each child is cast to FrameLayout, so the quote button layout's root must
     * be one.
     */
    private void refreshQuoteItems(int selectedQuotes) {
        for (int i = 0; i < quotasContainer.getChildCount(); i++) {
            FrameLayout quotaWrap = (FrameLayout) quotasContainer.getChildAt(i);
            ImageView background = (ImageView) quotaWrap.findViewById(R.id.quote);
            TextView quotaTxt = (TextView) quotaWrap.findViewById(R.id.quota_text);
            if (isNoPassOn && (Integer) quotaWrap.getTag() == selectedQuotes) {
                background.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__quote_btn_background_pressed));
                quotaTxt.setTextColor(getResources().getColor(R.color.white));
            } else {
                if (!isNoPassOn) {
                    quotaTxt.setTextColor(getResources().getColor(R.color.white));
                } else {
                    quotaTxt.setTextColor(getResources().getColor(R.color.wallet__set_no_pass_desc));
                }
                background.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__quote_btn_background_unpressed));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches keep oldQuota, so switching off and on again restores the earlier
        // selection.
        if (isChecked) {
            isNoPassOn = true;
            refreshQuoteItems(oldQuota);
            refreshDescTextView(oldQuota);
        } else {
            isNoPassOn = false;
            refreshQuoteItems(oldQuota);
            refreshDescTextView(oldQuota);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Compares the server state with the local state to pick one request. On then off sends
        // CLOSE, on with a new quota sends MODIFY, off then on sends OPEN, and no change goes
        // straight to PayManagerActivity. For example, server on at 200 and a user pick of 500
        // gives MODIFY with quota 500 and oldQuota 200. The method returns true every time,
        // consuming the back press.
        if (!havePressedBack) {//防止调用多次
            if (mData.isNoPassOn() && !isNoPassOn) {//close
                operateType = CLOSE;
                new SetNoPassPayRequest(operateType, quota, SystemInfoUtils.getIMSI(getActivity()), mData.getDefaultQuota()).exe(this, TAG_REQUEST_SET_NO_PASS_PAY);
            } else if (mData.isNoPassOn() && isNoPassOn && mData.getDefaultQuota() != oldQuota) {
                operateType = MODIFY;
                quota = oldQuota;
                new SetNoPassPayRequest(operateType, quota, SystemInfoUtils.getIMSI(getActivity()), mData.getDefaultQuota()).exe(this, TAG_REQUEST_SET_NO_PASS_PAY);
            } else if (!mData.isNoPassOn() && isNoPassOn) {
                operateType = OPEN;
                quota = oldQuota;
                new SetNoPassPayRequest(operateType, quota, SystemInfoUtils.getIMSI(getActivity()), mData.getDefaultQuota()).exe(this, TAG_REQUEST_SET_NO_PASS_PAY);
            } else {
                startNextActivity();
            }
            havePressedBack = true;
        }
        return true;
    }


    @Override
    public void onRequestSucc(int tag, Object obj) {
        // Tag 0 is TAG_REQUEST_SET_NO_PASS_PAY, the only request this fragment sends.
        if (tag == 0) {
            DialogUtils.showToast(getActivity().getApplicationContext(), getString(R.string.wallet__set_no_pass_pay_toast));
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        ExceptionUtils.handleException(getActivity(), e, WalletActivity.class);
    }

    @Override
    public void onRequestFinal(int tag) {
        if (tag == 0) {
            hideProgress();
        }
        // Leaves the screen after every request, whether it succeeded or failed.
        startNextActivity();
    }

    @Override
    public void onRequestStart(int tag) {
        if (tag == 0) {
            showProgress();
        }
    }

    private void startNextActivity() {
        Intent intent = new Intent(getActivity(), PayManagerActivity.class);
        // When PayManagerActivity is already in the task, CLEAR_TOP finishes the activities above
        // it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
