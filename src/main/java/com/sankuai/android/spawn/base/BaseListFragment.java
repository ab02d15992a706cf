/*
 * Builds a list screen whose root frame stacks an optional progress container and a list
 * container. The list container holds an empty area and either a ListView or a RecyclerViewCompat,
 * picked by viewType when the view is created. ensureList lazily finds these views by id, binds
 * them to fields, reattaches any adapter stored before the view existed and chooses between
 * progress and list; every accessor that touches views calls it first. setListShown swaps the two
 * containers, and setEmptyState swaps the default and error views inside the empty area.
 * onDestroyView drops only view references, so adapters survive and are rebound when the view is
 * recreated.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.handmark.pulltorefresh.library.view.RecyclerViewCompat;
import com.meituan.android.common.ui.emptypage.EmptyPage;

/**
 * ListFragment 与ListActivity中直接取id的方式相似，也是通过给适配器添加headview来实现列表的头部。
 *
 */
public class BaseListFragment extends BaseFragment {

    /**
     * Fixed ids let ensureList find the containers that onCreateView builds in code; they are
     * applied with setId on views created here, not taken from resources.
     */
    static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

    /**
     * Ids of the two children of the empty area, read back by getDefaultEmptyView and
     * getErrorEmptyView.
     */
    static final int INTERNAL_DEFAULT_EMPTY_ID = 0x00ff0004;
    static final int INTERNAL_ERROR_EMPTY_ID = 0x00ff0005;

    public static final int TYPE_LISTVIEW = 1;

    public static final int TYPE_RECYCLERVIEW = 2;

    /**
     * Must be chosen before onCreateView runs: it decides which list widget is built, and
     * ensureList later requires the view under android.R.id.list to have the matching class,
     * throwing RuntimeException otherwise.
     */
    private int viewType = TYPE_LISTVIEW;

    public void setViewType(int viewType) {
        // Any other value is silently ignored, leaving the previous type in place.
        if (viewType == TYPE_LISTVIEW || viewType == TYPE_RECYCLERVIEW) {
            this.viewType = viewType;
        }
    }

    private final Handler mHandler = new Handler();

    /**
     * Posted by ensureList after binding, so the focus hint runs after the current message has
     * finished rather than during binding.
     */
    private final Runnable mRequestFocus = new Runnable() {
        public void run() {
            if (viewType == TYPE_LISTVIEW && mList != null) {
                mList.focusableViewAvailable(mList);
            } else if (viewType == TYPE_RECYCLERVIEW && mRecyclerView != null) {
                mRecyclerView.focusableViewAvailable(mRecyclerView);
            }
        }
    };

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Converts the raw adapter-view position to an adapter index by removing headers. With
            // 2 headers and 5 items, a tap at position 7 gives 5, which is at or past the count
            // and is dropped. A header tap gives a negative index, which is passed through.
            int mPosition = position - getListView().getHeaderViewsCount();
            if (getListAdapter() != null) {
                if (mPosition >= getListAdapter().getCount())
                    return;
                onListItemClick((ListView) parent, v, mPosition, id);
            }
        }
    };

    /**
     * Uses the same position shift as the click listener. It returns false, so the press is not
     * consumed, when the row lies past the adapter, the adapter is missing or the view is gone.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListenr = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewCount;
            try {
                // getListView calls ensureList, which throws IllegalStateException when getView()
                // is null.
                headerViewCount = getListView().getHeaderViewsCount();
            } catch (IllegalStateException e) {
                //在没有加载出来就退出页面后，listView会抛出IllegalStateException，捕捉错误防止崩溃
                return false;
            }
            int mPosition = position - headerViewCount;
            if (getListAdapter() != null) {
                if (mPosition >= getListAdapter().getCount()) {
                    return false;
                }
                return onListItemLongClick((ListView) parent, view, mPosition, id);
            }
            return false;
        }
    };

    /**
     * The view references below are filled by ensureList and cleared by onDestroyView; the
     * adapters are not cleared, so they outlive the view.
     */
    View mEmptyView;
    ListView mList;
    RecyclerViewCompat mRecyclerView;
    View mListContainer;
    View mProgressContainer;
    CharSequence mEmptyText;
    ListAdapter mAdapter;
    RecyclerViewCompat.Adapter2 mRecyclerViewAdapter;
    /**
     * True when the list container is visible and the progress container hidden; setListShown uses
     * it to skip repeated calls.
     */
    boolean mListShown;

    static {
        com.meituan.android.paladin.b.a("3d6284e001365fa689778a54703c5f3c");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity mActivity = getActivity();

        // The progress container is added first and the list container second, both filling the
        // root, so only visibility decides which one is seen.
        FrameLayout root = new FrameLayout(mActivity);

        LinearLayout pframe = createProgressContainer(mActivity);
        // Subclasses may return null to have no progress view; setListShown and ensureList then
        // touch only the list container.
        if (pframe != null) {
            pframe.setId(INTERNAL_PROGRESS_CONTAINER_ID);
            root.addView(pframe, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        FrameLayout lframe = new FrameLayout(mActivity);
        lframe.setId(INTERNAL_LIST_CONTAINER_ID);

        // The empty view is added before the list so the list sits above it in the same frame; the
        // list widget shows or hides it through setEmptyView.
        View emptyView = createEmptyView();
        if (emptyView != null) {
            lframe.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        View listview = viewType == TYPE_LISTVIEW ? createListView() : createRecyclerView();
        lframe.addView(listview, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        root.addView(lframe, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the fields as soon as the view exists, so adapters set earlier are attached right
        // away.
        ensureList();
    }

    /**
     * Detach from list view.
     */
    @Override
    public void onDestroyView() {
        // Drops a pending focus request that would otherwise run against a destroyed list.
        mHandler.removeCallbacks(mRequestFocus);
        // Clearing mList and mRecyclerView makes the next ensureList bind the new view instead of
        // returning early on stale references.
        mList = null;
        mListShown = false;
        mListContainer = null;
        mProgressContainer = null;
        mEmptyView = null;
        mRecyclerView = null;
        super.onDestroyView();
    }


    /**
     * These selection helpers work only through mList, so they apply to the ListView type.
     */
    public void setSelection(int position) {
        ensureList();
        mList.setSelection(position);
    }


    public int getSelectedItemPosition() {
        ensureList();
        return mList.getSelectedItemPosition();
    }


    public long getSelectedItemId() {
        ensureList();
        return mList.getSelectedItemId();
    }


    /**
     * Throws IllegalStateException if called before onCreateView or after onDestroyView, because
     * ensureList needs getView().
     */
    public ListView getListView() {
        ensureList();
        return mList;
    }

    public RecyclerViewCompat getRecyclerView() {
        ensureList();
        return mRecyclerView;
    }

    /**
     * @param shown If true, the list view is shown; if false, the progress
     *              indicator.  The initial value is true.
     */
    public void setListShown(boolean shown) {
        // ensureList may itself call setListShown while binding, so the state check below sees the
        // freshly set value.
        ensureList();
        if (mListShown == shown) {
            return;
        }

        mListShown = shown;
        if (shown) {
            if (mProgressContainer != null) {
                mProgressContainer.setVisibility(View.GONE);
            }
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (mProgressContainer != null) {
                mProgressContainer.setVisibility(View.VISIBLE);
            }
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * @return The ListAdapter associated with this fragment's ListView.
     */

    public ListAdapter getListAdapter() {
        // Returns the stored adapter without calling ensureList, so it works before the view
        // exists and after it is destroyed.
        return mAdapter;
    }

    public RecyclerViewCompat.Adapter2 getRecyclerViewAdapter() {
        return mRecyclerViewAdapter;
    }

    /**
     * Provide the adapter for the List.
     *
     * @param adapter the adapter.
     */
    public void setListAdapter(ListAdapter adapter) {
        boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        // When no list is bound yet, the adapter is only stored; ensureListView attaches it once
        // the view exists.
        if (mList != null) {
            mList.setAdapter(adapter);
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true);
            }
        }
    }

    /**
     * Mirrors setListAdapter for the RecyclerViewCompat type and shares the same mListShown flag.
     */
    public void setRecyclerViewAdapter(RecyclerViewCompat.Adapter2 adapter) {
        boolean hadAdapter = mRecyclerViewAdapter != null;
        mRecyclerViewAdapter = adapter;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter2(mRecyclerViewAdapter);
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true);
            }
        }
    }

    /**
     * This method will be called after list item has been clicked.
     *
     * @param l        the ListView where the click happened
     * @param v        the view that was clicked within the ListView
     * @param position the position of the view in the list
     * @param id       the row id of the item that was clicked
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Return true to consume the long press; the default false lets it fall through.
     */
    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        return false;
    }

    /**
     * This is called when an error occured while Loading data.
     */
    protected void refresh() {
    }

    /**
     * Dispatches on viewType, so only the fields for the current type are bound and the other
     * widget's field stays null.
     */
    protected void ensureList() {
        if (viewType == TYPE_LISTVIEW) {
            ensureListView();
        } else {
            ensureRecyclerViewList();
        }
    }

    protected void ensureListView() {
        if (mList != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // A root that is itself a ListView is used directly, with no lookups for the empty,
        // progress or list containers.
        if (root instanceof ListView) {
            mList = (ListView) root;
        } else {
            mEmptyView = root.findViewById(android.R.id.empty);
            mProgressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
            mListContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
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
            mList = (ListView) rawListView;
            if (mEmptyView != null) {
                mList.setEmptyView(mEmptyView);
            }
        }
        // Marks the list as shown to match the initial layout, where the progress container starts
        // GONE. The adapter branch below leaves it visible, while the no-adapter branch switches
        // to progress.
        mListShown = true;
        mList.setOnItemClickListener(mOnClickListener);
        mList.setOnItemLongClickListener(mOnItemLongClickListenr);
        if (mAdapter != null) {
            // Nulling mAdapter first makes hadAdapter false inside setListAdapter, so the stored
            // adapter is treated as a first adapter and attached to the new list.
            ListAdapter adapter = mAdapter;
            mAdapter = null;
            // Re-set will turn off the indeterminant mode of progess indicator
            setListAdapter(adapter);
        } else {
            // With no adapter yet, the progress indicator stays up until setListAdapter supplies
            // one.
            if (mProgressContainer != null) {
                setListShown(false);
            }
        }
        mHandler.post(mRequestFocus);
    }

    /**
     * Same binding steps as ensureListView, but for RecyclerViewCompat, and no item click or
     * long-click listeners are attached here.
     */
    protected void ensureRecyclerViewList() {
        if (mRecyclerView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        if (root instanceof RecyclerViewCompat) {
            mRecyclerView = (RecyclerViewCompat) root;
        } else {
            mEmptyView = root.findViewById(android.R.id.empty);
            mProgressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
            mListContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
            View rawListView = root.findViewById(android.R.id.list);
            if (!(rawListView instanceof RecyclerViewCompat)) {
                if (rawListView == null) {
                    throw new RuntimeException(
                            "Your content must have a RecyclerView whose id attribute is " +
                                    "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a RecyclerView class");
            }
            mRecyclerView = (RecyclerViewCompat) rawListView;
            if (mEmptyView != null) {
                mRecyclerView.setEmptyView(mEmptyView);
            }
        }
        mListShown = true;
        if (mRecyclerViewAdapter != null) {
            RecyclerViewCompat.Adapter2 adapter = mRecyclerViewAdapter;
            mRecyclerViewAdapter = null;
            // Re-set will turn off the indeterminant mode of progess indicator
            setRecyclerViewAdapter(adapter);
        } else {
            if (mProgressContainer != null) {
                setListShown(false);
            }
        }
        mHandler.post(mRequestFocus);
    }

    /**
     * Wraps the default and error views in one frame with id android.R.id.empty so ensureList can
     * find it. It returns null when both factories return null, and then no empty view is set on
     * the list.
     */
    private View createEmptyView() {
        FrameLayout container = null;
        View defaultEmptyView = createDefaultEmptyView();
        if (defaultEmptyView != null) {
            defaultEmptyView.setId(INTERNAL_DEFAULT_EMPTY_ID);
            container = new FrameLayout(getActivity());
            container.addView(defaultEmptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        View errorEmptyView = createErrorEmptyView();
        if (errorEmptyView != null) {
            errorEmptyView.setId(INTERNAL_ERROR_EMPTY_ID);
            // The error view starts hidden; setEmptyState(true) reveals it and hides the default
            // view.
            errorEmptyView.setVisibility(View.GONE);
            if (container == null) {
                container = new FrameLayout(getActivity());
            }
            container.addView(errorEmptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (container != null) {
            container.setId(android.R.id.empty);
        }
        return container;
    }

    /**
     * Create default empty view
     * Two empty view will be created.
     * Please override createDefaultEmptyView to use your own empty view
     * and setEmptyState to control the use of empty view
     *
     * @return Default empty view
     */
    protected View createDefaultEmptyView() {
        // Overridable; returning null leaves only the error view in the empty area.
        View view = LayoutInflater.from(getActivity())
                .inflate(com.meituan.android.paladin.b.a(R.layout.info_empty_view), null);
        ((TextView) view.findViewById(R.id.empty_text)).setText(getEmptyText());
        return view;
    }

    protected View createErrorEmptyView() {
        EmptyPage empty = (EmptyPage) LayoutInflater.from(getActivity())
                .inflate(com.meituan.android.paladin.b.a(R.layout.error_default), null);
        empty.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retrying shows the progress indicator first and then asks the subclass to reload
                // through refresh.
                setListShown(false);
                refresh();
            }
        });
        return empty;
    }


    protected CharSequence getEmptyText() {
        return getString(R.string.empty_info);
    }

    /**
     * With hasLoadError true only the error view shows, with false only the default view;
     * ensureList runs first so mEmptyView is bound.
     */
    public void setEmptyState(boolean hasLoadError) {
        ensureList();
        View defaultEmptyView = getDefaultEmptyView();
        if (defaultEmptyView != null) {
            defaultEmptyView.setVisibility(hasLoadError ? View.GONE : View.VISIBLE);
        }
        View errorEmptyView = getErrorEmptyView();
        if (errorEmptyView != null) {
            errorEmptyView.setVisibility(hasLoadError ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Searches inside the empty area bound by ensureList and returns null if the subclass did not
     * create that child.
     */
    public View getErrorEmptyView() {
        return mEmptyView.findViewById(INTERNAL_ERROR_EMPTY_ID);
    }

    public View getDefaultEmptyView() {
        return mEmptyView.findViewById(INTERNAL_DEFAULT_EMPTY_ID);
    }

    protected View createListView() {
        ListView lv = new ListView(getActivity());
        lv.setId(android.R.id.list);
        lv.setDrawSelectorOnTop(true);
        return lv;
    }

    protected View createRecyclerView() {
        RecyclerViewCompat recyclerViewCompat = new RecyclerViewCompat(getActivity());
        // This id is what ensureRecyclerViewList looks up.
        recyclerViewCompat.setId(android.R.id.list);
        return recyclerViewCompat;
    }

    /**
     * Starts GONE, matching mListShown being set to true during binding; setListShown makes it
     * visible while loading.
     */
    protected LinearLayout createProgressContainer(Context context) {
        LinearLayout ptable = new LinearLayout(context);
        ptable.setOrientation(LinearLayout.VERTICAL);
        ptable.setVisibility(View.GONE);
        ptable.setGravity(Gravity.CENTER);
        ptable.addView(LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.progress_layout), null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return ptable;
    }

}
