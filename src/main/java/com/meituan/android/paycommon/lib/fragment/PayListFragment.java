/*
 * Builds a list screen in code: a root frame holds a progress view and a holder frame, and the
 * holder contains an empty view (with data-empty and error children) under a ListView. The adapter
 * comes from createBaseListAdapter() in onCreate, and ensureList() later finds the views by id,
 * then attaches the listeners and the adapter. The IRequestCallback methods choose what shows:
 * start shows progress while nothing is loaded, success or failure picks the data-empty or error
 * child, and final shows the list again. Subclasses supply the adapter and refresh(), and can
 * override the view factory methods.
 */
package com.meituan.android.paycommon.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.request.IRequestCallback;

import java.util.List;

public abstract class PayListFragment extends PayBaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IRequestCallback {

    /**
     * View references filled lazily by ensureList() and cleared in onDestroyView(); a null
     * mListView means they have not been resolved for the current view.
     */
    ListView mListView;
    View mListContainer;
    View mProgress;
    View mEmptyView;

    private Handler mHandler = new Handler();
    /**
     * Posted from ensureList() so the focus request runs later on the handler's looper rather than
     * during setup; it is removed in onDestroyView() because mListView becomes null there.
     */
    private Runnable mRequestFocus = new Runnable() {
        public void run() {
            mListView.focusableViewAvailable(mListView);
        }
    };

    public static final int TAG_LIST = 1;

    PayBaseAdapter  mAdapter;

    protected abstract PayBaseAdapter createBaseListAdapter();

    public abstract void refresh();

    public void onListItemClick(ListView l, View v, int position, long id) {}
    public boolean onListItemLongClick(ListView l, View v, int position, long id) { return false; }

    /**
     * The first batch sets the data and later batches append to it; either way the list is then
     * shown. This requires the view to exist, since setListShown() goes through ensureList(),
     * which throws before then.
     */
    public void appendAdapterData(List data) {
        if(mAdapter.getList() == null) {
            mAdapter.setData(data);
        } else {
            mAdapter.appendData(data);
        }
        setListShown(true);
    }

    public void setAdapterData(List data) {
        if(mAdapter.getList() != null) {
            // Empties the adapter's current list in place before the new data is set.
            mAdapter.getList().clear();
        }
        mAdapter.setData(data);
        setListShown(true);
    }

    /**
     * Both children live inside mEmptyView, which the ListView shows only while the adapter is
     * empty; true shows the error child, and false shows the data-empty text.
     */
    public void setEmptyState(boolean isError) {
        ensureList();
        getDataEmptyView().setVisibility(isError ? View.GONE : View.VISIBLE);
        getErrorEmptyView().setVisibility(isError ? View.VISIBLE : View.GONE);
    }

    public void setListShown(boolean shown) {
        ensureList();

        // mProgress is null when the content root is itself a ListView or has no view with the
        // progress id.
        if (mProgress == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }

        if(shown) {
            mProgress.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view so ensureList() can attach it as soon as the view
        // exists.
        mAdapter = createBaseListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();

        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View pframe = createProgressContainer(context);
        // These ids must match the ones ensureList() searches for; otherwise mProgress or
        // mListContainer stays null.
        pframe.setId(R.id.pay__dynastic_view_progress);
        root.addView(pframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);
        lframe.setId(R.id.pay__dynastic_view_listviewholder);
        initListLayout(lframe);

        root.addView(lframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    protected void initListLayout(FrameLayout frame) {
        View empiew = createEmptyView();
        // ensureList() finds the empty view by android.R.id.empty; it is added before the list, so
        // the list is drawn above it.
        empiew.setId(android.R.id.empty);
        frame.addView(empiew, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View listview = createListView();
        frame.addView(listview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        // The pending focus runnable is removed before the fields are nulled, so it cannot run
        // against a null mListView.
        mHandler.removeCallbacks(mRequestFocus);
        mListView = null;
        mListContainer = null;
        mProgress = null;
        mEmptyView = null;
        super.onDestroyView();
    }

    public ListView getListView() {
        ensureList();
        return mListView;
    }

    public void setSelection(int position) {
        ensureList();
        mListView.setSelection(position);
    }

    public int getSelectedItemPosition() {
        ensureList();
        return mListView.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        ensureList();
        return mListView.getSelectedItemId();
    }

    public PayBaseAdapter getListAdapter() {
        return mAdapter;
    }

    public View getErrorEmptyView() {
       return  mEmptyView.findViewById(R.id.pay__dynastic_view_errorview);
    }

    public View getDataEmptyView() {
       return  mEmptyView.findViewById(R.id.pay__dynastic_view_emptyview);
    }

    /**
     * Returns at once after the first successful call. Otherwise it throws if the view is not
     * created yet, or if android.R.id.list is missing or is not a ListView.
     */
    protected void ensureList() {
        if (mListView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // When the root is itself a ListView, the progress, container and empty views stay null,
        // so setListShown() throws in that layout.
        if (root instanceof ListView) {
            mListView = (ListView)root;
        } else {
            mEmptyView = root.findViewById(android.R.id.empty);
            mProgress = root.findViewById(R.id.pay__dynastic_view_progress);
            mListContainer = root.findViewById(R.id.pay__dynastic_view_listviewholder);
            View rawListView = root.findViewById(android.R.id.list);
            if (!(rawListView instanceof ListView)) {
                if (rawListView == null) {
                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is " +
                                    "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }
            mListView = (ListView)rawListView;
            if (mEmptyView != null) {
                mListView.setEmptyView(mEmptyView);
            }
        }
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setAdapter(mAdapter);
        // With an empty adapter the screen starts on the progress view until data arrives or
        // setListShown(true) is called.
        if (mAdapter.getCount() == 0 && mProgress != null) {
            setListShown(false);
        }
        mHandler.post(mRequestFocus);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Click positions count header rows, so they are shifted to adapter positions. Example:
        // with one header, a tap at position 3 becomes item 2, while a tap on the header becomes
        // -1 and is ignored.
        int addHeadersRowCount = getListView().getHeaderViewsCount();
        position = position - addHeadersRowCount;
        if (getListAdapter() != null && position >= 0 && position < getListAdapter().getCount()) {
            onListItemClick((ListView)parent, v, position, id);
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        int addHeadersRowCount = getListView().getHeaderViewsCount();
        position = position - addHeadersRowCount;
        // The && chain short-circuits, so onListItemLongClick runs only for a real adapter row,
        // and false is returned otherwise.
        return getListAdapter() != null && position >= 0 && position < getListAdapter().getCount() &&
                onListItemLongClick((ListView) parent, v, position, id);
    }

    protected View createListView() {
        ListView view = new ListView(getActivity());
        // ensureList() needs this id; any override of createListView() must also supply a ListView
        // with android.R.id.list.
        view.setId(android.R.id.list);
        view.setDrawSelectorOnTop(false);
        return view;
    }

    protected View createEmptyView() {
        FrameLayout eFrame = new FrameLayout(getActivity());

        View dataemptyView = createDataEmptyView();
        dataemptyView.setId(R.id.pay__dynastic_view_emptyview);

        eFrame.addView(dataemptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        View errviewView = createErrorEmptyView();
        errviewView.setId(R.id.pay__dynastic_view_errorview);
        // The error view starts hidden, so the data-empty text is what shows until
        // setEmptyState(true).
        errviewView.setVisibility(View.GONE);

        eFrame.addView(errviewView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        return eFrame;
    }

    protected View createDataEmptyView() {
        TextView view = new TextView(getActivity());
        view.setText(getEmptyText());
        return view;
    }

    protected View createErrorEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.paycommon__list_error, null);
        // Tapping the error view puts the screen back into the progress state and asks the
        // subclass to load again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListShown(false);
                refresh();
            }
        });

        return view;
    }

    protected View createProgressContainer(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.paycommon__list_progress, null);
    }

    protected CharSequence getEmptyText() {
        return getString(R.string.paycommon__fetch_data_empty);
    }

    @Override
    public void onRequestStart(int requestCode) {
        // Progress replaces the list only when nothing is loaded yet, so reloading over existing
        // rows keeps them visible.
        if(mListView == null || mListView.getAdapter() == null || mListView.getAdapter().getCount() <= 0) {
            setListShown(false);
        }
    }

    @Override
    public void onRequestSucc(int requestCode, Object object) {
        setEmptyState(false);
    }

    @Override
    public void onRequestException(int requestCode, Exception exception) {
        setEmptyState(true);
    }

    @Override
    public void onRequestFinal(int requestCode) {
        // The list is shown after success or failure alike; with no rows, the ListView then shows
        // its empty view with whichever child setEmptyState picked.
        setListShown(true);
    }
}
