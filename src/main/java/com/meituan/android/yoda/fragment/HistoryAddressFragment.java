/*
 * Runs a verification step where the user picks remembered addresses from a list fetched from the
 * server. After the view is built, a posted info() call requests the question, parses the "prompt"
 * JSON into a Geolocation, and fills mGeolocationItems, the same list the adapter renders. Taps in
 * the adapter update checked flags and a geohash list, which is reported to onCheckBoxChanged.
 * That method enables the verify button only when exactly selectcnt items are checked. verify()
 * then sends the chosen geohashes as a JSON array and forwards the outcome to
 * mFragmentSwitchListener, refetching the question on one specific error code.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.util.ViewUtils;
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
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.Geolocation;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.Cancellable;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.drawable.CircleLoadingDrawable;
import com.meituan.android.yoda.widget.tool.YodaRecycleViewItemDecoration;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HistoryAddressFragment extends BaseFragment {

    private HistoryAddressAdapter mAdapter;
    private TextView mAddressTipTextView = null;
    private View mRefreshDataView;
    private View mRefreshImageView;
    private BaseButton mVerifyBtn = null;
    /**
     * Copy of the adapter's geohashes, taken only at moments when the checked count equals
     * mCorrectAnswerNumber; verify() sends this list.
     */
    private ArrayList<String> mCurrentCheckedItems = new ArrayList<>();
    /**
     * Passed by reference to the adapter, so it is changed in place with clear/addAll and then
     * followed by a notify call, rather than replaced.
     */
    private List<GeolocationItem> mGeolocationItems = new ArrayList<>();
    /**
     * Number of addresses the user must check, taken from selectcnt; it is also the adapter's
     * selection cap.
     */
    private int mCorrectAnswerNumber = 0;
    private View mChooseOtherTypeView;
    private RecyclerView mRecyclerView;
    private DialogFragment mInfoErrorDialogFragment = null;

    static {
        PaladinResources.record("0419f7905eff9d20ea7d657f8e9d4639");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_historyaddress), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Posted rather than called directly so the first request starts after the view setup in
        // initView has finished.
        post(this::info);
    }

    private void initView(View rootView) {
        mAddressTipTextView = rootView.findViewById(R.id.yoda_address_tip);
        mRefreshDataView = rootView.findViewById(R.id.yoda_historyaddress_refresh);
        mRefreshImageView = mRefreshDataView.findViewById(R.id.yoda_historyaddress_refresh_img);
        mRefreshImageView.setBackground(new CircleLoadingDrawable().setColor(UiConfigManager.getConfig().getLoadingColor()));

        if (!UiConfigManager.getConfig().isDefaultTheme()) {
            ((TextView) rootView.findViewById(R.id.yoda_historyaddress_refresh_textView)).setTextColor(UiConfigManager.getConfig().getThemeColor());
        }

        mRefreshDataView.setOnClickListener(mOnClickListener);
        mVerifyBtn = rootView.findViewById(R.id.yoda_address_verify_next);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        viewBindData(mVerifyBtn, "b_2zo66yoa");

        mRecyclerView = rootView.findViewById(R.id.yoda_address_recyclerView);
        mRecyclerView.addItemDecoration(new YodaRecycleViewItemDecoration(Color.parseColor("#DEDEDE"), DisplayUtils.dpToPx(0.5f)));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter keeps this list instance, so later edits to mGeolocationItems show up once
        // the adapter is notified.
        mAdapter = new HistoryAddressAdapter(mGeolocationItems, mCheckBoxChangedListener);
        mRecyclerView.setAdapter(mAdapter);
        mChooseOtherTypeView = processChooseOtherTypeView(rootView, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    /**
     * info history address questions
     */
    final void info() {
        // Disables the refresh control and starts its spinner; both callbacks turn it back on,
        // whether the request succeeds or fails.
        enableRefreshViews(false);
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String action, @NonNull YodaResult result) {
                Geolocation geolocation = null;
                if (result.data != null) {
                    // Any parse failure yields null, including a missing "prompt" value, and sends
                    // the user to the clearData-and-toast branch below.
                    geolocation = parse2Geolocation(result.data.get("prompt"));
                }
                enableRefreshViews(true);
                if (geolocation != null) {
                    initData(geolocation);
                } else {
                    clearData();
                    toastOnError(DisplayUtils.defaultError());
                }
            }

            @Override
            public void onError(String action, @NonNull Error error) {
                clearData();
                enableRefreshViews(true);
                // Only this code shows the retry dialog; every other error goes to processError,
                // and the list has already been emptied by clearData.
                if (error != null && error.code == 121042) {
                    showInfoErrorDialog();
                    return;
                }
                processError(action, error, false);
            }
        });
    }

    private void showInfoErrorDialog() {
        // The child fragment manager needs the fragment to be attached, so nothing is shown once
        // it has been detached.
        if (!isAdded()) {
            return;
        }
        Fragment dialog = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        // Removes a dialog already present under the same tag, so repeated errors do not stack a
        // second copy on top of it.
        if (dialog != null) {
            getChildFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        mInfoErrorDialogFragment = InfoErrorDialogFragment.newInstance(
                DisplayUtils.getString(R.string.yoda_history_address_error_dialog_content),
                DisplayUtils.getString(R.string.yoda_history_address_error_dialog_negative_button),
                this::onInfoErrorNegativeClick,
                DisplayUtils.getString(R.string.yoda_history_address_error_dialog_retry_button),
                this::onInfoErrorRetryClick);
        // commitAllowingStateLoss lets the dialog be added even after the host state was saved,
        // where a plain commit would throw.
        getChildFragmentManager().beginTransaction().add(mInfoErrorDialogFragment, InfoErrorDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    final void onInfoErrorNegativeClick(View v) {
        dismissInfoErrorDialog();
    }

    final void onInfoErrorRetryClick(View v) {
        dismissInfoErrorDialog();
        // Retry dismisses first, then refetches; if the new request fails with the same code,
        // showInfoErrorDialog opens a fresh dialog.
        info();
    }

    private void dismissInfoErrorDialog() {
        if (mInfoErrorDialogFragment != null) {
            mInfoErrorDialogFragment.dismissAllowingStateLoss();
            mInfoErrorDialogFragment = null;
        }
    }

    private void initData(@NonNull Geolocation geolocation) {
        // Sets the required count before any item can be tapped, because onItemClick reads
        // maxSelectCount to choose single- or multi-select behaviour.
        mCorrectAnswerNumber = geolocation.selectcnt;
        mAdapter.setMaxSelectCount(mCorrectAnswerNumber);


        if (mAddressTipTextView != null) {
            mAddressTipTextView.setText(geolocation.hint);
        }

        if (geolocation.items != null) {
            mGeolocationItems.clear();
            // translateList wraps every item as unchecked, so a new question always starts with no
            // rows checked.
            mGeolocationItems.addAll(translateList(geolocation.items));

            resizeRecycleViewHeight();

            if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mRecyclerView.smoothScrollToPosition(0);
            }
        }

        // Resets every trace of selection: the fragment's copy, the adapter's geohash list and its
        // single-select position. The verify button stays off until the count is met again.
        mCurrentCheckedItems.clear();
        mAdapter.selectedGeohashes.clear();
        mAdapter.clearSelectedPosition();
        enableVerifyBtn(false);
    }

    /**
     * Empties the shared list and shrinks the RecyclerView. It is used when a question could not
     * be loaded.
     */
    private void clearData() {
        mGeolocationItems.clear();
        resizeRecycleViewHeight();

        mCurrentCheckedItems.clear();
        enableVerifyBtn(false);
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private List<GeolocationItem> translateList(List<Item> items) {
        List<GeolocationItem> newItems = new ArrayList<>();
        for (Item item : items) {
            newItems.add(new GeolocationItem(item, false));
        }
        return newItems;
    }

    private void verify() {
        // Nothing is sent when no full selection has been recorded yet.
        if (mCurrentCheckedItems.size() == 0) {
            return;
        }
        // The button stays disabled while the request runs, so extra taps cannot send duplicate
        // submissions.
        busy();
        enableVerifyBtn(false);
        HashMap<String, String> params = new HashMap<>();
        JSONArray array = new JSONArray();
        for (String item : mCurrentCheckedItems) {
            array.put(item);
        }
        // The server receives the geohashes as one JSON array string. For example, ["wx4g0b",
        // "wx4g0c"] is sent as that text under "geolocation".
        params.put("geolocation", array.toString());
        verify(params, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String action, int type, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(action, type, bundle);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onFragmentSwitch(String action, int type, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(action, type, bundle);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onYodaResponse(String action, String response) {
                // Unlike the other callbacks, this one leaves the verify button disabled after the
                // response is forwarded.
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
                // When processError reports the error as handled, the method returns at once and
                // the button stays disabled.
                if (processError(action, error, true)) return;
                if (error != null && error.code == 121008) {
                    // For this code the question is fetched again. initData then resets the
                    // selection and turns the button off, but the enableVerifyBtn(true) below runs
                    // immediately, before that response arrives.
                    info();
                }
                enableVerifyBtn(true);
            }
        });
    }

    private void enableRefreshViews(boolean enable) {
        mRefreshDataView.setEnabled(enable);
        // The spinner is only toggled when the background is still the CircleLoadingDrawable
        // installed in initView.
        if (mRefreshImageView != null && mRefreshImageView.getBackground() != null && mRefreshImageView.getBackground() instanceof CircleLoadingDrawable) {
            CircleLoadingDrawable refreshImg = (CircleLoadingDrawable) mRefreshImageView.getBackground();
            refreshImg.setAnimating(!enable);
        }
    }

    private void enableVerifyBtn(boolean enable) {
        invalidVerifyButtonStatus(mVerifyBtn, enable);
    }

    /**
     * Receives the adapter's live geohash list. Example: with mCorrectAnswerNumber 2, checking a
     * second row gives size 2, so the list is copied and the button is enabled. Unchecking one
     * gives size 1, so the button is disabled while the stale copy remains.
     */
    final void onCheckBoxChanged(ArrayList selected) {
        if (selected.size() == mCorrectAnswerNumber) {
            mCurrentCheckedItems.clear();
            mCurrentCheckedItems.addAll(selected);
            enableVerifyBtn(true);
        } else {
            enableVerifyBtn(false);
        }
    }

    private void resizeRecycleViewHeight() {
        if (mRecyclerView != null) {
            // Posting to the view's queue lets the pending layout finish first, so
            // getLocationOnScreen reports the list's real top.
            mRecyclerView.post(this::adjustRecycleViewHeight);
        }
    }

    /**
     * Caps the list height so the list, verify button and optional "other type" link fit on one
     * screen. Example at density 2: screen 1920, top 300, parent bottom padding 20 gives 1600.
     * Button margins 16+16 plus 88 px leave 1480. Twenty rows need 20*90+40=1840, so the height
     * becomes 1480 and the list scrolls. Ten rows need 920, so WRAP_CONTENT is used.
     */
    final void adjustRecycleViewHeight() {
        if (isActivityFinishing()) {
            return;
        }
        //屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //可用高度 = 屏幕的高度 - RecycleView在屏幕上的高度位置 - RecycleView父view的bottom Padding
        int recycleViewHeight = dm.heightPixels - getViewTopOnScreen(mRecyclerView) - (((ViewGroup) mRecyclerView.getParent()).getPaddingBottom());

        LinearLayout.LayoutParams verifyBtnParams = ((LinearLayout.LayoutParams) mVerifyBtn.getLayoutParams());
        recycleViewHeight -= (verifyBtnParams.topMargin + verifyBtnParams.bottomMargin + DisplayUtils.dpToPxInt(44f));

        //为了查看其他按钮预留的高度
        if (mChooseOtherTypeView != null && mChooseOtherTypeView.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChooseOtherTypeView.getLayoutParams();
            // (1 << 30) - 1 is the largest size that fits in a MeasureSpec's size bits. With
            // AT_MOST, the view is measured almost without bounds and reports its natural height.
            int specWidth = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int specHeight = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            mChooseOtherTypeView.measure(specWidth, specHeight);
            int mObstructHeight = mChooseOtherTypeView.getMeasuredHeight();
            if (mObstructHeight <= 0) {
                // A fixed pixel fallback is used when the view has not produced a measured height.
                mObstructHeight = 173;
            }
            recycleViewHeight -= (mObstructHeight + layoutParams.topMargin + layoutParams.bottomMargin);
        }
        LinearLayout.LayoutParams currLp;
        // Estimates list height as 45dp per row plus two 0.5dp divider lines per row, matching the
        // item decoration added in initView.
        float geolocationItemsHeight = mGeolocationItems.size() * DisplayUtils.dpToPxInt(45f) + mGeolocationItems.size() * 2 * DisplayUtils.dpToPxInt(0.5f);
        if (geolocationItemsHeight >= recycleViewHeight) {
            currLp = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            currLp.height = recycleViewHeight;
        } else {
            currLp = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            currLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        mRecyclerView.setLayoutParams(currLp);
        ViewParent parent = mRecyclerView.getParent();
        if (parent != null) {
            // The parent LinearLayout must lay out again for the new height to take effect.
            parent.requestLayout();
        }
    }

    //view在屏幕上的位置
    private int getViewTopOnScreen(View view) {
        int[] vLoc = new int[2];
        // getLocationOnScreen fills the array with x, then y, so index 1 is the view's top edge in
        // screen pixels.
        view.getLocationOnScreen(vLoc);
        return vLoc[1];
    }

    private Geolocation parse2Geolocation(Object data) {
        try {
            // data is turned back into text with toString() and parsed as a Prompt. Only its
            // geolocation field is returned, and it may be null.
            Prompt prompt = new Gson().fromJson(data.toString(), new TypeToken<Prompt>() {
            }.getType());
            return prompt.geolocation;
        } catch (Exception e) {
            // The raw value is reported along with the error, then null is returned to the caller.
            ErrorReporter.getInstance().report(DisplayUtils.getString(R.string.yoda_history_address_info_parse_error), this, String.valueOf(data));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One listener serves both the refresh view and the verify button, and it tells them apart by
     * view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mRefreshDataView.getId()) {
                StatisticsModel.of(createEmptyCollection("b_dilbbmk6")).sendClick();
                info();
            } else if (v.getId() == mVerifyBtn.getId()) {
                verify();
            }
        }
    };

    /**
     * Routes the adapter's selection events to onCheckBoxChanged.
     */
    private StatusWatcher<ArrayList<String>> mCheckBoxChangedListener = this::onCheckBoxChanged;

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            // Refreshes the list each time the fragment becomes visible; hiding it does nothing.
            ViewUtils.refreshView(mRecyclerView);
        }
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {

        RoundCheckBox checkBox;
        TextView descriptionView;
        View rootView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = itemView.findViewById(R.id.yoda_address_recyclerView_checkbox);
            descriptionView = itemView.findViewById(R.id.yoda_address_description_textView);
        }
    }

    /**
     * Inner (non-static) adapter, so row clicks can call the fragment's createEmptyCollection when
     * logging statistics.
     */
    class HistoryAddressAdapter extends RecyclerView.Adapter {

        private int maxSelectCount = 0;
        /**
         * Index of the checked row, or -1 for none. It is set in both modes, but only
         * single-select reads it to uncheck the previous row.
         */
        private int selectedPosition = -1;

        private List<GeolocationItem> items;
        private ArrayList<String> selectedGeohashes = new ArrayList<>();
        /**
         * The theme colour is read once, when the adapter is built, and used for checked boxes;
         * unchecked boxes are drawn black.
         */
        private int checkedColor = UiConfigManager.getConfig().getThemeColor();

        private StatusWatcher<ArrayList<String>> selectionListener;

        public HistoryAddressAdapter(List<GeolocationItem> items, StatusWatcher<ArrayList<String>> selectionListener) {
            this.items = items;
            this.selectionListener = selectionListener;
        }

        public AddressViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(PaladinResources.resolve(R.layout.yoda_item_historyaddress), parent, false);
            return new AddressViewHolder(view);
        }

        public void bindItemView(final AddressViewHolder holder, int position) {
            final GeolocationItem geolocationItem = items.get(position);
            holder.descriptionView.setText(geolocationItem.item.locationDesc);
            holder.checkBox
                    .setChecked(geolocationItem.checked)  // check view state from data
                    .setCheckedColor(geolocationItem.checked ? checkedColor : Color.BLACK);
            try {
                // The listener is rebound on every bind, so it captures the item now shown in this
                // holder; the position is read when the click happens.
                holder.rootView.setOnClickListener(v -> onItemClick(geolocationItem, holder, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final void onItemClick(GeolocationItem item, AddressViewHolder holder, View v) {
            StatisticsModel.of(createEmptyCollection("b_q40s661z")).sendClick();
            // When maxSelectCount is 1, tapping the checked row does nothing, so single-select can
            // never go back to zero rows. Multi-select unchecks the row and removes its geohash.
            if (item.checked) {
                if (maxSelectCount == 1) {
                    // 单选的时候取消选中的item，此处不做处理
                } else {
                    // 多选的时候取消选中的item
                    clearSelectedPosition();
                    item.checked = false;
                    notifyItemChanged(holder.getAdapterPosition());

                    selectedGeohashes.remove(item.item.geohash);
                    selectionListener.onEvent(selectedGeohashes);
                }
            } else {
                if (maxSelectCount == 1) {
                    // 单选的时候选中的item
                    if (!isSelectionEmpty()) {
                        // if any already selected
                        GeolocationItem selectedItem = items.get(selectedPosition);
                        selectedItem.checked = false;
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = holder.getAdapterPosition();
                    item.checked = true;
                    notifyItemChanged(holder.getAdapterPosition());

                    // Single-select replaces the whole list, so it always holds exactly the new
                    // geohash.
                    selectedGeohashes.clear();
                    selectedGeohashes.add(item.item.geohash);
                    selectionListener.onEvent(selectedGeohashes);
                } else {
                    // 多选的时候选中的item
                    if (selectedGeohashes.size() >= maxSelectCount) {
                        // if is already meet max select count, do not check this item
                        return;
                    }
                    selectedPosition = holder.getAdapterPosition();
                    item.checked = true;
                    notifyItemChanged(holder.getAdapterPosition());

                    // The listener receives this same list object, not a copy, which is why
                    // onCheckBoxChanged copies it.
                    selectedGeohashes.add(item.item.geohash);
                    selectionListener.onEvent(selectedGeohashes);
                }
            }
        }

        private void clearSelectedPosition() {
            selectedPosition = -1;
        }

        private boolean isSelectionEmpty() {
            return selectedPosition == -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((AddressViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }


        public void setMaxSelectCount(int count) {
            maxSelectCount = count;
        }
    }

    /**
     * Pairs a server Item with its checked flag; the adapter reads the flag when binding and
     * changes it on clicks.
     */
    static class GeolocationItem {
        Item item = null;
        boolean checked = false;

        GeolocationItem(Item item, boolean checked) {
            this.item = item;
            this.checked = checked;
        }
    }

    /**
     * Cancels the refresh spinner's drawable and drops view references. Calls that reach
     * mRecyclerView afterwards are skipped by the null checks in initData, clearData and
     * resizeRecycleViewHeight.
     */
    @Override
    void recycle() {
        if (mAddressTipTextView != null) {
            mAddressTipTextView = null;
        }
        if (mRefreshImageView != null) {
            // The drawable is cancelled but the view reference is kept, so enableRefreshViews
            // still works if a callback arrives later.
            Cancellable.Helper.cancel(mRefreshImageView.getBackground());
        }
        if (mRecyclerView != null) {
            mRecyclerView = null;
        }
        if (mChooseOtherTypeView != null) {
            mChooseOtherTypeView = null;
        }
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
        return 79;
    }
}
