/*
 * Shows a pull-to-refresh list of promotions from a fixed endpoint and returns the tapped row to
 * the caller. The adapter's loadNextData calls loadData, and so does onPullToRefresh after
 * resetting the adapter. Each reply or error is passed to the adapter's appendList, and the
 * refresh indicator is then stopped. A title button opens an in-app web page for creating a
 * promotion.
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

public class ChoosePromotionsActivity extends BasePtrListActivityModifyListView implements AdapterView.OnItemClickListener{

    private static final String CHOOSE_PROMOTION_URL = "https://api.merchant.example/gm/gift/querypromolist.mp";

    private PromotionAdapter promotionAdapter;
    private MApiRequest promotionReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleButton("创建优惠促销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web route inside the app; this screen stays on the back stack under
                // it.
                startActivity("dpmer://web?url=https://web.merchant.example/promo/power/appMain");
            }
        });
    }

    private void initView(){
        // Only pulling from the start is allowed; more rows load through the adapter's
        // loadNextData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        promotionAdapter = new PromotionAdapter();
        listView.setAdapter(promotionAdapter);
    }

    public void loadData(){
        // No paging parameters are sent, so every call posts the same request whatever the start
        // index.
        promotionReq = mapiPost(CHOOSE_PROMOTION_URL,this);
        mapiService().exec(promotionReq,this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Responses to other requests are ignored, and clearing the field marks this one as done.
        if (promotionReq == mApiRequest){
            promotionReq = null;
            DPObject object = (DPObject) mApiResponse.result();
            // The whole result object goes to appendList, and the null second argument means there
            // is no error message.
            promotionAdapter.appendList(object,null);
            if (listView != null){
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (promotionReq == mApiRequest){
            promotionReq = null;
            // appendList gets null data together with the server's message text.
            promotionAdapter.appendList(null,mApiResponse.message().content());
            if (listView != null){
                listView.onRefreshComplete();
            }
        }
        // The toast sits outside the request check, so it shows for any failed request this
        // activity receives.
        showShortToast(mApiResponse.message().content());
    }

    private class PromotionAdapter extends BaseDPAdapter{

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler;
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.activity_choose_promotions_item,parent,false);
                viewHodler = new ViewHodler();
                viewHodler.promotionName = (TextView) convertView.findViewById(R.id.tv_promotion_name);
                viewHodler.promotionEffectiveTime = (TextView) convertView.findViewById(R.id.tv_promotion_effective_time);
                viewHodler.promotionType1 = (TextView) convertView.findViewById(R.id.tv_promotion_type1);
                viewHodler.promotionType2 = (TextView) convertView.findViewById(R.id.tv_promotion_type2);

                convertView.setTag(viewHodler);
            }else{
                viewHodler = (ViewHodler) convertView.getTag();
            }
            DPObject dpObject = (DPObject) getItem(position);
            viewHodler.promotionName.setText(dpObject.getString("PromoDetailTitle"));
            // Joins the two dates into one line; for example, start A and end B give "A至B有效".
            viewHodler.promotionEffectiveTime.setText(dpObject.getString("EffectiveStartTime") + "至" + dpObject.getString("EffectiveEndTime") +"有效");
            viewHodler.promotionType1.setText(dpObject.getString("PromoTypeTitle"));
            viewHodler.promotionType2.setText(dpObject.getString("PromoTypeName"));
            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            // The start index is ignored, and loadData always sends the same request.
            loadData();
        }

        private class ViewHodler{
            private TextView promotionName;
            private TextView promotionEffectiveTime;
            private TextView promotionType1;
            private TextView promotionType2;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the AdapterView accounts for any header rows, so the position maps
        // to the right data item.
        DPObject dpObject = (DPObject) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // The caller reads this row under the key "promotionObject".
        intent.putExtra("promotionObject", dpObject);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onPullToRefresh() {
        // reset(true) runs before the request, so the response from loadData is applied to the
        // reset adapter.
        this.promotionAdapter.reset(true);
        loadData();
    }
}
