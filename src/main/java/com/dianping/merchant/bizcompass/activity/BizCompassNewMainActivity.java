/*
 * Dashboard for the current shop: a summary block of three figures above a list of metric rows,
 * each of which opens its own screen. Loading always goes through refreshView, which runs on
 * create, on pull and after a shop switch. With no shop id it first fetches the shop list and
 * picks a shop into the shared shop config; it then sends the same data request as the normal
 * path. The data response fills the summary through setValue and replaces the list adapter, while
 * a failed data request shows the error text. Tapping the shop name opens the shop selector for a
 * result, and a RESULT_OK return reloads data for the newly chosen shop.
 */
package com.dianping.merchant.bizcompass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.DPActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.meituan.android.paybase.widgets.notice.AlwaysMarqueeTextView;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSUtils;
import com.dianping.widget.MeasuredListView;
import com.dianping.widget.view.GAHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BizCompassNewMainActivity extends MerchantActivity {

    PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Request code that ties the selector's result back to onActivityResult.
     */
    private final int REQUEST_CODE_SHOP_SELECT = 1;

    // 页面元素
    LinearLayout selectShop;
    TextView shopname;
    MeasuredListView listView;
    TextView errorPoint;
    TextView listPoint;
    /**
     * Cached copy of the shared config's shop id. It is refreshed in showShopName and after the
     * shop-list response.
     */
    String shopId;
    TextView title1;
    TextView value1;
    TextView title2;
    LinearLayout valueHeader;
    TextView value2;
    TextView title3;
    TextView value3;
    AlwaysMarqueeTextView pointTextView;
    RelativeLayout pointLayout;
    ImageView pointImageView;

    /**
     * Requests in flight. The callbacks match them by identity and set them to null once handled.
     */
    MApiRequest getShopListReq;
    DataPreviewAdpter dataPreviewAdpter;
    MApiRequest getDataListReq;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bizcompass_newmain);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullToRefreshScrollView = ((PullToRefreshScrollView) findViewById(R.id.pull_to_refresh));
        // Pulling down reruns the whole load, including the shop-list step when no shop id is set.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshView();
            }
        });

        setPoint();

        selectShop = (LinearLayout) findViewById(R.id.shopselect);
        errorPoint = (TextView) findViewById(R.id.errorpoint);
        listView = (MeasuredListView) findViewById(R.id.listview);
        shopname = (TextView) findViewById(R.id.shopname);
        shopname.setFocusable(true);
        shopname.setFocusableInTouchMode(true);
        shopname.requestFocus();
        // Read before refreshView so it can choose between the shop-list path and the direct data
        // request.
        shopId = MerApplication.instance().bizShopConfig().shopId();
        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled returns are ignored. showShopName re-reads shopId from
        // the config that the selector has just switched.
        if (requestCode == REQUEST_CODE_SHOP_SELECT && resultCode == Activity.RESULT_OK) {// 发生了店铺切换
            showShopName();
            refreshView();
        }
    }

    private void refreshView() {
        // A null or empty id means no shop is chosen yet. The shop-list callback then picks one
        // and calls getDataList itself.
        if (shopId == null || "".equals(shopId)) {// 店铺id为空
            getShopList();
        } else {
            showShopName();
            getDataList();
        }

    }

    void setPoint() {
        pointLayout = (RelativeLayout) findViewById(R.id.point_layout);
        pointImageView = (ImageView) findViewById(R.id.point_dismiss);
        // The close icon only hides the notice bar for this view's lifetime.
        pointImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointLayout.setVisibility(View.GONE);
            }
        });

        // The period ends yesterday: one day is subtracted from now and formatted as
        // year-month-day. Opening the screen on any day therefore shows the previous day's date
        // followed by 23:59.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date time = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        pointTextView = (AlwaysMarqueeTextView) findViewById(R.id.point_textview);
        pointTextView.setText("此数据统计时段为 2016-01-01 0:00 至 " + formatter.format(time) + " 23:59");
    }


    /**
     * Binds the SummaryDo object into the header block and swaps the error text for it. Each
     * ValueN field must be a numeric string, or Double.parseDouble throws. Value1 is formatted as
     * money, while Value2 and Value3 are formatted as counts.
     */
    private void setValue(DPObject value) {
        errorPoint.setVisibility(View.GONE);
        valueHeader = (LinearLayout) findViewById(R.id.valueheader);
        valueHeader.setVisibility(View.VISIBLE);
        valueHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(BizCompassNewMainActivity.this, "compass_dashboard", "tap");
            }
        });
        title1 = (TextView) findViewById(R.id.title1);
        title1.setText(value.getString("Text1"));
        value1 = (TextView) findViewById(R.id.value1);

        value1.setText(StringConvertUtils.formatMoney(Double.parseDouble(value.getString("Value1"))));

        title2 = (TextView) findViewById(R.id.title2);
        title2.setText(value.getString("Text2"));
        value2 = (TextView) findViewById(R.id.value2);

        value2.setText(StringConvertUtils.setCount(Double.parseDouble(value.getString("Value2"))));

        title3 = (TextView) findViewById(R.id.title3);
        title3.setText(value.getString("Text3"));
        value3 = (TextView) findViewById(R.id.value3);

        value3.setText(StringConvertUtils.setCount(Double.parseDouble(value.getString("Value3"))));

        listPoint = (TextView) findViewById(R.id.listpoint);
        // The list caption becomes visible only once summary data has arrived.
        listPoint.setVisibility(View.VISIBLE);
    }

    private void showShopName() {
        // Re-reads the id so a switch made in the selector is used by the next request.
        shopId = MerApplication.instance().bizShopConfig().shopId();
        selectShop.setVisibility(View.VISIBLE);
        shopname.setText(MerApplication.instance().bizShopConfig().shopFullName());
        selectShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAHelper.instance().statisticsEvent(BizCompassNewMainActivity.this, "shop_selector", "tap");
                // The selector is opened by URI for a result. The right-side animation here pairs
                // with the left-side one the selector applies in its finish.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bizcompassshopselect"));
                startActivityForResult(intent, REQUEST_CODE_SHOP_SELECT);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
            }
        });
    }

    public void getShopList() {
        // edper is sent as a query parameter on a GET issued with CacheType.CRITICAL.
        Uri.Builder builder = Uri.parse("https://api.e.dianping.com/compass/compassselectshop.mp").buildUpon();
        builder.appendQueryParameter("edper", edper());
        getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    private void getDataList() {
        // Posts edper and the cached shopId as name/value pairs. shopId comes either from
        // refreshView's check or from the shop-list callback.
        getDataListReq = mapiPost("https://api.e.dianping.com/compass/compassindex.mp", this, "edper", accountService().edper(), "shopid", shopId);
        mapiService().exec(getDataListReq, this);

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getDataListReq) {
            // Ends the pull spinner whether or not this load was started by a pull.
            pullToRefreshScrollView.onRefreshComplete();
            getDataListReq = null;
            DPObject dataResult = (DPObject) response.result();
            // ItemDoList feeds the row list and SummaryDo feeds the header.
            DPObject[] dataList = dataResult.getArray("ItemDoList");
            setValue(dataResult.getObject("SummaryDo"));
            // A new adapter replaces the old one on every response, so a refresh never appends to
            // earlier rows.
            dataPreviewAdpter = new DataPreviewAdpter(dataList, this);
            listView.setAdapter(dataPreviewAdpter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object obj = parent.getItemAtPosition(position);
                    // Only objects typed IndexItemDo open a screen; any other item is ignored.
                    if (DSUtils.isDPObjectof(obj, "IndexItemDo")) {
                        // Positions 0, 1 and 2 log separate tap events. Rows beyond index 2 still
                        // open but log nothing.
                        if (position == 0) {
                            GAHelper.instance().statisticsEvent(BizCompassNewMainActivity.this, "compass_consumption", "tap");
                        } else if (position == 1) {
                            GAHelper.instance().statisticsEvent(BizCompassNewMainActivity.this, "compass_customer", "tap");
                        } else if (position == 2) {
                            GAHelper.instance().statisticsEvent(BizCompassNewMainActivity.this, "compass_shopPV", "tap");
                        }
                        DPObject dpObject = (DPObject) obj;
                        // Each row carries its own target Url, and the whole object is passed
                        // along as the IndexItemDo extra.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dpObject.getString("Url")));
                        intent.putExtra("IndexItemDo", dpObject);
                        startActivity(intent);
                    }
                }
            });
        } else if (request == getShopListReq) {
            getShopListReq = null;
            DPObject dpObject = (DPObject) response.result();
            DPObject[] dpShopList = dpObject.getArray("ShopItemDoList");
            // 根据店铺的个数，返回不同的店铺数据
            if (!CollectionUtils.isEmpty(dpShopList) && dpShopList.length == 1) {// 只有一个店铺
                MerApplication.instance().bizShopConfig().switchShop(dpShopList[0], true);
            } else if (!CollectionUtils.isEmpty(dpShopList) && dpShopList.length > 1) {// 有多个店铺
                MerApplication.instance().bizShopConfig().switchShop(dpShopList[0], false);
            }
            // Read back from the config after the switch so getDataList posts the chosen shop.
            shopId = MerApplication.instance().bizShopConfig().shopId();
            showShopName();
            getDataList();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Runs for every failure, so the spinner stops for the shop-list request too.
        pullToRefreshScrollView.onRefreshComplete();
        if (request == getDataListReq) {
            getDataListReq = null;
            // Shows the error text; any summary and rows already on screen stay as they were.
            errorPoint.setVisibility(View.VISIBLE);
        } else if (request == getShopListReq) {
            // A failed shop lookup sends no data request, so the screen stays as it is until the
            // next pull.
            getShopListReq = null;
        }
    }


    /**
     * Plain adapter over the ItemDoList array. The array must not be null, since getCount reads
     * its length.
     */
    class DataPreviewAdpter extends BaseAdapter {
        DPObject[] dataList;
        Context context;


        public DataPreviewAdpter(DPObject[] dataList, Context context) {
            super();
            this.dataList = dataList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.length;
        }


        @Override
        public Object getItem(int position) {
            return dataList[position];
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BasicViewHolder holder;
            if (convertView == null) {
                // The context is cast to DPActivity to get its inflater, so the adapter must be
                // built with an activity of that type, as onRequestFinish does.
                convertView = (((DPActivity) context).getLayoutInflater()).inflate(R.layout.bizcompass_newmain_item, parent, false);
                holder = new BasicViewHolder();
                holder.title1 = (TextView) convertView.findViewById(R.id.title1);
                holder.value1 = (TextView) convertView.findViewById(R.id.value1);
                holder.title2 = (TextView) convertView.findViewById(R.id.title2);
                holder.value2 = (TextView) convertView.findViewById(R.id.value2);
                holder.title3 = (TextView) convertView.findViewById(R.id.title3);
                convertView.setTag(holder);
            } else {
                holder = (BasicViewHolder) convertView.getTag();
            }
            DPObject obj = (DPObject) getItem(position);
            // TongbiDirection sets the colour of the comparison value. The values -1, 0 and 1 each
            // map to a colour; any other value leaves the colour a recycled row already had.
            int direction = obj.getInt("TongbiDirection");
            holder.title1.setText(obj.getString("Title"));
            String value1 = null;
            // The first row is formatted as money and the rest as counts, the same split the
            // summary uses for Value1 versus Value2 and Value3.
            if (position == 0) {
                value1 = StringConvertUtils.formatMoney(Double.parseDouble(obj.getString("Value")));
            } else {
                value1 = StringConvertUtils.setCount(Double.parseDouble(obj.getString("Value")));
            }
            holder.value1.setText(value1);
            holder.title2.setText(obj.getString("TongbiTitle"));
            holder.value2.setText(obj.getString("TongbiValue"));
            // title3 shows the Total string exactly as received.
            holder.title3.setText(obj.getString("Total"));
            int down;
            //-1为跌，0为不变，1为升
            if (direction == -1) {
                down = context.getResources().getColor(R.color.text_color_business_compass_down);
                holder.value2.setTextColor(down);
            } else if (direction == 0) {
                down = context.getResources().getColor(R.color.text_color_gray);
                holder.value2.setTextColor(down);
            } else if (direction == 1) {
                down = context.getResources().getColor(R.color.new_bg);
                holder.value2.setTextColor(down);
            }

            return convertView;
        }

        public class BasicViewHolder {
            public TextView title1;
            public TextView value1;
            public TextView title2;
            public TextView value2;
            public TextView title3;

        }
    }


}
