/*
 * Shows the promotion types returned for a scene, keeps only those whose Code is 1, 4 or 5, and
 * opens a selection screen for the tapped type so it can pass the pick back to its caller.
 * onCreate sends the request through loadData. onRequestFinish filters the returned array and
 * installs the adapter and click listener, so rows can be tapped only after a successful load.
 * onItemClick stores the tapped code and item in fields. onActivityResult reads those fields back,
 * adds the object returned by the child screen, and finishes with RESULT_OK.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择优惠类型，只展示以下三种（按Code区分）：
 * 1、团购立减（Code为1）
 * 2、优惠买单（Code为4）
 * 3、限时团购（Code为5）
 */
public class ChoosePromotionType extends MerchantActivity implements AdapterView.OnItemClickListener{


    private ListView lvPromotionType;

    /**
     * Starts empty and is replaced by the filtered response list; the adapter and onItemClick both
     * index into it by position.
     */
    private List<DPObject> promotinTypeResult;
    private PromotionTypeAdapter promotionTypeAdapter;
    /**
     * Not cleared between results, so a request code that matches none of the three branches
     * leaves whatever value an earlier result set.
     */
    private DPObject nextPageData;//下个页面需要用到的数据
    private DPObject itemObject;//点击的item的object，用于返回数据

    /**
     * Holds the "sceneid" int extra as a decimal string, for example 12 becomes "12", or "0" when
     * the extra is absent; it is sent to the server as "scenesid".
     */
    private String sessionid;
    /**
     * Written in onItemClick and read in onActivityResult, so it must still hold the tapped code
     * when the child screen returns.
     */
    private int clickPromotionTypeCode;
    /**
     * The three request codes are distinct so that onActivityResult can tell which child screen
     * answered and read that screen's result key.
     */
    private static final int REQUEST_CODE_TUANGOU = 1;//团购立减
    private static final int REQUEST_CODE_PROMOTIONS = 2;//优惠买单
    private static final int REQUEST_CODE_TUANGOUSALENOW = 3;//限时团购

    private static final String PROMOTION_TYPE_URL = "https://api.merchant.example/gm/accusolution/querygitftypelist.mp";

    private MApiRequest promotionTypeReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_promotion_type);
        initViewAndData();

    }

    private void initViewAndData(){
        promotinTypeResult = new ArrayList<DPObject>();
        // Concatenating with "" turns the int into its string form for the request parameter.
        sessionid = getIntent().getIntExtra("sceneid",0) + "";
        lvPromotionType = (ListView) findViewById(R.id.lv_promotion_type);
        // The list view must be found before the request is sent, because the response handler
        // sets the adapter on it.
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //根据Code值来判断选择的优惠类型
        clickPromotionTypeCode = promotinTypeResult.get(position).getInt("Code");
        itemObject = promotinTypeResult.get(position);//点击时记录点击的item的object，用于返回给上个页面
        // Only codes 1, 4 and 5 start a screen; any other code does nothing, and the response
        // filter already keeps only those three.
        if (clickPromotionTypeCode == 1){
            startActivityForResult("dpmer://pmgiftlist", REQUEST_CODE_TUANGOU);//跳转到选择团购立减页面
        }
        else if (clickPromotionTypeCode == 4){
            startActivityForResult("dpmer://pmchoosepreferentialsale", REQUEST_CODE_PROMOTIONS);//跳转到选择优惠买单页面
        }
        else if (clickPromotionTypeCode == 5){
            startActivityForResult("dpmer://tuangousalenow", REQUEST_CODE_TUANGOUSALENOW);//跳转到限时团购优惠选择页面
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that closes without setting a result gives null data, so this screen
        // stays open for another choice; any non-null data closes it, whatever resultCode is.
        if (data != null){
            if(requestCode == REQUEST_CODE_TUANGOU ){//在团购立减页面返回的数据
                nextPageData = (DPObject)data.getParcelableExtra("tuangouPromotionObject");
            }
            else if (requestCode == REQUEST_CODE_PROMOTIONS){//在优惠买单页面返回的数据
                nextPageData = (DPObject)data.getParcelableExtra("promotionObject");
            }
            else if (requestCode == REQUEST_CODE_TUANGOUSALENOW){ //在限时团购页面返回的数据
                nextPageData = (DPObject) data.getParcelableExtra("tuangousaleObject");
            }
            // The caller gets three extras: the tapped type code, the object chosen on the child
            // screen, and the tapped type's own object.
            Intent intent = new Intent();
            intent.putExtra("clickpromotiontypecode",clickPromotionTypeCode);
            intent.putExtra("selectpromotionitemdata",nextPageData);

            intent.putExtra("promotiondetail",itemObject);

            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void loadData(){
        // The scene id goes into the POST body under the key "scenesid".
        promotionTypeReq = mapiPost(PROMOTION_TYPE_URL,this,"scenesid",sessionid);
        mapiService().exec(promotionTypeReq,this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Only the request started by loadData is handled, and clearing the field marks it as
        // done.
        if (mApiRequest == promotionTypeReq){
            promotionTypeReq = null;
            // The result is cast to DPObject, and its "List" array holds one object per promotion
            // type.
            DPObject[] promotinTypeResultTemp = ((DPObject) mApiResponse.result()).getArray("List");

            /**---对满足条件的结果做处理----START------*/

            List<DPObject> tempList = Arrays.asList(promotinTypeResultTemp);
            List<DPObject> finalList = new ArrayList<DPObject>();
            // Filters in place order; for example, codes [1, 2, 4, 5, 3] give a list with the
            // items coded 1, 4 and 5.
            for (int i = 0; i < tempList.size(); i ++){
                if(tempList.get(i).getInt("Code") == 1
                        || tempList.get(i).getInt("Code") == 4
                        || tempList.get(i).getInt("Code") == 5){
                    finalList.add(tempList.get(i));
                }
            }
            /**----对满足条件的结果做处理----END-------*/
            promotinTypeResult = finalList;
            // The adapter and the click listener are set only here, so nothing can be tapped
            // before data arrives.
            promotionTypeAdapter = new PromotionTypeAdapter();
            lvPromotionType.setAdapter(promotionTypeAdapter);
            lvPromotionType.setOnItemClickListener(this);

        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // On failure only the request field is cleared; the list stays empty and no message is
        // shown.
        if (mApiRequest == promotionTypeReq){
            promotionTypeReq = null;
        }
    }

    /**
     * Reads the outer promotinTypeResult field directly instead of keeping a copy, so it always
     * shows the latest filtered list.
     */
    private class PromotionTypeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return promotinTypeResult.size();
        }

        @Override
        public Object getItem(int position) {
            return promotinTypeResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is given; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.choose_promotion_type_item,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.ivPromotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
                viewHolder.promotionTypeName  = (TextView) convertView.findViewById(R.id.promotion_type_name);
                viewHolder.promotionTypeDetail = (TextView) convertView.findViewById(R.id.promotion_type_detail);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Codes 1 and 5 share one icon, and code 4 has its own.
            if (promotinTypeResult.get(position).getInt("Code") == 1){
                viewHolder.ivPromotion.setBackgroundResource(R.drawable.promotion_tuangou);
            }
            else if(promotinTypeResult.get(position).getInt("Code") == 4){
                viewHolder.ivPromotion.setBackgroundResource(R.drawable.promotion);
            }
            else if(promotinTypeResult.get(position).getInt("Code") == 5){
                viewHolder.ivPromotion.setBackgroundResource(R.drawable.promotion_tuangou);
            }

            // The name and description come from the type's "Title" and "Desc" fields.
            viewHolder.promotionTypeName.setText(promotinTypeResult.get(position).getString("Title"));
            viewHolder.promotionTypeDetail.setText(promotinTypeResult.get(position).getString("Desc"));
            return convertView;
        }

        class ViewHolder{
            private ImageView ivPromotion;

            private TextView promotionTypeName;
            private TextView promotionTypeDetail;
        }
    }
}
