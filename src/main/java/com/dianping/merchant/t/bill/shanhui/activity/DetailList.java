/*
 * Pages the order or settlement rows of one shop for one pay plan. onCreate reads the shop object,
 * the row kind ("type": income, refund or guarantee as sent by the bill screen) and product_code
 * from the intent. It sets the title and attaches a ShanhuiDetailAdapter that calls loadNextData
 * with a start index. product_code picks the endpoint. Each response or failure message is
 * appended to the adapter. Pull-to-refresh resets the adapter and reloads from index 0. Only
 * income rows open a detail screen when tapped.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.shanhui.adapter.ShanhuiDetailAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.widget.PullToRefreshBase;
import com.meituan.android.paladin.b;

public class DetailList extends BasePtrListActivity implements AdapterView.OnItemClickListener, TuanCommonDataLoader {
    private DPObject shopDPObject;
    private int type;
    /**
     * The default of -1 marks a missing product_code extra, and onCreate then calls finish.
     */
    private int product_code;
    private ShanhuiDetailAdapter shanhuiDetailAdapter;
    private MApiRequest getDetailListReq;

    static {
        b.a("a35606b609d589beaf5b2e194534aa78");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopDPObject = getIntent().getParcelableExtra("shopDPObject");
        type = getIntent().getIntExtra("type", 0);
        product_code = getIntent().getIntExtra("product_code", -1);
        if (product_code == -1) {
            finish();
        }
        setTitle();
        // The adapter is built only if the base activity supplied a list, so later adapter calls
        // assume listView was present.
        if (listView != null) {
            shanhuiDetailAdapter = new ShanhuiDetailAdapter(this, b.a(R.layout.shanhui_detail_item), this, type, product_code);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(shanhuiDetailAdapter);
        }
    }

    private void setTitle() {

        // The title is chosen by row kind first and then by product code. Any pair not listed
        // here, such as kind 0 or product code 1, keeps the default title.
        switch (type) {
            case 1:
                if (product_code == 3) {
                    setTitle("闪惠收入");
                } else if (product_code == 7){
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
                } else if (product_code == 7){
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
                } else if (product_code == 7){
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only income rows (type 1) open the bill detail, carrying product_code and the tapped
        // row. Refund and guarantee rows ignore taps.
        final DPObject dpObject = (DPObject) parent.getItemAtPosition(position);
        if (type  == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuibilldetail"));
            intent.putExtra("product_code", product_code);
            intent.putExtra("detailDPObject", dpObject);
            startActivity(intent);
        }
    }

    @Override
    public void loadNextData(int startIndex) {
        getDetailList(startIndex);
    }

    /**
     * Sends no request, and so triggers no callback, when product_code is not 3, 7, 11 or 8 or
     * when the shop object is missing.
     */
    public void getDetailList(int startIndex) {
        Uri.Builder builder = null;
        if (product_code == 3) {
            String queryUrl = "https://api.billing.example/billapp/mopayorderlist.mp";
            builder = Uri.parse(queryUrl).buildUpon();
        } else if (product_code == 7) {
            String queryUrl = "https://api.billing.example/billapp/ktvorderlist.mp";
            builder = Uri.parse(queryUrl).buildUpon();
        } else if (product_code == 11) {
            String queryUrl = "https://api.billing.example/billapp/booksettlelist.mp";
            builder = Uri.parse(queryUrl).buildUpon();
        } else if (product_code == 8) {
            String queryUrl = "https://api.billing.example/billapp/hobbitsettlelist.mp";
            builder = Uri.parse(queryUrl).buildUpon();
        } else {
            return;
        }
        if(shopDPObject == null) {
            return;
        }
        // start is the paging offset. The row kind is sent as auditgrouptype, and the remaining
        // values are copied from the shop object.
        builder.appendQueryParameter("start", startIndex + "");
        builder.appendQueryParameter("audittype", shopDPObject.getInt("AuditType") + "");
        builder.appendQueryParameter("accounttimestr", shopDPObject.getString("AccountTimeStr"));
        builder.appendQueryParameter("auditgrouptype", type + "");
        builder.appendQueryParameter("shopid", shopDPObject.getInt("ShopId") + "");
        builder.appendQueryParameter("isold", shopDPObject.getInt("IsOld") + "");
        builder.appendQueryParameter("accountid", shopDPObject.getString("AccountId"));
        builder.appendQueryParameter("payplanid", shopDPObject.getInt("PayPlanId")+"");
        getDetailListReq = mapiPost(this, builder.build().toString());
        mapiService().exec(getDetailListReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        // The adapter is reset before index 0 is requested, so the refreshed page replaces the old
        // rows instead of following them.
        shanhuiDetailAdapter.reset(true);
        getDetailList(0);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getDetailListReq) {
            DPObject dpObject = (DPObject) response.result();
            // The adapter receives either a result with no message or, on failure, a null result
            // with the server message.
            shanhuiDetailAdapter.appendList(dpObject, null);
            getDetailListReq = null;
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getDetailListReq) {
            shanhuiDetailAdapter.appendList(null, response.message().content());
            getDetailListReq = null;
        }
        // This runs for any failed request, including ones that do not match getDetailListReq, so
        // the spinner always stops.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int position, int total) {
    }

    @Override
    public void onDestroy() {
        // Leaving the screen aborts the pending page request and clears the field, so its
        // finish or fail callback will not match.
        if (getDetailListReq != null) {
            mapiService().abort(getDetailListReq, this, true);
            getDetailListReq = null;
        }
        super.onDestroy();
    }
}
