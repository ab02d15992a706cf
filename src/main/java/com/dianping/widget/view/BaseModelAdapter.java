/*
 * Shows any model type in a list with the same trailing EMPTY, LOADING or ERROR row as the
 * DPObject adapter, but the caller passes the paging values to appendList as arguments instead of
 * having them read from a response. getView sends every non-null row that is not a sentinel to
 * getItemView, and binding the LOADING row calls loadNextData with nextStartIndex. There is no
 * record count, no query id and no state saving.
 */
package com.dianping.widget.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.widget.LoadingErrorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据适配器，可以使用任意的Model对象来进行展示，并完成在ListView上展示
 */
public abstract class BaseModelAdapter<MODEL> extends BasicAdapter {

    /** 指示当前正在下拉 */
    protected boolean isPullToRefresh = false;

    /**
     * Set only by the constructor; appendList never changes it.
     */
    private boolean isSinglePage;
    /**
     * Private, so subclasses reach the models only through getItem.
     */
    private ArrayList<MODEL> dpList;
    protected int startIndex;
    protected int nextStartIndex;
    protected String emptyMsg;
    protected boolean isEnd;
    protected String errorMsg;

    public BaseModelAdapter(boolean ifSinglePage) {
        super();
        this.isSinglePage = ifSinglePage;
        dpList = new ArrayList<MODEL>();
    }

    public BaseModelAdapter() {
        this(false);
    }

    @Override
    public int getCount() {
        if (isEnd && TextUtils.isEmpty(errorMsg)) {
            return dpList.size() == 0 ? 1 : dpList.size();
        }
        return dpList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < dpList.size())
            return dpList.get(position);
        // Example: 2 models, isEnd false, no error; position 2 returns LOADING.
        return isEnd && dpList.size() == 0 && TextUtils.isEmpty(errorMsg) ? EMPTY : TextUtils.isEmpty(errorMsg) ? LOADING
                : ERROR;
    }

    /**
     * 重置适配器的数据状态
     * 
     * @param needAnimate 为true时，下次追加数据前会先清空已有数据
     */
    public void reset(boolean needAnimate) {
        // Keeps the models; the trailing row becomes LOADING, so loadNextData(0) follows once it
        // is bound.
        isPullToRefresh = needAnimate;
        isEnd = false;
        errorMsg = null;
        startIndex = 0;
        nextStartIndex = 0;
        emptyMsg = null;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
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
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        // Unlike the DPObject adapter, no validity test comes first; a null model yields a null
        // view.
        if (obj == ERROR) {
            return getFailedView(errorMsg, new LoadingErrorView.LoadRetry() {
                @Override
                public void loadRetry(View v) {
                    errorMsg = null;
                    notifyDataSetChanged();
                }
            }, parent, convertView);
        } else if (obj == LOADING) {
            // Runs on every bind of this row, so one index can be requested more than once.
            loadNextData(nextStartIndex);
            return getLoadingView(parent, convertView);
        } else if (obj == EMPTY) {
            return getEmptyView(emptyMessage(), "暂无相关数据", parent, convertView);
        } else if (obj != null) { // 有可能是MODEL类型，或者是其他类型，交给getItemView()来处理
            return getItemView(position, convertView, parent);
        }
        return null;
    }

    protected String emptyMessage() {
        return emptyMsg;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public abstract void loadNextData(int nextStartIndex);

    /**
     * 
     * @param models 要追加的数据
     * @param errorMsg 错误信息
     * @param isEnd 是否全部结束
     * @param currentStartIndex 这一次请求的起始位置
     * @param nextStartIndex 下一次请求的起始位置
     * @param emptyMsg 数据为空时显示的信息
     * 
     */
    public void appendList(List<MODEL> models, String errorMsg, boolean isEnd,
            int currentStartIndex, int nextStartIndex, String emptyMsg) {
        // With null models the old rows and the pull flag remain, but all paging state below is
        // still overwritten.
        if (models != null) {
            if (isPullToRefresh) {
                isPullToRefresh = false;
                dpList.clear();
            }
            dpList.addAll(models);
        }
        this.isEnd = isEnd;
        this.startIndex = currentStartIndex;
        this.nextStartIndex = nextStartIndex;
        this.emptyMsg = emptyMsg;
        this.errorMsg = errorMsg;
        // Single page overrides the isEnd argument, so a LOADING row is shown only after a retry.
        if (isSinglePage) {
            this.isEnd = TextUtils.isEmpty(errorMsg);
        }
        notifyDataSetChanged();
    }

    /**
     * 适用于数据不分页的情况
     */
    public void appendList(List<MODEL> models, String errorMsg) {
        // Marks the list as ended at index 0, so after success there is no LOADING row; an error
        // shows ERROR, and a retry leads to loadNextData(0).
        appendList(models, errorMsg, true, 0, 0, null);
    }

    /**
     * 附加数组到列表中
     */
    public void appendArray(MODEL[] models, String errorMsg) {
        // A null array returns without recording errorMsg, unlike appendList(null, errorMsg),
        // which still shows the error row.
        if (models == null) {
            return;
        }
        this.appendList(new ArrayList<MODEL>(Arrays.asList(models)), errorMsg, true, 0, 0, null);
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // Paging state is kept, so an ended adapter with no error shows the EMPTY row.
        if (dpList != null) {
            dpList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 清空数据和状态
     */
    public void reset() {
        // Rows disappear at once; the next appendList with a list also clears first because of the
        // pull flag.
        dpList.clear();
        reset(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when rows change.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
