/*
 * Shows a pull-to-refresh list of deals with their consumed and sold counts, under a header that
 * holds a company name and a link to the home screen. Pages load through the adapter: loadNextData
 * sends the consume-list request, and onRequestFinish appends each result and sets the header
 * title. Clicking a deal branches on the user type read at startup. Type 1 opens the daily list at
 * once, while types 2 and 3 first request the deal's shops and pick a screen by how many come
 * back. The request fields double as in-flight markers: callbacks match them by identity and clear
 * them when done.
 */
package com.dianping.tuan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.TypeChecker;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 全部凭单列表
 */
public class AllConsumeListFragment extends BasePtrListFragment implements AdapterView.OnItemClickListener {
    /**
     * Replaced on every pull to refresh; responses always append to whichever instance is current
     * when they arrive.
     */
    private ConsumeListAdapter consumenListAdapter;
    private ListView mListView;
    private View header;
    /**
     * Non-null only while a consume-list page is in flight; onRequestFinish, onRequestFailed and
     * onProgressDialogCancel all clear it.
     */
    private MApiRequestSpec getConsumeListReq;
    private MApiRequestSpec getShopListReq;
    /**
     * dealID, productType and itemObject are filled on a multi-store click and read later when the
     * shop-list request is built and answered.
     */
    private String dealID ;
    private DPObject itemObject;
    private int productType;
    /**
     * Read once here; 1 means single store and 2 or 3 multi-store, and any other value makes item
     * clicks do nothing.
     */
    private int usertype;
    private TextView goToMtdpHome;
    private TextView companyName;
    /**
     * Taken from the TitleName of each consume-list response, so it stays null until the first
     * page arrives.
     */
    private String shopName;

    static {
        com.meituan.android.paladin.b.a("60bcb319e57dc7184da75c42c22a2af9");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        usertype = accountService().getUserType();
        // Everything below needs listView; if it is null, the header views and adapter stay null
        // and later callbacks that touch them would fail.
        if (listView != null) {
            listView.getRefreshableView().setFastScrollEnabled(false);
            mListView = listView.getRefreshableView();
            header = LayoutInflater.from(getActivity()).inflate(com.meituan.android.paladin.b.a(R.layout.consumelist_header), null);
            goToMtdpHome = (TextView) header.findViewById(R.id.goto_mtdp_home_textview);
            companyName = (TextView) header.findViewById(R.id.company_name_textview);
            // The header is added before setAdapter, so it takes list position 0 and pushes every
            // deal row down by one.
            mListView.addHeaderView(header);
            consumenListAdapter = new ConsumeListAdapter();
            // Only pulling from the top refreshes; further pages come from the adapter's
            // loadNextData rather than a bottom pull.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(consumenListAdapter);
            //显示跳转入口
            wheatherOrNotShowGoToMtHome();
        }
    }

    /**
     * 显示跳转入口，点击后打开首页
     */
    private void wheatherOrNotShowGoToMtHome() {
        goToMtdpHome.setVisibility(View.VISIBLE);
        goToMtdpHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity("dpmt://e.example/splash");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition allows for the header offset; the header row and any non-deal item
        // fail the type check and are ignored.
        Object itemObj = parent.getItemAtPosition(position);
        if (TypeChecker.isType(itemObj, "ConsumeDealListItem")) {
            //点击打点
            GAHelper.instance().contextStatisticsEvent(getActivity(), "ConsumptionStatistics_2", null, "tap");
            itemObject = (DPObject) itemObj;

            if (usertype == 1) {// 单店的user
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                intent.putExtra("DailyInfo", itemObject);
                intent.putExtra("ShopID", accountService().getShopId() + "");
                intent.putExtra("ShopName", shopName);
                startActivity(intent);
            } else if (usertype == 2 || usertype == 3 ) {// 多店的user
                // Kept as a string because it is sent as a form field; productType is converted
                // the same way when the request is built.
                dealID = itemObject.getInt("DealId") + "";
                productType = itemObject.getInt("ProductType");
                getShopList();
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        // A fresh adapter drops all loaded rows. The refresh indicator is closed on a fixed 200 ms
        // timer, not when data arrives.
        if (listView != null) {
            consumenListAdapter = new ConsumeListAdapter();
            listView.setAdapter(consumenListAdapter);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    /**
     * 请求门店详细列表
     */
    private void getShopList() {
        // buildUpon().build() gives back the same URL. The start value is fixed at "0", so only
        // the first page of shops is asked for.
        getShopListReq = mapiPost(Uri.parse("https://apie.example/mtuangou/transaction/mconsumeshoplist.mp").buildUpon().build().toString(), this,
                "edper", accountService().getEdper(), "start", "0",
                "dealid", dealID, "producttype", productType + "");

        mapiService().exec(getShopListReq, this);
    }

    /**
     * 请求全部使用的列表
     */
    private void getConsumeListReq(int start) {
        // start is the index the adapter passes to loadNextData; usertype lets the server tailor
        // the list to single- or multi-store accounts.
        getConsumeListReq = mapiPost("https://apie.example/mtuangou/transaction/mconsumedeallist.mp", this,
                "edper", accountService().getEdper(), "start", start + "", "usertype", usertype + "");
        mapiService().exec(getConsumeListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        //全部使用列表
        if (request == getConsumeListReq) {
            // The result is assumed to be a DPObject. appendList gets the data with a null message
            // here, while the failure path passes null data with the message.
            DPObject result = (DPObject) response.getResult();
            shopName = result.getString("TitleName");
            companyName.setText(shopName);
            consumenListAdapter.appendList(result, null);
            getConsumeListReq = null;
        }
        //门店列表
        if (request == getShopListReq) {
            // Cleared first, so a duplicate callback for the same request is ignored.
            getShopListReq = null;
            DPObject result = (DPObject) response.getResult();
            List<DPObject> shopList = new ArrayList<DPObject>();
            shopList.addAll(Arrays.asList(result.getArray("List")));
            // Branches on the shop count. For example, 3 shops opens the shop-list screen with
            // just the deal, and 1 shop opens the daily list with that shop's ID and name. 0 shops
            // opens the daily list with only the deal.
            if (shopList.size() > 1) {//还是门店列表
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedetailshoplist"));
                intent.putExtra("DealInfo", itemObject);
                startActivity(intent);
            } else if (shopList.size() == 1) {//单店的团购进入每日详情
                DPObject shopAllInfo = (DPObject) shopList.get(0);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                intent.putExtra("DailyInfo", itemObject);
                intent.putExtra("ShopID", shopAllInfo.getInt("ShopId") + "");
                // With ShopName "A" and BranchName "B" the name sent is "A(B)"; an empty branch
                // sends just "A".
                if (!TextUtils.isEmpty(shopAllInfo.getString("BranchName"))) {
                    intent.putExtra("ShopName", shopAllInfo.getString("ShopName") + "(" + shopAllInfo.getString("BranchName") + ")");
                } else {
                    intent.putExtra("ShopName", shopAllInfo.getString("ShopName"));
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                intent.putExtra("DailyInfo", itemObject);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // A failed consume-list load is shown by the adapter as the list's error; a failed
        // shop-list request shows the server message in a dialog.
        if(request == getConsumeListReq){
            getConsumeListReq = null;
            consumenListAdapter.appendList(null, response.getMsg().content());
        }
        if (request == getShopListReq) {
            getShopListReq = null;
            // Empty title, a single "确定" button that closes the dialog, and an empty second button
            // with no listener.
            showSimpleAlertDialog("", response.getMsg().content(), "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "", null);
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborting also clears the marker, so any later callback for that request no longer
        // matches.
        if (getConsumeListReq != null) {
            mapiService().abort(getConsumeListReq, this, true);
            getConsumeListReq = null;
        }
    }

    /**
     * Rows come from BaseDPAdapter's paging; this subclass only binds row views and asks for the
     * next page.
     */
    public class ConsumeListAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // A new view is inflated only when there is none to recycle; its child views are
            // looked up once and kept in the tag.
            if (null == convertView) {
                int layout = R.layout.consumelist_item ;
                convertView = getActivity().getLayoutInflater().inflate(com.meituan.android.paladin.b.a(layout), null);
                holder = new ViewHolder2();
                holder.iconPic = (ImageView) convertView.findViewById(R.id.icon_pic);
                holder.offLineIcon = (ImageView) convertView.findViewById(R.id.off_line);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.consumedText = (TextView) convertView.findViewById(R.id.consumed);
                holder.soldText = (TextView) convertView.findViewById(R.id.sold);
                holder.appealButton = (ImageView) convertView.findViewById(R.id.appealButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // When the item is null the view is returned without rebinding, so a recycled view
            // keeps its old content.
            final DPObject item = (DPObject) getItem(position);

            if (item != null) {
                ImageLoader.getInstance().displayImage(item.getString("ImageUrl"), holder.iconPic);
                // Both visibility branches are needed because recycled views keep whatever state
                // the previous row left.
                if (item.getBoolean("OffLine")) {
                    holder.offLineIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.offLineIcon.setVisibility(View.GONE);
                }
                // For example, 12 consumed and 10 sold with ClickFarming true shows the appeal
                // button; 10 and 10 hides it.
                if (item.getInt("ConsumedNum") > item.getInt("SoldNum") && item.getBoolean("ClickFarming")) {
                    holder.appealButton.setVisibility(View.VISIBLE);
                } else {
                    holder.appealButton.setVisibility(View.GONE);
                }
                holder.nameText.setText(item.getString("DealName"));
                holder.priceText.setText("￥" + item.getString("Price"));
                holder.timeText.setText(item.getString("OnlineTime") + "上线");
                holder.consumedText.setText(item.getInt("ConsumedNum") + "");
                holder.soldText.setText(item.getInt("SoldNum") + "");

                // The listener captures this row's final item, so the dialog shows that deal's
                // ApplyDoc, or the fixed default text when it is empty.
                holder.appealButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSimpleAlertDialog("", TextUtils.isEmpty(item.getString("ApplyDoc")) ? "如果您对销量数据有异议，可以在PC上登录http://trust.example/home，通过“被处罚申诉”->“团购被处罚”页面进行销量申述" : item.getString("ApplyDoc"), "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "", null);
                    }
                });
            }
            return convertView;
        }

        @Override
        public void loadNextData(int nextIndex) {
            // nextIndex becomes the request's start parameter.
            getConsumeListReq(nextIndex);
        }

        /**
         * The fields are filled once for each inflated view and reused when it is recycled.
         */
        public class ViewHolder2 {
            ImageView iconPic;
            ImageView offLineIcon;
            TextView nameText;
            TextView priceText;
            TextView timeText;
            TextView consumedText;
            TextView soldText;
            ImageView appealButton;
        }
    }
}
