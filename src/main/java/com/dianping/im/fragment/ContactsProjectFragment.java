/*
 * Shows a pull-to-refresh list of deal groups fetched page by page from the server, and opens a
 * chat list for a tapped deal group. A pull from the top resets the adapter and requests offset 0.
 * The adapter asks for later offsets through loadNextData. Both paths go through
 * getTuanProjectListReq, which keeps the pending request in a field. The response callbacks act
 * only when the finished request is that same object: they pass the result or the error text to
 * the adapter's appendList, clear the field and end the refresh animation.
 */
package com.dianping.im.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ContactsProjectFragment extends BasePtrListFragment implements AdapterView.OnItemClickListener {

    /**
     * The in-flight page request. The callbacks compare against it by identity, so responses to
     * any other request are ignored; it is nulled once handled.
     */
    private MApiRequest getTuanProjectListReq;
    private TuanProjectAdapter tuanProjectAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        tuanProjectAdapter = new TuanProjectAdapter();
        // Only a pull from the top is enabled, and it triggers onPullToRefresh; later pages are
        // requested by the adapter through loadNextData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(tuanProjectAdapter);
        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose DPObject is of type SalesDealGroupDo open the chat list; other items are
        // ignored.
        DPObject object = (DPObject)parent.getItemAtPosition(position);
        if (DSUtils.isDPObjectof(object, "SalesDealGroupDo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://chatlist"));
            // The deal group id is sent as a string extra, e.g. 123 becomes "123", together with a
            // fixed title and isShowFind set to false.
            intent.putExtra("dealid",""+object.getInt("DealGroupId"));
            intent.putExtra("title","团购联系人");
            intent.putExtra("isShowFind",false);
            startActivity(intent);
        }
    }

    private void getTuanProjectListReq(int start){
        // Sends edper and the paging offset as string fields, e.g. start 20 is sent as "20"; the
        // request is kept so the callbacks can recognise its response.
        getTuanProjectListReq = mapiPost("https://api.merchant.example/gmop/sales/loaddealgroups.mp",this,"edper",accountService().edper(),"start",start+"");
        mapiService().exec(getTuanProjectListReq,this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getTuanProjectListReq){
            DPObject dpShopAccountListResult = (DPObject) response.result();
            // The result goes to the adapter with a null error text; the adapter keeps the paging
            // state.
            tuanProjectAdapter.appendList(dpShopAccountListResult,null);
            getTuanProjectListReq = null;
            // The null check skips ending the refresh when no list view is present.
            if (listView != null)
                listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getTuanProjectListReq){
            getTuanProjectListReq = null;
            // On failure the adapter gets no data, only the content of the server's message as the
            // error text.
            tuanProjectAdapter.appendList(null,response.message().content());
            if (listView != null)
                listView.onRefreshComplete();
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Resets the adapter and then fetches from offset 0, so a refresh restarts paging at the
        // first record.
        tuanProjectAdapter.reset(true);
        getTuanProjectListReq(0);
    }


    /**
     * Adapter over the fetched deal-group DPObjects; it builds each row and asks the fragment for
     * more data through loadNextData.
     */
    public class TuanProjectAdapter extends BaseDPAdapter{

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            TuanProjectHolder tuanProjectHolder;
            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the tag, so later calls skip the findViewById lookups.
            if (convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.doublelist_item,parent,false);
                tuanProjectHolder = new TuanProjectHolder();
                tuanProjectHolder.dealId = (TextView) convertView.findViewById(R.id.deal_id);
                tuanProjectHolder.dealName = (TextView) convertView.findViewById(R.id.deal_name);
                tuanProjectHolder.dealPrice = (TextView) convertView.findViewById(R.id.deal_price);
                tuanProjectHolder.dealOnlineTime = (TextView) convertView.findViewById(R.id.deal_time);
                convertView.setTag(tuanProjectHolder);
            }
            else{
                tuanProjectHolder = (TuanProjectHolder) convertView.getTag();
            }
            DPObject object = (DPObject)getItem(position);
            // A null item leaves whatever text the recycled row already showed.
            if (object != null){
                // The id is shown in brackets, e.g. 42 becomes "[42]"; the price and add time get
                // fixed label text around them.
                tuanProjectHolder.dealId.setText("[" + object.getInt("DealGroupId") + "]");
                tuanProjectHolder.dealName.setText(object.getString("DealGroupName"));
                tuanProjectHolder.dealPrice.setText("价格:" + object.getString("Price") + "元");
                tuanProjectHolder.dealOnlineTime.setText("上线时间:" + object.getString("AddTime"));
            }
            return convertView;
        }

        @Override
        public void loadNextData(int start) {
            // The offset chosen by BaseDPAdapter is passed to the fragment's request unchanged.
            getTuanProjectListReq(start);
        }

        /**
         * Caches the four text views of one row, so a recycled row is filled without looking them
         * up again.
         */
        private class TuanProjectHolder{
           private  TextView dealId;
            private  TextView dealName;
           private  TextView dealPrice;
            private  TextView dealOnlineTime;
        }
    }

}
