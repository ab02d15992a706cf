/*
 * Base list adapter that pages data in through a subclass's fetch and adds one extra state row to
 * the entity rows. Pages load lazily: when getView draws the loading footer it calls fetch(page),
 * unless a load is already running. The subclass then reports back through fetchDone, fetchFail or
 * finish, which update page, status and the loading flag and redraw. A second, async refresh state
 * takes priority and shows a loading or failure row at the top; refreshList starts it and
 * refreshDone or refreshFail ends it. pullRefresh resets everything to page 1.
 */
package com.dianping.chat.entity;

import android.view.View;
import android.view.ViewGroup;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PullToRefreshListBaseAdapter<T> extends BasicAdapter implements
        View.OnClickListener, FullRequestHandle<MApiRequest, MApiResponse> {

    /**
     * Paging state of the footer row. INIT, LOADING, SUCCESS and FAIL keep a trailing row after
     * the list. FINISHED drops it, or shows a single empty row when the list is empty.
     */
    public enum Status {

        INIT,
        LOADING,
        FINISHED,
        SUCCESS,
        FAIL

    }

    /**
     * State of the top refresh row. Any value other than SUCCESS adds that row before the list and
     * shifts list items down by one.
     */
    public enum AsyncRefreshStatus {
        LOADING, SUCCESS, FAIL
    }

    /**
     * Sentinel rows returned by getItem and recognised in getView by identity, so no entity can be
     * taken for one.
     */
    private final static Object ITEM_ASYNC_REFRESH_LOADING = new Object();
    private final static Object ITEM_ASYNC_REFRESH_FAIL = new Object();
    private final static Object ITEM_LOADING = new Object();
    private final static Object ITEM_FAIL = new Object();
    private final static Object ITEM_EMPTY = new Object();

    private Status status = Status.INIT;
    private AsyncRefreshStatus asyncRefreshStatus = AsyncRefreshStatus.SUCCESS;

    /**
     * Set before each fetch and cleared by every completion callback. It stops the footer, retry
     * and refresh paths from starting a second fetch of the same page.
     */
    protected boolean loading = false;
    protected String error;
    protected String refreshError;
    protected boolean refreshLoading = false;

    /**
     * Next page number to request. fetchDone advances it and pullRefresh sets it back to 1.
     */
    public int page = 1;
    /**
     * Loaded rows in display order; fetchDone appends each page to it.
     */
    public List<T> list = Collections.synchronizedList(new ArrayList<T>());

    /**
     * Adds one row for either the refresh header or the footer. For example, 20 items in SUCCESS
     * give 21 rows, while FINISHED with no items gives 1 row for the empty view.
     */
    @Override
    public int getCount() {
        // 异步刷新逻辑
        if (AsyncRefreshStatus.SUCCESS != asyncRefreshStatus
                && (AsyncRefreshStatus.LOADING == asyncRefreshStatus || AsyncRefreshStatus.FAIL == asyncRefreshStatus)) {
            return list.size() + 1;
        }
        // 正常逻辑
        else if (Status.INIT == status || Status.LOADING == status || Status.SUCCESS == status
                || Status.FAIL == status) {
            return list.size() + 1;
        } else if (Status.FINISHED == status) {
            return Math.max(list.size(), 1);
        } else {
            return 0;
        }
    }

    /**
     * Maps an adapter position to a list item or a sentinel. While the refresh row is shown,
     * position 0 is that sentinel and position 3 returns list item 2. Otherwise the position just
     * past the list is the fail or loading footer.
     */
    @Override
    public Object getItem(int position) {
        if (AsyncRefreshStatus.SUCCESS != asyncRefreshStatus) {
            if (position == 0) {
                if (AsyncRefreshStatus.FAIL == asyncRefreshStatus) {
                    return ITEM_ASYNC_REFRESH_FAIL;
                } else {
                    return ITEM_ASYNC_REFRESH_LOADING;
                }
            } else {
                return list.get(position - 1);
            }
        } else if (Status.INIT == status || Status.LOADING == status
                || Status.SUCCESS == status || Status.FAIL == status) {
            if (position < list.size()) {
                return list.get(position);
            } else {
                if (Status.FAIL == status) {
                    return ITEM_FAIL;
                } else {
                    return ITEM_LOADING;
                }
            }
        } else if (Status.FINISHED == status) {
            if (list.size() == 0) {
                return ITEM_EMPTY;
            } else {
                return list.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is kept only when its tag equals the item it must show; otherwise
     * getItemView builds a new one. drawItem then fills the view, which becomes clickable with the
     * item as the tag that onClick reads.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        if (object instanceof PullToRefreshListBaseEntity) {
            if (convertView == null) {
                convertView = getItemView(position, (T) object, parent);
                convertView.setTag(object);
            } else {
                Object tag = convertView.getTag();
                if (tag == null
                        || !(tag instanceof PullToRefreshListBaseEntity)
                        || (tag instanceof PullToRefreshListBaseEntity && !tag
                                .equals(object))) {
                    convertView = getItemView(position, (T) object, parent);
                    convertView.setTag(object);
                }
            }
            drawItem(position, (T) object, convertView, parent);
            convertView.setOnClickListener(this);
        } else if (object == ITEM_LOADING) {
            if (!loading) {
                loading = true;
                fetch(page);
            }
            convertView = getItemLoadingView(parent, convertView);
        } else if (object == ITEM_FAIL) {
            convertView = getItemFailView(parent, convertView);
        } else if (object == ITEM_EMPTY) {
            convertView = getItemEmptyView(parent, convertView);
        } else if (object == ITEM_ASYNC_REFRESH_LOADING) {
            convertView = getRefreshLoadingView(parent, convertView);
        } else if (object == ITEM_ASYNC_REFRESH_FAIL) {
            convertView = getRefreshFailView(parent, convertView);
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * 内容区域主体样式
     *
     * @param position
     * @param item
     * @param parent
     * @return
     */
    protected abstract View getItemView(int position, final T item,
                                        ViewGroup parent);

    /**
     * 绘制内容区域
     *
     * @param position
     * @param item
     * @param convertView
     * @param parent
     */
    protected abstract void drawItem(int position, final T item,
                                     View convertView, ViewGroup parent);

    protected abstract void fetch(int page);

    /**
     * 异步刷新列表，顶部显示正在刷新视图
     */
    public void refreshList() {
        // Starts a fetch of the current page only if none is running. The header row is shown
        // either way until refreshDone or refreshFail.
        if (!loading) {
            loading = true;
            fetch(page);
        }
        refreshError = null;
        asyncRefreshStatus = AsyncRefreshStatus.LOADING;
        this.notifyDataSetChanged();
    }

    /**
     * Hides the refresh row in the adapter's state but redraws only when dataChanged is true.
     * Otherwise the screen keeps its current rows until the next notifyDataSetChanged.
     */
    public void refreshDone(boolean dataChanged) {
        asyncRefreshStatus = AsyncRefreshStatus.SUCCESS;
        this.loading = false;
        if (dataChanged) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the top row but switches it to the failure view, which shows the error text given
     * here.
     */
    public void refreshFail(String error) {
        asyncRefreshStatus = AsyncRefreshStatus.FAIL;
        refreshError = error;
        this.loading = false;
        this.notifyDataSetChanged();
    }

    /**
     * Returns to the empty INIT state. The list then has one loading footer row, and drawing that
     * row fetches page 1 again.
     */
    public void pullRefresh() {
        this.list.clear();
        this.page = 1;
        this.loading = false;
        this.error = null;
        this.refreshLoading = false;
        this.refreshError = null;
        this.status = Status.INIT;
        this.notifyDataSetChanged();
    }

    /**
     * Dispatches by the item's index in list, found with equals, not by adapter position. Views
     * whose item is no longer in the list are ignored.
     */
    @Override
    public void onClick(View v) {
        @SuppressWarnings("unchecked")
        T object = (T) v.getTag();
        int index = list.indexOf(object);
        if (index >= 0) {
            onItemClick(index, v, object);
        }
    }

    /**
     * Empty hook for subclasses; position is the index in list, not the adapter row.
     */
    protected void onItemClick(int position, View v, final T item) {

    }

    /**
     * Appends a page and leaves status at SUCCESS. The footer therefore stays and fetches the
     * following page the next time it is drawn, until the subclass calls finish. ts must not be
     * null.
     */
    public void fetchDone(T[] ts) {
        for (T t : ts) {
            list.add(t);
        }
        page++;
        status = Status.SUCCESS;
        loading = false;
        this.notifyDataSetChanged();
    }

    /**
     * page is not advanced, so a retry from the fail footer asks for the same page again.
     */
    public void fetchFail(String error) {
        this.error = error;
        status = Status.FAIL;
        loading = false;
        this.notifyDataSetChanged();
    }

    /**
     * Removes the footer, so the adapter fetches no further page until pullRefresh sets the status
     * back to INIT.
     */
    public void finish() {
        status = Status.FINISHED;
        loading = false;
        this.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                              各竖状态视图
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 加载失败时的视图
     *
     * @param parent
     * @param convertView
     * @return
     */
    protected View getItemFailView(ViewGroup parent, View convertView) {
        // The retry callback refetches the current page unless a load is already running, then
        // clears error.
        return getFailedView(error, new LoadingErrorView.LoadRetry() {

            @Override
            public void loadRetry(View view) {
                if (!loading) {
                    loading = true;
                    fetch(page);
                }
                error = null;
            }

        }, parent, convertView);
    }

    /**
     * 加载中的视图
     *
     * @param parent
     * @param convertView
     * @return
     */
    protected View getItemLoadingView(ViewGroup parent, View convertView) {
        return getLoadingView(parent, convertView);
    }

    /**
     * 空视图
     *
     * @param parent
     * @param convertView
     * @return
     */
    protected View getItemEmptyView(ViewGroup parent, View convertView) {
        return getEmptyView("没有数据", "", parent, convertView);
    }

    /**
     * 异步刷新逻辑，顶部刷新试图
     *
     * @param parent
     * @param convertView
     * @return
     */
    protected View getRefreshLoadingView(ViewGroup parent, View convertView) {
        return getLoadingView(parent, convertView);
    }

    /**
     * Shows the text that was passed to refreshFail in the top row.
     */
    protected View getRefreshFailView(ViewGroup parent, View convertView) {
        return getEmptyView(refreshError, "", parent, convertView);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                              网络请求
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestStart(MApiRequest request) {
    }

    /**
     * The request callbacks here are empty. A response changes nothing unless a subclass overrides
     * them.
     */
    @Override
    public void onRequestProgress(MApiRequest request, int done, int total) {
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
    }

}
