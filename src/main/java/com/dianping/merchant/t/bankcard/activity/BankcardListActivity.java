/*
 * Lists the account's bank cards under two title tabs. Index 0 loads every card with shopID -1;
 * index 1 reads a saved shop from BankcardShopConfig or opens a shop picker. Each load posts the
 * current shopID, and onRequestFinish rebuilds the raw DPObject list and the BankcardModel list
 * that the inner adapter renders. Tapping a row opens the detail screen with the card's account
 * ID, plus the shop ID when one is set. Two flags steer recovery: shoplisterror marks an empty
 * result, and banklisterror marks a picker return without data, which makes the error view reopen
 * the picker instead of reloading.
 */
package com.dianping.merchant.t.bankcard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_jla_bankcard_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bankcard.model.BankcardModel;
import com.dianping.merchant.t.bankcard.utils.BankcardShopConfig;
import com.dianping.merchant.t.bankcard.widget.BankcardItem;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BankcardListActivity extends MerchantActivity implements TableView.OnItemClickListener,View.OnClickListener{

    TableView bankcardListView;
    ArrayList<DPObject> dpBankcardList;
    MApiRequest getBankcardListReq;
    BankcardListAdapter bankcardListAdapter;
    
    CustomTitleTab customTitleTab;
    TextView shopNameTextView;
    View shopView;
    RelativeLayout shop_error;
    
    /**
     * Request code passed with every launch of the shop picker.
     */
    public static final int CHANGE_SHOP = 0xff22;
    /**
     * -1 means no shop filter; it is still posted as the text "-1", and it makes onItemClick leave
     * the shop id out.
     */
    int shopID;
    ArrayList<BankcardModel> bankcardModelList;
    
    LoadingErrorView errorView;
    
    /**
     * Set when the last successful load returned no cards; showShopName then shows a placeholder
     * label instead of loading.
     */
    boolean shoplisterror;
    /**
     * Set when the picker returned no data; a tap on the error view then reopens the picker.
     */
    boolean banklisterror;

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initView();
        // The lists exist before setupView attaches the adapter, because getCount reads
        // bankcardModelList.
        dpBankcardList = new ArrayList<DPObject>();
        bankcardModelList = new ArrayList<BankcardModel>();
        setupView();
        // Starts unfiltered, which matches tab index 0.
        shopID = -1;
        getBankcardList();
    }
    
    private void initView(){
        bankcardListView = (TableView) findViewById(R.id.bankcard_list);
        shopNameTextView = (TextView) findViewById(R.id.shop_name_textview);
        shop_error = (RelativeLayout) findViewById(R.id.shop_error);
        shopView = findViewById(R.id.shop_options_view);
        errorView=(LoadingErrorView) findViewById(R.id.error);
        findViewById(R.id.shop_options_view).setOnClickListener(this);
        findViewById(R.id.contact_sales).setOnClickListener(this);
        findViewById(R.id.error).setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.contact_sales){
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("dpmer://web"));
            intent.putExtra("url", "https://portal.merchant.example/shopaccount/mobile/assnsales/loadDealGroups?shopid=*");
            startActivity(intent);
            
        }else if (view.getId()==R.id.shop_options_view){
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("dpmer://selectbankcardshop"));
            startActivityForResult(intent, CHANGE_SHOP);
        }else if (view.getId()==R.id.error){
            // After a picker return without data, tapping the error view reopens the picker rather
            // than repeating the same load.
            if (banklisterror){
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("dpmer://selectbankcardshop"));
                startActivityForResult(intent, CHANGE_SHOP);

            }else{
                getBankcardList();
            }
        }
    }
    
    private void initTitleBar() {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_title_tab, null, true);
        getTitleBar().setCustomContentView(view);
        customTitleTab = (CustomTitleTab) view;
        customTitleTab.setTextByIndex(0, "统一结算");
        customTitleTab.setTextByIndex(1, "分店结算");
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            
            @Override
            public void onTitleTabChanged(View v, int index) {
                // index 0统一结算，1分店结算
                if (index == 1) {
                    showShopName();
                    
                } else {
                    shopView.setVisibility(View.GONE);
                    shopID=-1;
                    getBankcardList();
                }
            }
            
        });
    }
    
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.bankcard_list_activity);
    }

    @Override
    public void onItemClick(TableView parent, View view, int position, long id) {
        // position indexes bankcardModelList, the same list the adapter counts, so rows and models
        // line up.
        BankcardModel bankcardModel = bankcardModelList.get(position);
        // For example, account 12 with shopID 345 opens the detail screen with
        // bankcardid=12&shopid=345, while shopID -1 sends only bankcardid=12.
        if (shopID == -1) {
            startActivity("dpmer://bankcarddetail?bankcardid=" + bankcardModel.getAccountID());
        } else {
            startActivity("dpmer://bankcarddetail?bankcardid=" + bankcardModel.getAccountID() + "&shopid=" + shopID);
        }
    }
    
    public void setupView(){
        bankcardListAdapter = new BankcardListAdapter();
        bankcardListView.setAdapter(bankcardListAdapter);
        bankcardListView.setOnItemClickListener(this);
    }
    
    private void getBankcardList(){
        // Each call replaces getBankcardListReq, so only the newest request's response is handled.
        getBankcardListReq = mapiPost("https://api.merchant.example/tuangou/app/getbankcardlist.mp", this, "edper", accountService().edper(),"shopid",""+shopID);
        mapiService().exec(getBankcardListReq,this);
        showProgressDialog("请稍候...");
    }
    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if(request==getBankcardListReq){
            dismissDialog();
            errorView.setVisibility(View.GONE);
            getBankcardListReq = null;
            DPObject dpBankcardResult = (DPObject)response.result();
            // Both lists are cleared before refilling so a reload replaces rows instead of
            // appending to them.
            dpBankcardList.clear();
            bankcardModelList.clear();
            dpBankcardList.addAll(Arrays.asList(dpBankcardResult.getArray("List")));
            // An empty result shows the shop error and sets shoplisterror; rows hide the error and
            // clear the flag. The adapter is refreshed either way.
            if (dpBankcardList.size()==0){
                shop_error.setVisibility(View.VISIBLE);
                shoplisterror = true;
            }else{
                shop_error.setVisibility(View.GONE);
                shoplisterror = false;
                getBankcardModel(dpBankcardList);
            }
            bankcardListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if(request==getBankcardListReq){
            dismissDialog();
            getBankcardListReq = null;
            showShortToast(response.message().content());
            // On failure the error view appears and the rows are emptied, so an old list never
            // shows under it.
            errorView.setVisibility(View.VISIBLE);
            dpBankcardList.clear();
            bankcardModelList.clear();
            bankcardListAdapter.notifyDataSetChanged();

        }
    }
    
    /**
     * Converts each DPObject into a BankcardModel and appends it to bankcardModelList. The caller
     * clears that list first; otherwise rows would be duplicated.
     */
    public void  getBankcardModel(ArrayList<DPObject> dpBankcardList){
        for(DPObject dpObject :dpBankcardList){
            BankcardModel bankcardModel = new BankcardModel();
            bankcardModel.setBankName(dpObject.getString("BankName"));
            bankcardModel.setVerifyStatusCode(dpObject.getInt("VerifyStatusCode"));
            bankcardModel.setPaymentStatusCode(dpObject.getInt("PaymentStatusCode"));
            bankcardModel.setBankCardNum(dpObject.getString("BankCardNum"));
            bankcardModel.setAccountID(dpObject.getInt("AccountID"));
            int [] biztype = dpObject.getIntArray("BizType");
            List<Integer > bizTypeList = new ArrayList<Integer>();
            // A missing BizType becomes the one-element list [-1], so a model never holds null;
            // for example {1,5} becomes [1,5].
            if(biztype == null){
                bizTypeList.add(-1);
            }else{
                for(int i=0;i< biztype.length;i++){
                    bizTypeList.add(biztype[i]);
                }
            }
            bankcardModel.setBizType(bizTypeList);
            bankcardModelList.add(bankcardModel);
        }
    }
    
    
    class BankcardListAdapter extends BasicAdapter {
        
        public BankcardListAdapter(){
        }

        @Override
        public int getCount() {
            return bankcardModelList.size();
        }

        @Override
        public BankcardModel getItem(int position) {
            // An out-of-range position returns null instead of throwing, and getView passes that
            // null on to setBankcardItemInfo.
            return position < bankcardModelList.size()?bankcardModelList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankcardModel bankcardModel = getItem(position);
            BankcardItem lItem;
            // convertView is reused only when it is already a BankcardItem; otherwise a new row is
            // inflated.
            if (convertView instanceof BankcardItem) {
                lItem = (BankcardItem) convertView;
            } else {
                LayoutInflater inflater = LayoutInflater.from(BankcardListActivity.this);
                lItem = (BankcardItem) inflater.inflate(R.layout.bankcard_item, null);
            }
            if (lItem != null) {
                lItem.setBankcardItemInfo(bankcardModel,BankcardListActivity.this);
            }
            return lItem;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent clears banklisterror, and a result with no Intent sets it.
        // "neterror" defaults to true when absent, so only an explicit false reloads through
        // showShopName.
        if (data!=null){
            if (!data.getBooleanExtra("neterror", true)) {
               showShopName();
            }
            banklisterror=false;
        }else{
            banklisterror=true;
        }
    
    
}
    
    private void showShopName(){
        shopView.setVisibility(View.VISIBLE);
        // The shop id and name are read from the config on every call, so a choice saved by the
        // picker is picked up here.
        int bankcardShopID = 
                BankcardShopConfig.getBankcardShopConfig(getApplicationContext()).shopId();
        String bankcardShopName = BankcardShopConfig.
                getBankcardShopConfig(getApplicationContext()).shopFullName();
        // The empty-list flag wins: the label shows a placeholder, shopID is left unchanged and no
        // request is sent.
        if(shoplisterror){
            shopNameTextView.setText("没有门店");
        }else if (bankcardShopID == -1) {
            dpBankcardList.clear();
            bankcardModelList.clear();
            bankcardListAdapter.notifyDataSetChanged();
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("dpmer://selectbankcardshop"));
            startActivityForResult(intent, CHANGE_SHOP);
        } else {
            // The saved shop becomes the filter, and the list reloads for it.
            shopNameTextView.setText(bankcardShopName);
            shopID = bankcardShopID;
            getBankcardList();
        }
    
    }
    
}
