/*
 * Shows the user's bank cards grouped into credit and debit sections, followed by an add-card row,
 * and drives the flows that start from that list. refresh sends the list request with tag 1 once
 * the activity exists. Its reply is flattened into adapter rows, followed by a binding popup when
 * the fragment was built with a CampaignInfo argument. Tapping a card opens its detail screen with
 * the card as JSON, while tapping the add row sends the tag 2 card-number request, whose reply
 * opens CardVerifyActivity. The canReqForAddingCard flag blocks repeat add requests until onStart
 * or a failure sets it again.
 */
package com.meituan.android.wallet.bankcard.bankcardlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.android.library.R;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.fragment.PayListFragment;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.bankcard.append.CampaignInfo;
import com.meituan.android.wallet.bankcard.append.CardNumRequest;
import com.meituan.android.wallet.bankcard.append.CardStartBind;
import com.meituan.android.wallet.bankcard.append.CardVerifyActivity;
import com.meituan.android.wallet.bankcard.detail.BankCard;
import com.meituan.android.wallet.bankcard.detail.BankCardDetailActivity;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.utils.AnnotationUtils;
import com.meituan.android.wallet.utils.WalletCommonUtils;

import java.util.ArrayList;

public class BankCardListFragment extends PayListFragment {

    /**
     * Argument key written by newInstance and read back after the list loads.
     */
    public static final String CAMPAIGN_INFO = "campaignInfo";
    /**
     * Tag for the card-number request; the list request uses tag 1 in refresh.
     */
    public static final int REQ_FOR_ADD_CARD = 2;

    public static BankCardListFragment newInstance(CampaignInfo campaignInfo){
        BankCardListFragment fragment = new BankCardListFragment();
        Bundle arguments  = new Bundle();
        arguments.putSerializable(CAMPAIGN_INFO, campaignInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Cleared when an add request is sent and set again in onStart or when that request fails, so
     * quick repeated taps on the add row send only one request.
     */
    private boolean canReqForAddingCard = true;

    @Override
    protected LinearLayout createProgressContainer(final Context context) {
        return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.paycommon__list_progress, null);
    }

    @Override
    protected View createDataEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.wallet__bankcard_list_empty, null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is loaded once the host activity exists; each successful load rebuilds all
        // rows.
        refresh();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the default divider and uses a transparent selector, so the list shows no
        // separator lines or press highlight.
        getListView().setDivider(null);
        getListView().setSelector(R.color.cashier__transparent);
    }

    @Override
    public void onRequestSucc(final int tag, final Object result) {
        // The base class sees every reply first; this method then handles tag 1 (the list) and
        // REQ_FOR_ADD_CARD (the card number) in separate branches.
        super.onRequestSucc(tag, result);
        if(tag == 1){
            BankCardList bankCardList = (BankCardList) result;
            showBankList(bankCardList);
            Bundle args = getArguments();
            if(args == null){
              return;
            }
            // The popup and its analytics event follow every successful list load while the
            // arguments hold a CampaignInfo, including later refreshes.
            CampaignInfo campaignInfo = (CampaignInfo) getArguments().getSerializable(CAMPAIGN_INFO);
            if(campaignInfo != null){
                popUpCampaignWindow(campaignInfo);
                AnalyseUtils.mge(getActivity().getString(R.string.wallet__mge_cid_wallet_bankcard_list)
                        ,getActivity().getString(R.string.wallet__mge_act_show_success_dialog));
            }
        }
        if(tag == REQ_FOR_ADD_CARD){
            CardStartBind bindInfo = (CardStartBind)result;
            BankInfo bankInfo = null;
            try {
                // Same conversion as in the activity: on failure a data error goes to
                // onRequestException, which also re-enables the add row.
                bankInfo = (BankInfo) AnnotationUtils.transformEntity(bindInfo, BankInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                onRequestException(tag,ExceptionUtils.getDataErrorException(getActivity()));
                return;
            }
            Intent intent = new Intent(getActivity(), CardVerifyActivity.class);
            intent.putExtra("bankInfo",bankInfo);
            if(bankInfo != null){
                bankInfo.setIsPayed(false);
                bankInfo.setButtonText(getString(R.string.wallet__next_step));
            }
            intent.putExtra("IfInputCardNum",true);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestException(final int tag, final Exception exp) {
        super.onRequestException(tag, exp);
        // Errors of any tag reach the shared handler, but only a failed add request re-enables
        // adding, since the list request never clears the flag.
        ExceptionUtils.handleException(getActivity(), exp, WalletActivity.class);
        if(tag == REQ_FOR_ADD_CARD){
            canReqForAddingCard = true;
        }
    }

    private void showBankList(BankCardList bankCardList) {
        // Rows mix String section headers, card objects and a final AppendBankCard. For example, 2
        // credit cards and no debit cards give [credit header, card, card, AppendBankCard], and a
        // null reply still yields the single add row.
        ArrayList<Object> list = new ArrayList<>();
        if (null != bankCardList) {
            // A section header is added only when its list is non-null and non-empty.
            if (null != bankCardList.getCredit() && bankCardList.getCredit().size() > 0) {
                list.add("信用卡");
                list.addAll(bankCardList.getCredit());
            }
            if (null != bankCardList.getDebit() && bankCardList.getDebit().size() > 0) {
                list.add("储蓄卡");
                list.addAll(bankCardList.getDebit());
            }
        }
        AppendBankCard bankCard = new AppendBankCard();
        list.add(bankCard);
        setAdapterData(list);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Lookup is by adapter position, which matches the row order built in showBankList.
        Object selected = getListAdapter().getItem(position);
        // isAdded keeps requests from starting while the fragment is detached; the flag drops taps
        // made while an add request is in flight.
        if (selected instanceof AppendBankCard && isAdded() && canReqForAddingCard) {
            CardNumRequest numRequest = new CardNumRequest();
            numRequest.exe(this,REQ_FOR_ADD_CARD);
            canReqForAddingCard = false;
        }
        // Any row that is not a BankCard falls through to the base click handling.
        if(selected instanceof BankCard && isAdded()){
            BankCard bankcard = (BankCard) selected;
            Intent intent = new Intent(getActivity(), BankCardDetailActivity.class);
            // The card travels as a Gson JSON string under "bankcard", so the detail screen must
            // parse the same shape.
            intent.putExtra("bankcard", new Gson().toJson(bankcard));
            startActivity(intent);
        } else {
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    protected PayBaseAdapter createBaseListAdapter() {
        return new BankCardListAdapter(getActivity());
    }

    @Override
    public void refresh() {
        // A new request object is made per call; tag 1 routes its reply to the list branch of
        // onRequestSucc.
        BankCardListRequest bankRequest = new BankCardListRequest();
        bankRequest.exe(BankCardListFragment.this,1);
    }

    public void popUpCampaignWindow(CampaignInfo info){
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__bankcard_bind_success_window,null);
        // Width and height of -1 equal MATCH_PARENT, so the popup covers the whole screen, and
        // focusable true lets it take input.
        final PopupWindow window = new PopupWindow(contentView, -1, -1, true);
        window.showAtLocation(getActivity().getWindow().getDecorView(),Gravity.CENTER,0,0);
        // Setting even a null click listener marks the inner view clickable, so taps on it are
        // consumed instead of reaching the outer dismiss listener.
        contentView.findViewById(R.id.wallet_bankcard_bind_success_window_view).setOnClickListener(null);
        TextView bankcardBindSuccessContent = (TextView) contentView.findViewById(R.id.bankcard_bind_success_content);
        TextView bandcardBindKnownContainer = (TextView)contentView.findViewById(R.id.bandcard_bind_window_known_container);
        LinearLayout bandcardBindConfirmContainer = (LinearLayout) contentView.findViewById(R.id.bandcard_bind_window_confirm_container);
        bankcardBindSuccessContent.setText(info.getContent());
        // Two buttons appear only when rightUrl, leftContent and rightContent are all non-empty.
        // For example, a missing rightUrl shows the single acknowledge button, which just
        // dismisses.
        if (TextUtils.isEmpty(info.getRightUrl())
          || TextUtils.isEmpty(info.getLeftContent())
          || TextUtils.isEmpty(info.getRightContent())) {
            bandcardBindConfirmContainer.setVisibility(View.GONE);
            bandcardBindKnownContainer.setVisibility(View.VISIBLE);
            bandcardBindKnownContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else {
            bandcardBindConfirmContainer.setVisibility(View.VISIBLE);
            bandcardBindKnownContainer.setVisibility(View.GONE);
            TextView bandcardBindSuccessConfirm = (TextView) contentView.findViewById(R.id.bandcard_bind_success_window_confirm);
            TextView bandcardBindSuccessCancel = (TextView) contentView.findViewById(R.id.bandcard_bind_success_window_cancel);
            bandcardBindSuccessConfirm.setText(info.getRightContent());
            bandcardBindSuccessCancel.setText(info.getLeftContent());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
            // The URL is decoded once, when the popup is built; if the result is empty, confirm
            // skips logging and navigation and only dismisses.
            final String jumpUrl =WalletCommonUtils.getDecodeUrl(info.getRightUrl());
            bandcardBindSuccessConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(jumpUrl)){
                        Uri.Builder builder = Uri.parse(jumpUrl).buildUpon();
                        Uri uri = builder.build();
                        AnalyseUtils.mge(getActivity().getString(R.string.wallet__mge_cid_append_card_success_dialog)
                                ,getActivity().getString(R.string.wallet__mge_act_press_button),jumpUrl);
                        // ACTION_VIEW lets whichever activity handles the URI open it; the popup
                        // is dismissed whether or not a URL was present.
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                    window.dismiss();
                }
            });
            bandcardBindSuccessCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel event logs the left button text where the confirm event logs the
                    // URL.
                    AnalyseUtils.mge(getActivity().getString(R.string.wallet__mge_cid_append_card_success_dialog)
                            ,getActivity().getString(R.string.wallet__mge_act_press_button),info.getLeftContent());
                    window.dismiss();
                }
            });
        }
        // This listener is set for both layouts, so a tap anywhere outside the consuming inner
        // view closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning to this screen, for example back from the verify flow, re-enables the add row.
        canReqForAddingCard = true;
    }
}
