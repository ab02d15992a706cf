/*
 * Runs the merchant home screen inside MerchantMainActivity: it inflates the layout, wires click
 * handlers, and draws business modules, a dashboard, a rotating banner, a popup ad and red-dot
 * badges from the activity's shared MerchantMainDataSource. Most update methods first check that
 * getDataSource() is non-null, and it is null while the activity is finishing. initView runs every
 * update once. After that, the BroadcastReceiver registered in onCreateView maps each action
 * string to its update method. The adsDlgHided flag on the data source lets a popup hidden during
 * a tab switch come back later. Banner dismissal is saved per shop account in SharedPreferences
 * and read back by updateBanner.
 */
package com.dianping.merchant.main.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.home.MerchantMainActivity;
import com.dianping.merchant.main.entity.MerchantMainDataSource;
import com.dianping.merchant.main.entity.ModuleEntity;
import com.dianping.merchant.main.entity.OpenBizGridAdapter;
import com.dianping.merchant.main.entity.UnOpenBizGridAdapter;
import com.dianping.merchant.t.consumereceipt.widget.SelectShopLayout;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.ScreenUtils;
import com.dianping.utils.ViewUtils;
import com.dianping.utils.ZeusIntentUtils;
import com.dianping.widget.AdBanner;
import com.dianping.widget.AdItem;
import com.dianping.widget.BadgeView;
import com.dianping.widget.CustomDialog;
import com.dianping.widget.FullScreenDialog;
import com.dianping.widget.MeasuredGridView;
import com.dianping.widget.NetworkImageView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeFragment extends MerchantFragment {

    private View titleBarView;

    /**
     * Shown only for the default business type; updateBusiness hides it for types 1 and 2.
     */
    private View headerLayout;
    private MeasuredGridView openBizGridView;
    private MeasuredGridView unopenBizGridView;
    /**
     * Created once, on the first updateModule call that finds a data source, over that source's
     * module lists; later calls only notify the adapter.
     */
    private OpenBizGridAdapter openBizGridAdapter;
    private UnOpenBizGridAdapter unOpenBizGridAdapter;

    private TextView dashboardText;
    private TextView dashboardTitle;
    /**
     * Single-value dashboard; dashboard_dianfubao is the two-panel alternative, and
     * updateDashboard shows at most one of them.
     */
    private View dashboard;
    private View dashboard_dianfubao;

    private TextView yingyeDashboardText;
    private TextView yingyeDashboardTitle;
    private View yingyeDashboardView;

    private TextView dianfubaoDashboardText;
    private TextView dianfubaoDashboardTitle;
    private View dianfubaoDashboardView;

    private View unopenBizLayout;
    private View recordView;
    /**
     * Edit view owned by the activity's consume-receipt helper, placed inside tuanInputLayout so
     * the home screen hosts the shared input.
     */
    private View digitalContainer;
    private NovaFrameLayout tuanInputLayout;// 输入内容的全局容器
    private View envelopeLayout;//红包验证容器
    private View envelopeReddot;
    private View bannerView;
    private AdBanner adBanner;
    private View bannerCloseBtn;
    private NetworkImageView bizEntryView;

    private TextView titleBarText;
    private boolean hasAdjustKBHeight = false;//是否已经调整过键盘的高度，调整过就不能再调
    protected ScrollView scrollContainer;

    private SelectShopLayout shopSelectView;

    private View qrButton;//二维码扫码按钮
    /**
     * Last popup ad that was built, kept so updateDlgAds can skip while it is on screen and
     * onHiddenChanged can dismiss and re-show it.
     */
    private Dialog adsDlg;
    private BadgeView mBadge;

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so the activity stops delivering home
        // actions to this fragment once it is destroyed.
        getActivity().unregisterReceiver(mainHomeReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers nine actions, one for each branch in mainHomeReceiver; an action added there
        // must also be added to this list or it is never delivered.
        BroadcastUtils.registerActions(getActivity(), mainHomeReceiver, "com.dianping.dppos.main.BIZ", "com.dianping.dppos.main.DASHBOARD", "com.dianping.dppos.main.BANNER", "com.dianping.dppos.main.ADS", "com.dianping.dppos.main.MODULE", "com.dianping.merchant.action.RedAlerts", "com.dianping.dppos.main.RESET", "com.dianping.dppos.main.HOME", "app-merchant-product-ppmfusion:updateRedDot");
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.fragment_main_home,null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        qrButton = rootView.findViewById(R.id.qrButton);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(getActivity(), "DPGJ_index_Coupon_2", "tap");
                // A shopId of -1 sends the user to shop selection instead of the scanner, so a
                // scan never starts without a chosen shop.
                if (MerApplication.instance().shopConfig().shopId() == -1) {
                    IntentUtils.openUrl(getActivity(), "dpmer://selectshop");
                } else {
                    IntentUtils.openUrl(getActivity(), "dpmer://qrscan");
                }
            }
        });

        titleBarView = rootView.findViewById(R.id.titleBar);
        titleBarText = (TextView) titleBarView.findViewById(R.id.titleText);
        headerLayout = rootView.findViewById(R.id.headerLayout);

        bizEntryView = (NetworkImageView) rootView.findViewById(R.id.bizEntryView);

        shopSelectView = (SelectShopLayout) rootView.findViewById(R.id.selectLayout);
        shopSelectView.getShopView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(getActivity(), "DPGJ_index_Coupon_ShopSelector", "tap");
                // Starts shop selection for a result with request code 1.
                startActivityForResult("dpmer://selectshop", 1);
            }
        });

        tuanInputLayout = (NovaFrameLayout) rootView.findViewById(R.id.verify);
        recordView = rootView.findViewById(R.id.recordView);
        scrollContainer = (ScrollView) rootView.findViewById(R.id.scrollContainer);
        unopenBizLayout = rootView.findViewById(R.id.unopenBizLayout);
        openBizGridView = (MeasuredGridView) rootView.findViewById(R.id.openBizGrid);
        unopenBizGridView = (MeasuredGridView) rootView.findViewById(R.id.unopenBizGrid);

        dashboard = rootView.findViewById(R.id.dashboard);
        dashboard_dianfubao = rootView.findViewById(R.id.dashboard_dianfubao);
        dashboardText = (TextView) rootView.findViewById(R.id.dashboardText);
        dashboardTitle = (TextView) rootView.findViewById(R.id.dashboardTitle);

        yingyeDashboardView = rootView.findViewById(R.id.yingye_dashboardLayout);
        yingyeDashboardText = (TextView) rootView.findViewById(R.id.yingye_dashboardText);
        yingyeDashboardTitle = (TextView) rootView.findViewById(R.id.yingye_dashboardTitle);

        dianfubaoDashboardView = rootView.findViewById(R.id.dianfubao_dashboardLayout);
        dianfubaoDashboardText = (TextView) rootView.findViewById(R.id.dianfubao_dashboardText);
        dianfubaoDashboardTitle = (TextView) rootView.findViewById(R.id.dianfubao_dashboardTitle);

        bannerView = rootView.findViewById(R.id.banner_view);
        adBanner = (AdBanner) rootView.findViewById(R.id.banner);
        adBanner.setDotGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bannerCloseBtn = rootView.findViewById(R.id.banner_close);
        bannerCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(getRealActivity(), "closebanner", "tap");
                // Hides the banner at once, then saves the closure so later updateBanner calls
                // keep it hidden until RefreshTime hours have passed.
                bannerView.setVisibility(View.GONE);
                updateBannerConfig();
            }
        });

        digitalContainer = getRealActivity().getConsumeReceiptHelper().editView;
        tuanInputLayout.addView(digitalContainer);

        tuanInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(getActivity(), "DPGJ_index_Coupon_1", "tap");
                // The keyboard height is computed only on the first tap, from heights already
                // measured. Example: scroll container 1200px, record view 200px, and dip2px(17)
                // giving 51 sets a height of 1349px.
                if (!hasAdjustKBHeight) {
                    hasAdjustKBHeight = true;
                    int keyboardHeight = scrollContainer.getHeight() + recordView.getHeight() - PXUtils.dip2px(getRealActivity(), 17.0F);
                    getRealActivity().setKeyboardHeight(keyboardHeight);
                }
                // Opening the keyboard also swaps the title bar for the shop selector; the RESET
                // broadcast calls hideShopSelectLayout to swap them back.
                getRealActivity().showKeyboard();
                showShopSelectLayout();
            }
        });

        envelopeLayout = rootView.findViewById(R.id.envelopeLayout);

        // updateBusiness must run before updateBanner because it sets isShowBanner, which
        // updateBanner reads to decide whether a banner may appear.
        updateTitleText();
        updateModule();
        updateBusiness();
        updateDashboard();

        updateBanner();
        updateDlgAds();
        updateRedDot();
    }

    /**
     * Swaps the title bar for the shop selector; hideShopSelectLayout reverses the swap.
     */
    public void showShopSelectLayout() {
        shopSelectView.setVisibility(View.VISIBLE);
        titleBarView.setVisibility(View.GONE);
    }

    public void hideShopSelectLayout() {
        titleBarView.setVisibility(View.VISIBLE);
        shopSelectView.setVisibility(View.GONE);
    }


    /**
     * 全局 DataSource
     */
    public MerchantMainDataSource getDataSource() {
        // Fetched anew on each call and null while the activity is finishing, so callers test it
        // before every use.
        return isActivityFinish() ? null : getRealActivity().getDataSource();
    }

    public MerchantMainActivity getRealActivity() {
        // The cast requires the host activity to be MerchantMainActivity; any other host throws
        // ClassCastException.
        return (MerchantMainActivity) getActivity();
    }

    /**
     * Run on the HOME broadcast to refresh the selected shop name and the title.
     */
    public void updateViewWhenResume() {
        shopSelectView.showShopName();
        updateTitleText();
    }

    public void updateTitleText() {
        // Falls back to a fixed greeting when there is no data source or the shop name is null or
        // empty.
        if (getDataSource() != null && !TextUtils.isEmpty(getDataSource().shopName)) {
            titleBarText.setText(getDataSource().shopName);
        } else {
            titleBarText.setText("尊敬的商户，您好");
        }
    }

    /**
     * The adapters hold the data source's module lists, so after the first call a notify is enough
     * to redraw edited entries.
     */
    public void updateModule() {
        updateTitleText();
        if (getDataSource() != null) {
            if (openBizGridAdapter == null) {
                openBizGridAdapter = new OpenBizGridAdapter(getActivity(), getDataSource().openModuleList);
                openBizGridView.setAdapter(openBizGridAdapter);
            } else {
                openBizGridAdapter.notifyDataSetChanged();
            }
            if (unOpenBizGridAdapter == null) {
                unOpenBizGridAdapter = new UnOpenBizGridAdapter(getActivity(), getDataSource().unopenModuleList);
                unopenBizGridView.setAdapter(unOpenBizGridAdapter);
            } else if (unOpenBizGridAdapter.getCount() > 0) {
                unopenBizLayout.setVisibility(View.VISIBLE);
                unOpenBizGridAdapter.notifyDataSetChanged();
            } else {
                unopenBizLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-empty ItemList picks the two-panel layout: item 0 fills the dianfubao panel and the
     * top-level Title/Value fill the yingye panel. Otherwise the single dashboard shows
     * Title/Value. Example: with three items, only item 0 is shown.
     */
    public void updateDashboard() {
        if (getDataSource() != null) {
            DPObject dashboardObj = getDataSource().dashboardObj;
            if (dashboardObj != null) {
                String title = dashboardObj.getString("Title");
                String value = dashboardObj.getString("Value");
                final String actionUrl = dashboardObj.getString("ActionUrl");

                final DPObject[] itemList = dashboardObj.getArray("ItemList");
                if (itemList != null && itemList.length > 0) {
                    dashboard.setVisibility(View.GONE);
                    dashboard_dianfubao.setVisibility(View.VISIBLE);

                    DPObject item = itemList[0];
                    String itemTitle = item.getString("Title");
                    String itemText = item.getString("Value");
                    String itemUrl = item.getString("ActionUrl");

                    ViewUtils.showView(dianfubaoDashboardTitle);
                    ViewUtils.showView(dianfubaoDashboardText);
                    ViewUtils.setText(dianfubaoDashboardTitle, itemTitle);
                    ViewUtils.setText(dianfubaoDashboardText, itemText);
                    // The URL is kept as a tag keyed by the layout id, and the listener reads it
                    // from the clicked view when tapped.
                    dianfubaoDashboardView.setTag(R.id.dianfubao_dashboardLayout, itemUrl);
                    dianfubaoDashboardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAHelper.instance().statisticsEvent(getRealActivity(), "dianfubaosy", "tap");
                            String url = (String) v.getTag(R.id.dianfubao_dashboardLayout);
                            ZeusIntentUtils.startActivity(getActivity(), url);
                        }
                    });

                    ViewUtils.showView(yingyeDashboardText);
                    ViewUtils.showView(yingyeDashboardTitle);
                    ViewUtils.setText(yingyeDashboardTitle, title);
                    ViewUtils.setText(yingyeDashboardText, value);
                    // The yingye panel's click is wired only when the top-level ActionUrl is
                    // non-empty.
                    if (!TextUtils.isEmpty(actionUrl)) {
                        yingyeDashboardView.setTag(R.id.yingye_dashboardLayout, actionUrl);
                        yingyeDashboardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GAHelper.instance().statisticsEvent(getRealActivity(), "home", "tap");
                                String url = (String) v.getTag(R.id.yingye_dashboardLayout);
                                ZeusIntentUtils.startActivity(getActivity(), url);
                            }
                        });
                    }
                } else {
                    dashboard.setVisibility(View.VISIBLE);
                    dashboard_dianfubao.setVisibility(View.GONE);

                    // The single dashboard, just made visible, is hidden again when both Title and
                    // Value are empty.
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(value)) {
                        dashboard.setVisibility(View.GONE);
                    } else {
                        ViewUtils.showView(dashboardText);
                        ViewUtils.showView(dashboardTitle);
                        ViewUtils.setText(dashboardTitle, title);
                        ViewUtils.setText(dashboardText, value);
                    }
                    // The tap target is set only when ActionUrl is non-empty; the URL is read from
                    // the tag at click time.
                    if (!TextUtils.isEmpty(actionUrl)) {
                        dashboard.setTag(R.id.dashboard, actionUrl);
                        dashboard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GAHelper.instance().statisticsEvent(getRealActivity(), "home", "tap");
                                String url = (String) v.getTag(R.id.dashboard);
                                ZeusIntentUtils.startActivity(getActivity(), url);
                            }
                        });
                    }
                }
            } else {
                // With no dashboard object, both layouts are hidden.
                dashboard.setVisibility(View.GONE);
                dashboard_dianfubao.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The banner needs a banner object, isShowBanner true (set by updateBusiness for the default
     * type), a non-empty Banners array, and no recent dismissal for this shop account.
     */
    public void updateBanner() {
        if (getDataSource() != null) {
            DPObject bannerInfoObj = getDataSource().bannerInfoObj;
            if (bannerInfoObj != null && getDataSource().isShowBanner) {
                SharedPreferences bannerConfig = getRealActivity().getSharedPreferences("mainhomebanner", Context.MODE_PRIVATE);
                // Keys are prefixed with the shop account id, so a dismissal on one account does
                // not hide the banner on another.
                boolean bannerClosed = bannerConfig.getBoolean(getDataSource().mShopAccountId + "bannerClosed", false);
                long bannerClosedTime = bannerConfig.getLong(getDataSource().mShopAccountId + "bannerClosedTime", 0);
                long timespan = System.currentTimeMillis() - bannerClosedTime;
                // RefreshTime is in hours; the 60L forces long math so the millisecond product
                // cannot overflow int. Example: RefreshTime 24 gives 86,400,000 ms, so a banner
                // closed at time T shows again once now minus T reaches that.
                boolean isTimeExceed = timespan >= bannerInfoObj.getInt("RefreshTime") * 60L * 60 * 1000;
                // Never closing the banner, or waiting out the refresh window, both allow it to
                // show.
                boolean canBannerShow = !bannerClosed || isTimeExceed;

                DPObject[] banners = bannerInfoObj.getArray("Banners");
                if (banners != null && canBannerShow && banners.length != 0) {
                    List<AdItem> adItems = new ArrayList<AdItem>();
                    for (DPObject banner : banners) {
                        // Each banner's Image and Url become one AdItem; the third argument is
                        // null.
                        AdItem item = new AdItem(banner.getString("Image"), banner.getString("Url"), null);
                        adItems.add(item);
                    }
                    adBanner.setData(adItems);
                    adBanner.startWheel();
                    adBanner.setElementId("shouyebanner");
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.requestFocus();
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 弹窗广告
     */
    public void updateDlgAds() {
        // Skipped while a popup is on screen, so repeated ADS broadcasts do not stack dialogs.
        if (getDataSource() != null && (adsDlg == null || !adsDlg.isShowing())) {
            DPObject dlgAdsObj = getDataSource().dlgAdsObj;
            if(dlgAdsObj != null){
                final String adsContentUrl = dlgAdsObj.getString("PicUrl");
                boolean isShow = dlgAdsObj.getBoolean("IsShow");
                // A popup is built only when IsShow is true and PicUrl is non-empty.
                if(isShow && !TextUtils.isEmpty(adsContentUrl)){
                    final int operationType = dlgAdsObj.getInt("CloseOperation");
                    final String operationParam = dlgAdsObj.getString("OperationParam");
                    final int showType = dlgAdsObj.getInt("ShowType"); //显示方式 1浮层 2弹窗
                    // ShowType 1 builds a full-screen image dialog and 2 a dialog with a button
                    // and background colour; any other value leaves adsDlg null, so nothing is
                    // shown.
                    switch (showType) {
                        case 1:
                            adsDlg = new FullScreenDialog(getActivity());
                            ((FullScreenDialog) adsDlg).setImageLoadErrorElementId("showerror");
                            ((FullScreenDialog) adsDlg).setImageUrl(adsContentUrl);
                            ((FullScreenDialog) adsDlg).setFullScreenDialogDismissListener(new FullScreenDialog.OnFullScreenDialogDismissListener() {
                                @Override
                                public void onFullScreenDialogDismiss() {
                                    // The CloseOperation and OperationParam read here are
                                    // captured, so dismissing runs the action configured for this
                                    // ad.
                                    onAdsDlgDismiss(operationType, operationParam);
                                }
                            });
                            GAHelper.instance().statisticsEvent(getActivity(), "mengceng", "view");
                            break;
                        case 2:
                            adsDlg = new CustomDialog(getActivity());
                            ((CustomDialog) adsDlg).setDialogBgColor(dlgAdsObj.getString("BackgroundColour"));
                            ((CustomDialog) adsDlg).setImageLoadErrorElementId("showerror");
                            ((CustomDialog) adsDlg).setImageUrl(adsContentUrl);
                            ((CustomDialog) adsDlg).setBtnClickedElementId("tandetail");
                            ((CustomDialog) adsDlg).setBtnContent(dlgAdsObj.getString("ButtonText"));
                            ((CustomDialog) adsDlg).setCustomDialogDismissListener(new CustomDialog.OnCustomDialogDismissListener() {
                                @Override
                                public void onCustomDialogDismiss() {
                                    onAdsDlgDismiss(operationType, operationParam);
                                }

                                @Override
                                public void onCustomDialogCancel() {
                                }
                            });
                            GAHelper.instance().statisticsEvent(getActivity(), "showtan", "view");
                            break;
                        default:
                            adsDlg = null;
                            break;
                    }

                    if (adsDlg != null) {
                        // The popup is shown only while the activity's current index is 0.
                        // Otherwise adsDlgHided is set so onHiddenChanged shows it when this
                        // fragment becomes visible.
                        if (getRealActivity().getCurrentIndex() == 0) {
                            adsDlg.show();
                            getDataSource().adsDlgHided = false;
                        } else {
                            getDataSource().adsDlgHided = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void fragmentResume() {
        // Adds no behaviour beyond the base class.
        super.fragmentResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adsDlg != null && getDataSource() != null) {
            // Hiding dismisses a visible popup and flags it; showing the fragment again re-shows a
            // flagged popup and clears the flag, so each popup comes back at most once per hide.
            if (hidden) {
                if (adsDlg.isShowing()) {
                    adsDlg.dismiss();
                    getDataSource().adsDlgHided = true;
                }
            } else {
                if (getDataSource().adsDlgHided) {
                    adsDlg.show();
                    getDataSource().adsDlgHided = false;
                }
            }
        }
    }

    /**
     * OperationParam is parsed as JSON. Type 1 opens its "url" field; type 2 shakes the open
     * module view whose id matches "id". Other types, and an empty param, do nothing. Bad JSON is
     * logged and ignored.
     */
    private void onAdsDlgDismiss(int operationType, String operationParam) {
        if (!TextUtils.isEmpty(operationParam)) {
            try {
                JSONObject obj = new JSONObject(operationParam);
                switch (operationType) {
                    case 1:
                        startActivity(obj.optString("url"));
                        break;
                    case 2:
                        if (openBizGridAdapter != null) {
                            // optInt returns 0 when "id" is missing, so the lookup then uses key
                            // 0; a missing view skips the shake.
                            View moduleView = openBizGridAdapter.visibleChildView.get(obj.optInt("id"));
                            if (moduleView != null) {
                                // Shakes 8px to each side, 16 ms per pass, repeated 10 times in
                                // reverse mode: 11 passes, about 176 ms in all.
                                TranslateAnimation shakeAnim = new TranslateAnimation(-8, 8, 0, 0);
                                shakeAnim.setDuration(16);
                                shakeAnim.setRepeatCount(10);
                                shakeAnim.setRepeatMode(Animation.REVERSE); // 设置动画的重复模式
                                moduleView.setAnimation(shakeAnim);
                                moduleView.startAnimation(shakeAnim);
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据红点提醒刷新各模块的红点状态
     */
    public void updateRedDot() {
        // For each module, looks up a red alert by moduleName and copies its Type onto the entity;
        // open modules also take Content. With no alert, the fields are reset, so a cleared alert
        // removes a stale dot.
        DPObject dpObject = null;
        if (getDataSource() != null && getDataSource().openModuleList != null) {
            for (ModuleEntity entity : getDataSource().openModuleList) {
                dpObject = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);
                if (dpObject != null) {
                    entity.ssType = dpObject.getInt("Type");
                    entity.redDotcontent = dpObject.getString("Content");
                } else {
                    entity.ssType = 0;
                    entity.redDotcontent = "";
                }
            }
        }

        // The adapters are notified even when there is no data source, as long as they exist.
        if (openBizGridAdapter != null) {
            openBizGridAdapter.notifyDataSetChanged();
        }

        // Unopen modules take only Type; their redDotcontent is left unchanged.
        if (getDataSource() != null && getDataSource().unopenModuleList != null) {
            for (ModuleEntity entity : getDataSource().unopenModuleList) {
                dpObject = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);
                if (dpObject != null) {
                    entity.ssType = dpObject.getInt("Type");
                } else {
                    entity.ssType = 0;
                }
            }
        }
        if (unOpenBizGridAdapter != null) {
            unOpenBizGridAdapter.notifyDataSetChanged();
        }

    }

    public void updateBusiness() {
        // Stays 0, the default layout, when there is no data source or no business object.
        int uiType = 0;
        if (getDataSource() != null && getDataSource().bizObj != null) {
            // HasHui is overwritten on every call. HasMerchant is overwritten only until
            // HasMerchant_done becomes true, after which the stored value is kept.
            PreferencesUtils.putBoolean(getRealActivity(), "HasHui", getDataSource().bizObj.getBoolean("HasHui"));
            if (!PreferencesUtils.getBoolean(getRealActivity(), "HasMerchant_done", false)) {
                PreferencesUtils.putBoolean(getRealActivity(), "HasMerchant", getDataSource().bizObj.getBoolean("HasMerchant"));
            }
            uiType = getDataSource().bizObj.getInt("Type");
        }

        switch (uiType) {
            case 1:
                if (getDataSource() != null) {
                    // Clearing isShowBanner as well as hiding the view keeps the banner away for
                    // types 1 and 2, even if a later BANNER broadcast calls updateBanner.
                    getDataSource().isShowBanner = false;
                }
                bannerView.setVisibility(View.GONE);
                bizEntryView.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                qrButton.setVisibility(View.GONE);
                break;
            case 2:
                if (getDataSource() != null) {
                    getDataSource().isShowBanner = false;
                }
                bannerView.setVisibility(View.GONE);
                bizEntryView.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                qrButton.setVisibility(View.GONE);
                // Type 2 replaces the header with a single full-width image entry.
                configEntryView();
                break;
            default:
                if (getDataSource() != null) {
                    // Only the default type allows the banner; updateBanner still applies its own
                    // checks.
                    getDataSource().isShowBanner = true;
                }
                headerLayout.setVisibility(View.VISIBLE);
                bizEntryView.setVisibility(View.GONE);
                qrButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reached only from type 2 in updateBusiness, which requires a non-null bizObj, so bizObj is
     * read here without a check.
     */
    private void configEntryView() {
        if (getDataSource() != null) {
            final String actionUrl = getDataSource().bizObj.getString("ActionUrl");
            String picUrl = getDataSource().bizObj.getString("PicUrl");
            bizEntryView.placeholderLoading = R.drawable.main_adbanner_loading;
            bizEntryView.placeholderError = R.drawable.main_adbanner_loadfailure;
            bizEntryView.setImage(picUrl);
            ViewGroup.LayoutParams layoutParams = bizEntryView.getLayoutParams();
            // Height is one third of the screen width minus one pixel. Example: a 1080px-wide
            // screen gives 359px.
            layoutParams.height = ScreenUtils.getScreenWidth(getRealActivity()) / 3 - 1;
            bizEntryView.setLayoutParams(layoutParams);

            bizEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZeusIntentUtils.startActivity(getRealActivity(), actionUrl);
                }
            });
        }
    }

    /**
     * Writes the closed flag and the current time under the same account-prefixed keys that
     * updateBanner reads; apply() saves asynchronously.
     */
    private void updateBannerConfig() {
        if (getDataSource() != null) {
            SharedPreferences shopSelectorConfig = getRealActivity().getSharedPreferences("mainhomebanner", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shopSelectorConfig.edit();
            editor.putBoolean(getDataSource().mShopAccountId + "bannerClosed", true);
            editor.putLong(getDataSource().mShopAccountId + "bannerClosedTime", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Sends each registered action to its refresh method; an action with no branch is ignored.
     */
    private BroadcastReceiver mainHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String brAction = intent.getAction();

            if (brAction.equals("com.dianping.dppos.main.BIZ")) {
                updateBusiness();
            } else if (brAction.equals("com.dianping.dppos.main.DASHBOARD")) {
                updateDashboard();
            } else if (brAction.equals("com.dianping.dppos.main.ADS")){
                updateDlgAds();
            } else if (brAction.equals("com.dianping.dppos.main.BANNER")) {
                updateBanner();
            } else if (brAction.equals("com.dianping.dppos.main.MODULE")) {
                // A module refresh is followed by a red-dot pass, so the redrawn grids carry the
                // current alert state.
                updateModule();
                updateRedDot();
            }
            else if (brAction.equals("com.dianping.merchant.action.RedAlerts")) {
                updateRedDot();
            } else if (brAction.equals("com.dianping.dppos.main.RESET")) {
                hideShopSelectLayout();
            } else if (brAction.equals("com.dianping.dppos.main.HOME")) {
                updateViewWhenResume();
            } else if (brAction.equals("app-merchant-product-ppmfusion:updateRedDot")) {
                // The data extra must be a non-empty JSON string. A missing moduleName becomes an
                // empty string through optString. A parse failure is logged, and red dots are
                // still redrawn.
                if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("data"))){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(intent.getStringExtra("data"));
                        String moduleName = jsonObject.optString("moduleName");
                        RedAlertManager.getInstance().updateRedAlert(moduleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateRedDot();
                }
            }
        }
    };
}
