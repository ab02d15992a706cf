/*
 * Paged list adapter that adds a trailing status row showing loading, error or empty state after
 * the loaded items. Drawing the loading row calls loadNewPage, which asks the subclass for a
 * request at mNextStartIndex and runs it on the MApi service. A successful response updates the
 * paging fields from the result object and appends items built by processList and parseDataItem.
 * At most one request is in flight, held in mReq, and both finish and failure clear it. reset
 * clears everything at once, while pullToReset(true) keeps old rows visible until the first new
 * page arrives and then drops them.
 */
package com.dianping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.widget.LoadingErrorView;

import java.util.ArrayList;

/**
 * 
 * 用来处理带分页的列表， 展示一个 loading, 或者 failed 或者 empty view
 * 
 * @param <T>
 */
public abstract class CommonLoadAdapter<T> extends BasicAdapter implements RequestHandler<MApiRequest, MApiResponse> {

    private Context mContext;
    private MApiService mapiService;
    private ArrayList<T> mData = new ArrayList<T>();
    /**
     * Offset for the next page request, copied from the server's NextStartIndex; 0 means the first
     * page.
     */
    private int mNextStartIndex;
    /**
     * Set from the server's IsEnd; once true no further pages are requested and the status row
     * disappears unless the list is empty.
     */
    private boolean mIsEnd;
    private int mRecordCount;
    private String mQueryId;

    /**
     * Pending request; while non-null, loadNewPage will not issue another one.
     */
    private MApiRequest mReq;

    private String mErrorMsg;
    private String mEmptyMsg;
    /**
     * Set only when a response leaves the list with no items, and cleared only by reset or
     * pullToReset.
     */
    protected boolean mIsEmpty;
    /**
     * True after a failed or unusable response; it stops getView from loading again automatically,
     * so retrying goes through the error view.
     */
    private boolean mHasError;
    /**
     * When true, the next successful response clears the existing items before appending the new
     * page.
     */
    private boolean mIsPullToRefresh = false;

    /**
     * 使用所在 Activity 的 mapi 服务，否则使用全局服务。
     * 
     * @param context
     */
    public CommonLoadAdapter(Context context) {
        mContext = context;
        mapiService = context instanceof DPActivity ? ((DPActivity) context).mapiService() : DPApplication.instance().mapiService();
    }

    public Context getContext() {
        return mContext;
    }

    public int getRecordCount() {
        return mRecordCount;
    }

    public int getNextStartIndex() {
        return mNextStartIndex;
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    public ArrayList<T> getData() {
        return mData;
    }

    /**
     * 设置错误信息
     * 
     * @param errorMsg
     * @param retry
     *            是否立即刷新
     */
    public void setErrorMsg(String errorMsg, boolean retry) {
        mErrorMsg = errorMsg;
        if (retry) {
            notifyDataSetChanged();
        }
    }

    public void setErrorMsg(String errorMsg) {
        setErrorMsg(errorMsg, true);
    }

    /**
     * 设置空记录
     * 
     * @param emptyMsg
     * @param retry
     *            是否立即刷新
     */
    public void setEmptyMsg(String emptyMsg, boolean retry) {
        mEmptyMsg = emptyMsg;
        if (retry) {
            notifyDataSetChanged();
        }
    }

    public void setEmptyMsg(String emptyMsg) {
        setEmptyMsg(emptyMsg, true);
    }

    public void setIsEnd(boolean isEnd) {
        mIsEnd = isEnd;
    }

    public void setNextStartIndex(int nextStartIndex) {
        mNextStartIndex = nextStartIndex;
    }

    public void removeByPosition(int index) {
        // Indexes at or past the size are ignored; a negative index makes ArrayList.remove throw.
        if (index < mData.size()) {
            mData.remove(index);
            onDataRemoved(index);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加新的数据
     * 
     * @param item
     * @param updateImmediate
     *            是否立即更新
     */
    public void appendData(T item, boolean updateImmediate) {
        mData.add(item);
        // Subclasses are told the new item's index, which is the last position.
        onDataAdded(mData.size() - 1);
        if (updateImmediate) {
            notifyDataSetChanged();
        }
    }

    /**
     * 添加新的数据
     * 
     * @param item
     */
    public void appendData(T item) {
        appendData(item, false);
    }

    /**
     * 插入数据
     * 
     * @param index
     * @param item
     * @param updateImmediate
     */
    public void insertData(int index, T item, boolean updateImmediate) {
        mData.add(index, item);
        onDataAdded(index);
        if (updateImmediate) {
            notifyDataSetChanged();
        }
    }

    /**
     * 插入数据
     * 
     * @param index
     * @param item
     */
    public void insertData(int index, T item) {
        insertData(index, item, false);
    }

    public void reset() {
        // Cancelling first also sets mReq to null, so a later load is not blocked by the old
        // request.
        cancelLoad();
        mData.clear();
        mNextStartIndex = 0;
        mIsEnd = false;
        mRecordCount = 0;
        mQueryId = null;
        mIsPullToRefresh = false;
        mIsEmpty = false;
        mHasError = false;
        notifyDataSetChanged();
    }

    /**
     * 下拉刷新，从第一页重新加载
     */
    public void pullToReset(boolean force) {
        // Only force=true drops the old items when the new page arrives; with false the new page
        // is appended to them. Items are not cleared here, so current rows stay on screen while
        // loading.
        mIsPullToRefresh = force;
        cancelLoad();
        mNextStartIndex = 0;
        mIsEnd = false;
        mRecordCount = 0;
        mQueryId = null;
        mIsEmpty = false;
        mHasError = false;
        // Starts loading right away instead of waiting for the loading row to be drawn.
        loadNewPage();
    }

    public void cancelLoad() {
        if (mReq != null) {
            // mReq is cleared after aborting so loadNewPage's null check lets the next request
            // start.
            mapiService.abort(mReq, this, true);
            mReq = null;
        }
    }

    @Override
    public int getCount() {
        // E.g. 5 items and not ended gives 6 rows, the status row at position 5; ended with 5
        // items gives 5; ended with none gives 1 row, the empty view.
        if (mIsEnd) {
            if (mData.size() == 0) {
                return 1;
            } else {
                return mData.size();
            }
        } else {
            return 1 + mData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (position < mData.size()) {
            return mData.get(position);
        } else if (mIsEmpty || (mIsEnd && mData.size() == 0)) {
            return EMPTY;
        } else {
            return mHasError ? ERROR : LOADING;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Four types match the values 0 to 3 from getItemViewType, so a recycled convertView is
        // only reused for the same kind of row.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item == ERROR) {
            return 0;
        }
        if (item == LOADING) {
            return 1;
        }
        if (item == EMPTY) {
            return 2;
        }
        return 3;
    }

    /**
     * 获取列表中指定index 的 view.
     * 
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        Object item = getItem(index);

        if (item == LOADING) {
            // Skipping after an error keeps a redraw from resending a failed request at once.
            // Repeated redraws while loading send nothing new because loadNewPage checks mReq.
            if (!mHasError) {
                loadNewPage();

            }
            return getLoadingView(parent, convertView);
        }
        if (item == EMPTY) {
            return getEmptyView(mEmptyMsg, "暂时没有你要找的哦，看看别的吧", parent, convertView);
        }
        if (item == ERROR) {
            return getFailedView(mErrorMsg, new LoadingErrorView.LoadRetry() {
                @Override
                public void loadRetry(View view) {
                    // loadNewPage clears mHasError when it starts the retry, so the status row
                    // switches back to loading.
                    loadNewPage();
                }
            }, parent, convertView);
        }
        // Positions below the data size hold items of type T, which is what makes this unchecked
        // cast hold.
        return itemViewWithData((T) item, index, convertView, parent);
    }

    /**
     * 根据数据显示 view
     * 
     * @param data
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    protected abstract View itemViewWithData(T data, int index, View convertView, ViewGroup parent);

    protected void onDataAdded(int index) {
    }

    protected void onDataRemoved(int index) {
    }

    protected abstract T parseDataItem(DPObject obj);

    protected abstract MApiRequest createRequest(int nextStartIndex);

    protected void onRequestComplete(boolean success, MApiRequest req, MApiResponse res) {
    }

    /**
     * 加载新数据
     */
    private boolean loadNewPage() {
        // Returns true whenever no request was pending, even if createRequest returned null and
        // nothing was sent.
        if (mIsEnd) {
            return false;
        }
        if (mReq == null) {
            mHasError = false;
            // If the subclass returns null, no request is sent and mReq stays null.
            mReq = createRequest(mNextStartIndex);
            if (mReq != null) {
                mapiService.exec(mReq, this);
                // Redraws so the status row changes from ERROR back to LOADING.
                notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    private void processData(DPObject dpInfo) {
        if (mIsPullToRefresh) {
            mIsPullToRefresh = false;
            // 下拉刷新后丢弃旧数据
            mData.clear();
        }
        // The previous empty message is kept when the response has none.
        mEmptyMsg = dpInfo.getString("EmptyMsg") == null ? mEmptyMsg : dpInfo.getString("EmptyMsg");
        mIsEnd = dpInfo.getBoolean("IsEnd");
        mNextStartIndex = dpInfo.getInt("NextStartIndex");
        mRecordCount = dpInfo.getInt("RecordCount");
        mQueryId = dpInfo.getString("QueryID");
        mData.addAll(processList(dpInfo));
        if (mData.size() == 0) {
            mIsEmpty = true;
        }
        notifyDataSetChanged();
    }

    protected ArrayList<T> processList(DPObject dpInfo) {
        DPObject[] dps = dpInfo.getArray("List");
        // A missing "List" gives an empty result; otherwise each element goes through
        // parseDataItem in order.
        ArrayList<T> newList = new ArrayList<T>(dps == null ? 0 : dps.length);
        if (dps != null) {
            for (int i = 0; i < dps.length; ++i) {
                newList.add(parseDataItem(dps[i]));
            }
        }

        return newList;
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse res) {
        // Cleared before processing so that code run from the callbacks can start a new load.
        mReq = null;
        // A completed request whose result is not a DPObject is still treated as an error,
        // although onRequestComplete receives success=true.
        if (res.result() instanceof DPObject) {
            mHasError = false;
            processData((DPObject) res.result());
        } else {
            mHasError = true;
            // The one-argument setErrorMsg also redraws, so the status row shows the error.
            setErrorMsg(res.message() == null ? "请求失败，请稍后再试" : res.message().content());
        }
        onRequestComplete(true, req, res);
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse res) {
        mReq = null;
        mHasError = true;
        // Also falls back to the default text when the message exists but its content is null.
        setErrorMsg(res.message() == null || res.message().content() == null ? "请求失败，请稍后再试" : res.message().content());
        onRequestComplete(false, req, res);
    }
}
