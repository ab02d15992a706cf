/*
 * Debug screen listing prefetch cache entries grouped by page. When the activity is created,
 * getCacheItems flattens DebugMonitor's page list into one header row per page, followed by one
 * row per model of that page. CacheAdapter then binds headers with the page URL. It binds item
 * rows with request URL, time saved, remaining cache lifetime and an expandable detail block. Each
 * row's expanded flag lives in its CacheItem, not in the view, so recycling keeps it, and tapping
 * the button flips it and rebinds just that row.
 */
package com.dianping.prenetwork.debug;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.prenetwork.PrefetchModel;
import com.dianping.prenetwork.PrefetchUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CacheFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private CacheAdapter mAdapter;
    /**
     * Flat row list read by the adapter for count, types and binding; assigned only in
     * onActivityCreated, so it is a snapshot of the cache taken at that moment.
     */
    List<CacheItem> cacheItems;

    static {
        com.meituan.android.paladin.b.a("76ae6c869534df11606247c7b071ebc4");
    }

    /**
     * One list row. type is TYPE_HEADER or TYPE_ITEM and doubles as the RecyclerView view type. A
     * header row carries its page's first model only for the schemaUrl it shows.
     */
    class CacheItem {
        int type;
        PrefetchModel model;
        boolean expanded;//是否展开

        public CacheItem(int type, PrefetchModel exposed) {
            this.type = type;
            this.model = exposed;
        }
    }

    /**
     * Returned by getItemViewType and checked in onCreateViewHolder to pick the layout and holder
     * class.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_page_fragment), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows must exist before the adapter is attached, because the adapter reads cacheItems
        // for its count and view types.
        cacheItems = getCacheItems();
        mRecyclerView = getView().findViewById(R.id.page_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mAdapter = new CacheAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<CacheItem> getCacheItems() {
        List<List<PrefetchModel>> prefetchModelList = DebugMonitor.getInstance().getPageList();
        List<CacheItem> cacheItems = new ArrayList<>();
        for (List<PrefetchModel> models : prefetchModelList) {
            // Pages with no models produce no header at all; pages holding 2 and 0 models give
            // three rows: one header and two items.
            if (models.size() > 0) {
                cacheItems.add(new CacheItem(TYPE_HEADER, models.get(0)));
                for (PrefetchModel prefetchModel : models) {
                    cacheItems.add(new CacheItem(TYPE_ITEM, prefetchModel));
                }
            }
        }
        return cacheItems;
    }

    class CacheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any type other than TYPE_HEADER gets the item layout and holder.
            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_cache_header_item), parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_cache_item), parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final CacheItem item = cacheItems.get(position);
            final PrefetchModel prefetchModel = item.model;
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).pageText.setText("页面：" + prefetchModel.schemaUrl);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.requestText.setText(prefetchModel.fullUrl);
                itemViewHolder.reduceText.setText("请求提速：" + prefetchModel.getReduceTime() + "ms");
                //计算过期时间
                String valid = "";
                // Remaining lifetime in seconds is cacheTime minus the milliseconds elapsed since
                // cacheStartTime, over 1000. With cacheTime 30000 and 12500 ms elapsed it is 17.5,
                // formatted with at most two decimals.
                double expireSecond = (prefetchModel.cacheTime - (System.currentTimeMillis() - prefetchModel.cacheStartTime)) * 1.0 / 1000;
                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setMaximumFractionDigits(2);
                valid = numberFormat.format(expireSecond);
                // Whether the row reads as expired comes from isDataNoExpired, not from the sign
                // of the computed number. The formatted seconds appear only when the model reports
                // live data.
                if (!prefetchModel.isDataNoExpired()) {
                    valid = "已过期";
                } else {
                    valid = "再过" + valid + "秒过期";
                }
                itemViewHolder.validText.setText(valid);

                // Both branches set the label and visibility, so a recycled view never keeps
                // another row's expanded state; the detail text is built only for expanded rows.
                if (item.expanded) {
                    itemViewHolder.actionButton.setText("收起");
                    itemViewHolder.contentText.setText(buildDetailText(prefetchModel));
                    itemViewHolder.contentText.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.actionButton.setText("展开");
                    itemViewHolder.contentText.setVisibility(View.GONE);
                }

                itemViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips this row's state and rebinds only its position, which runs
                        // onBindViewHolder again to swap the label and show or hide the details.
                        item.expanded = !item.expanded;
                        notifyItemChanged(position);
                    }
                });
            }

        }

        private String buildDetailText(PrefetchModel prefetchModel) {
            // requestMap is turned into a JSONObject for display; if the conversion fails it is
            // null and the text shows "null".
            JSONObject allDataJson = PrefetchUtils.toJsonObject(prefetchModel.requestMap);
            String requestCnName = "请求URL：";
            String schemaCnName = "所属页面：";
            String statusCnName = "Model状态：";
            String prefetchTimeCnName = "开始处理时间：";
            String requestStartCnName = "请求开始时间：";
            String requestEndCnName = "请求完成时间：";
            String receiveTimeCnName = "业务测请求时间：";
            String expireTimeCnName = "过期时间：";
            String cacheModeCnName = "缓存模式：";
            String statisticsValidCnName = "是否有效：";
            String statisticsFailReasonCnName = "失败原因：";
            String statisticsReadyCnName = "是否等待：";
            String provideCnName = "串行请求提供：";
            String consumeCnName = "串行请求依赖：";
            String requestJsonCnName = "请求配置JSON：";
            String requestDataCnName = "请求数据：";
            String resultCnName = "网络返回：";
            StringBuffer sb = new StringBuffer();
            sb.append(requestCnName + prefetchModel.fullUrl + "\n");
            sb.append(schemaCnName + prefetchModel.schemaUrl + "\n");
            sb.append(statusCnName + prefetchModel.prefetchStatus + "\n");
            sb.append(prefetchTimeCnName + PrefetchDebugFormatter.formatTime(prefetchModel.prefetchTime) + "\n");
            sb.append(requestStartCnName + PrefetchDebugFormatter.formatTime(prefetchModel.requestStartTime) + "\n");
            sb.append(requestEndCnName + PrefetchDebugFormatter.formatTime(prefetchModel.requestEndTime) + "\n");
            sb.append(receiveTimeCnName + PrefetchDebugFormatter.formatTime(prefetchModel.receiveTime) + "\n");
            // The expiry instant is cacheStartTime plus cacheTime, the same two values behind the
            // remaining-lifetime text on the row.
            sb.append(expireTimeCnName + PrefetchDebugFormatter.formatTime(prefetchModel.cacheStartTime + prefetchModel.cacheTime) + "\n");
            sb.append(cacheModeCnName + prefetchModel.cacheMode + "\n");
            sb.append(statisticsValidCnName + prefetchModel.statisticsValid + "\n");
            // The failure reason line appears only when the statistics mark the prefetch as not
            // valid.
            if (!prefetchModel.statisticsValid) {
                sb.append(statisticsFailReasonCnName + prefetchModel.availability + "\n");
            }
            sb.append(statisticsReadyCnName + prefetchModel.statisticsReady + "\n");
            sb.append(provideCnName + prefetchModel.provide + "\n");
            sb.append(consumeCnName + prefetchModel.consumeList + "\n");
            sb.append(requestJsonCnName + prefetchModel.requestJson + "\n");
            sb.append(requestDataCnName + allDataJson + "\n");
            sb.append(resultCnName + prefetchModel.result + "\n");
            return sb.toString();
        }

        @Override
        public int getItemCount() {
            return cacheItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row's own type is the view type, so it has to be one of the two constants for
            // onCreateViewHolder to match it.
            return cacheItems.get(position).type;
        }

        /**
         * Views of one cache item row, looked up once when its layout is inflated and reused on
         * every rebind.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView requestText;
            TextView validText;
            TextView reduceText;
            Button actionButton;
            TextView contentText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                requestText = itemView.findViewById(R.id.text_request);
                validText = itemView.findViewById(R.id.text_valid);
                reduceText = itemView.findViewById(R.id.text_reduce);
                actionButton = itemView.findViewById(R.id.btn_action);
                contentText = itemView.findViewById(R.id.text_content);
            }
        }

        /**
         * View of a page header row, holding only the page URL text.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageText = itemView.findViewById(R.id.text_page);
            }
        }
    }
}
