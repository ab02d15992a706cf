/*
 * Shows a credit detail screen for one object. refresh switches to the loading state and sends a
 * CommonDetailRequest built from the id, type and business type read from the arguments, with this
 * fragment as the callback. A successful response carrying the matching tag is rendered by
 * initContentView into two row blocks, the action bar title and a footer tip, and then the state
 * becomes OK. An exception is handled and the state becomes error, whose view re-runs refresh on
 * tap. The layout fields set in createContentView must exist before initContentView runs.
 */
package com.meituan.android.wallet.detail.commonDetail;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.utils.CollectionUtils;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.fragment.PayDetailRequestFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.index.WalletActivity;

import java.util.List;

public class CommonDetailFragment extends PayDetailRequestFragment implements IRequestCallback {


    /**
     * State codes handed to setState from the base fragment.
     */
    protected final int STATE_LOADING = 0;
    protected final int STATE_OK = 1;
    protected final int STATE_EMPTY = 2;
    protected final int STATE_ERROR = 3;

    /**
     * Argument keys; their string values match the query parameter names that CommonDetailRequest
     * sends.
     */
    public static final String ARG_OBG_ID= "objId";
    public static final String ARG_OBJ_TYPE= "objType";
    public static final String ARG_BUSINESS_TYPE= "businessType";
    /**
     * Tag sent with the request and checked in onRequestSucc to recognise the detail response.
     */
    private static final int TAG_DETAIL = 0;
    private LinearLayout layoutUp;
    private LinearLayout layoutDown;
    private long objId;
    private int objType;
    private View contentView;
    /**
     * Rank values from CreditFactor that getColor maps to highlight colors.
     */
    private final int ORANGE = 2;
    private final int GREEN = 1;
    private int businessType;

    /**
     * Packs the three request values into the argument bundle so onCreate can read them back, also
     * after the system recreates the fragment.
     */
    public static CommonDetailFragment newInstance(long objId, int objType, int businessType) {
        CommonDetailFragment fragment = new CommonDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_OBG_ID, objId);
        args.putInt(ARG_OBJ_TYPE, objType);
        args.putInt(ARG_BUSINESS_TYPE, businessType);
        fragment.setArguments(args);
        return fragment;
    }


    public CommonDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields keep their default of 0, and that is what the request
        // then sends; a missing key also reads as 0.
        if (getArguments() != null) {
            objId = getArguments().getLong(ARG_OBG_ID);
            objType = getArguments().getInt(ARG_OBJ_TYPE);
            businessType = getArguments().getInt(ARG_BUSINESS_TYPE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts as soon as the view exists, so each newly created view triggers a fresh
        // request.
        refresh();
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__common_detail, null, false);
        // Kept so initContentView can find the footer tip text later.
        contentView = view;
        layoutUp = (LinearLayout) view.findViewById(R.id.layout_up);
        layoutDown = (LinearLayout) view.findViewById(R.id.layout_down);
        return view;
    }


    @Override
    public void onRequestSucc(int tag, Object o) {
        // A result with another tag or a null object changes nothing, so the screen stays in the
        // state that refresh set.
        if (tag == TAG_DETAIL && o != null) {
            initContentView((CommonDetail) o);
            setState(STATE_OK);
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        ExceptionUtils.handleException(getActivity(), e, WalletActivity.class);
        setState(STATE_ERROR);
    }

    @Override
    public void onRequestFinal(int i) {

    }

    @Override
    public void onRequestStart(int i) {

    }


    public void initContentView(CommonDetail commonDetail) {
        // Clearing both blocks first makes a second render after refresh replace the rows instead
        // of appending to them.
        layoutUp.removeAllViews();
        layoutDown.removeAllViews();

        List<CreditFactor> creditDetail = commonDetail.getCreditDetail();
        if (!CollectionUtils.isEmpty(creditDetail)) {
            // Rows keep the server order; with five factors, indices 0 and 1 go to the upper block
            // and 2, 3 and 4 to the lower one.
            for (int i = 0; i < creditDetail.size(); i++) {
                View itemView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.wallet__common_detail_item, null, false);
                ((TextView) itemView.findViewById(R.id.key_text)).setText(creditDetail.get(i).getKey());
                ((TextView) itemView.findViewById(R.id.value_text)).setTextColor(getColor(creditDetail.get(i).getRank()));
                ((TextView) itemView.findViewById(R.id.value_text)).setText(creditDetail.get(i).getValue());
                // the first two items go to the upper block, the rest to the lower one
                if (i < 2) {
                    layoutUp.addView(itemView);
                } else {
                    layoutDown.addView(itemView);
                }
            }

        }

        if (!TextUtils.isEmpty(commonDetail.getTitle())) {
            // The cast requires the host activity to be an ActionBarActivity; an empty title
            // leaves the current action bar title as it is.
            ActionBarActivity activity = (ActionBarActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(commonDetail.getTitle());
        }
        // An empty tip hides the footer text with GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(commonDetail.getFootTip())) {
            ((TextView) contentView.findViewById(R.id.balance_tip_text)).setText(commonDetail.getFootTip());
        } else {
            contentView.findViewById(R.id.balance_tip_text).setVisibility(View.GONE);
        }

    }

    @Override
    protected void refresh() {
        // The request result arrives through this fragment's IRequestCallback methods under
        // TAG_DETAIL.
        setState(STATE_LOADING);
        CommonDetailRequest mCommonDetailReq = new CommonDetailRequest(objId, objType, businessType);
        mCommonDetailReq.exe(this, TAG_DETAIL);
    }

    /**
     * Maps a factor rank to a color: 1 gives the green highlight, 2 the orange one, and any other
     * rank, such as 0 or 3, the plain value color.
     */
    public int getColor(int rank) {
        int res;
        switch (rank) {
            case GREEN:
                res = getActivity().getResources().getColor(R.color.wallet__common_detail_item_highlight_green);
                break;
            case ORANGE:
                res = getActivity().getResources().getColor(R.color.wallet__common_detail_item_highlight_orange);
                break;
            default:
                res = getActivity().getResources().getColor(R.color.wallet__common_detail_item_value);
                break;
        }
        return res;
    }


    @Override
    protected View createErrorEmptyView() {
        View errorView = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__error, null);
        // Tapping the error view retries the whole load through refresh.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        return errorView;
    }

    @Override
    protected View createDefaultEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__empty_view, null);
        return emptyView;
    }

    @Override
    protected View createProgress(Context context) {
        View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.paycommon__list_progress, null);
        return progressView;
    }

}
