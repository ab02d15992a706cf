/*
 * Lists the batches of prefetch models that DebugMonitor closed each time an activity resumed, one
 * row per batch. The monitor's list is fetched once in onActivityCreated and used directly. Each
 * row's four text views are filled from PrefetchDebugFormatter helpers.
 */
package com.dianping.prenetwork.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.prenetwork.PrefetchModel;

import java.util.List;

public class PageFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private PageAdapter mAdapter;
    /**
     * The monitor's own list object, not a copy.
     */
    List<List<PrefetchModel>> pageList;

    static {
        com.meituan.android.paladin.b.a("911386382899390cdc627af3c5145099");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_page_fragment), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched before the adapter is attached, because getItemCount reads it.
        pageList = DebugMonitor.getInstance().getPageList();
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.page_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new PageAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    class PageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPageHolder((PageViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return pageList.size();
        }

        public PageViewHolder createPageHolder(ViewGroup parent, int viewType) {
            return new PageViewHolder(LayoutInflater.from(getContext())
                    .inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_page_item), parent, false));
        }

        public void bindPageHolder(PageViewHolder holder, int position) {
            // getFirstSchemaUrl reads index 0. Batches in pageList are never empty, because
            // onActivityResumed only adds lists with at least one model.
            holder.pageText.setText(PrefetchDebugFormatter.getFirstSchemaUrl(pageList.get(position)));
            // The hit count passed in is the monitor's current counter from getHitCount. Example:
            // a batch of 5 with a count of 3 shows 提前请求5个，匹配3个，转发2个.
            holder.prefetchInfo.setText(PrefetchDebugFormatter.buildMatchSummary(pageList.get(position), DebugMonitor.getInstance().getHitCount()));
            holder.updateInfo.setText(PrefetchDebugFormatter.buildUpdateSummary(pageList.get(position)));
            // Shows the largest reduce time in the batch, in milliseconds.
            holder.reduceTime.setText(PrefetchDebugFormatter.formatMaxReduceTime(pageList.get(position)));
        }

        class PageViewHolder extends RecyclerView.ViewHolder {
            TextView pageText;
            TextView prefetchInfo;
            TextView updateInfo;
            TextView reduceTime;

            public PageViewHolder(View itemView) {
                super(itemView);
                pageText = (TextView) itemView.findViewById(R.id.text_page);
                prefetchInfo = (TextView) itemView.findViewById(R.id.prefetch_info);
                updateInfo = (TextView) itemView.findViewById(R.id.update_info);
                reduceTime = (TextView) itemView.findViewById(R.id.reduce_time);
            }
        }
    }
}
