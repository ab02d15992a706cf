/*
 * Shows one withdrawal's details inside a ListView. refresh sends a WithdrawDetailRequest for the
 * id from the arguments, and on success initContentView builds the list headers and the child task
 * rows. The headers are added in a fixed order: a title block, then the node timeline from
 * initStateItem, then a count of child tasks. The click handler relies on that header count to map
 * list positions back to adapter items. Node operation links carry their URL as a view tag that
 * onClick opens in WebViewActivity, and a request failure switches to the error view, which
 * retries on tap.
 */
package com.meituan.android.wallet.detail.withdrawDetail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.utils.CollectionUtils;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.fragment.PayDetailRequestFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.index.WalletActivity;

public class WithdrawDetailFragment extends PayDetailRequestFragment implements IRequestCallback, View.OnClickListener{


    /**
     * State codes handed to setState from the base fragment.
     */
    protected final int STATE_LOADING = 0;
    protected final int STATE_OK = 1;
    protected final int STATE_EMPTY = 2;
    protected final int STATE_ERROR = 3;

    public static final String ARG_OBG_ID= "objId";
    /**
     * Tag passed with the request; the callbacks below do not check it.
     */
    private static final int LOADER_ID_DETAIL = 0;
    /**
     * Values of WithdrawInfo's current node (0 applying, 2 succeeded, 4 failed) that pick the
     * timeline colors and icons.
     */
    private static final int WITHDRAW_STATUS_SUCCESSED = 2;
    private static final int WITHDRAW_STATUS_FAILED = 4;
    private static final int WITHDRAW_STATUS_APPLYING = 0;

    private long objId;

    /**
     * Stores the withdrawal id in the argument bundle for onCreate; without arguments objId stays
     * 0.
     */
    public static WithdrawDetailFragment newInstance(long objId) {
        WithdrawDetailFragment fragment = new WithdrawDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_OBG_ID, objId);
        fragment.setArguments(args);
        return fragment;
    }


    public WithdrawDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            objId = getArguments().getLong(ARG_OBG_ID);
        }
    }

    /**
     * List that holds all headers and the child task rows; it is set in createContentView and
     * filled in initContentView.
     */
    private ListView childTaskList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Only the list is looked up here; every other view is inflated later for each response.
     */
    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__withdraw_detail_fragment, null, false);
        childTaskList = (ListView) view.findViewById(R.id.child_task_list);
        return view;
    }

    /**
     * Builds the whole list from one response. When the withdraw info is missing, the state
     * becomes empty, yet the count header and the adapter are still set up from the child list.
     */
    private void initContentView(final WithdrawDetail withdrawDetail) {
        final View withdrawCountView;
        if (withdrawDetail.getWithdrawInfo() != null) {
            // An empty title or value leaves the layout's default text in place.
            final View headview = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__withdraw_detail_title, null, false);
            if (!TextUtils.isEmpty(withdrawDetail.getWithdrawInfo().getTitle())) {
                ((TextView) (headview.findViewById(R.id.title_text))).setText(withdrawDetail.getWithdrawInfo().getTitle());
            }
            if (!TextUtils.isEmpty(withdrawDetail.getWithdrawInfo().getValue())) {
                ((TextView) (headview.findViewById(R.id.value_text))).setText(withdrawDetail.getWithdrawInfo().getValue());
            }
            // Headers are added as not selectable, so taps on them are not reported to the item
            // click listener.
            childTaskList.addHeaderView(headview, null, false);
            // The timeline header is added inside initStateItem, so it lands after the title and
            // before the count header.
            initStateItem(withdrawDetail.getWithdrawInfo());

        } else{
            setState(STATE_EMPTY);
        }

        /**
         * if there is no child task ,do not show the header item
         */
        if (!CollectionUtils.isEmpty(withdrawDetail.getWithdrawInfoList())) {
             // The count text fills the string resource with the number of child tasks, for
             // example 3 for a three-element list.
             withdrawCountView = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__withdraw_count_text, null, false);
            ((TextView)(withdrawCountView.findViewById(R.id.withdraw_child_count_text))).setText(getString(R.string.wallet__withdraw_count_text, withdrawDetail.getWithdrawInfoList().size()));

            childTaskList.addHeaderView(withdrawCountView, null, false);

        }

        // The adapter gets the child list even when it is empty; folding is driven by the item
        // click listener below.
        final WithdrawChildAdapter childTaskAdapter = new WithdrawChildAdapter(getActivity());
        childTaskAdapter.setData(withdrawDetail.getWithdrawInfoList());
        childTaskList.setAdapter(childTaskAdapter);
        childTaskList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        childTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int id, long l) {
                // toggle folding of the clicked child task
                int i = id - childTaskList.getHeaderViewsCount();
                // List positions count the headers first: with three headers, a tap at position 4
                // gives adapter item 1, whose folded flag is flipped before the adapter redraws
                // and the list scrolls back to position 4.
                boolean isFold = !childTaskAdapter.getItem(i).isFolded();
                childTaskAdapter.getItem(i).setFolded(isFold);
                childTaskAdapter.notifyDataSetChanged();
                childTaskList.smoothScrollToPosition(i + childTaskList.getHeaderViewsCount());
            }
        });
    }

    @Override
    public void onRequestSucc(int tag, Object o) {
            // OK is set before the content is built, so an empty state chosen inside
            // initContentView is not overwritten; the tag is not checked.
            setState(STATE_OK);
            initContentView((WithdrawDetail) o);
    }


    @Override
    public void onRequestException(int tag, Exception e) {
        // The exception goes to ExceptionUtils together with WalletActivity.class before the error
        // view is shown.
        ExceptionUtils.handleException(getActivity(), e, WalletActivity.class);
        setState(STATE_ERROR);
    }

    @Override
    public void onRequestFinal(int i) {

    }

    @Override
    public void onRequestStart(int i) {

    }


    /**
     * @param currentNode red if the node state is failed
     *                    green otherwise
     */
    private int getStatusColor(int currentNode) {
        int res;
        // Only value 4 yields the failed color; 0, 2 or any other value yields the success color.
        switch (currentNode) {
            case WITHDRAW_STATUS_FAILED:
                res = getActivity().getResources().getColor(R.color.wallet__withdraw_status_failed);
                break;
            default:
                res = getActivity().getResources().getColor(R.color.wallet__withdraw_status_success);
                break;
        }
        return res;
    }


    /**
     * Adds one state item per node and colors it by whether the withdraw
     * is applying, succeeded or failed.
     */
    public void initStateItem(WithdrawInfo mWithdrawProcess) {
        // All node rows are stacked in one container that becomes a single list header; with no
        // nodes, nothing is added.
        final LinearLayout headview = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.wallet__withdraw_detail_headview_state, null, false);
        if (!CollectionUtils.isEmpty(mWithdrawProcess.getNodeInfo())) {
            int node_count = mWithdrawProcess.getNodeInfo().size();
            // Each row starts with the success icon and a success-colored line: the first row
            // hides its upper line and colors the lower one, later rows do the reverse, and the
            // current node value may then override this.
            for (int i = 0; i < node_count; i++) {
                final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__withdraw_state_item_layout, null, false);
                final WithdrawProcess stateItem = mWithdrawProcess.getNodeInfo().get(i);
                if (!TextUtils.isEmpty(stateItem.getNodeText())) {
                    ((TextView) (itemView.findViewById(R.id.title_text))).setText(stateItem.getNodeText());
                }
                if (!TextUtils.isEmpty(stateItem.getNodeTime())) {
                    ((TextView) (itemView.findViewById(R.id.time_text))).setText(stateItem.getNodeTime());
                }
                // Every status text takes its color from the withdrawal's current node rather than
                // from its own node, so all rows share one status color.
                if (!TextUtils.isEmpty(stateItem.getNodeStatus())) {
                    ((TextView) (itemView.findViewById(R.id.status_text))).setTextColor(getStatusColor(mWithdrawProcess.getCurrentNode()));
                    ((TextView) (itemView.findViewById(R.id.status_text))).setText(stateItem.getNodeStatus());
                }
                // The message line is made visible only when the node carries a message.
                if (!TextUtils.isEmpty(stateItem.getNodeMsg())) {
                    ((TextView) (itemView.findViewById(R.id.msg_text))).setText(stateItem.getNodeMsg());
                    itemView.findViewById(R.id.msg_text).setVisibility(View.VISIBLE);
                }
                // An operation with link text becomes a tappable label whose URL is stored as a
                // tag under wallet__tag_withdraw_web for onClick; without one, the label is
                // removed from the layout.
                if (stateItem.getNodeOperation() != null && !TextUtils.isEmpty(stateItem.getNodeOperation().getHrefText())) {
                    final TextView operationText = ((TextView) (itemView.findViewById(R.id.operation_text)));
                    operationText.setVisibility(View.VISIBLE);
                    operationText.setText(stateItem.getNodeOperation().getHrefText());
                    operationText.setTag(R.id.wallet__tag_withdraw_web, stateItem.getNodeOperation().getHrefUrl());
                    operationText.setOnClickListener(this);
                } else {
                    itemView.findViewById(R.id.operation_text).setVisibility(View.GONE);
                }
                ((ImageView) itemView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__withdraw_status_success_green));
                if (i == 0) {
                    itemView.findViewById(R.id.line_down).setBackgroundColor(getActivity().getResources().getColor(R.color.wallet__withdraw_status_success));
                    itemView.findViewById(R.id.line_up).setVisibility(View.INVISIBLE);
                } else {
                    itemView.findViewById(R.id.line_down).setVisibility(View.INVISIBLE);
                    itemView.findViewById(R.id.line_up).setBackgroundColor(getActivity().getResources().getColor(R.color.wallet__withdraw_status_success));
                }

                /**
                 * while applying, the second node shows as in progress;
                 * on failure the nodes are drawn in the failed color
                 */
                if (mWithdrawProcess.getCurrentNode() == WITHDRAW_STATUS_APPLYING) {
                    // While applying, only the row at index 1 changes, getting the in-progress
                    // icon; with three nodes, rows 0 and 2 keep the success look.
                    if (i == 1) {
                        itemView.findViewById(R.id.line_down).setVisibility(View.INVISIBLE);
                        itemView.findViewById(R.id.line_up).setBackgroundColor(getActivity().getResources().getColor(R.color.wallet__withdraw_status_success));
                        ((ImageView) itemView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__withdraw_status_doing));
                    }
                } else if (mWithdrawProcess.getCurrentNode() == WITHDRAW_STATUS_FAILED) {
                    // On failure, the first row gets the red success icon and a failed-colored
                    // lower line, and every later row gets the failed icon and a failed-colored
                    // upper line; a succeeded value of 2 keeps the defaults.
                    if (i == 0) {
                        itemView.findViewById(R.id.line_up).setVisibility(View.INVISIBLE);
                        itemView.findViewById(R.id.line_down).setBackgroundColor(getActivity().getResources().getColor(R.color.wallet__withdraw_status_failed));
                        ((ImageView) itemView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__withdraw_status_success_red));
                    } else {
                        itemView.findViewById(R.id.line_down).setVisibility(View.INVISIBLE);
                        itemView.findViewById(R.id.line_up).setBackgroundColor(getActivity().getResources().getColor(R.color.wallet__withdraw_status_failed));
                        ((ImageView) itemView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wallet__withdraw_status_failed));

                    }
                }
                headview.addView(itemView);
            }
            // Added after the title header, so the timeline sits between the title and the count
            // header.
            childTaskList.addHeaderView(headview, null, false);
        }
    }

    @Override
    protected void refresh() {
        setState(STATE_LOADING);
        WithdrawDetailRequest mWithdrawDetailRequest = new WithdrawDetailRequest(objId);
        // Results come back through this fragment's onRequestSucc and onRequestException.
        mWithdrawDetailRequest.exe(this, LOADER_ID_DETAIL);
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

    @Override
    public void onClick(View view) {
        // Only operation labels tagged in initStateItem carry a URL; any other view returns
        // without action.
        final Object tag = view.getTag(R.id.wallet__tag_withdraw_web);
        if (tag == null) {
            return;
        }
        // The tag is turned into text with toString and opened in a web view activity from the
        // clicked view's context.
        final String webUrl = tag.toString();
        WebViewActivity.openWithLinkedUrl(view.getContext(), webUrl);
    }
}
