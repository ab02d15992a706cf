/*
 * Main settlement-method page. It fetches the merchant's per-product settlement settings, shows
 * the supported products in a TableView, and routes a tap either to the change-method page or to
 * identity verification. getSettlementList replaces both lists and posts edper. onRequestFinish
 * copies the returned List, filters it into SettlementModel rows through getSettleModelList, and
 * shows an empty state when no row qualifies; onRequestFailed shows a retry view. Tapping that
 * view or receiving a new intent reloads the list, and a row tap passes the product's options and
 * current choice through intent extras keyed by the constants here.
 */
package com.dianping.merchant.t.settlement.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dianping.adapter.BasicAdapter;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.model.SettlementModel;
import com.dianping.merchant.t.settlement.widget.SettlementItem;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.TableView;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 结算方式的主页面
 */
public class SettlementCycle extends MerchantActivity implements View.OnClickListener, TableView.OnItemClickListener{
    /**
     * Extra keys and target URIs. ChangeWithdrawMethodActivity reads the four extra keys on start
     * and sends three of them back after a successful change.
     */
    public final static String PRODUCT_ID = "product_id";
    public final static String VERIFICATION_ACTIVITY = "dpmer://verificationprofile";
    public final static String CHANG_DRAW_ACTIVITY = "dpmer://changewithdrawmethod";
    public final static String CURRENT_SELECTED_TYPE = "current_selected_type";
    public final static String CURRENT_SELECTED_RULE_NAME = "current_selected_rule_name";
    public final static String LIST_DATA ="list_data";

    /**
     * Current list request. Callbacks match it by identity and then clear it.
     */
    private MApiRequest settlementListReq;

    TableView settleTableView;

    /**
     * Empty-state layout, shown when the reply contains no supported product. It is separate from
     * errorView, which is shown when the request fails.
     */
    RelativeLayout settlement_error;

    ArrayList<DPObject> dpSettlementList;

    LoadingErrorView errorView;

    SettlementAdapter settlementAdapter;

    /**
     * Rows behind SettlementAdapter, rebuilt from dpSettlementList after each successful load.
     */
    ArrayList<SettlementModel> settlementModelList = new ArrayList<SettlementModel>();

    int currentPosition;

    static {
        b.a("498f7464b27201430744f67c434b6da2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView must run before getSettlementList, because both callbacks call
        // notifyDataSetChanged on settlementAdapter.
        initView();
        setupView();
        getSettlementList();
    }

    /**
     * 初始化页面
     */
    private void initView(){
        settleTableView = (TableView) findViewById(R.id.settlement_list);
        settlement_error = (RelativeLayout)findViewById(R.id.settlement_error);
        errorView = (LoadingErrorView)findViewById(R.id.error);
        errorView.setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.settlement_cycle_activity));
    }

    /**
     * 获取结算方式列表
     */
    public void getSettlementList(){
        // Both lists are replaced with new empty ones so that a reload does not append to earlier
        // results. The adapter reads settlementModelList through the field, so it sees the new
        // list.
        dpSettlementList = new ArrayList<DPObject>();
        settlementModelList = new ArrayList<SettlementModel>();
        settlementListReq = mapiPost("https://api.example/tuangou/app/findsettlementdeallist.mp", this,
                "edper", "" + accountService().edper());
        mapiService().exec(settlementListReq, this);
        showProgressDialog("请稍候...");
    }

    /**
     * error view 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        getSettlementList();
    }

    /**
     * 结算方式列表请求成功回调
     * @param request
     * @param response
     */
    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == settlementListReq) {
            dismissDialog();
            errorView.setVisibility(View.GONE);
            settlementListReq = null;
            DPObject dpObject = (DPObject) response.result();

            // The List array may be missing. In that case nothing is added and the page shows the
            // empty state.
            if (dpObject.getArray("List") != null) {
                dpSettlementList.addAll(Arrays.asList(dpObject.getArray("List")));
            }
            getSettleModelList(dpSettlementList);
            settlementAdapter.notifyDataSetChanged();
            if(settlementModelList.size() == 0){
                // 进入error view
                settlement_error.setVisibility(View.VISIBLE);
            }else {
                settlement_error.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 结算方式列表请求失败回调
     * @param request
     * @param response
     */
    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        if (request == settlementListReq) {
            settlementListReq = null;
            showShortToast(response.message().content());
            // 进入error view
            errorView.setVisibility(View.VISIBLE);
            // The lists are cleared so that no stale rows remain behind the error view.
            dpSettlementList.clear();
            settlementModelList.clear();
            settlementAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 拼装model
     * @param dpSettlementList
     */
    public void getSettleModelList(ArrayList<DPObject> dpSettlementList){
        // Appends to the settlementModelList field instead of returning a list, so the field must
        // be reset first, as getSettlementList does. Only entries whose ProductType is 1, 3, 7 or
        // 8 become rows. Within a kept entry, the option with IsChecked true becomes the current
        // choice. If several options are checked, the last one wins; if none is checked, the model
        // keeps the name and type it was created with.
        for (DPObject dpObject : dpSettlementList) {// 遍历结算方式列表
            SettlementModel settlementModel = new SettlementModel();

            int productType = dpObject.getInt("ProductType");// 结算项目

            if (productType == 1 || productType == 3 || productType == 7 || productType == 8) {
                // 获取业务项目和结算方式
                settlementModel.setProductName(dpObject.getString("ProductName"));
                settlementModel.setProductType(dpObject.getInt("ProductType"));
                // 获取业务下结算方式options
                ArrayList<DPObject> settlementTypeList = new ArrayList<DPObject>();
                // The options are copied into an ArrayList because ActivityJump later passes the
                // stored list through putParcelableArrayList.
                settlementTypeList.addAll(Arrays.asList(dpObject.getArray("SettlementTypeList")));

                for (DPObject options : settlementTypeList) {
                    if (options.getBoolean("IsChecked")) {
                        settlementModel.setSettlementName(options.getString("SettlementName"));// 设置默认值
                        settlementModel.setSettlementType(options.getInt("SettlementType"));// 设置默认值
                    }
                }
                settlementModel.setTypeList(settlementTypeList);
                settlementModelList.add(settlementModel);
            }
        }
    }

    /**
     * 设置adapter
     */
    public void setupView(){
        settlementAdapter = new SettlementAdapter();
        settleTableView.setAdapter(settlementAdapter);
        settleTableView.setOnItemClickListener(this);
    }

    /**
     *  activitey跳来跳去时回调
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        getSettlementList();
    }

    /**
     * 结算方式列表item点击回调
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(TableView parent, View view, int position, long id) {
        // A product with only one option just shows a toast. Otherwise, a verification saved for
        // the current edper within the last 24 hours goes straight to the change page. Without
        // one, the verification page opens, unless the profile has no PhoneNo, in which case a
        // toast asks the user to bind a phone number.
        currentPosition = position;
        SettlementModel settlementModel = settlementAdapter.getItem(position);

        if (settlementModel.getTypeList().size() == 1){
            showShortToast("该业务只有一种结算方式，暂时不能修改结算方式");
        }else {
            if (checkEdperDate()) {
                ActivityJump(CHANG_DRAW_ACTIVITY, settlementModel);
            } else {
                if (accountService().profile().getString("PhoneNo") == null) {
                    showShortToast("您没有绑定手机号码，请重新登录并绑定手机号码");
                } else {
                    ActivityJump(VERIFICATION_ACTIVITY, settlementModel);
                }
            }
        }
    }

    /**
     * 页面跳转 并传值
     * @param url 跳转Url
     * @param settlementModel
     */
    public void ActivityJump(String url, SettlementModel settlementModel){
        // Both targets receive the same four extras: the option list, the product type under
        // PRODUCT_ID, and the current settlement type and name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList(LIST_DATA, settlementModel.getTypeList());
        bundle.putInt(PRODUCT_ID, settlementModel.getProductType());
        bundle.putInt(CURRENT_SELECTED_TYPE, settlementModel.getSettlementType());
        bundle.putString(CURRENT_SELECTED_RULE_NAME, settlementModel.getSettlementName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 判断edper是否过期
     * @return
     */
    private boolean checkEdperDate(){
        // Reads the edper and time stored under set_settlement_edper and set_settlement_time in
        // the package-named preferences. It returns true only when the stored edper equals the
        // current one and less than 86,400,000 ms have passed. For example, a value stored at time
        // T passes a check at T plus 23 hours but fails at T plus 25 hours.
        SharedPreferences sharedPreferences = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        String account = sharedPreferences.getString("set_settlement_edper", "");
        Long loginTime = sharedPreferences.getLong("set_settlement_time", 0);
        Long currentTime = System.currentTimeMillis();
        // 有效期 24 小时
        Long leftTime = 86400000L;

        if (account != null && account.equals(accountService().edper())) {
            if (currentTime - loginTime < leftTime) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public class SettlementAdapter extends BasicAdapter {
        @Override
        public int getCount() {
            return settlementModelList.size();
        }

        @Override
        public SettlementModel getItem(int position) {
            // A position past the end returns null instead of throwing.
            if (position < settlementModelList.size()) {
                return settlementModelList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            SettlementModel model = getItem(position);
            SettlementItem settlementItem;
            // convertView is reused only if it is already a SettlementItem; otherwise a new item
            // is inflated.
            if(convertView instanceof SettlementItem){
                settlementItem = (SettlementItem)convertView;
            }else {
                settlementItem = (SettlementItem) LayoutInflater.from(SettlementCycle.this).inflate(b.a(R.layout.settlement_item), null);
            }
            if(settlementItem != null){
                settlementItem.setSettlementInfo(model);
            }
            return settlementItem;
        }
    }

}
