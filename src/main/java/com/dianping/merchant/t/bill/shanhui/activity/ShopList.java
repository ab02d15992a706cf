/*
 * Lists, page by page, the shops in one settlement group of a pay plan, where the group type and
 * product code come from the Intent. onCreate sets the title and builds the adapter, which is
 * given this activity as its data loader so it can ask for further pages through loadNextData.
 * Each page is requested by getIncomeList with an offset, and pull-to-refresh resets the adapter
 * and asks again from offset 0. Results or error messages go to the adapter, and tapping a shop
 * that has details opens the detail list for that shop.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.shanhui.adapter.ShanhuiShopAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.widget.PullToRefreshBase;
import com.meituan.android.paladin.b;

public class ShopList extends BasePtrListActivity implements AdapterView.OnItemClickListener, TuanCommonDataLoader {

    /**
     * 1, 2 and 3 give income, refund and minimum-guarantee titles in setTitle, and the value is
     * also sent as auditgrouptype.
     */
    private int type;// 分组类型
    /**
     * Pay plan passed as "PayPlanDo"; it supplies the account and plan parameters, and while it is
     * null no request is made.
     */
    private DPObject payDPObject;
    private ShanhuiShopAdapter shanhuiShopAdapter;
    /**
     * Request in flight, or null; matched by identity in the callbacks.
     */
    private MApiRequest getShopListReq;
    private int product_code;//产品类型

    static {
        b.a("cddf290c69976b6e99348e57eb9bfb93");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        payDPObject = (DPObject) getIntent().getParcelableExtra("PayPlanDo");
        product_code = getIntent().getIntExtra("product_code", -1);
        // As in the detail screen, finish() does not stop the rest of onCreate from running.
        if (product_code == -1) {
            finish();
        }
        setTitle();
        // The adapter is only created when the list view exists; otherwise shanhuiShopAdapter
        // stays null.
        if (listView != null) {
            shanhuiShopAdapter = new ShanhuiShopAdapter(this, b.a(R.layout.shanhui_shop_item), this, type, product_code);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(shanhuiShopAdapter);
        }
    }

    /**
     * Example: type 2 with code 7 gives "KTV 退款"; a type outside 1 to 3 or an unlisted code leaves
     * the title as it is.
     */
    private void setTitle() {
        switch (this.type) {
            case 1:
                if (product_code == 3) {
                    setTitle("闪惠收入");
                } else if (product_code == 7) {
                    setTitle("KTV 收入");
                } else if (product_code == 11) {
                    setTitle("预定收入");
                } else if (product_code == 8) {
                    setTitle("收入");
                }
                break;
            case 2:
                if (product_code == 3) {
                    setTitle("闪惠退款");
                } else if (product_code == 7) {
                    setTitle("KTV 退款");
                } else if (product_code == 11) {
                    setTitle("预定退款");
                } else if (product_code == 8) {
                    setTitle("退款");
                }
                break;
            case 3:
                if (product_code == 3) {
                    setTitle("闪惠保底");
                } else if (product_code == 7) {
                    setTitle("KTV 保底");
                } else if (product_code == 11) {
                    setTitle("预定保底");
                } else if (product_code == 8) {
                    setTitle("保底");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadNextData(int i) {
        getIncomeList(i);
    }

    /**
     * Returns without a request for an unlisted product code or a null pay plan; start is the row
     * offset, 0 for the first page.
     */
    public void getIncomeList(int start) {
        Uri.Builder uriBuilder = null;
        if (product_code == 3) {
            uriBuilder = Uri.parse("https://bill-api.example/billapp/mopaysettlegroupdetail.mp")
                    .buildUpon();
        } else if (product_code == 7) {
            uriBuilder = Uri.parse("https://bill-api.example/billapp/ktvsettlegroupdetail.mp")
                    .buildUpon();
        } else if (product_code == 11) {
            uriBuilder = Uri.parse("https://bill-api.example/billapp/booksettlegroupdetail.mp")
                    .buildUpon();
        } else if (product_code == 8) {
            uriBuilder = Uri.parse("https://bill-api.example/billapp/hobbitsettlegroupdetail.mp").buildUpon();
        } else {
            return;
        }
        if (payDPObject == null) {
            return;
        } else {
            uriBuilder.appendQueryParameter("start", "" + start);
            uriBuilder.appendQueryParameter("auditgrouptype", "" + type);
            uriBuilder.appendQueryParameter("accountid", payDPObject.getString("AccountId"));
            uriBuilder.appendQueryParameter("isold", "" + payDPObject.getInt("IsOld"));
            uriBuilder.appendQueryParameter("payplanid", "" + payDPObject.getInt("PayPlanId"));

            // Caching is disabled, so each page and each refresh is read from the network.
            getShopListReq = mapiGet(uriBuilder.build().toString(), this, CacheType.DISABLED);
            mapiService().exec(getShopListReq, ShopList.this);
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Resetting before requesting offset 0 makes the refreshed page replace the old rows
        // instead of following them.
        shanhuiShopAdapter.reset(true);
        getIncomeList(0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DPObject shop = (DPObject) adapterView.getItemAtPosition(position);
        // Rows without HasDetail ignore taps.
        if (shop.getBoolean("HasDetail")) {
            // The dpmer scheme link is resolved by an intent filter on the receiving screen.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuidetaillist"));
            intent.putExtra("type", type);
            intent.putExtra("product_code", product_code);
            intent.putExtra("shopDPObject", shop);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getShopListReq) {
            DPObject result = (DPObject) mApiResponse.result();
            // A null second argument marks a successful page.
            shanhuiShopAdapter.appendList(result, null);
            getShopListReq = null;
        }
        // The refresh indicator is stopped for any finished request, not only the tracked one.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getShopListReq) {
            // On failure no rows are passed, only the message text from the response.
            shanhuiShopAdapter.appendList(null, mApiResponse.message().content());
            getShopListReq = null;
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getShopListReq != null) {
            // Aborting with this handler means no callback reaches the activity after it is
            // destroyed.
            mapiService().abort(getShopListReq, ShopList.this, true);
            getShopListReq = null;
        }
    }
}
