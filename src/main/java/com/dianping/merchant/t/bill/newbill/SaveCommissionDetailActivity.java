/*
 * Pages commission-reduction detail rows into a pull-to-refresh list. The adapter's loadNextData
 * hook calls gainData with a start offset. gainData posts the customer and shop ids from the int
 * params. Results are appended from the "CommissionDetails" key, and failures are appended with
 * the error message. A pull from the top only resets the adapter. Each row shows shop name, saved
 * commission and an optional detail link. When stair data is present, it also shows the current
 * level and a progress view built from the gear configs.
 */
package com.dianping.merchant.t.bill.newbill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.widget.SaveCommissionView;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 减免佣金明细
 */
public class SaveCommissionDetailActivity extends MerchantActivity implements PullToRefreshBase.OnRefreshListener {
    private static final String URL = "https://apie.dianping.com/billapp/commissiondetail.mp";
    /**
     * The in-flight request. Callbacks compare by reference and clear it before handling.
     */
    private MApiRequest saveCommissionRequest;
    PullToRefreshListView saveCommissionList;
    SaveCommisionAdapter saveCommisionAdapter;

    static {
        b.a("6eed5c14bad6b98caf4ac99834bdd81b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activiy_save_commission_detail));
        init();
    }

    private void init() {
        saveCommissionList = (PullToRefreshListView) findViewById(R.id.save_commission_list);
        saveCommissionList.setOnRefreshListener(this);
        // Refresh is allowed only by pulling from the top of the list.
        saveCommissionList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        saveCommisionAdapter = new SaveCommisionAdapter();
        saveCommissionList.setAdapter(saveCommisionAdapter);
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-to-refresh only resets the adapter; no request is sent from here.
        saveCommisionAdapter.reset();
    }

    private void gainData(int position) {
        // Every value is sent as a string, with the int params joined to "". The start value is
        // the position the adapter passed; position 20 sends start=20.
        saveCommissionRequest = mapiPost(this, URL, "customerid", getIntParam("customerid") + "", "ktvshopId", getIntParam("ktvshopId") + "", "bkshopId", getIntParam("bkshopId") + "", "tgshopId", getIntParam("tgshopId") + "", "start", position + "");
        mapiService().exec(saveCommissionRequest, this);
    }


    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == saveCommissionRequest) {
            saveCommissionRequest = null;
            DPObject dpObject = (DPObject) response.result();
            saveCommisionAdapter.appendList(dpObject, "CommissionDetails", null);
            if (saveCommissionList != null) {
                // The refresh indicator is ended on both success and failure, so a pull never
                // stays spinning.
                saveCommissionList.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == saveCommissionRequest) {
            saveCommissionRequest = null;
            // On failure the two-argument appendList gets no data and the server message text.
            saveCommisionAdapter.appendList(null, response.message().content());
            if (saveCommissionList != null) {
                saveCommissionList.onRefreshComplete();
            }
        }
    }


    /**
     * 页面适配器
     */
    class SaveCommisionAdapter extends BaseDPAdapter{


        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final DPObject dpItem = (DPObject) getItem(position);
            View calculatOrderItemView = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                calculatOrderItemView = LayoutInflater.from(SaveCommissionDetailActivity.this).inflate(b.a(R.layout.save_commission_detail_item), null);
                viewHolder.shopName = (TextView) calculatOrderItemView.findViewById(R.id.shop_name);
                viewHolder.saveCommissionMonth = (TextView) calculatOrderItemView.findViewById(R.id.save_commission_month);
                viewHolder.detaileDeclare = (LinearLayout) calculatOrderItemView.findViewById(R.id.detaile_declare);
                viewHolder.tvDetailDeclare = (TextView) calculatOrderItemView.findViewById(R.id.tv_detail_declare);
                viewHolder.currentSaveLevel = (TextView) calculatOrderItemView.findViewById(R.id.current_save_level);
                viewHolder.saveCommissionProgress = (SaveCommissionView) calculatOrderItemView.findViewById(R.id.save_commission_progress);
                calculatOrderItemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                calculatOrderItemView = convertView;
            }

            settingView(viewHolder, dpItem);

            return calculatOrderItemView;
        }

        /**
         * A null item returns before anything is set, so the row keeps its earlier contents.
         */
        private void settingView(ViewHolder viewHolder, final DPObject dpItem) {
            if(dpItem==null){
                return;
            }
            // There are three link cases: isShow false hides it, isShow true with a non-empty
            // actionUrl shows it and opens the URL, and anything else hides it. The listener is
            // cleared when hidden, so a recycled row can't open an earlier item's link.
            if(!dpItem.getBoolean("isShow")){//如果是不可以跳转
                viewHolder.tvDetailDeclare.setVisibility(View.GONE);
                viewHolder.detaileDeclare.setOnClickListener(null);
            }else if (dpItem.getString("actionUrl")!=null&&dpItem.getString("actionUrl").length()>0) {//如果链接不为空
                viewHolder.tvDetailDeclare.setVisibility(View.VISIBLE);
                viewHolder.detaileDeclare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TitansIntentUtils.startActivity(SaveCommissionDetailActivity.this, dpItem.getString("actionUrl"));
                    }
                });
            } else {
                viewHolder.tvDetailDeclare.setVisibility(View.GONE);
                viewHolder.detaileDeclare.setOnClickListener(null);
            }

            viewHolder.shopName.setText(dpItem.getString("shopName"));
            viewHolder.saveCommissionMonth.setText(dpItem.getString("savedCommission"));
            DPObject commiReduceStair = dpItem.getObject("commiReduceStair");
            // Without a stair object, the level text and progress view are hidden.
            if(commiReduceStair==null){
                viewHolder.currentSaveLevel.setVisibility(View.GONE);
                viewHolder.saveCommissionProgress.setVisibility(View.GONE);
                return;
            }
            viewHolder.currentSaveLevel.setVisibility(View.VISIBLE);
            // The label is prefixed to the server's gear text.
            viewHolder.currentSaveLevel.setText("当前减免档位:"+commiReduceStair.getString("gearandreducedcommission"));

            DPObject[] gearconfigdtos = commiReduceStair.getArray("gearconfigdtos");
            // With no gear array the method stops after the level text and leaves the progress
            // view alone.
            if(gearconfigdtos==null){
                return;
            }
            // The amount list gets each gear's begin amount plus the last gear's end amount, so it
            // has one more entry than the other two lists. For example, three gears beginning 0,
            // 1000 and 5000 and ending at 10000 give four amounts, three percents and three gears.
            List<String> reductionAmount = new ArrayList<String>();
            List<String> reductionPercent = new ArrayList<String>();
            List<String> reductionGear = new ArrayList<String>();
            for(int k=0;k<gearconfigdtos.length;k++){
                reductionAmount.add(gearconfigdtos[k].getString("beginamount"));
                if(k==gearconfigdtos.length-1){
                    reductionAmount.add(gearconfigdtos[k].getString("endamount"));
                }
                reductionPercent.add("减"+gearconfigdtos[k].getString("savedcommission"));
                reductionGear.add(gearconfigdtos[k].getString("gear"));
            }

            // currentradeamount must be numeric text. Float.valueOf throws otherwise, and the
            // progress view is then hidden.
            try{
                // The setter results are chained, and invalidate redraws the view with the trade
                // amount and all three lists.
                viewHolder.saveCommissionProgress.setVisibility(View.VISIBLE);
                viewHolder.saveCommissionProgress.setLastDayTrade(Float.valueOf(commiReduceStair.getString("currentradeamount"))).setReductionAmount(reductionAmount).setReductionPercent(reductionPercent).setReductionGear(reductionGear).invalidate();
            }catch (Exception e){
                viewHolder.saveCommissionProgress.setVisibility(View.GONE);
            }

        }



        @Override
        protected View getEmptyView(String emptyText, String emptySubText, ViewGroup parent, View convertView) {
            // Replaces the empty-list text with a fixed message and passes the sub-text through
            // unchanged.
            return super.getEmptyView("你的门店本月没有参加佣金减免活动", emptySubText, parent, convertView);
        }

        @Override
        public void loadNextData(int position) {
            // The adapter's paging hook; position becomes the request's start offset.
            gainData(position);
        }

        /**
         * Cached child views of one row, stored as that row's tag.
         */
        class ViewHolder {
            TextView shopName;//门店
            TextView saveCommissionMonth;//减免佣金
            LinearLayout detaileDeclare;//详细说明
            TextView tvDetailDeclare;//详细说明
            TextView currentSaveLevel;//当前减免档位
            SaveCommissionView saveCommissionProgress;//减免进度条
        }
    }
}
