/*
 * Records, for each item that first appears in a paged load, the request id of the page it came
 * from and its index among that load's new items. It then reports, per request id, how far into
 * the list the user could have seen. applyData fills the trace map and the last-applied list
 * before delegating to the superclass. refresh, losing visibility and onStop trigger depthScan,
 * which reads the adapter and hands a map of request id to maximum index to EventReporter. The
 * isShowing flag guards against reporting again while the page is hidden.
 */
package com.sankuai.android.spawn.base;

import android.widget.ListAdapter;

import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.utils.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 这个类用来解决网络数据流（如搜索和猜你喜欢开启）中类似深度扫描需求的基类；
 * 根据用户的需求，默认情况下深度扫描需要遵守如下的规则：
 * 1 用户切换Tab页，需要进行深度扫描；
 * 2 用户发生刷新行为，需要进行深度扫描；
 * 这个类中提供了一些抽象方法，请子类自行覆盖实现；
 */
public abstract class DepthTrackPagedItemListFragment<D, I> extends PagedItemListFragment<D, I> {

    public static final String ITEM_TYPE_DEAL = "deal";
    public static final String ITEM_TYPE_POI = "poi";

    private HashMap<I, ItemTrace> requestTraceIdMap = new HashMap<I, ItemTrace>();
    private boolean isShowing = true;

    /**
     * Items from the previous applyData, used to find which items are new in the next load.
     */
    private ArrayList<I> lastApplyedData = new ArrayList<I>();

    /**
     * 在applyData的过程中从loader获取PageIterator，记录每个新元素的requestId；
     */
    @Override
    protected void applyData(PageLoader<D> loader, D d, Exception e) {
        com.sankuai.model.pager.PageIterator<D> pageIterator = loader.getPager();
        if (pageIterator instanceof RequestIdPageIterator) {
            //如果是含有requestId的iterator，就需要进行处理；
            RequestIdPageIterator<D> idPageIterator = (RequestIdPageIterator<D>) pageIterator;
            String requestId = idPageIterator.getRequestId();
            List<I> itemList = null;
            if (d != null) {
                itemList = getList(d);
            }
            // Example: last list [A,B], new list [A,B,C,D] gives new items [C,D], traced as C at 0
            // and D at 1 under the current request id.
            if (itemList != null) {
                //剔除掉上一次新显示的元素
                ArrayList<I> newItems = new ArrayList<I>(itemList);
                newItems.removeAll(lastApplyedData);

                for (int i = 0; i < newItems.size(); i++) {
                    I item = newItems.get(i);
                    if (!requestTraceIdMap.containsKey(item)) {//在这里剔除掉重复出现的元素
                        ItemTrace itemTrace = new ItemTrace();
                        itemTrace.requestId = requestId;
                        itemTrace.position = i;
                        requestTraceIdMap.put(item, itemTrace);
                    }
                }
                lastApplyedData.clear();
                lastApplyedData.addAll(itemList);
            }
        }
        super.applyData(loader, d, e);
    }

    /**
     * refresh的时候调用
     */
    @Override
    protected void refresh() {
        if (isShowing) {
            depthScan();
        }
        // Clearing after the report makes the next load trace items from scratch, so items that
        // return after a refresh get the new request id.
        requestTraceIdMap.clear();//清除之前记录的requestIds
        lastApplyedData.clear();
        super.refresh();
    }

    /**
     * 当用户改变自己正在看的Tab 或者当用户离开对应的Fragment的时候，进行一些必要的动作；
     *
     * @param isVisibleToUser 表示是否正在展示，不是正在查看；
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Setting isShowing false after reporting stops a later hide, refresh or onStop from
        // reporting the same view again while it is hidden.
        if (!isVisibleToUser) {//catch住用户可见的动作，为下次用户可见做准备
            if (isShowing) {
                depthScan();
            }
            isShowing = false;
        } else {
            isShowing = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isShowing) {
                depthScan();
            }
            isShowing = false;
        } else {
            isShowing = true;
        }
    }

    /**
     * 当用户离开这个页面的时候，进行一些必要的动作；
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isShowing) {
            depthScan();
        }
    }

    protected void depthScan() {
        //进行深度扫描；
        //根据需求， 扫描高度需要小于等于maxLastVisibleItem，即从0到n的距离；
        ListAdapter adapter = getListAdapter();
        if (adapter != null) {
            int countVisible = adapter.getCount();
            // Scans adapter indices 0 up to min(count, maxLastVisibleItem) minus one; with 30
            // items and maxLastVisibleItem 12, indices 0 to 11 are checked.
            int needCountVisibleMax = Math.min(countVisible, maxLastVisibleItem);

            HashMap<String, Integer> requestIdMaxLocationMap = new HashMap<String, Integer>();//实际扫描到的最大值索引map
            for (int i = 0; i < needCountVisibleMax; i++) {
                // getItem is cast unchecked to I; items without a trace are skipped.
                I item = (I) adapter.getItem(i);
                ItemTrace itemTrace = requestTraceIdMap.get(item);
                if (itemTrace != null) {
                    String reqId = itemTrace.requestId;
                    // Keeps the largest traced index per request id; traces (r1,0), (r1,2) and
                    // (r2,1) yield r1 mapped to 2 and r2 mapped to 1.
                    Integer reqMaxLocation = requestIdMaxLocationMap.get(reqId);
                    if (reqMaxLocation == null) {
                        requestIdMaxLocationMap.put(reqId, itemTrace.position);
                    } else {
                        if (reqMaxLocation < itemTrace.position) {
                            requestIdMaxLocationMap.put(reqId, itemTrace.position);
                        }
                    }
                }
            }
            mgeDepth(requestIdMaxLocationMap);
        }
    }

    public static class RequestIdPageIterator<T> extends com.sankuai.model.pager.PageIterator<T> {

        /**
         * Returns the current page's title when it is a RequestIdPage, and null otherwise or when
         * there is no current page; applyData then records a null request id.
         */
        public String getRequestId() {
            com.sankuai.model.pager.Page<T> currentPage = getCurrentPage();
            if (currentPage != null && currentPage instanceof RequestIdPage) {
                return ((RequestIdPage) currentPage).getTitle();
            }
            return null;
        }
    }

    /**
     * Narrows the return type so subclasses must build iterators of this kind; applyData traces
     * items only when the loader's pager is one.
     */
    @Override
    protected abstract RequestIdPageIterator<D> createPageIterator(boolean isShowLoading);

    public String getRequestIdForItem(I item) {
        ItemTrace requestId = requestTraceIdMap.get(item);
        if (requestId != null) {
            return requestId.requestId;
        }
        return null;
    }

    public void mgeDepth(HashMap<String, Integer> requestIdMaxLocationMap) {
        EventReporter.reportViewDepths(getPageName(), getViewAct(), getMgeCustomParams(), requestIdMaxLocationMap);
    }

    /**
     * Untraced items are reported with a null request id.
     */
    public void mgeClick(I item, String label, String val) {
        String requestIdForItem = getRequestIdForItem(item);
        EventReporter.reportItem(getPageName(), getClickAct(), requestIdForItem, getMgeCustomParams(), label, val);
    }

    /**
     * These default hooks return null; subclasses override them to fill the reports.
     */
    protected HashMap<String, String> getMgeCustomParams() {
        return null;
    }

    protected String getViewAct() {
        return null;
    }

    protected String getClickAct() {
        return null;
    }

    /**
     * position is the index among one load's new items, not the adapter position.
     */
    static class ItemTrace {
        String requestId;
        int position;
    }
}
