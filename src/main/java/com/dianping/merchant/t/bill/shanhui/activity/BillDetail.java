/*
 * Shows the detail of one bill entry on a pull-to-refresh screen. onCreate reads the entry and a
 * product code from the Intent, binds the item rows, then requests the detail, and each pull
 * gesture repeats the same request. The product code (3, 7, 11 or 8) selects both the endpoint and
 * its query parameters in getBillDetail, and which response fields setView writes into which rows.
 * At most one request is tracked in getBillDetailReq: callbacks act only on that request, clear it
 * when it finishes or fails, and onDestroy aborts it if it is still pending.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.shanhui.widget.ShanhuiBillDetailItem;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshScrollView;
import com.meituan.android.paladin.b;

public class BillDetail extends MerchantActivity {
    /**
     * Entry passed in under the "detailDPObject" extra; every request takes its query parameters
     * from it.
     */
    private DPObject detailDPObject;
    /**
     * Request in flight, or null; the callbacks compare against it by identity so responses to any
     * other request are ignored.
     */
    private MApiRequest getBillDetailReq;
    private ShanhuiBillDetailItem dingdan;
    private ShanhuiBillDetailItem shop;
    private ShanhuiBillDetailItem consume_time;
    private ShanhuiBillDetailItem consume_detail;
    private ShanhuiBillDetailItem customer_consume;
    private ShanhuiBillDetailItem comment;
    private ShanhuiBillDetailItem preferential;
    private ShanhuiBillDetailItem pingtai_preferential;
    private ShanhuiBillDetailItem shifu;
    private ShanhuiBillDetailItem yongjin;
    private ShanhuiBillDetailItem yingshou;
    private PullToRefreshScrollView scrollView;
    /**
     * -1 means the extra was absent; 3, 7, 11 and 8 are the codes that getBillDetail and setView
     * branch on.
     */
    private int product_code;//产品类型

    static {
        b.a("cc7e7610ca2978f9f6277ad389218ca3");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.shanhui_bill_detail_activity));
        detailDPObject = (DPObject) getIntent().getParcelableExtra("detailDPObject");
        product_code = getIntent().getIntExtra("product_code", -1);
        // finish() does not return from onCreate, so initView and getBillDetail below still run
        // after it.
        if (product_code == -1) {
            finish();
        }
        initView();
        getBillDetail();
    }

    private void initView() {
        dingdan = (ShanhuiBillDetailItem) findViewById(R.id.dingdan);
        shop = (ShanhuiBillDetailItem) findViewById(R.id.shop);
        consume_time = (ShanhuiBillDetailItem) findViewById(R.id.consume_time);
        consume_detail = (ShanhuiBillDetailItem) findViewById(R.id.consume_detail);
        customer_consume = (ShanhuiBillDetailItem) findViewById(R.id.customer_consume);
        preferential = (ShanhuiBillDetailItem) findViewById(R.id.preferential);
        pingtai_preferential = (ShanhuiBillDetailItem) findViewById(R.id.pingtai_preferential);
        shifu = (ShanhuiBillDetailItem) findViewById(R.id.shifu);
        yongjin = (ShanhuiBillDetailItem) findViewById(R.id.yongjin);
        yingshou = (ShanhuiBillDetailItem) findViewById(R.id.yingshou);
        comment = (ShanhuiBillDetailItem) findViewById(R.id.comment);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // A pull reissues the same request; the spinner is stopped in onRequestFinish or
        // onRequestFailed.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getBillDetail();
            }
        });
    }

    /**
     * Code 3 keys the order by account id, order id and account time, while 7, 11 and 8 share
     * voucher id, trade type and shop id on different paths; numbers become text by "" +
     * concatenation, so a TradeType of 2 is sent as "2".
     */
    private void getBillDetail() {
        Uri.Builder builder = null;

        if (product_code == 3) {
            builder = Uri.parse("https://bill-api.example/billapp/mopayorderdetail.mp")
                    .buildUpon();
            builder.appendQueryParameter("accountid", detailDPObject.getString("AccountId"));
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("orderid", "" + detailDPObject.getLong("NewOrderId"));
            builder.appendQueryParameter("accounttimestr", detailDPObject.getString("AccountTimeStr"));
        } else if (product_code == 7) {
            builder = Uri.parse("https://bill-api.example/billapp/ktvorderdetail.mp")
                    .buildUpon();
            builder.appendQueryParameter("voucherid", "" + detailDPObject.getInt("VoucherId"));
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("shopid", "" + detailDPObject.getInt("ShopId"));
        } else if (product_code == 11) {
            builder = Uri.parse("https://bill-api.example/billapp/bookorderdetail.mp")
                    .buildUpon();
            builder.appendQueryParameter("voucherid", "" + detailDPObject.getInt("VoucherId"));
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("shopid", "" + detailDPObject.getInt("ShopId"));
        } else if (product_code == 8) {
            builder = Uri.parse("https://bill-api.example/billapp/hobbitorderdetail.mp").buildUpon();
            builder.appendQueryParameter("voucherid", "" + detailDPObject.getInt("VoucherId"));
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("shopid", "" + detailDPObject.getInt("ShopId"));
        }

        // Unknown product code: nothing to request
        if (builder == null) {
            return;
        }

        // The activity is passed as handler, so the result comes back through onRequestFinish or
        // onRequestFailed; a new request overwrites the field, so a pending earlier request no
        // longer matches it in the callbacks.
        getBillDetailReq = mapiPost(BillDetail.this, builder.build().toString());
        mapiService().exec(getBillDetailReq, BillDetail.this);
    }

    /**
     * A null response leaves every row as it was. Code 8 shows the description and
     * platform-discount rows, takes the order id from UnifiedOrderId and splits the discount into
     * platform and merchant parts under a new title; code 11 also uses UnifiedOrderId, and other
     * codes use SerialNumber.
     */
    private void setView(DPObject sub) {
        if (sub != null) {
            shop.setValue(sub.getString("ShopName"));
            if (product_code == 8) {
                consume_detail.setVisibility(View.VISIBLE);
                consume_detail.setValue(sub.getString("OrderDesc"));
                dingdan.setValue(sub.getString("UnifiedOrderId"));
                pingtai_preferential.setVisibility(View.VISIBLE);
                pingtai_preferential.setValue(sub.getString("MTDPDeductAmountStr"));
                preferential.setTitle("商家优惠");
                preferential.setValue(sub.getString("MerchantDeductAmountStr"));
            } else if (product_code == 11) {
                dingdan.setValue(sub.getString("UnifiedOrderId"));
                preferential.setValue(sub.getString("HuiAmountStr"));
            } else {
                dingdan.setValue(sub.getString("SerialNumber"));
                preferential.setValue(sub.getString("HuiAmountStr"));
            }
            consume_time.setValue(sub.getString("TradeTimeStr"));
            customer_consume.setValue(sub.getString("OriginAmountStr"));
            shifu.setValue(sub.getString("UserPayAmountStr"));
            yongjin.setValue(sub.getString("CommissionAmountStr"));
            yingshou.setValue(sub.getString("SettleAmountStr"));
            if (product_code == 8) {
                // Only for code 8 is the settled amount drawn in gray.
                yingshou.setValueViewColor(getResources().getColor(R.color.text_color_gray));
            }
            // The comment row is hidden when the text is null or empty, and shown otherwise.
            comment.setVisibility(TextUtils.isEmpty(sub.getString("Comment")) ? View.GONE : View.VISIBLE);
            comment.setValue(sub.getString("Comment"));
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getBillDetailReq) {
            getBillDetailReq = null;
            // The result may be null; setView then changes nothing.
            DPObject s = (DPObject) mApiResponse.result();
            // The spinner is stopped before the rows are filled.
            scrollView.onRefreshComplete();
            setView(s);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getBillDetailReq) {
            getBillDetailReq = null;
            scrollView.onRefreshComplete();
            // Message reads that the network is unreachable and asks the user to pull down to
            // refresh.
            showShortToast("网络无法访问，请下拉刷新");
        }
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getBillDetailReq != null) {
            // Aborting with this handler means no callback reaches the activity after it is
            // destroyed.
            mapiService().abort(getBillDetailReq, BillDetail.this, true);
            getBillDetailReq = null;
        }
    }
}
