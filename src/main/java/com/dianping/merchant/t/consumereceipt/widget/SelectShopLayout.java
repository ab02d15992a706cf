/*
 * Shows the name of the currently selected shop, and helps pick one when none is selected. When
 * the shop id is -1, it shows a prompt, makes the shop row clickable, reveals the arrow and
 * requests the receipt shop list. If the reply lists exactly one shop, that shop is switched into
 * the application-wide ShopConfig and the name is redrawn. getShopListReq holds the request in
 * flight, so only that request's reply is acted on, and it is cleared once the request finishes or
 * fails. What a tap on the shop row does is left to callers, who reach the row through
 * getShopView.
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.utils.MapiRequestHelper;
import com.dianping.utils.StringUtils3;
import com.dianping.widget.view.NovaLinearLayout;
import com.meituan.android.paladin.b;

public class SelectShopLayout extends LinearLayout implements RequestListener<MApiRequestSpec, MApiResponse> {

    private View selectShopView;
    NovaLinearLayout shopView;
    TextView shopNameTextView;
    ImageView arrowImageView;
    /**
     * The shop-list request in flight. It is compared by identity in the callbacks and is null
     * when no request is pending.
     */
    MApiRequestSpec getShopListReq;

    static {
        b.a("91edee9238e54c2306ff80d002a1746a");
    }

    public SelectShopLayout(Context context) {
        super(context);
        this.setView(context);
    }

    public SelectShopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setView(context);
    }

    void setView(Context context) {
        this.selectShopView = LayoutInflater.from(context).inflate(b.a(R.layout.selectshop_layout), null);
        this.shopView = (NovaLinearLayout) this.selectShopView.findViewById(R.id.shopselect);
        this.arrowImageView = (ImageView) this.selectShopView.findViewById(R.id.arrow_imageview);
        this.shopNameTextView = (TextView) this.selectShopView.findViewById(R.id.shop_name_textview);
        this.addView(selectShopView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Runs during construction, so a view created while no shop is selected sends its
        // shop-list request at once.
        this.showShopName();
    }

    public void setShopViewBackgroundColor(int color) {
        this.shopView.setBackgroundColor(color);
    }

    public void setShopNameTextViewTextColor(int color) {
        shopNameTextView.setTextColor(color);
    }

    public void setArrowImageViewSrc(Drawable drawable) {
        arrowImageView.setImageDrawable(drawable);
    }

    public void setShopNameTextViewTextSize(float size) {
        shopNameTextView.setTextSize(size);
    }
    public NovaLinearLayout getShopView() {
        return shopView;
    }

    @Override
    public void onRequestStart(MApiRequestSpec request) {
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // The identity check ignores replies to any other request routed to this listener.
        if (request == getShopListReq) {
            DPObject result = (DPObject) response.result();
            DPObject[] shopList = result.getArray("List");
            // Only a single-shop list is picked automatically. An empty list or several shops
            // leave the prompt in place for the user to choose.
            if (!StringUtils3.isEmpty(shopList)) {
                if (shopList.length == 1) {
                    this.chooseFinish(shopList[0], true);
                }
            }
            // Cleared whether or not a shop was chosen, marking that no request is pending.
            getShopListReq = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
        }
    }

    @Override
    public void onRequestProgress(MApiRequestSpec request, int current, int total) {
    }

    private Object getService(String name) {
        return NovaApplication.instance().getService(name);
    }

    private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    private ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    /***
     * function: after select shop, show shop name on shop select layout.
     */
    private void chooseFinish(DPObject shop, boolean compareWithLastShopConfig) {
        // Switches the global selection first, so showShopName then reads the new shop's name.
        this.shopConfig().switchShop(shop, compareWithLastShopConfig);
        this.showShopName();
    }

    /**
     * Only builds the request spec through MapiRequestHelper; getShopList executes it separately
     * with mapiService().exec.
     */
    public final MApiRequestSpec mapiGet(String url, RequestListener<MApiRequestSpec, MApiResponse> handler,
                                         CacheType cacheType) {
        return MapiRequestHelper.requestWithCache(url, handler, cacheType);
    }

    /***
     * function: get shop list.
     */
    public void getShopList() {
        // start=0 asks for the list from its first entry, and edper is taken from the current
        // account service.
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
        builder.appendQueryParameter("edper", DPApplication.instance().accountService().edper());
        builder.appendQueryParameter("start", "0");

        // The spec is stored before exec, so the callbacks for it match the identity check in
        // onRequestFinish.
        this.getShopListReq = this.mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        this.mapiService().exec(this.getShopListReq, this);
    }

    public void showShopName() {
        // When a shop is set, only the text changes; the row's clickability and the arrow keep
        // whatever state they already had.
        if (shopConfig().shopId() != -1) {
            this.shopNameTextView.setText(shopConfig().shopFullName());
        } else {
            shopNameTextView.setText("请选择分店");
            shopView.setClickable(true);
            this.arrowImageView.setVisibility(VISIBLE);
            // Each call in the no-shop state starts a new request and overwrites getShopListReq. A
            // reply to an older request then no longer matches and is ignored.
            getShopList();
        }
    }
}
