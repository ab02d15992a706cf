/*
 * Shows a pull-to-refresh list of vouchers and returns the tapped one to the caller under
 * "tuangouPromotionObject". The list is reset and reloaded in every onResume, so it is fetched
 * once on first display and again each time the screen comes back to the front. Pull-to-refresh
 * and the adapter's loadNextData also call loadData, and each reply is passed to appendList before
 * the refresh indicator stops. A title button opens the voucher-creation screen.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public class ChooseTuanGouPromotionsActivity extends BasePtrListActivityModifyListView implements AdapterView.OnItemClickListener {

    private static final String CHOOSE_TUANGOU_PROMOTION_URL = "https://api.merchant.example/gm/gift/querygiftlist.mp";

    private TuanGouPromotionAdapter tuanGouPromotionAdapter;
    private MApiRequest tuangouPromotionReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleButton("创建抵用券", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from the creation screen triggers onResume, which reloads the list so
                // a newly created voucher can appear.
                startActivity("dpmer://pmcreatepreferential");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the first load happens;
        // initView must run first because the adapter is created there.
        tuanGouPromotionAdapter.reset(true);
        loadData();
    }

    private void initView(){
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        tuanGouPromotionAdapter = new TuanGouPromotionAdapter();
        listView.setAdapter(tuanGouPromotionAdapter);
    }

    public void loadData(){
        // No paging parameters are sent, so every call posts the same request.
        tuangouPromotionReq = mapiPost(CHOOSE_TUANGOU_PROMOTION_URL,this);
        mapiService().exec(tuangouPromotionReq,this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Only the outstanding request is handled, and clearing the field marks it as done.
        if(tuangouPromotionReq == mApiRequest){
            tuangouPromotionReq = null;
            DPObject object = (DPObject) mApiResponse.result();
            tuanGouPromotionAdapter.appendList(object,null);
            if (listView != null){
                listView.onRefreshComplete();
            }

        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // On failure the refresh indicator is stopped and the adapter gets the error message. No
        // toast is shown.
        if(tuangouPromotionReq == mApiRequest){
            tuangouPromotionReq = null;
            // Falls back to a fixed message when there is no response or no message object, so
            // content() is never called on null.
            String errorMsg = (mApiResponse == null || mApiResponse.message() == null)
                    ? "请求失败，请稍后再试" : mApiResponse.message().content();
            tuanGouPromotionAdapter.appendList(null, errorMsg);
            if (listView != null){
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the AdapterView accounts for header rows before looking up the data
        // item.
        DPObject dpObject = (DPObject) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("tuangouPromotionObject", dpObject);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onPullToRefresh() {
        tuanGouPromotionAdapter.reset(true);
        loadData();
    }

    class TuanGouPromotionAdapter extends BaseDPAdapter{

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler;
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.activity_choose_tuan_gou_promotions_item,parent,false);
                viewHodler = new ViewHodler();
                viewHodler.tuangouPromotionTitle = (TextView) convertView.findViewById(R.id.tv_tuangou_promotion_title);
                viewHodler.tuangouPromotionUseLimit = (TextView) convertView.findViewById(R.id.tv_tuangou_promotion_uselimit);
                viewHodler.tuangoupromotionEffectiveTime = (TextView) convertView.findViewById(R.id.tv_tuangou_promotion_effective_time);
                viewHodler.tuangouPromotionAmount = (TextView) convertView.findViewById(R.id.tv_tuangou_promotion_amount);
                viewHodler.tuangoupromotionType = (TextView) convertView.findViewById(R.id.tv_tuangou_promotion_type);

                convertView.setTag(viewHodler);
            }else{
                viewHodler = (ViewHodler) convertView.getTag();
            }
            DPObject dpObject = (DPObject) getItem(position);
            viewHodler.tuangouPromotionTitle.setText(dpObject.getString("GiftTitle"));
            viewHodler.tuangouPromotionUseLimit.setText(dpObject.getString("UseLimit"));
            viewHodler.tuangoupromotionEffectiveTime.setText(dpObject.getString("EffectiveTime"));
            // A currency sign is put before the amount string; for example, "20" is shown as
            // "￥20".
            viewHodler.tuangouPromotionAmount.setText("￥"+dpObject.getString("DiscountAmount"));
            viewHodler.tuangoupromotionType.setText(dpObject.getString("GiftTypeName"));
            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            // The start index is ignored, and the same request is sent again.
            loadData();
        }

        private class ViewHodler{
            private TextView tuangouPromotionTitle;
            private TextView tuangouPromotionUseLimit;
            private TextView tuangoupromotionEffectiveTime;
            private TextView tuangouPromotionAmount;
            private TextView tuangoupromotionType;
        }
    }
}
