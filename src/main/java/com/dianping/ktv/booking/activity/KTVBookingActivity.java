/*
 * Shows the KTV booking entry page: it requests entrance data from the mapi service, then either
 * leaves for a guide page or builds a bottom tab bar. When the merchant has the reserve business,
 * the server button list becomes KTVBookingTag entries, and two icons per tag are downloaded. When
 * the download finishes, an order-manage tab is put in front at index 0, that tab is selected, the
 * content is shown and a poll fragment is started. Tab selection hides the current fragment and
 * shows or creates one per index, found by a tag built from that index. Badge counts arrive as
 * KTVBookingUpdateNotation events and are applied per tab once mTabsReady is set.
 */
package com.dianping.ktv.booking.activity;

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
import com.dianping.ktv.base.fragment.KTVFragmentCallback;
import com.dianping.ktv.base.fragment.KTVNovaTitansFragment;
import com.dianping.ktv.base.view.KTVLoadingErrorView;
import com.dianping.ktv.base.view.KTVLoadingView;
import com.dianping.ktv.booking.fragment.KTVOrderManageFragment;
import com.dianping.ktv.booking.model.KTVBookingImageDownloader;
import com.dianping.ktv.booking.model.KTVBookingNotationManager;
import com.dianping.ktv.booking.model.KTVBookingPollFragment;
import com.dianping.ktv.booking.model.KTVBookingTag;
import com.dianping.ktv.booking.model.KTVBookingUpdateNotation;
import com.dianping.ktv.booking.view.KTVBottomTabView;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * KTV预订入口页
 */
public class KTVBookingActivity extends MerchantActivity
        implements RequestHandler<MApiRequest, MApiResponse>, KTVBookingImageDownloader.KTVImageDownloadListener,
        KTVBottomTabView.OnTabSelectListener {

    static {
        b.a("2119a2760a7b72bb35506bedf5b9bcfe");
    }

    /**
     * The order-manage tab is always at index 0, because onImageDownloadComplete inserts it ahead
     * of the server tabs in every list.
     */
    private static final int KTV_ORDER_FRAGMENT_INDEX = 0;

    private KTVLoadingView mLoadingView;
    private KTVLoadingErrorView mLoadingErrorView;
    private View mContainerView;
    private KTVBottomTabView mBottomTabView;

    // 当前tab页的fragment
    private Fragment mCurrentFragment;
    //预定入口请求
    private MApiRequest mEntranceRequest;
    //预定底部导航tabObject列表
    private List<KTVBookingTag> mTagList;
    //预定底部导航图片加载
    private KTVBookingImageDownloader mImageDownloader;
    /**
     * Becomes true only after the tab bar is built, so badge events that arrive earlier are
     * ignored rather than indexing into an incomplete mTagList.
     */
    private boolean mTabsReady;
    // merchantShow DPObject
    private DPObject mMerchantShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Runs after initView because a failed request switches to the error view, which must
        // already be found.
        fetchTabInfo();
    }

    private void initView() {
        setContentView(b.a(R.layout.ktv_booking_activity_layout));
        mLoadingView = (KTVLoadingView) findViewById(R.id.ktv_loading_view);
        mLoadingErrorView = (KTVLoadingErrorView) findViewById(R.id.ktv_loading_error_view);
        mContainerView = findViewById(R.id.ktv_booking_activity_container);
        mBottomTabView = (KTVBottomTabView) findViewById(R.id.ktv_booking_activity_tab_view);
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
        // Aborts any request still in flight, so at most one entrance request is tracked, and
        // onRequestFinish can match responses by identity.
        if (mEntranceRequest != null) {
            mapiService().abort(mEntranceRequest, (RequestHandler<MApiRequest, MApiResponse>) this, true);
        }
        String url = Uri.parse("https://mapi.example/").buildUpon().path("/ktv/api/ktvmerchantentrance.mp").toString();
        // Caching is disabled, so each call, including a retry, gets a fresh answer from the
        // server.
        mEntranceRequest = mapiGet(this, url, CacheType.DISABLED);
        mapiService().exec(mEntranceRequest, (RequestHandler<MApiRequest, MApiResponse>) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading animation runs only while the page is resumed and the spinner is visible,
        // paired with the stop in onPause.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.startLoading();
        }
        // Exceptions from registering are swallowed, so a repeated or failed registration never
        // breaks the lifecycle callback.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.stopLoading();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected void onDestroy() {
        if (mEntranceRequest != null) {
            mapiService().abort(mEntranceRequest, (RequestHandler<MApiRequest, MApiResponse>) this, true);
        }
        if (mImageDownloader != null) {
            mImageDownloader.stopDownload();
        }
        // The sticky notation is dropped so that a later order fragment, which registers for
        // sticky events, does not get a count left over from this page.
        EventBus.getDefault().removeStickyEvent(KTVBookingUpdateNotation.class);
        super.onDestroy();
    }

    @Override
    public void onTabSelect(View view, int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // One transaction hides the old fragment and adds or shows the new one, so the switch is
        // applied as a single change.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 如果存在当前的fragment，隐藏当前的fragment
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
            // Fragments that implement KTVFragmentCallback are told when they leave the screen,
            // matching the onShow call after the commit.
            if (mCurrentFragment instanceof KTVFragmentCallback) {
                ((KTVFragmentCallback) mCurrentFragment).onHide();
            }
        }
        // The tag ties each tab index to one fragment, for example index 2 gives
        // "KTV_BOOKING_FRAGMENT_2". A revisited tab therefore reuses its fragment and keeps its
        // page.
        String tag = getFragmentTag(index);
        Fragment newFragment = fragmentManager.findFragmentByTag(tag);
        if (newFragment == null) {
            // Index 0 takes its URLs and keys from mMerchantShow. Every other index reads mTagList
            // directly, which works because mTagList holds the order tab at 0, so tab index and
            // list index match.
            if (index == KTV_ORDER_FRAGMENT_INDEX) {
                newFragment = KTVOrderManageFragment.newInstance(
                        mMerchantShow.getString("AcceptAndProcessOrderUrl"),
                        mMerchantShow.getString("RefundAuditUrl"),
                        mMerchantShow.getString("AcceptAndProcessOrderKey"),
                        mMerchantShow.getString("RefundAuditkey"));
            } else {
                newFragment = new KTVNovaTitansFragment();
                Bundle args = new Bundle();
                args.putString("url", mTagList.get(index).url);
                newFragment.setArguments(args);
            }
            transaction.add(R.id.ktv_booking_activity_content, newFragment, tag);
            mCurrentFragment = newFragment;
        } else {
            transaction.show(newFragment);
            mCurrentFragment = newFragment;
        }
        // Allowing state loss keeps the commit from throwing if a tab is selected after the
        // activity saved its state.
        transaction.commitAllowingStateLoss();
        if (mCurrentFragment instanceof KTVFragmentCallback) {
            ((KTVFragmentCallback) mCurrentFragment).onShow();
        }
    }

    /**
     * fragment的tag由固定前缀+index组成
     */
    private String getFragmentTag(int index) {
        return "KTV_BOOKING_FRAGMENT_" + index;
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        super.onRequestFinish(request, response);
        // Only the entrance request is handled here. Other requests finished through this handler
        // are left to the superclass.
        if (request == mEntranceRequest) {
            // Cleared so that a later retry or onDestroy does not try to abort a request that is
            // already done.
            mEntranceRequest = null;
            if (response == null) {
                switchLoadingToError();
                return;
            }
            DPObject object = (DPObject) response.result();
            handleEntranceWidget(object);
        }
    }

    private void handleEntranceWidget(DPObject entranceWidget) {
        if (entranceWidget == null) {
            switchLoadingToError();
            return;
        }
        // Merchants without the reserve business are sent to the guide URL, and this page closes.
        if (!entranceWidget.getBoolean("HasKtvReserveBusiness")) {
            try {
                String url = entranceWidget.getString("KtvGuideUrl");
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entranceWidget.getString("KtvGuideUrl"))));
                } else {
                    Uri.Builder builder = Uri.parse("dpmer://web")
                            .buildUpon()
                            .appendQueryParameter("url", url);
                    startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
                }
            } catch (Exception e) {
                // A null guide URL, or an intent that no activity can handle, throws. The page
                // then shows the error view instead of finishing.
                switchLoadingToError();
                return;
            }
            // Zero animations make the hand-off to the guide page look like a direct jump.
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        // Must be set before any tab is built, because onImageDownloadComplete reads
        // OrderManagerKey from it and onTabSelect reads the order URLs and keys for index 0.
        mMerchantShow = entranceWidget.getObject("KtvMerchantShow");
        fetchTabInfo(entranceWidget.getArray("KtvMerchantButtonList"));
    }

    private void fetchTabInfo(DPObject[] merchantButtonList) {
        // With no server buttons, no download is started, and the completion path runs at once
        // with null, which leaves only the order tab.
        if (merchantButtonList == null || merchantButtonList.length == 0) {
            onImageDownloadComplete(null);
            return;
        }
        mTagList = new ArrayList<>(merchantButtonList.length);
        // Two URLs are added per tag: the unselected icon first, then the selected one.
        // onImageDownloadComplete relies on this order, even positions being normal icons and odd
        // positions selected icons.
        List<String> urls = new ArrayList<>(merchantButtonList.length * 2);
        for (DPObject obj : merchantButtonList) {
            // Null entries are skipped in both lists together, so tags and icon pairs stay
            // aligned.
            if (obj == null) {
                continue;
            }
            KTVBookingTag tagObj = new KTVBookingTag(obj.getString("MerchantButtonKey"),
                    obj.getString("MerchantButtonName"),
                    obj.getString("MerchantButtonUrl"));
            mTagList.add(tagObj);
            urls.add(obj.getString("UnchosedPic"));
            urls.add(obj.getString("ChosenPic"));
        }
        mImageDownloader = new KTVBookingImageDownloader();
        // Icons are requested at the tab image size, converted from the dimension resource to
        // whole pixels.
        mImageDownloader.download(urls, this,
                (int) getResources().getDimension(R.dimen.ktv_bottom_tab_img_size));
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        super.onRequestFailed(request, response);
        if (request == mEntranceRequest) {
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
        // The download is finished, so the reference is dropped, and onDestroy will not stop a
        // downloader that is already done.
        mImageDownloader = null;
        if (isFinishing()) {
            return;
        }
        if (mTagList == null) {
            mTagList = new ArrayList<>();
        }
        List<Drawable> stateList = new ArrayList<>(mTagList.size() + 1);
        List<String> tabNameList = new ArrayList<>(mTagList.size() + 1);
        // The bitmaps are used only when there are exactly two per tag, for example 6 for 3 tags.
        // Otherwise, or when bitmaps is null, every server tab is discarded and only the order tab
        // remains.
        if (bitmaps != null && bitmaps.length == mTagList.size() * 2) {
            int count = mTagList.size();
            for (int index = 0; index < count; index++) {
                // Tag i uses bitmaps 2i as its normal icon and 2i+1 as its selected icon, for
                // example tag 1 uses bitmaps 2 and 3.
                int bitmapIndex = index * 2;
                Drawable normal = new BitmapDrawable(getResources(),
                        bitmaps[bitmapIndex]);
                Drawable selection = new BitmapDrawable(getResources(),
                        bitmaps[bitmapIndex + 1]);
                StateListDrawable stateListDrawable = new StateListDrawable();
                // The selected state must come first: StateListDrawable uses the first matching
                // entry, and the empty state set matches every state.
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selection);
                stateListDrawable.addState(new int[]{}, normal);
                stateList.add(stateListDrawable);
                tabNameList.add(mTagList.get(index).name);
            }
        } else {
            mTagList.clear();
        }
        String manageName = getString(R.string.ktv_order_manage_tab_name);
        // The order tab is put at position 0 in the tag, name and drawable lists alike, which
        // keeps tab indexes equal to list indexes everywhere.
        mTagList.add(0, new KTVBookingTag(
                mMerchantShow.getString("OrderManagerKey"), manageName, null));
        tabNameList.add(0, manageName);
        Drawable normal = ContextCompat.getDrawable(this, b.a(R.drawable.ktv_order_manage_tab_normal));
        Drawable selection = ContextCompat.getDrawable(this, b.a(R.drawable.ktv_order_manage_tab_selected));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selection);
        stateListDrawable.addState(new int[]{}, normal);
        stateList.add(0, stateListDrawable);
        mBottomTabView.setTab(stateList, tabNameList);
        // Set before the first selection, so notation events from now on update badges.
        mTabsReady = true;

        mBottomTabView.selectTab(KTV_ORDER_FRAGMENT_INDEX);

        switchLoadingToContent();
        // The poll fragment is started only after the tabs exist, so its notations have badges to
        // update.
        startPoll();
    }

    private void startPoll() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = "ktv_booking_poll";
        // Looking up the fixed tag keeps a second poll fragment from being added if this runs
        // again.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            return;
        }
        fragmentManager.beginTransaction()
                .add(new KTVBookingPollFragment(), tag)
                .commitAllowingStateLoss();
    }

    /**
     * Each tab's badge shows the notation count for that tab's key. Index 0 uses the merchant's
     * OrderManagerKey, and the other indexes use the server button keys.
     */
    public void onEventMainThread(KTVBookingUpdateNotation event) {
        if (isFinishing() || !mTabsReady) {
            return;
        }
        int size = mTagList.size();
        for (int index = 0; index < size; index++) {
            int notationNumber = KTVBookingNotationManager.instance().getNotationNumber(mTagList.get(index).key);
            mBottomTabView.updateBadge(index, notationNumber);
        }
    }
}
