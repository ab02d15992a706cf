/*
 * Detail fragment that loads one data object through loader 100 inside a pull-to-refresh scroll
 * view. The result is mapped to a view state: 1 when data arrives, 2 when it is null and nothing
 * is shown yet, and 3 on error with nothing shown. When content already exists, a toast is shown
 * instead of states 2 and 3. A user pull restarts the loader with the refresh flag and completes
 * the gesture when data returns. Scroll positions also drive registered witness components, each
 * tracked through PageTracker once its view's top comes into view.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.android.spawn.task.AbstractModelLoader;
import com.sankuai.android.spawn.utils.PageTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshFragment<D> extends BaseDetailFragment implements
        LoaderManager.LoaderCallbacks<D>, PullToRefreshBase.OnRefreshListener<ScrollView>,
        PullToRefreshScrollView.ScrollChangeListener, Witnessable {
    protected static final int LOADER_ID_DATA = 100;

    private boolean isPullToRefresh;
    protected PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Components to report once each when scrolled into view, managed through
     * registWitnessComponent and unRegistWitnessComponent.
     */
    private List<WitnessComponent> witnessComponentList = new ArrayList<WitnessComponent>();

    private LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    protected View createContentView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) layoutInflater.inflate(
                PaladinResources.resolve(R.layout.fragment_pull_to_refresh), null);
        return pullToRefreshScrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PullToRefreshScrollView) view.findViewById(R.id.pull_to_refresh)).setOnScrollListener(this);
        if (isEmpty()) {
            setState(0);
        } else {
            setState(1);
        }
        pullToRefreshScrollView.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id, so recreated views receive the last
        // result instead of starting a new load.
        loadData();
    }

    protected void loadData() {
        getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        if (isEmpty()) {
            setState(0);
        }
        return createDataLoader((args != null) && args.getBoolean("refresh"));
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        // The gesture is completed only when a user pull started this load, so ordinary loads
        // leave the indicator alone.
        if (isPullToRefresh) {
            pullToRefreshScrollView.onRefreshComplete();
            isPullToRefresh = false;
        }
        Exception error = null;
        // Only AbstractModelLoader exposes an error; data from other loaders is always treated as
        // a success.
        if (loader instanceof AbstractModelLoader) {
            error = ((AbstractModelLoader<D>) loader).getLoadError();
            handleUserLockException(error);
        }
        if (error == null) {
            if (data != null) {
                setState(1);
            } else {
                UIReactOnEmpty();
            }
        } else {
            UIReactOnException(error, data);
        }
        // The subclass hook runs after the state change, on success and failure alike.
        onLoadFinished(data, error);
    }

    protected void UIReactOnException(Exception e, D data) {
        // The full-screen error state is used only when nothing is shown yet; otherwise existing
        // content stays visible and a toast is shown.
        if (isEmpty()) {
            setState(3);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.loading_fail_try_afterwhile, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    protected void UIReactOnEmpty() {
        if (isEmpty()) {
            setState(2);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.loading_fail_try_afterwhile, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        isPullToRefresh = true;
        refresh();
    }

    @Override
    protected void refresh() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", true);
        // restartLoader discards the current loader, unlike initLoader in loadData, so fresh data
        // is fetched.
        getLoaderManager().restartLoader(LOADER_ID_DATA, bundle, this);
    }

    @Override
    public void onScroll(int y) {
        witness(y);
    }

    @Override
    public void witness() {
        witness(((PullToRefreshScrollView) getView().findViewById(R.id.pull_to_refresh)).getRefreshableView()
                .getScrollY());
    }

    public void witness(int y) {
        for (WitnessComponent witnessComponent : witnessComponentList) {
            // Components already triggered are skipped, so each one is reported at most once,
            // since nothing here clears the flag.
            if (witnessComponent.isTriggered()) {
                continue;
            }
            BaseFragment fragment = witnessComponent.getFragment();
            if (null != fragment && fragment.isContentShown() && getView() != null
                    && witnessComponent.getView() != null) {
                // The visible bottom in content coordinates is compared with the view's top. For
                // example, with height 1000, y 300 and an action bar of 100, 1200 is greater than
                // a top of 1150, so the component fires.
                boolean atLocation = (getView().getHeight() + y - getActionBar().getHeight()) > witnessComponent
                        .getView().getTop();
                if (atLocation) {
                    PageTracker.trackPage(PageTracker.getPagePath(witnessComponent.getFragment()), witnessComponent.getName());
                    witnessComponent.markTriggered();
                }
            }
        }
    }

    protected abstract void onLoadFinished(D data, Exception error);

    protected void registWitnessComponent(WitnessComponent witnessComponent) {
        witnessComponentList.add(witnessComponent);
    }

    protected void unRegistWitnessComponent(WitnessComponent witnessComponent) {
        witnessComponentList.remove(witnessComponent);
    }

    protected abstract boolean isEmpty();

    protected abstract Loader<D> createDataLoader(boolean refresh);
}
