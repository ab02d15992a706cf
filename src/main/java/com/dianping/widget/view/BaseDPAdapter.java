/*
 * Backs a list view with DPObject records loaded page by page, followed by one trailing status row
 * that getItem returns as the EMPTY, LOADING or ERROR sentinel. getCount and getItem derive the
 * rows from dpList, isEnd and errorMsg, and getView turns each row into a view. Binding the
 * LOADING row calls the subclass's loadNextData with nextStartIndex. A response passed to
 * appendList adds records and the paging fields, and so decides which status row comes next. reset
 * clears the paging state, and the Bundle methods save and restore it under matching keys.
 */
package com.dianping.widget.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.utils.WarningClickListeners;
import com.dianping.widget.LoadingErrorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据适配器，会根据不同数据的状态显示不同的View信息
 */
public abstract class BaseDPAdapter extends BasicAdapter {

    /**
     * When true, the next appendList whose response holds an array clears dpList before adding, so
     * the old rows stay visible until the new page arrives.
     */
    protected boolean isPullToRefresh = false;
    /**
     * Also forced to true by appendList when a response lacks "IsEnd"; reset never sets it back to
     * false.
     */
    protected boolean isSinglePage;
    protected ArrayList<DPObject> dpList;
    protected String emptyMsg;
    protected boolean isEnd;
    protected int startIndex;
    /**
     * Passed to loadNextData each time the LOADING row is bound.
     */
    protected int nextStartIndex;
    protected int recordCount;
    protected String errorMsg;
    protected String queryId;

    /**
     * 
     * @param ifSinglePage 指定如果只需要显示单页数据，就不需要在下拉到最后时显示进度条
     */
    public BaseDPAdapter(boolean ifSinglePage) {
        super();
        this.isSinglePage = ifSinglePage;
        dpList = new ArrayList<DPObject>();
    }

    public BaseDPAdapter() {
        this(false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // Example: ended with 3 records and no error gives 3 rows; ended with 0 gives 1 EMPTY row;
        // 3 records still loading or failed gives 4 rows.
        if (isEnd && TextUtils.isEmpty(errorMsg)) {
            return dpList.size() == 0 ? 1 : dpList.size();
        }
        return dpList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < dpList.size())
            return dpList.get(position);
        // Rows past the data resolve to EMPTY if ended with no data and no error, else LOADING when
        // there is no error, else ERROR.
        return isEnd && dpList.size() == 0 && TextUtils.isEmpty(errorMsg) ? EMPTY : TextUtils.isEmpty(errorMsg) ? LOADING
                : ERROR;
    }

    /**
     * Matches on the int "ID" field and returns the index of the first match, or -1 for null or no
     * match.
     */
    public int getPosition(DPObject shop) {
        if (shop == null) {
            return -1;
        }
        int index = 0;
        for (DPObject dp : dpList) {
            if (dp.getInt("ID") == shop.getInt("ID")) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public int getDPCount() {
        return dpList.size();
    }

    /**
     * 重置适配器的数据状态
     * 
     * @param needAnimate 为true时，下次追加数据前会先清空已有数据
     */
    public void reset(boolean needAnimate) {
        // Leaves dpList untouched; because isEnd becomes false, the trailing row turns into
        // LOADING and binding it calls loadNextData(0).
        isPullToRefresh = needAnimate;
        isEnd = false;
        errorMsg = null;
        startIndex = 0;
        nextStartIndex = 0;
        queryId = null;
        recordCount = 0;
        emptyMsg = null;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // One type for each value getItemViewType returns: ERROR 0, LOADING 1, EMPTY 2, any other
        // row 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj == ERROR) {
            return 0;
        } else if (obj == LOADING) {
            return 1;
        } else if (obj == EMPTY) {
            return 2;
        }
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        Object obj = getItem(position);
        // Uses the same WarningClickListeners.isValid test that getView uses to choose a data row.
        return WarningClickListeners.isValid(obj);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        // Checked before the sentinels, so any object that isValid accepts is drawn by
        // getDPItemView.
        if (WarningClickListeners.isValid(obj)) {
            return getDPItemView(position, convertView, parent);
        } else if (obj == ERROR) {
            return getFailedView(errorMsg, new LoadingErrorView.LoadRetry() {
                @Override
                public void loadRetry(View v) {
                    // Clearing the error turns the trailing row back into LOADING on redraw, which
                    // requests the same nextStartIndex again.
                    errorMsg = null;
                    notifyDataSetChanged();
                }
            }, parent, convertView);
        } else if (obj == LOADING) {
            // Runs on every bind of this row, so one index can be requested more than once before
            // its response arrives.
            loadNextData(nextStartIndex);
            return getLoadingView(parent, convertView);
        } else if (obj == EMPTY) {
            return getEmptyView(emptyMessage(), "暂无相关数据", parent, convertView);
        }
        return null;
    }

    protected String emptyMessage() {
        return emptyMsg;
    }

    public abstract View getDPItemView(int position, View convertView, ViewGroup parent);

    public abstract void loadNextData(int nextStartIndex);

    public void appendList(DPObject obj, String listKey, String error) {
        // A null or empty key falls back to "List".
        if (TextUtils.isEmpty(listKey))
            listKey = "List";
        if (WarningClickListeners.isValid(obj)) {
            // A response without the array neither clears old rows nor consumes isPullToRefresh.
            if (obj.getArray(listKey) != null) {
                if (isPullToRefresh) {
                    isPullToRefresh = false;
                    dpList.clear();
                }
                dpList.addAll(Arrays.asList(obj.getArray(listKey)));
            }
            // Read only for a response that isValid accepts; otherwise the earlier paging values
            // stay and only errorMsg changes below.
            isEnd = obj.getBoolean("IsEnd");
            recordCount = obj.getInt("RecordCount");
            startIndex = obj.getInt("StartIndex");
            nextStartIndex = obj.getInt("NextStartIndex");
            emptyMsg = obj.getString("EmptyMsg");
            queryId = obj.getString("QueryID");
            if (!obj.contains("IsEnd")) { // 如果没有“IsEnd”字段，默认处理为只支持单页的情况
                isSinglePage = true;
            }
        }
        // Example, single page: error "timeout" sets isEnd false and shows ERROR; retry clears it,
        // the LOADING row appears and loadNextData runs.
        this.errorMsg = error;
        // Single page shows a LOADING row only after a retry of a failed load.
        if (isSinglePage) {
            isEnd = TextUtils.isEmpty(error);
        }
        notifyDataSetChanged();
    }

    public void appendList(DPObject obj, String error) {
        appendList(obj, null, error);
    }

    /**
     * Only a single object is checked with isValid; the array and list overloads add their
     * elements unchecked, and none of them change isEnd or errorMsg.
     */
    public void appendDPObject(DPObject obj) {
        if (WarningClickListeners.isValid(obj)) {
            dpList.add(obj);
            notifyDataSetChanged();
        }
    }

    public void appendDPObject(DPObject[] objects) {
        if (objects != null) {
            dpList.addAll(Arrays.asList(objects));
            notifyDataSetChanged();
        }
    }

    public void appendDPObject(List<DPObject> list) {
        if (list != null) {
            dpList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * @param isEnd 是否是最后一页的数据，false表示还有后续的数据
     */
    public void appendDPObject(List<DPObject> list, boolean isEnd) {
        if (list != null) {
            // isEnd changes only when list is non-null.
            this.isEnd = isEnd;
            dpList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void remove(Object obj) {
        // Removal uses equals on the list elements and redraws only if something was removed.
        if (dpList.remove(obj)) {
            notifyDataSetChanged();
        }
    }

    /**
     * 用于数据的保存，已支持保存String、int、boolean、DPObject类型的数据
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("BaseDPAdapter_emptymsg", emptyMsg);
        outState.putInt("BaseDPAdapter_startindex", startIndex);
        outState.putInt("BaseDPAdapter_nextstartindex", nextStartIndex);
        outState.putInt("BaseDPAdapter_recordcount", recordCount);
        outState.putString("BaseDPAdapter_queryid", queryId);
        outState.putString("BaseDPAdapter_errormsg", errorMsg);
        outState.putBoolean("BaseDPAdapter_isend", isEnd);
        // isSinglePage is not saved, so a restored adapter keeps the value its constructor set.
        outState.putParcelableArrayList("BaseDPAdapter_dplist", dpList);
        outState.putBoolean("BaseDPAdapter_ispulltorefresh", isPullToRefresh);
    }

    /**
     * 用于数据的恢复，需要与onSaveInstanceState配套使用
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        emptyMsg = savedInstanceState.getString("BaseDPAdapter_emptymsg");
        startIndex = savedInstanceState.getInt("BaseDPAdapter_startindex");
        nextStartIndex = savedInstanceState.getInt("BaseDPAdapter_nextstartindex");
        recordCount = savedInstanceState.getInt("BaseDPAdapter_recordcount");
        queryId = savedInstanceState.getString("BaseDPAdapter_queryid");
        errorMsg = savedInstanceState.getString("BaseDPAdapter_errormsg");
        isEnd = savedInstanceState.getBoolean("BaseDPAdapter_isend");
        // Replaces the list reference without calling notifyDataSetChanged.
        dpList = savedInstanceState.getParcelableArrayList("BaseDPAdapter_dplist");
        isPullToRefresh = savedInstanceState.getBoolean("BaseDPAdapter_ispulltorefresh");
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are removed or cleared.
        return position;
    }

    /**
     * 获取下一页的起始位置
     */
    public int getNextStartIndex() {
        return nextStartIndex;
    }

    /**
     * 获取总共记录数
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // Paging state is kept, so an ended adapter with no error shows the EMPTY row after this.
        if (dpList != null) {
            dpList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 清空数据和状态
     */
    public void reset() {
        // Rows disappear at once, then the state reset makes the trailing row LOADING, so
        // loadNextData(0) runs when the list redraws.
        dpList.clear();
        reset(true);
    }

}
