/*
 * Shows the user a list of previously purchased deals from the server, lets them tick as many as
 * the server's required count, and submits the chosen deal ids for verification. onViewCreated
 * builds the views and then posts info(). A successful info() response passes its
 * "prompt"/"purchaseddeal" map to initData, which refills the mPurchaseddeal list that the inner
 * adapter also renders. Row taps in the adapter update its id list and report it through the
 * StatusWatcher to onCheckedItemsChanged, which enables the verify button only when the count
 * matches. verify() sends the ids as a JSON array and forwards the outcome to the outer switch
 * listener; one error code opens the InfoErrorDialogFragment retry dialog and another reloads the
 * list.
 */
package com.meituan.android.yoda.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.Cancellable;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.ImageLoader;
import com.meituan.android.yoda.util.ViewUtils;
import com.meituan.android.yoda.widget.drawable.CircleLoadingDrawable;
import com.meituan.android.yoda.widget.tool.YodaRecycleViewItemDecoration;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 历史购买信息验证
 */
public class HistoryBoughtFragment extends BaseFragment {

    private TextView mBoughtTipTextView = null;
    private BaseButton mVerifyBtn = null;
    private RecyclerView mRecyclerView;
    private PurchasedDealAdapter mAdapter;
    private View mChooseOtherTypeView;
    private View mRefreshDataView;
    private View mRefreshImageView;
    /**
     * Copy of the adapter's selection, taken the last time its size equalled mCorrectAnswerNumber;
     * verify() submits this list, and reloads or clears empty it.
     */
    private ArrayList<String> mCurrentCheckedItems = new ArrayList<>();
    /**
     * The same list instance is handed to mAdapter, so it is always changed in place
     * (clear/addAll) and never reassigned; otherwise the adapter would keep rendering the old
     * list.
     */
    private List<PurchasedDeal> mPurchaseddeal = new ArrayList<>();
    /**
     * Required number of selections, read from "selectcnt"; also pushed to the adapter as its
     * selection cap. Stays 0 until the first successful load.
     */
    private int mCorrectAnswerNumber = 0;
    /**
     * Kept so dismissInfoErrorDialog can close the dialog it shows; null when no dialog is open.
     */
    private DialogFragment mInfoErrorDialogFragment = null;

    /**
     * One listener serves both the refresh view and the verify button and dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == mRefreshDataView.getId()) {
                StatisticsModel.of(createEmptyCollection("b_i4dgjs63")).sendClick();
                info();
            } else if (v.getId() == mVerifyBtn.getId()) {
                verify();
            }
        }
    };

    /**
     * Bound to the adapter in initView, so every row toggle reaches onCheckedItemsChanged.
     */
    private StatusWatcher<ArrayList<String>> mCheckBoxChangedListener = this::onCheckedItemsChanged;

    /**
     * Static, so the flag is shared by every instance of this fragment; onAttach sets it and
     * onDetach clears it.
     */
    private static boolean isAttached = false;

    static {
        PaladinResources.record("4a4d837c08f779c5b1357ba2453ea259");
    }

    /**
     * Receives the adapter's live id list after each toggle. The list is copied only when its size
     * equals the required count. For example, with selectcnt 2, picking the second deal copies
     * both ids and enables verify. Dropping back to one id only disables the button, and the
     * earlier copy stays until a later match replaces it.
     */
    void onCheckedItemsChanged(ArrayList<String> checkedItems) {
        if (checkedItems.size() == mCorrectAnswerNumber) {
            mCurrentCheckedItems.clear();
            // Copied rather than referenced because the adapter keeps mutating its own list.
            mCurrentCheckedItems.addAll(checkedItems);
            enableVerifyBtn(true);
        } else {
            enableVerifyBtn(false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.getLayout(R.layout.yoda_fragment_historyaddress), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before info(), since the request callbacks touch the refresh views,
        // the adapter and the tip text.
        initView(view);
        // Paired with ImageLoader.release() in recycle().
        ImageLoader.init();
        // Posted, so the first request starts after view creation has returned.
        post(this::info);
    }

    private void initView(View view) {
        this.mBoughtTipTextView = ((TextView) view.findViewById(R.id.yoda_address_tip));

        this.mRefreshDataView = view.findViewById(R.id.yoda_historyaddress_refresh);
        this.mRefreshImageView = this.mRefreshDataView.findViewById(R.id.yoda_historyaddress_refresh_img);

        // enableRefreshViews starts and stops this drawable's animation, and recycle() cancels it,
        // so the background must stay a CircleLoadingDrawable.
        mRefreshImageView.setBackground(new CircleLoadingDrawable().setColor(UiConfigManager.getConfig().getLoadingColor()));
        if (!UiConfigManager.getConfig().isDefaultStyle()) {
            //文字
            ((TextView) view.findViewById(R.id.yoda_historyaddress_refresh_textView)).setTextColor(UiConfigManager.getConfig().getThemeColor());
        }
        this.mRefreshDataView.setOnClickListener(this.mOnClickListener);

        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_address_verify_next);
        mVerifyBtn.setOnClickListener(this.mOnClickListener);

        viewBindData(mVerifyBtn, "b_2zo66yoa");


        this.mRecyclerView = ((RecyclerView) view.findViewById(R.id.yoda_address_recyclerView));
        // 0.5dp divider; updateRecycleViewHeight budgets two of these per row when estimating the
        // list height.
        RecyclerView.ItemDecoration decoration = new YodaRecycleViewItemDecoration(Color.parseColor("#DEDEDE"), DisplayUtils.dpToPx(0.5f));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Receives the shared mPurchaseddeal instance, so initData and clearData only need to
        // notify the adapter after changing it.
        mAdapter = new PurchasedDealAdapter(mPurchaseddeal, mCheckBoxChangedListener);
        mRecyclerView.setAdapter(mAdapter);


        // Kept so the height calculation can subtract this view's height while it is visible.
        this.mChooseOtherTypeView = processChooseOtherTypeView(view, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    /**
     * While the request is in flight the refresh view is disabled and its spinner animates. On
     * success the response must hold data["prompt"]["purchaseddeal"] as a map; a failed cast there
     * is caught and reported through ErrorReporter along with the response text.
     */
    void info() {
        enableRefreshViews(false);
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String action, @NonNull YodaResult data) {
                if (data.data != null) {
                    try {
                        Map<String, Object> result = (Map) data.data.get("prompt");
                        enableRefreshViews(true);
                        initData(result.get("purchaseddeal"));
                    } catch (Exception e) {
                        StatisticsModel.ErrorReporter.getInstance().report(DisplayUtils.getString(R.string.yoda_history_bought_info_error_tips), HistoryBoughtFragment.this, data.toString());
                        e.printStackTrace();
                    }
                } else {
                    // A response with no data empties the list and selection, then shows the
                    // default error toast.
                    clearData();
                    toastOnError(DisplayUtils.defaultError());
                }
            }

            @Override
            public void onError(String action, @NonNull Error error) {
                // Clearing first leaves the verify button disabled while the error is shown.
                clearData();
                enableRefreshViews(true);
                // Only code 121042 opens the retry dialog; every other error goes to processError
                // with false.
                if (error != null && error.code == 121042) {
                    try {
                        showInfoErrorDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    processError(action, error, false);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    /**
     * Uses the child fragment manager, which is only usable while the fragment is added, so it
     * returns early otherwise. Any dialog already under the tag is removed before a new one is
     * added, so repeated errors leave at most one. commitAllowingStateLoss avoids an exception
     * when the state has already been saved.
     */
    private void showInfoErrorDialog() {
        if (!isAdded()) {
            return;
        }

        Fragment fragment = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mInfoErrorDialogFragment = InfoErrorDialogFragment.newInstance(
                DisplayUtils.getString(R.string.yoda_history_bought_info_error_dialog_content),
                DisplayUtils.getString(R.string.yoda_history_bought_info_error_negative_button),
                this::onNegativeClick,
                DisplayUtils.getString(R.string.yoda_history_bought_info_error_retry_button),
                this::onRetryClick);
        getChildFragmentManager().beginTransaction().add(mInfoErrorDialogFragment, InfoErrorDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Only closes the dialog; the list stays empty until the user taps refresh.
     */
    void onNegativeClick(View view) {
        dismissInfoErrorDialog();
    }

    /**
     * Closes the dialog before reloading, so the new request's own error can open a fresh dialog.
     */
    void onRetryClick(View view) {
        dismissInfoErrorDialog();
        info();
    }

    private void dismissInfoErrorDialog() {
        if (mInfoErrorDialogFragment != null) {
            mInfoErrorDialogFragment.dismissAllowingStateLoss();
            mInfoErrorDialogFragment = null;
        }
    }

    /**
     * Expects a map with "selectcnt" (a Double), "hint" and an optional "items" list. Any cast or
     * null failure is logged and stops the method at that step, and the fields set before it keep
     * their new values. When "items" is absent the old list stays, but the selection is still
     * reset.
     */
    private void initData(@NonNull Object data) {
        try {
            Map<String, Object> result = (Map) data;

            // The value must arrive as a Double; 2.0 becomes 2.
            mCorrectAnswerNumber = ((Double) result.get("selectcnt")).intValue();
            mAdapter.setMaxSelectable(mCorrectAnswerNumber);
            mBoughtTipTextView.setText(result.get("hint").toString());

            if (result.get("items") != null) {
                mPurchaseddeal.clear();
                mPurchaseddeal.addAll(translateList(result.get("items")));
                // Posted, so the new height is computed after the data change has been laid out.
                resizeRecycleViewHeight();
                if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    // Scrolls back to the top for a freshly loaded list.
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
            // The user must choose again after every load, so verify stays disabled until the
            // count matches.
            mCurrentCheckedItems.clear();
            enableVerifyBtn(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the shared list, resizes, resets the selection and disables verify, then refreshes
     * the adapter.
     */
    private void clearData() {
        mPurchaseddeal.clear();
        resizeRecycleViewHeight();
        mCurrentCheckedItems.clear();
        enableVerifyBtn(false);
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Each element must be a map; a cast failure propagates to initData's catch. "dealid" arrives
     * as a Double and becomes an integer string, e.g. 12345.0 gives "12345", which is the id
     * verify() sends. Every deal starts unchecked.
     */
    private List<PurchasedDeal> translateList(Object data) {
        List<Map<String, Object>> items = (List) data;
        List<PurchasedDeal> result = new ArrayList<>();
        for (Map<String, Object> map : items) {
            Item item = new Item();
            item.imageUrl = (String) map.get("imageUrl");
            item.dealid = String.valueOf(((Double) (map.get("dealid"))).intValue());
            item.couponTitle = (String) map.get("couponTitle");
            PurchasedDeal purchase = new PurchasedDeal(item, false);
            result.add(purchase);
        }
        return result;
    }


    /**
     * Does nothing without a selection. busy() plus disabling the button stop a second submit
     * while the request runs. The ids go out under "purchaseddeal" as a JSON array string, e.g.
     * ["12","34"].
     */
    private void verify() {
        if (mCurrentCheckedItems == null || mCurrentCheckedItems.size() == 0) {
            return;
        }

        busy();
        enableVerifyBtn(false);
        // start run request
        HashMap<String, String> input = new HashMap<>();
        JSONArray arrayJson = new JSONArray();
        try {
            for (String item : mCurrentCheckedItems) {
                arrayJson.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        input.put("purchaseddeal", arrayJson.toString());
        // Every path calls idle(). The switch and cancel paths re-enable verify, while
        // onYodaResponse leaves it disabled and hands the response to the outer listener.
        verify(input, new FragmentSwitchListener() {

            @Override
            public void onListSwitch(String action, int viaType, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(action, viaType, data);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onFragmentSwitch(String action, int viaType, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(action, viaType, data);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onYodaResponse(String action, String response) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(action, response);
                }
            }

            @Override
            public void onCancel(String action) {
                idle();
                enableVerifyBtn(true);
            }

            @Override
            public void onError(String action, Error error) {
                idle();
                // If processError handles the error nothing more happens. Otherwise code 121008
                // also reloads the list, and the button is re-enabled for every unhandled error.
                boolean hasProcessed = processError(action, error, true);
                if (!hasProcessed) {
                    if (error != null && error.code == 121008) {
                        info();
                    }
                    enableVerifyBtn(true);
                }
            }
        });
    }

    /**
     * false means a request is running: the refresh view stops taking clicks and the spinner
     * animates. true reverses both.
     */
    private void enableRefreshViews(boolean enabled) {
        this.mRefreshDataView.setEnabled(enabled);
        if (mRefreshImageView != null && mRefreshImageView.getBackground() != null
                && mRefreshImageView.getBackground() instanceof CircleLoadingDrawable) {
            ((CircleLoadingDrawable) mRefreshImageView.getBackground()).setAnimating(!enabled);
        }
    }

    private void enableVerifyBtn(boolean enabled) {
        invalidVerifyButtonStatus(mVerifyBtn, enabled);
    }

    /**
     * Posted so the recycler's position on screen is known when the height is measured.
     */
    private void resizeRecycleViewHeight() {
        if (mRecyclerView != null) {
            mRecyclerView.post(this::updateRecycleViewHeight);
        }
    }

    /**
     * Available height is the screen height, minus the recycler's top on screen and the parent's
     * bottom padding, minus the 44dp button with its margins, minus the other-type view with its
     * margins when visible. Rows are estimated at 85dp plus two 0.5dp dividers each. At density 3
     * with 1468px available, six rows (at least 1530px) clamp the list so it scrolls; five (under
     * 1300px) wrap content.
     */
    void updateRecycleViewHeight() {
        // getActivity() is used below, so skip once the activity is finishing.
        if (isActivityFinishing()) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int designHeight = metrics.heightPixels - getViewTopOnScreen(mRecyclerView) - ((ViewGroup) mRecyclerView.getParent()).getPaddingBottom();
        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) mVerifyBtn.getLayoutParams();

        // btn
        int occupyHeight = DisplayUtils.dpToPxInt(44) + btnLayoutParams.topMargin + btnLayoutParams.bottomMargin;
        int availableHeight = designHeight - occupyHeight;
        // 其他验证方式
        if (mChooseOtherTypeView != null && mChooseOtherTypeView.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) mChooseOtherTypeView.getLayoutParams();
            // AT_MOST with 2^30-1, the largest size a MeasureSpec can hold, so the view measures
            // at its natural size.
            int spec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            mChooseOtherTypeView.measure(spec, spec);
            int tabHeight = mChooseOtherTypeView.getMeasuredHeight();
            occupyHeight = (tabHeight > 0 ? tabHeight : 173) + tabLayoutParams.topMargin + tabLayoutParams.bottomMargin;
            availableHeight -= occupyHeight;
        }
        // content
        if (((float) (mPurchaseddeal.size() * DisplayUtils.dpToPxInt(85)
                + mPurchaseddeal.size() * 2 * DisplayUtils.dpToPxInt(0.5f))) >= availableHeight) {
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            infoParams.height = availableHeight;

        } else {
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            infoParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // Re-setting the same params object applies the changed height; the parent is then asked
        // to lay out again.
        mRecyclerView.setLayoutParams(mRecyclerView.getLayoutParams());
        if (mRecyclerView.getParent() != null) {
            mRecyclerView.getParent().requestLayout();
        }
    }

    /**
     * Returns only the y coordinate, the row distance from the screen top that the height budget
     * subtracts.
     */
    private int getViewTopOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            ViewUtils.refreshView(mRecyclerView);
        }
    }

    /**
     * Cancels the loading drawable, drops view references and releases the image loader set up in
     * onViewCreated.
     */
    @Override
    void recycle() {
        if (this.mRefreshImageView != null) {
            Cancellable.DEFAULT.cancel(this.mRefreshImageView.getBackground());
        }
        if (this.mRecyclerView != null) {
            this.mRecyclerView = null;
        }
        if (this.mBoughtTipTextView != null) {
            this.mBoughtTipTextView = null;
        }
        if (this.mChooseOtherTypeView != null) {
            this.mChooseOtherTypeView = null;
        }
        ImageLoader.release();
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    String getCid() {
        return "c_6j631f5z";
    }

    @Override
    int getType() {
        return 69;
    }

    /**
     * Caches the three child views of a row so binding does not search the layout again.
     */
    static class PurchasedDealViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView couponImage;
        TextView couponTitleView;
        RoundCheckBox checkBox;

        public PurchasedDealViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = (RoundCheckBox) itemView.findViewById(R.id.yoda_bought_recyclerView_checkbox);
            couponImage = (ImageView) itemView.findViewById(R.id.yoda_bought_img);
            couponTitleView = (TextView) itemView.findViewById(R.id.yoda_bought_description_textView);
        }
    }

    /**
     * A deal plus its checked flag; the flag, not the checkbox, decides how the row is drawn on
     * every rebind.
     */
    static class PurchasedDeal {

        Item item = null;
        boolean checked = false;

        PurchasedDeal(Item item, boolean checked) {
            this.item = item;
            this.checked = checked;
        }
    }

    /**
     * Inner rather than static, because row clicks call the fragment's createEmptyCollection. With
     * a cap of 1 it acts like radio buttons: a tap moves the check, and tapping the checked row
     * does nothing. With a larger cap, taps toggle rows until the cap is reached.
     */
    class PurchasedDealAdapter extends RecyclerView.Adapter {
        private List<PurchasedDeal> mItems;
        private StatusWatcher<ArrayList<String>> mChangeListener;
        /**
         * Ids of checked deals in tap order; the same instance is passed to the listener each
         * time.
         */
        private ArrayList<String> mSelectedIds = new ArrayList<>();

        private int mMaxSelectable = 0;
        /**
         * Row holding the single check when the cap is 1, or -1 when none; only that mode reads
         * it.
         */
        private int mCheckedPosition = -1;
        /**
         * Read once when the adapter is created.
         */
        private int mCheckedColor = UiConfigManager.getConfig().getThemeColor();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((PurchasedDealViewHolder) holder, position);
        }

        public PurchasedDealAdapter(List<PurchasedDeal> items, StatusWatcher<ArrayList<String>> changeListener) {
            mItems = items;
            mChangeListener = changeListener;
        }

        public PurchasedDealViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(PaladinResources.getLayout(R.layout.yoda_item_historybought), parent, false);
            return new PurchasedDealViewHolder(view);
        }

        /**
         * The click listener captures this row's deal and holder and is set again on every bind,
         * so a recycled holder always acts on the deal it currently shows. A checked box uses the
         * theme colour; an unchecked one is black.
         */
        public void bindItemViewHolder(final PurchasedDealViewHolder purchaseViewHolder, int position) {

            final PurchasedDeal purchaseddeal = mItems.get(position);

            // The weak reference alone does not keep the ImageView reachable while its image
            // loads.
            WeakReference<ImageView> weakImage = new WeakReference<>(purchaseViewHolder.couponImage);

            ImageLoader.load(purchaseddeal.item.imageUrl, weakImage);
            purchaseViewHolder.couponTitleView.setText(purchaseddeal.item.couponTitle);
            purchaseViewHolder.checkBox
                    .setChecked(purchaseddeal.checked)
                    .setCheckedColor(purchaseddeal.checked ? mCheckedColor : Color.BLACK);
            try {
                purchaseViewHolder.rootView.setOnClickListener(
                        v -> onItemClick(purchaseddeal, purchaseViewHolder, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Positions come from getAdapterPosition at click time. Example with a cap of 1: row 0 is
         * checked and row 2 is tapped, so row 0 unchecks, mCheckedPosition becomes 2 and the ids
         * become [id2]. With a cap of 2 and ids [a, b], tapping a third row is ignored.
         */
        final void onItemClick(PurchasedDeal purchaseddeal, PurchasedDealViewHolder purchaseViewHolder, View v) {
            StatisticsModel.of(createEmptyCollection("b_ubtlap56")).sendClick();
            if (purchaseddeal.checked) {
                // With a cap of 1 a checked row cannot be unchecked; the check can only move to
                // another row.
                if (mMaxSelectable == 1) {
                    return;
                }
                resetCheckedPosition();
                purchaseddeal.checked = false;
                notifyItemChanged(purchaseViewHolder.getAdapterPosition());
                mSelectedIds.remove(purchaseddeal.item.dealid);
                mChangeListener.onEvent(mSelectedIds);
            } else {
                if (mMaxSelectable == 1) {
                    if (!hasNoCheckedPosition()) {
                        mItems.get(mCheckedPosition).checked = false;
                        notifyItemChanged(mCheckedPosition);
                    }
                    mCheckedPosition = purchaseViewHolder.getAdapterPosition();

                    purchaseddeal.checked = true;
                    notifyItemChanged(purchaseViewHolder.getAdapterPosition());
                    mSelectedIds.clear();
                    mSelectedIds.add(purchaseddeal.item.dealid);
                    mChangeListener.onEvent(mSelectedIds);
                } else {
                    // Cap reached: further taps are ignored until a row is unchecked.
                    if (mSelectedIds.size() >= mMaxSelectable) {
                        return;
                    }
                    mCheckedPosition = purchaseViewHolder.getAdapterPosition();
                    purchaseddeal.checked = true;
                    notifyItemChanged(purchaseViewHolder.getAdapterPosition());
                    mSelectedIds.add(purchaseddeal.item.dealid);
                    mChangeListener.onEvent(mSelectedIds);
                }
            }
        }

        private void resetCheckedPosition() {
            mCheckedPosition = -1;
        }

        private boolean hasNoCheckedPosition() {
            return mCheckedPosition == -1;
        }

        @Override
        public int getItemCount() {
            if (mItems == null) {
                return 0;
            } else {
                return mItems.size();
            }
        }

        public void setMaxSelectable(int maxSelectable) {
            this.mMaxSelectable = maxSelectable;
        }
    }
}
