/*
 * Shows a pull-to-refresh list of time-limited deals inside a padded frame, with gaps between
 * rows, and returns the tapped deal to the caller under "tuangousaleObject". loadData is called by
 * pull-to-refresh after an adapter reset and by the adapter's loadNextData. After each successful
 * reply, a header view shows the server's "TipMessage", and the rows are passed to appendList. The
 * empty view uses its own default text.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.utils.PXUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选择限时团购
 */
public class ChooseTuanGouSaleRightNow extends BasePtrListActivityModifyListView {

    private static final String CHOOSE_TUANGOU_SALE_RIGHTNOW_URL = "https://api.merchant.example/gm/gift/queryreducerlist.mp";
    private TuanGouSaleAdapter tuanGouSaleAdapter;
    private MApiRequest tuangouSaleReq;
    private View headView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        // Adds 10dp of left and right padding around the list, converted to pixels for the current
        // screen density.
        listFrame.setPadding(PXUtils.dip2px(this,10),0,PXUtils.dip2px(this,10),0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The header is inflated once without a parent and is attached to the list only after the
        // first successful response.
        headView = getLayoutInflater().inflate(R.layout.header_tuangou_sale,null);
        // The divider uses the page background colour and is 10dp tall, so rows look like separate
        // cards.
        listView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.main_bg)));
        listView.getRefreshableView().setDividerHeight(PXUtils.dip2px(this,10));
        tuanGouSaleAdapter = new TuanGouSaleAdapter();
        listView.setAdapter(tuanGouSaleAdapter);

    }
    public void loadData(){
        tuangouSaleReq = mapiPost(CHOOSE_TUANGOU_SALE_RIGHTNOW_URL,this);
        mapiService().exec(tuangouSaleReq,this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (tuangouSaleReq == mApiRequest){
            tuangouSaleReq = null;
            DPObject object = (DPObject) mApiResponse.result();
            // The header is added only while the list reports exactly one header view; once it has
            // been added the count is two, so later loads skip adding it again.
            if (listView.getRefreshableView().getHeaderViewsCount() == 1){
                listView.getRefreshableView().addHeaderView(headView);
            }
            ((TextView)headView.findViewById(R.id.tv_head_view)).setText(object.getString("TipMessage"));
            tuanGouSaleAdapter.appendList(object,null);
            if (listView != null){
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (tuangouSaleReq == mApiRequest){
            tuangouSaleReq = null;
            // appendList gets null data together with the server's message text.
            tuanGouSaleAdapter.appendList(null,mApiResponse.message().content());
            if (listView != null){
                listView.onRefreshComplete();
            }
        }
        // The toast sits outside the request check, so it shows for any failed request this
        // activity receives.
        showShortToast(mApiResponse.message().content());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the AdapterView accounts for the header rows, so the added header
        // does not shift the chosen item.
        DPObject dpObject = (DPObject) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("tuangousaleObject",dpObject);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onPullToRefresh() {
        this.tuanGouSaleAdapter.reset(true);
        loadData();
    }

    private class TuanGouSaleAdapter extends BaseDPAdapter{

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler;
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_tuangou_sale_rightnow,parent,false);
                viewHodler = new ViewHodler();
                viewHodler.labelStatus = (TextView) convertView.findViewById(R.id.labeltv_status);
                viewHodler.picture = (ImageView) convertView.findViewById(R.id.picture);
                viewHodler.saleName = (TextView) convertView.findViewById(R.id.tv_sale_name);
                viewHodler.salePrice = (TextView) convertView.findViewById(R.id.tv_sale_price);
                viewHodler.tuangouPrice = (TextView) convertView.findViewById(R.id.tv_tuangou_price);
                viewHodler.startTime = (TextView) convertView.findViewById(R.id.tv_start_time);
                viewHodler.endTime = (TextView) convertView.findViewById(R.id.tv_end_time);

                convertView.setTag(viewHodler);
            }
            else{
                viewHodler = (ViewHodler) convertView.getTag();
            }
            DPObject dpObject = (DPObject) getItem(position);
            // A ReducerStatus of 1 shows "促销中", and any other value shows "未开始".
            viewHodler.labelStatus.setText((dpObject.getInt("ReducerStatus") == 1)?"促销中":"未开始");
            // The image loads through ImageLoader from the deal's picture URL, and a recycled row
            // gets a new load request for its new position.
            ImageLoader.getInstance().displayImage(dpObject.getString("DealPicUrl"),viewHodler.picture);
            viewHodler.saleName.setText(dpObject.getString("PromoTitleDesc"));
            // The promotion price and the deal price both get a currency sign prefix.
            viewHodler.salePrice.setText("￥" + dpObject.getString("PromoPrice"));
            viewHodler.tuangouPrice.setText("￥" + dpObject.getString("DealPrice"));
            viewHodler.startTime.setText(dpObject.getString("ReducerBeginDate"));
            viewHodler.endTime.setText(dpObject.getString("ReducerEndDate"));
            return convertView;
        }

        @Override
        protected View getEmptyView(String msg, String defaultMsg, ViewGroup parent, View convertView) {
            // Replaces the default empty-state text with a fixed message and passes the given msg
            // through unchanged.
            return super.getEmptyView(msg, "暂无可推送的\n团购立减", parent, convertView);
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            // The start index is ignored, and every call sends the same request.
            loadData();
        }

        private class ViewHodler{
            private TextView labelStatus;
            private ImageView picture;
            private TextView saleName;
            private TextView salePrice;
            private TextView tuangouPrice;
            private TextView startTime;
            private TextView endTime;
        }
    }
}
