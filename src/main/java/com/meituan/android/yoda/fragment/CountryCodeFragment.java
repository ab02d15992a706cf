/*
 * Shows a scrolling list of country names and calling codes, grouped under section headers, with a
 * side bar of section titles for jumping between groups. Data comes from CountryCodeRepository.
 * buildIndex flattens the groups into one list and keys each group's title by the flat position of
 * its first item. The adapter, the SectionDecoration and the slide bar all share that one
 * CountryIndex. Tapping a row sends name and code to every Messenger of the host activity and
 * navigates back. The action bar title is replaced in onStart and restored in onStop.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.android.yoda.bean.CountryCodeGroup;
import com.meituan.android.yoda.callbacks.MessengerProvider;
import com.meituan.android.yoda.config.ui.UiConfig;
import com.meituan.android.yoda.interfaces.Messenger;
import com.meituan.android.yoda.interfaces.OnEventListener;
import com.meituan.android.yoda.model.CountryCodeRepository;
import com.meituan.android.yoda.util.NavigationHelper;
import com.meituan.android.yoda.util.ResUtils;
import com.meituan.android.yoda.util.ViewUtils;
import com.meituan.android.yoda.widget.view.SlideBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CountryCodeFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SlideBarView mSlideBarView;
    /**
     * Created lazily by initAdapter the first time data arrives; later loads reuse it.
     */
    private CountryAdapter mAdapter;
    private SectionDecoration mRecycleViewDecoration;

    static {
        Paladin.register("964a1b7a1671166093d3d804edc3408d");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Paladin.resolve(R.layout.yoda_fragment_countrycode), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before loading starts, so the load callback finds them assigned.
        initView(view);
        getCountryCodeData();
    }

    private void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.yoda_countrycode_recyclerView);
        mRecycleViewDecoration = new SectionDecoration();
        mRecyclerView.addItemDecoration(mRecycleViewDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSlideBarView = (SlideBarView) rootView.findViewById(R.id.yoda_countrycode_slideBarView);
    }

    private void getCountryCodeData() {
        // Results arrive in onCountryCodeDataLoaded.
        CountryCodeRepository.getInstance().load(this::onCountryCodeDataLoaded);
    }

    final void onCountryCodeDataLoaded(List<CountryCodeGroup> dataList) {
        // A null or empty result is ignored and the list stays empty.
        if (dataList != null && dataList.size() > 0) {
            // Building the index and touching the views is deferred through BaseFragment's post
            // rather than done inside the repository callback.
            post(() -> initCountryCodeDataFromList(dataList));
        }
    }

    final void initCountryCodeDataFromList(List<CountryCodeGroup> list) {
        final CountryIndex index = CountryIndex.buildIndex(list);
        initCountryCodeData(index);
    }

    private void initCountryCodeData(final CountryIndex index) {
        if (index == null) return;
        // The decoration gets the index before the adapter does, because the adapter's
        // notifyDataSetChanged starts a relayout whose item offsets read the decoration's index.
        initAdapter();
        mRecycleViewDecoration.setIndex(index);
        List<String> sections = new ArrayList<>();
        // The slide bar lists titles in the map's iteration order; keys are Integer positions.
        sections.addAll(index.sectionTitles.values());
        mSlideBarView.setData(sections);
        mSlideBarView.setOnTouchListener(sectionTitle -> scrollToSection(index, sectionTitle));
        mAdapter.setIndex(index);
    }

    final void scrollToSection(CountryIndex index, String sectionTitle) {
        // Linear search for the first position carrying this title; an unknown title scrolls
        // nowhere. For titles {0:A, 3:B}, touching "B" puts row 3 at the top with no offset.
        for (Map.Entry<Integer, String> entry : index.sectionTitles.entrySet()) {
            if (sectionTitle.equals(entry.getValue())) {
                mLayoutManager.scrollToPositionWithOffset(entry.getKey(), 0);
                break;
            }
        }
    }

    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new CountryAdapter(this::onCountryCodesReady);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    final void onCountryCodesReady(String[] countryCodes) {
        // Codes are handed to the messengers first; only then does navigation leave this fragment.
        setCountryCodeData(countryCodes);
        NavigationHelper.getInstance().back(getActivity());
    }

    private void setCountryCodeData(String[] countryCodes) {
        // If the host is not a MessengerProvider, no messenger receives the codes, but
        // onCountryCodesReady still navigates back.
        if (getActivity() instanceof MessengerProvider) {
            for (Messenger messenger : ((MessengerProvider) getActivity()).getMessengers()) {
                messenger.setCountryCode(countryCodes);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        setNewTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.refreshView(mRecyclerView);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the title from UiConfig, undoing the title set in onStart.
        revertTitle();
    }


    private void setNewTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(ResUtils.getString(R.string.yoda_contry_code_choose_region_tips));
            }
        }
    }

    private void revertTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(UiConfig.getInstance().getTitle());
            }
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            ViewUtils.refreshView(mRecyclerView);
        } else {
            if (mLayoutManager != null) {
                // When hidden, the list is scrolled back to the first row so that the next showing
                // starts at the top.
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    void recycle() {

    }

    @Override
    String getCid() {
        return null;
    }

    @Override
    int getType() {
        return 2147483643;
    }

    static class CountryAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Stays null until data arrives; getItemCount then reports 0, so nothing is bound.
         */
        private CountryIndex index = null;
        /**
         * One flag for the whole adapter, so a pending tap on any row blocks taps on every row.
         */
        private boolean clickable = true;
        private OnEventListener<String[]> callback;

        CountryAdapter(OnEventListener<String[]> callback) {
            super();
            this.callback = callback;
        }

        public void setIndex(CountryIndex index) {
            this.index = index;
            notifyDataSetChanged();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(Paladin.resolve(R.layout.yoda_item_countrycode), parent, false));
        }

        public void bindItemViewHolder(ItemViewHolder holder, final int position) {
            if (index == null) return;
            final CountryCodeGroup.CountryCode country = index.countries.get(position);
            holder.nameText.setText(country.getName());
            holder.codeText.setText(country.getCode());
            // The listener is set again on each bind so it captures the country now shown by this
            // recycled view.
            holder.itemView.setOnClickListener(view -> scheduleClick(country, view));
        }

        // 200ms 后再分发点击，期间忽略重复点击
        private void scheduleClick(final CountryCodeGroup.CountryCode country, View view) {
            if (clickable) {
                clickable = false;
                // new Handler() binds to the looper of the calling thread, the one delivering the
                // click.
                new Handler().postDelayed(() -> dispatchClick(country), 200);
            }
        }

        private void dispatchClick(CountryCodeGroup.CountryCode country) {
            if (callback != null) {
                callback.onEvent(new String[]{country.getName(), country.getCode()});
            }
            // Reset only after the callback runs, which re-enables taps for all rows.
            clickable = true;
        }


        @Override
        public int getItemCount() {
            return index == null ? 0 : index.countries.size();
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView codeText;
        View itemView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.yoda_phonebelong_zhName);
            codeText = (TextView) itemView.findViewById(R.id.yoda_phonebelong_belongNum);
        }
    }

    private class SectionDecoration extends RecyclerView.ItemDecoration {

        private Rect bounds = new Rect();
        /**
         * Pixel sizes are computed once, when the decoration is constructed.
         */
        private float dividerHeight = ResUtils.dp2px(0.5f);
        private float sectionHeight = ResUtils.dp2px(27f);
        private float textPadding = ResUtils.dp2px(12f);
        private Paint paint;
        private TextPaint textPaint;

        private CountryIndex index;

        SectionDecoration() {
            super();
            paint = new Paint();
            paint.setColor(Color.parseColor("#F1F1F1"));
            paint.setAntiAlias(true);
            textPaint = new TextPaint();
            textPaint.setColor(Color.parseColor("#999999"));
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(ResUtils.sp2px(12f));
        }

        public void setIndex(CountryIndex index) {
            this.index = index;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (index == null) return;
            // A header row gets the taller top offset and every other row a thin divider gap. A
            // view with no adapter position gets no title from the map, so it is treated as a
            // plain row.
            if (!TextUtils.isEmpty(index.sectionTitles.get(parent.getChildAdapterPosition(view)))) {
                // Adding 0.5 before the int cast rounds to the nearest pixel: 40.5 becomes 41 and
                // 40.4 becomes 40.
                outRect.set(0, (int) (sectionHeight + 0.5), 0, 0);
            } else {
                outRect.set(0, (int) (dividerHeight + 0.5), 0, 0);
            }

        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);
            if (index == null) return;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                float left = parent.getLeft();
                float right = parent.getRight();
                // The header or divider is painted in the gap that getItemOffsets reserved just
                // above this child's top edge, less its top margin.
                float baseTop = child.getTop() - layoutParams.topMargin;
                String title = index.sectionTitles.get(parent.getChildAdapterPosition(child));
                if (TextUtils.isEmpty(title)) {
                    canvas.drawRect(left, baseTop - dividerHeight, right, baseTop, paint);
                } else {
                    canvas.drawRect(left, baseTop - sectionHeight, right, baseTop, paint);
                    // Centres the title vertically in the header band. With a band of 81 px and a
                    // text height of 30, offset is 25.5 and the baseline sits 25.5 px above the
                    // child, leaving 25.5 px of space on each side.
                    float offset = (sectionHeight - ViewUtils.getTextHeight(textPaint, title, bounds)) / 2f;
                    canvas.drawText(title, left + textPadding, baseTop - offset, textPaint);
                }
            }
        }
    }

    static class CountryIndex {

        List<CountryCodeGroup.CountryCode> countries = new ArrayList<>();
        ArrayMap<Integer, String> sectionTitles = new ArrayMap<>();

        private CountryIndex() {
        }

        // 以每组首项在扁平列表中的位置作为分组标题的键
        static CountryIndex buildIndex(List<CountryCodeGroup> list) {
            // Groups A (3 items), B (2) and C (4) give 9 countries and titles {0:A, 3:B, 5:C}.
            CountryIndex index = new CountryIndex();
            for (CountryCodeGroup section : list) {
                // An empty group shares its key with the next group, so the next group's title
                // replaces it.
                index.sectionTitles.put(index.countries.size(), section.getTitle());
                index.countries.addAll(section.getItems());
            }
            return index;
        }
    }

}
