/*
 * Lists the account's deals with sold and consumed counts and sends a tap to the matching detail
 * screen according to the account's user type. onActivityCreated reads the user type, adds a
 * header and installs a paging adapter whose loadNextData posts the deal-list request; each
 * returned page sets the header title from its TitleName. For user type 1 a tap opens the daily
 * list for the account's own shop. For types 2 and 3 a tap first requests the deal's shop list,
 * and the reply picks the branch list, the daily list for a single shop, or the daily list without
 * shop data. itemObject, dealID and productType carry the tapped deal from onItemClick to that
 * reply.
 */
package com.dianping.merchant.t.consumedetail.fragment;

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
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllConsumeListFragment extends BasePtrListFragment implements AdapterView.OnItemClickListener {
    private View header;
    private ListView mListView;
    private ConsumenListAdapter consumenListAdapter;
    /**
     * Two independent requests; each callback compares against both to tell deal pages from
     * shop-list replies.
     */
    private MApiRequest getConsumeListReq, getShopListReq;
    private TextView goToMtdpHome, companyName;
    /**
     * Read once on creation; only the values 1, 2 and 3 lead anywhere on tap.
     */
    private int usertype;
    /**
     * TitleName of the latest deal page, forwarded as ShopName in the type-1 route.
     */
    private String shopName;
    /**
     * The tapped deal, held until the shop-list reply decides where to send it.
     */
    private DPObject itemObject;
    private String dealID;
    private int productType;

    static {
        b.a("33edfb64986a36b9a167834d6f2c098c");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        usertype = accountService().userType();
        if (null != listView) {
            // Fast scroll is turned off on the inner list view.
            listView.getRefreshableView().setFastScrollEnabled(false);
            mListView = listView.getRefreshableView();
            header = LayoutInflater.from(getActivity()).inflate(b.a(R.layout.consumelist_header), null);
            goToMtdpHome = (TextView) header.findViewById(R.id.goto_mtdp_home_textview);
            companyName = (TextView) header.findViewById(R.id.company_name_textview);
            mListView.addHeaderView(header);
            consumenListAdapter = new ConsumenListAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(consumenListAdapter);
            // The helper called here makes the store-home link visible in every case and wires its
            // click.
            wheatherOrNotShowGoToMtHome();
        }
    }

    private void wheatherOrNotShowGoToMtHome() {
        goToMtdpHome.setVisibility(View.VISIBLE);
        goToMtdpHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转门店首页
                startActivity("dpmt://e.merchant.example/splash");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView,
                            int pos, long id) {
        Object item = parent.getItemAtPosition(pos);
        // The header row and anything that is not a ConsumeDealListItem are ignored.
        if (!DSUtils.isDPObjectof(item, "ConsumeDealListItem")) {
            return;
        } else {
            GAHelper.instance().contextStatisticsEvent(getActivity(), "ConsumptionStatistics_2", null, "tap");
            itemObject = ((DPObject) item);
            // Type 1 goes straight to the daily list, passing the account's shop id as a string
            // (1001 becomes "1001") and the current header title as the shop name.
            if (usertype == 1) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                it.putExtra("DailyInfo", itemObject);
                it.putExtra("ShopID", accountService().shopId() + "");
                it.putExtra("ShopName", shopName);
                startActivity(it);
            } else if (usertype == 2 || usertype == 3){
                dealID = itemObject.getInt("DealId") + "";
                productType = itemObject.getInt("ProductType");
                getShopList();
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        if (null != listView) {
            // Refresh builds a new empty adapter and closes the pull indicator after a fixed 200
            // ms, not when data arrives.
            consumenListAdapter = new ConsumenListAdapter();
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
     * 拿到判断是否走分店列表展示的依据信息
     * */
    private void getShopList() {
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mtuangou/transaction/mconsumeshoplist.mp").buildUpon();
        String uri = builder.build().toString();
        // Only the first page is requested, with start 0, and the size of its List alone decides
        // the route.
        getShopListReq = mapiPost(uri,
                this,
                "edper" , accountService().edper(),
                "start", 0 + "",
                "dealid", dealID,
                "producttype", productType + ""
        );
        mapiService().exec(getShopListReq, this);
    }

    private void getConsumeListReq(int start) {
        // Deal pages are requested with the account's edper, the adapter's offset and the user
        // type, all as strings.
        getConsumeListReq = mapiPost("https://api.merchant.example/mtuangou/transaction/mconsumedeallist.mp", this, "edper", accountService().edper(), "start", start + "", "usertype", usertype + "");
        mapiService().exec(getConsumeListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getConsumeListReq) {
            DPObject consumeResult = (DPObject) response.result();
            // Every page overwrites shopName and the header title with its TitleName.
            shopName = consumeResult.getString("TitleName");
            companyName.setText(shopName);
            consumenListAdapter.appendList(consumeResult, null);
            getConsumeListReq = null;
        }

        if (request == getShopListReq) {
            getShopListReq = null;
            DPObject shopListResult = (DPObject) response.result();
            List<DPObject> shops = new ArrayList<DPObject>();
            // The returned array is copied into a list so its size can be tested.
            shops.addAll(Arrays.asList(shopListResult.getArray("List")));
            // For example, three shops open the branch list with only the deal, exactly one opens
            // the daily list with that shop's id and display name, and none opens the daily list
            // with the deal alone.
            if (shops.size() > 1) { //分店数大于1的需要筛选
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedetailshoplist"));
                it.putExtra("DealInfo", itemObject);
                startActivity(it);
            } else if (shops.size() == 1){
                DPObject consumeShop = shops.get(0);
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                it.putExtra("DailyInfo", itemObject);
                // The single shop's id and its "ShopName(BranchName)" label become the string
                // extras the daily list reads in its deal-list path.
                it.putExtra("ShopID", consumeShop.getInt("ShopId") + "");
                if (!TextUtils.isEmpty(consumeShop.getString("BranchName"))) {  //所有分店名字都采取 店名+分店名 的形式
                    it.putExtra("ShopName", consumeShop.getString("ShopName") + "(" + consumeShop.getString("BranchName") + ")");
                } else {
                    it.putExtra("ShopName", consumeShop.getString("ShopName"));
                }
                startActivity(it);
            } else {
                // Without ShopID or ShopName extras, the daily list's shopID stays null.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                it.putExtra("DailyInfo", itemObject);
                startActivity(it);   //直接跳到每日消费列表，不带分店信息
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getConsumeListReq) {
            getConsumeListReq = null;
            // A failed deal page is reported through the adapter as a null page with the server's
            // message.
            consumenListAdapter.appendList(null, response.message().content());
        }
        if (request == getShopListReq) {
            getShopListReq = null;
            // A failed shop-list lookup shows the server's message in an alert whose only button
            // closes it, and no screen opens.
            showSimpleAlertDialog("", response.message().content(), "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "", null);
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Only the deal-list request is aborted when the progress dialog is cancelled; a pending
        // shop-list request keeps running.
        if (getConsumeListReq != null) {
            mapiService().abort(getConsumeListReq, this, true);
            getConsumeListReq = null;
        }
    }

    public class ConsumenListAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {
            ConsumeItemHolder holder;
            // View-holder pattern: the eight child views are looked up once per inflated row and
            // stored in its tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(b.a(R.layout.consumelist_item), null);
                holder = new ConsumeItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_pic);
                holder.offLine = (ImageView) convertView.findViewById(R.id.off_line);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.consumed = (TextView) convertView.findViewById(R.id.consumed);
                holder.sold = (TextView) convertView.findViewById(R.id.sold);
                holder.appealButton = (ImageView) convertView.findViewById(R.id.appealButton);
                convertView.setTag(holder);
            } else {
                holder = (ConsumeItemHolder) convertView.getTag();
            }
            final DPObject object = (DPObject) getItem(position);
            if (object != null) {
                // The icon is loaded from ImageUrl on every bind, so a recycled row gets the
                // current deal's picture.
                ImageLoader.getInstance().displayImage(object.getString("ImageUrl"), holder.icon);
                if (object.getBoolean("OffLine")) { //下线商品显示标签
                    holder.offLine.setVisibility(View.VISIBLE);
                } else {
                    holder.offLine.setVisibility(View.GONE);
                }
                // For example, 12 consumed against 10 sold with ClickFarming set shows the button,
                // while equal counts or an unset flag hide it.
                if (object.getInt("ConsumedNum") > object.getInt("SoldNum") && object.getBoolean("ClickFarming")){//显示申述按钮
                    holder.appealButton.setVisibility(View.VISIBLE);
                } else {
                    holder.appealButton.setVisibility(View.GONE);
                }
                holder.name.setText(object.getString("DealName"));
                // The price is prefixed with the yuan sign, and the online time is followed by a
                // marker saying it went live.
                holder.price.setText("￥" + object.getString("Price"));
                holder.time.setText(object.getString("OnlineTime") + "上线");
                holder.consumed.setText(object.getInt("ConsumedNum")+"");
                holder.sold.setText(object.getInt("SoldNum")+"");
                // A new listener is set on every bind, even when the button is hidden, so it
                // always shows the current row's text.
                holder.appealButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog shows the server's ApplyDoc, or built-in guidance text when
                        // that is empty.
                        showSimpleAlertDialog("",
                                TextUtils.isEmpty(object.getString("ApplyDoc")) ? "如果您对销量数据有异议，可以在PC上登录http://trust.merchant.example/home，通过“被处罚申诉”->“团购被处罚”页面进行销量申述" : object.getString("ApplyDoc"),
                                "确定", new DialogInterface.OnClickListener() {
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
        public void loadNextData(int start) {
            // Paging hook from the adapter to the deal-list request.
            getConsumeListReq(start);
        }

        /**
         * Holds the row's child views so rebinding skips the lookups.
         */
        public class ConsumeItemHolder {
            TextView name, price, time, consumed, sold;
            ImageView icon, offLine, appealButton;
        }
    }
}
