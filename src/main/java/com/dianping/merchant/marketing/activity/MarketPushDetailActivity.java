/*
 * Shows one targeted marketing push passed in by the launching intent and lets the merchant cancel
 * it. initView reads the parcelable DPObject and binds four fixed header slots. It then sends an
 * asynchronous effect query, whose answer fills those slots through setHeader, while
 * setUserExpDesc and setOther fill the rest at once from the nested solution object. The two
 * request callbacks tell the effect query and the cancel request apart by identity against the
 * stored request fields, and clear each field once it is answered. A successful cancel returns
 * RESULT_OK and closes the screen.
 */
package com.dianping.merchant.marketing.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.merchant.marketing.widget.AutoNextLineLinearlayout;
import com.dianping.utils.OtherUtils;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.dianping.widget.view.NovaButton;

public class MarketPushDetailActivity extends MerchantActivity {
    /**
     * Read in initView; when the extra is absent nothing is bound and no request is sent.
     */
    private DPObject pushDetail;
    private DPObject marketSolutionDo;

    /**
     * Sent as the id parameter of both the effect query and the cancel request; set in initView
     * before either can be issued.
     */
    int marketSolutionId;
    /**
     * detailLinear, title and num are parallel four-slot arrays: index i in each belongs to the
     * i-th effect entry.
     */
    private LinearLayout[] detailLinear;

    private TextView subTitle;
    private TextView[] title, num;
    private ImageView info;
    LinearLayout typeLinear;
    private TextView typeDetail;
    private AutoNextLineLinearlayout typeList;
    private NovaBasicSingleItem status, name, date;
    private NovaButton cancelButton;

    /**
     * Kept so the callbacks can match a response to its request by identity; each is set to null
     * after it is answered.
     */
    MApiRequest cancelReq, getHeaderReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_market_push_detail);
    }

    private void initView() {

        // The key must match the extra the history screen puts before starting this screen.
        pushDetail = (DPObject) this.getIntent().getParcelableExtra("accusolutioneffectdetaildo");

        if (pushDetail != null) {
            subTitle = (TextView) findViewById(R.id.sub_title0);
            detailLinear = new LinearLayout[4];
            detailLinear[0] = (LinearLayout) findViewById(R.id.linear0);
            detailLinear[1] = (LinearLayout) findViewById(R.id.linear1);
            detailLinear[2] = (LinearLayout) findViewById(R.id.linear2);
            detailLinear[3] = (LinearLayout) findViewById(R.id.linear3);
            title = new TextView[4];
            title[0] = (TextView) findViewById(R.id.title0);
            title[1] = (TextView) findViewById(R.id.title1);
            title[2] = (TextView) findViewById(R.id.title2);
            title[3] = (TextView) findViewById(R.id.title3);
            num = new TextView[4];
            num[0] = (TextView) findViewById(R.id.num0);
            num[1] = (TextView) findViewById(R.id.num1);
            num[2] = (TextView) findViewById(R.id.num2);
            num[3] = (TextView) findViewById(R.id.num3);

            info = (ImageView) findViewById(R.id.info);

            // The nested object holds every solution field used below, including the id.
            marketSolutionDo = pushDetail.getObject("AccurateMarketSolutionDo");
            marketSolutionId = marketSolutionDo.getInt("MarketSolutionId");

            // Only the query is sent here; its answer arrives later in onRequestFinish, so the
            // header keeps its layout state until then, while the two calls below fill the other
            // views synchronously.
            getHeaderReq();
            setUserExpDesc();
            setOther();

        }
    }

    /**
     * Each entry i of "List" makes slot i visible and sets its title and value; slots past the
     * array length keep their layout visibility. The subtitle comes from the first entry's
     * ExtraDesc, and the info icon opens an alert built from the whole array. A null array leaves
     * the header untouched.
     */
    private void setHeader(final DPObject dpResultHeader) {
        final DPObject[] detailList = dpResultHeader.getArray("List");
        if (detailList != null) {
            for (int i = 0; i < detailList.length; i++) {
                detailLinear[i].setVisibility(View.VISIBLE);
                title[i].setText(detailList[i].getString("EffectTitle"));
                num[i].setText(detailList[i].getString("EffectValue"));
            }

            subTitle.setText(detailList[0].getString("ExtraDesc"));
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    OtherUtils.showPushInfoAlert(MarketPushDetailActivity.this, detailList);
                }
            });

        }
    }

    private void setUserExpDesc() {
        // Only display type 1 shows the user-group block; any other value leaves it as laid out.
        if (marketSolutionDo.getInt("UserDisplayType") == 1) {
            typeLinear = (LinearLayout) findViewById(R.id.type_show);
            typeLinear.setVisibility(View.VISIBLE);
            typeDetail = (TextView) findViewById(R.id.type_detail);
            typeDetail.setText(marketSolutionDo.getString("UserGroupDesc"));
            String userExpDesc = marketSolutionDo.getString("UserExpDesc");
            if (!TextUtils.isEmpty(userExpDesc)) {
                typeList = (AutoNextLineLinearlayout) findViewById(R.id.type_list);
                // UserExpDesc is comma-separated and each piece becomes one tag view, so "a,b,c"
                // yields three tags.
                String[] userExpDescList = userExpDesc.split(",");
                for (int i = 0; i < userExpDescList.length; i++) {
                    final TextView textView = new TextView(this);
                    textView.setText(userExpDescList[i]);
                    textView.setBackgroundResource(R.drawable.orange_stroke_solid);
                    // 15dp left and right and 5dp top and bottom, converted to pixels for the
                    // screen density; the margins below use the same values.
                    textView.setPadding(PXUtils.dip2px(this, 15), PXUtils.dip2px(this, 5), PXUtils.dip2px(this, 15), PXUtils.dip2px(this, 5));
                    textView.setTextColor(0xffff5f11);
                    typeList.addView(textView);
                    // The params are set after addView and replace whatever layout params the
                    // container gave the view when it was added.
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(PXUtils.dip2px(this, 15), PXUtils.dip2px(this, 5), PXUtils.dip2px(this, 15), PXUtils.dip2px(this, 5));
                    textView.setLayoutParams(params);
                }
            }

        }
    }

    private void setOther() {
        status = (NovaBasicSingleItem) findViewById(R.id.status);
        status.setSubTitle(marketSolutionDo.getString("StatusStr"));
        name = (NovaBasicSingleItem) findViewById(R.id.name);
        // Gift types 1 and 5 show the amount, the 元 unit and the gift name; type 4 shows the name
        // alone; any other type leaves the subtitle as laid out.
        if (marketSolutionDo.getInt("GiftType") == 1 || marketSolutionDo.getInt("GiftType") == 5) {
            name.setSubTitle(marketSolutionDo.getString("DiscountAmount") + "元" + marketSolutionDo.getString("GiftName"));
        } else if (marketSolutionDo.getInt("GiftType") == 4) {
            name.setSubTitle(marketSolutionDo.getString("GiftName"));
        }
        date = (NovaBasicSingleItem) findViewById(R.id.date);
        date.setSubTitle(marketSolutionDo.getString("Startime"));
        int canBeCanceled = marketSolutionDo.getInt("CanBeCanceled");
        // The button is shown only when the flag is exactly 1; otherwise it keeps its layout
        // visibility.
        if (canBeCanceled == 1) {
            cancelButton = (NovaButton) findViewById(R.id.cancel_market_push);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The negative button has no listener, so only the confirm button reaches
                    // cancelPush.
                    showSimpleAlertDialog("提示", "是否取消本次推送", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            cancelPush();
                        }
                    }, "取消", null);
                }
            });
        }
    }

    /**
     * The progress dialog opened here is dismissed in both onRequestFinish and onRequestFailed
     * when the cancel answer arrives.
     */
    private void cancelPush() {
        cancelReq = mapiPost("https://api.merchant.example/gm/accusolution/cancelaccusolution.mp", this,
                "marketsolutionid", "" + marketSolutionId);
        mapiService().exec(cancelReq, this);
        showProgressDialog("正在取消...");
    }

    private void getHeaderReq() {
        // Type "3" with a solution id asks for the effects of this one solution; the history
        // screen sends type "2" without an id for its header.
        getHeaderReq = mapiPost("https://api.merchant.example/gm/accusolution/queryeffectdetail.mp", this,
                "type", "3",
                "solutionid", "" + marketSolutionId);
        mapiService().exec(getHeaderReq, this);
    }

    @Override
    public void onRequestFinish(final MApiRequest request, final MApiResponse response) {
        // On success the server's Content text is toasted, and RESULT_OK lets the history screen
        // refresh before this screen closes.
        if (request == cancelReq) {
            this.dismissDialog();
            cancelReq = null;
            showShortToast(((DPObject) response.result()).getString("Content"));
            this.setResult(RESULT_OK);
            this.finish();
        } else if (request == getHeaderReq) {
            getHeaderReq = null;
            setHeader((DPObject) response.result());
        }
    }

    @Override
    public void onRequestFailed(final MApiRequest request, final MApiResponse response) {
        if (request == cancelReq) {
            this.dismissDialog();
            cancelReq = null;
        } else if (request == getHeaderReq) {
            getHeaderReq = null;
        }
        // Every failure, whichever request it belongs to, shows the response message.
        showShortToast(response.message().content());
    }
}
