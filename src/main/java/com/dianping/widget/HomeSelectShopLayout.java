/*
 * Header widget that shows the selected shop's name from the app-wide shop config. On creation, if
 * no shop is selected (shop id -1), it shows a prompt, makes the shop row clickable with the arrow
 * visible, and requests the shop list. When the reply holds exactly one shop, it switches to that
 * shop and redraws the name. The pending request is kept in getShopListReq so replies to any other
 * request are ignored. The public setters only restyle the inflated row.
 */
package com.dianping.widget;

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
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.widget.view.NovaLinearLayout;
import com.meituan.android.paladin.b;

public class HomeSelectShopLayout extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse> {
    NovaLinearLayout shopView;
    ImageView arrowImageView;
    TextView shopNameTextView;
    MApiRequest getShopListReq;
    private View selectShopView;


    static {
        b.a("81a74dd176c5129b67bb46c3ed95eb64");
    }

    public HomeSelectShopLayout(Context context) {
        super(context);
        setView(context);
    }

    public HomeSelectShopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView(context);
    }

    /**
     * showShopName runs last because it writes to the views found above and may start a network
     * request.
     */
    void setView(Context context) {
        selectShopView = LayoutInflater.from(context).inflate(b.a(R.layout.home_selectshop_layout), null);
        shopView = (NovaLinearLayout) selectShopView.findViewById(R.id.shopselect);
        arrowImageView = (ImageView) selectShopView.findViewById(R.id.arrow_imageview);
        shopNameTextView = (TextView) selectShopView.findViewById(R.id.shop_name_textview);
        addView(selectShopView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        showShopName();
    }

    public void setShopViewBackgroundColor(int colorID) {
        shopView.setBackgroundColor(colorID);
    }

    public void setShopNameTextViewTextColor(int colorID) {
        shopNameTextView.setTextColor(colorID);
    }

    public void setArrowImageViewSrc(Drawable drawable) {
        arrowImageView.setImageDrawable(drawable);
    }

    public void setShopNameTextViewTextSize(float textSize) {
        shopNameTextView.setTextSize(textSize);
    }

    public NovaLinearLayout getShopView() {
        return shopView;
    }

    /**
     * Requests are matched by identity. Only a list of exactly one shop is auto-selected; an empty
     * list or, for example, three shops leave the prompt for the user to choose. The pending
     * reference is cleared in both cases.
     */
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        if (req == getShopListReq) {
            DPObject result = (DPObject) resp.result();
            DPObject[] shopList = result.getArray("List");
            if (!CollectionUtils.isEmpty(shopList) && shopList.length == 1) {
                chooseFinish(shopList[0], true);
            }
            getShopListReq = null;
        }
    }

    /**
     * A failure only clears the pending reference, so the prompt stays until something calls
     * getShopList again.
     */
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        if (req == getShopListReq) {
            getShopListReq = null;
        }
    }

    private Object getService(String name) {
        return DPApplication.instance().getService(name);
    }

    private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    private ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    /**
     * Passes isStart through to the shop config, then re-reads the config to redraw the name.
     */
    private void chooseFinish(DPObject shop, boolean isStart) {
        shopConfig().switchShop(shop, isStart);
        showShopName();
    }

    /**
     * Requests the first page (start=0) for the current account's edper. Each call replaces
     * getShopListReq, so a reply to an earlier call no longer matches and is dropped.
     */
    public void getShopList() {
        Uri.Builder uri = Uri.parse("https://app.merchant.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
        uri.appendQueryParameter("edper", DPApplication.instance().accountService().edper());
        uri.appendQueryParameter("start", "0");
        getShopListReq = MApiRequestUtils.mapiGet(uri.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    public void showShopName() {
        // -1 marks "no shop selected". When a shop is selected, the clickable state and arrow are
        // left as the layout defines them.
        if (shopConfig().shopId() != -1) {
            shopNameTextView.setText(shopConfig().shopFullName());
        } else {
            shopNameTextView.setText("请选择分店");
            shopView.setClickable(true);
            arrowImageView.setVisibility(VISIBLE);
            getShopList();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }
}
