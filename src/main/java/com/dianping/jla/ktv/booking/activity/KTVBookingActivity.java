/*
 * Entry screen for KTV booking. It requests the merchant entrance data; if the merchant has no KTV
 * reservation business, it opens a guide page and finishes. Otherwise it downloads two icons per
 * server tab and builds a bottom tab bar with an order-management tab prepended at index 0.
 * Loading, error and content views are swapped as the request and download progress, and retry
 * restarts the request. Once tabs exist, a headless poll fragment is added, and EventBus notation
 * events received between onResume and onPause refresh each tab's badge.
 */
package com.dianping.jla.ktv.booking.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.jla.ktv.base.fragment.KTVNovaTitansFragment;
import com.dianping.jla.ktv.base.fragment.KTVTitleListener;
import com.dianping.jla.ktv.base.view.KTVLoadingErrorView;
import com.dianping.jla.ktv.base.view.KTVLoadingView;
import com.dianping.jla.ktv.booking.fragment.KTVOrderManageFragment;
import com.dianping.jla.ktv.booking.model.KTVBookingImageDownloader;
import com.dianping.jla.ktv.booking.model.KTVBookingNotationManager;
import com.dianping.jla.ktv.booking.model.KTVBookingPollFragment;
import com.dianping.jla.ktv.booking.model.KTVBookingTag;
import com.dianping.jla.ktv.booking.model.KTVBookingUpdateNotation;
import com.dianping.jla.ktv.booking.view.KTVBottomTabView;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * KTV 预约单入口
 */
public class KTVBookingActivity extends MerchantActivity
        implements RequestHandler<MApiRequest, MApiResponse>, KTVBookingImageDownloader.KTVImageDownloadListener, KTVBottomTabView.OnTabSelectListener {
    
    /**
     * Position 0 is always the prepended order tab, so server tabs occupy positions 1 to n.
     */
    private static final int KTV_ORDER_FRAGMENT_INDEX = 0;
    /**
     * After onImageDownloadComplete, index i matches tab position i, including the order tab at 0.
     */
    private List<KTVBookingTag> mTagList;
    /**
     * This is non-null only while the entrance request is in flight; responses are matched against
     * it by identity.
     */
    private MApiRequest mEntranceRequest;
    private KTVLoadingView mLoadingView;
    private KTVLoadingErrorView mLoadingErrorView;
    private View mContainerView;
    private KTVBottomTabView mBottomTabView;
    private Fragment mCurrentFragment;
    private KTVBookingImageDownloader mImageDownloader;
    /**
     * This stays false until the tab bar is built, so earlier badge events are dropped.
     */
    private boolean mTabsReady;

    /**
     * Holds the order fragment's URLs and keys plus the order-manager key. It is set before the
     * tab lists are built.
     */
    private DPObject mMerchantShow;

    static {
        b.a("94b72b2b2678c47291d28f36503426a6");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        fetchTabInfo();
    }

    private void initView() {
        setContentView(b.a(R.layout.ktv_booking_activity_layout));
        mLoadingView = (KTVLoadingView) findViewById(R.id.ktv_loading_view);
        mLoadingErrorView = (KTVLoadingErrorView) findViewById(R.id.ktv_loading_error_view);
        mContainerView = findViewById(R.id.ktv_booking_activity_container);
        mBottomTabView = (KTVBottomTabView) findViewById(R.id.ktv_booking_activity_tab_view);
        // Retry shows the loading view again and issues a fresh entrance request.
        mLoadingErrorView.setOnRetryListener(new KTVLoadingErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                switchErrorToLoading();
                fetchTabInfo();
            }
        });
        mBottomTabView.setOnTabSelectListener(this);
    }

    private void fetchTabInfo() {
        // Any pending request is aborted first, so at most one is in flight and a stale reply
        // cannot match mEntranceRequest.
        if (mEntranceRequest != null) {
            mapiService().abort(mEntranceRequest, (RequestHandler<MApiRequest, MApiResponse>) this, true);
        }
        String url = Uri.parse("https://api.example/").buildUpon().path("/ktv/api/ktvmerchantentrance.mp").toString();
        // Caching is disabled, so each attempt hits the network.
        mEntranceRequest = mapiGet((RequestHandler<MApiRequest, MApiResponse>) this, url, CacheType.DISABLED);
        mapiService().exec(mEntranceRequest, (RequestHandler<MApiRequest, MApiResponse>) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation runs only while resumed and the loading view is showing; onPause stops it
        // again.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.startLoading();
        }
        // Registering here and unregistering in onPause limits event delivery to the foreground;
        // exceptions from either call are swallowed.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.stopLoading();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {}
    }
    
    @Override
    protected void onDestroy() {
        // Teardown aborts the pending request and the icon download so neither calls back into a
        // destroyed activity.
        if (mEntranceRequest != null) {
            mapiService().abort(mEntranceRequest, (RequestHandler<MApiRequest, MApiResponse>) this, true);
        }
        if (mImageDownloader != null) {
            mImageDownloader.stopDownload();
        }
        // The sticky notation is cleared so it is not replayed to a later subscriber.
        EventBus.getDefault().removeStickyEvent(KTVBookingUpdateNotation.class);
        super.onDestroy();
    }

    @Override
    public void onTabSelect(View tabView, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            //不管是否已经创建Fragment，都应该隐藏被切走的Fragment
            fragmentTransaction.hide(mCurrentFragment);
            if (mCurrentFragment instanceof KTVTitleListener) {
                ((KTVTitleListener) mCurrentFragment).onBlur();
            }
        }
        // Tags are position based; for example, position 2 gives "KTV_BOOKING_FRAGMENT_2". This
        // lets a reselected tab reuse its existing fragment.
        String tag = getFragmentTag(position);
        Fragment newFragment = fragmentManager.findFragmentByTag(tag);
        if (newFragment == null) {
            //第一次创建Fragment，需要add
            if (position == KTV_ORDER_FRAGMENT_INDEX) {
                // This relies on mMerchantShow, which handleEntranceWidget sets before any tab
                // exists.
                newFragment = KTVOrderManageFragment
                        .newInstance(mMerchantShow.getString("AcceptAndProcessOrderUrl"),
                                mMerchantShow.getString("RefundAuditUrl"),
                                mMerchantShow.getString("AcceptAndProcessOrderKey"),
                                mMerchantShow.getString("RefundAuditkey"));
            } else {
                newFragment = new KTVNovaTitansFragment();
                Bundle args = new Bundle();
                // mTagList includes the order tab at 0, so position indexes it directly.
                args.putString("url", mTagList.get(position).url);
                newFragment.setArguments(args);
            }
            fragmentTransaction.add(R.id.ktv_booking_activity_content, newFragment, tag);
            mCurrentFragment = newFragment;
        } else {
            //曾经创建Fragment，不需要add
            fragmentTransaction.show(newFragment);
            mCurrentFragment = newFragment;
        }
        // The commit is scheduled rather than run immediately, so onFocus below may reach a
        // fragment before it is attached.
        fragmentTransaction.commitAllowingStateLoss();
        if (mCurrentFragment instanceof KTVTitleListener) {
            ((KTVTitleListener) mCurrentFragment).onFocus();
        }
    }

    private String getFragmentTag(int position) {
        return "KTV_BOOKING_FRAGMENT_" + position;
    }
    
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        super.onRequestFinish(mApiRequest, mApiResponse);
        // Replies to other requests are left to the superclass.
        if (mApiRequest == mEntranceRequest) {
            mEntranceRequest = null;
            if (mApiResponse == null) {
                switchLoadingToError();
                return;
            }
            DPObject dpObject = (DPObject) mApiResponse.result();
            handleEntranceWidget(dpObject);
        }
    }
    
    private void handleEntranceWidget(DPObject widget) {
        if (widget == null) {
            switchLoadingToError();
            return;
        }
        // A merchant without the reservation business is sent to the guide URL instead of the tab
        // screen.
        boolean hasKtvReserveBusiness = widget.getBoolean("HasKtvReserveBusiness");
        if (!hasKtvReserveBusiness) {
            try {
                String ktvGuideUrl = widget.getString("KtvGuideUrl");
                // An http or https address is wrapped as the url query parameter of the in-app
                // dpmer web route. Any other string is opened directly as a VIEW intent.
                if (!ktvGuideUrl.startsWith("http") && !ktvGuideUrl.startsWith("https")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(widget.getString("KtvGuideUrl"))));
                } else {
                    Uri.Builder uriBuilder = Uri.parse("dpmer://web").buildUpon().appendQueryParameter("url", ktvGuideUrl);
                    startActivity(new Intent("android.intent.action.VIEW", uriBuilder.build()));
                }
            } catch (Exception e) {
                // A null URL or an unresolved intent lands here and shows the error view instead
                // of finishing.
                switchLoadingToError();
                return;
            }
            // The activity closes with no transition animation, so the guide page appears to
            // replace it.
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        mMerchantShow = widget.getObject("KtvMerchantShow");
        DPObject[] ktvMerchantButtonList = widget.getArray("KtvMerchantButtonList");
        fetchTabInfo(ktvMerchantButtonList);
    }

    private void fetchTabInfo(DPObject[] tabList) {
        // A null or empty list skips downloading and builds a bar holding only the order tab.
        if (tabList == null || tabList.length == 0) {
            onImageDownloadComplete(null);
            return;
        }
        mTagList = new ArrayList<>(tabList.length);
        // Each non-null tab adds its unchosen then its chosen picture, so tag i owns images 2i and
        // 2i+1. Null entries are skipped in both lists, which keeps them aligned.
        List<String> imgList = new ArrayList<>(tabList.length * 2);
        for (DPObject object : tabList) {
            if (object == null) {
                continue;
            }
            KTVBookingTag tag = new KTVBookingTag(object.getString("MerchantButtonKey"), object.getString("MerchantButtonName"), object.getString("MerchantButtonUrl"));
            mTagList.add(tag);
            imgList.add(object.getString("UnchosedPic"));
            imgList.add(object.getString("ChosenPic"));
        }
        mImageDownloader = new KTVBookingImageDownloader();
        mImageDownloader.download(imgList, this, (int) getResources().getDimension(R.dimen.ktv_bottom_tab_img_size));
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        super.onRequestFailed(mApiRequest, mApiResponse);
        if (mApiRequest == mEntranceRequest) {
            mEntranceRequest = null;
            switchLoadingToError();
        }
    }
    
    private void switchLoadingToError() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingErrorView.setVisibility(View.VISIBLE);
    }
    
    private void switchLoadingToContent() {
        mLoadingView.setVisibility(View.GONE);
        mContainerView.setVisibility(View.VISIBLE);
    }

    private void switchErrorToLoading() {
        mLoadingErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onImageDownloadComplete(Bitmap[] bitmaps) {
        // The download is finished, so onDestroy has nothing left to stop.
        mImageDownloader = null;
        // If the activity is finishing, the result is dropped and no tabs are built.
        if (isFinishing()) {
            return;
        }
        if (mTagList == null) {
            mTagList = new ArrayList<>();
        }
        List<Drawable> drawableList = new ArrayList<>(mTagList.size() + 1);
        List<String> tagNameList = new ArrayList<>(mTagList.size() + 1);
        // Server tabs get drawables and names only when exactly two bitmaps per tag arrived; for
        // example, 3 tags need 6. Otherwise only the order tab is labelled.
        if (bitmaps != null && bitmaps.length == mTagList.size() * 2) {
            for (int i = 0, tagSize = mTagList.size(); i < tagSize; i++) {
                Bitmap unchosenBitmap = bitmaps[i * 2];
                Bitmap chosenBitmap = bitmaps[i * 2 + 1];
                BitmapDrawable unchosenDrawable = new BitmapDrawable(getResources(), unchosenBitmap);
                BitmapDrawable chosenDrawable = new BitmapDrawable(getResources(), chosenBitmap);
                StateListDrawable tabDrawable = new StateListDrawable();
                // The selected state is added first because StateListDrawable uses the first
                // matching entry, and the empty state set matches every state.
                tabDrawable.addState(new int[]{android.R.attr.state_selected}, chosenDrawable);
                tabDrawable.addState(new int[]{}, unchosenDrawable);
                drawableList.add(tabDrawable);
                tagNameList.add(mTagList.get(i).name);
            }
        }
        // 增加第一个tab
        String tabText = getString(R.string.ktv_order_manage_tab_name);
        // The order tab is inserted at index 0 of all three lists, shifting server tabs up by one.
        // Its key comes from OrderManagerKey and it has no URL.
        mTagList.add(KTV_ORDER_FRAGMENT_INDEX, new KTVBookingTag(mMerchantShow.getString("OrderManagerKey"), tabText, null));
        tagNameList.add(KTV_ORDER_FRAGMENT_INDEX, tabText);
        Drawable unchosenDrawable = ContextCompat.getDrawable(this, b.a(R.drawable.ktv_order_manage_tab_normal));
        Drawable chosenDrawable = ContextCompat.getDrawable(this, b.a(R.drawable.ktv_order_manage_tab_selected));
        StateListDrawable tabDrawable = new StateListDrawable();
        tabDrawable.addState(new int[]{android.R.attr.state_selected}, chosenDrawable);
        tabDrawable.addState(new int[]{}, unchosenDrawable);
        drawableList.add(KTV_ORDER_FRAGMENT_INDEX, tabDrawable);

        mBottomTabView.setTab(drawableList, tagNameList);
        // This is set before selecting the first tab, so badge updates are accepted from here on.
        mTabsReady = true;
        mBottomTabView.selectTab(KTV_ORDER_FRAGMENT_INDEX);
        switchLoadingToContent();
        // 最后启动轮询
        startPoll();
    }

    /**
     * The poll fragment has no view and is looked up by tag, so repeated calls add it at most
     * once.
     */
    private void startPoll() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = "ktv_booking_poll";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new KTVBookingPollFragment();
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * EventBus calls this on the main thread for each notation event. Every tab's badge is set
     * from the count stored under that tab's key.
     */
    public void onEventMainThread(KTVBookingUpdateNotation notation) {
        if (isFinishing() || !mTabsReady) {
            return;
        }
        for (int i = 0, size = mTagList.size(); i < size; i++) {
            int number = KTVBookingNotationManager.instance().getNotationNumber(mTagList.get(i).key);
            mBottomTabView.updateBadge(i, number);
        }
    }
}
