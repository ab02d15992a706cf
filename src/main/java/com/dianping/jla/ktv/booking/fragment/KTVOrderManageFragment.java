/*
 * Hosts a web view with two tabs drawn in the title bar: tab 0 loads the process-order URL and tab
 * 1 loads the refund URL, both taken from the arguments that newInstance sets. Each tab selection
 * clears the web history before loading. After that, canGoBack refuses to step back across a tab
 * switch. The tab badge counts come from KTVBookingNotationManager. They are looked up by the two
 * keys whenever a sticky KTVBookingUpdateNotation arrives on the main thread.
 */
package com.dianping.jla.ktv.booking.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.dianping.jla.ktv.base.fragment.KTVNovaTitansFragment;
import com.dianping.jla.ktv.booking.model.KTVBookingNotationManager;
import com.dianping.jla.ktv.booking.model.KTVBookingUpdateNotation;
import com.dianping.jla.ktv.booking.view.KTVOrderManageTabView;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;

/**
 * KTV预订服务订单管理Fragment
 */
public class KTVOrderManageFragment extends KTVNovaTitansFragment implements KTVOrderManageTabView.OnTabSelectListener {
    private static final String BUNDLE_KEY_PROCESS_ORDER_URL = "ktv_process_order_url";
    private static final String BUNDLE_KEY_REFUND_URL = "ktv_refund_url";
    private static final String BUNDLE_KEY_PROCESS_ORDER_KEY = "ktv_process_order_key";
    private static final String BUNDLE_KEY_REFUND_KEY = "ktv_refund_key";

    static {
        b.a("7f913b6301a089245eb8a65545bdae76");
    }

    /**
     * Packs the four strings into arguments, and onCreate reads them back under the same keys. If
     * the fragment is created any other way, all four fields stay null.
     */
    public static KTVOrderManageFragment newInstance(String processOrderUrl, String refundUrl,
                                                     String processOrderKey, String refundKey) {
        Bundle args = new Bundle(4);
        args.putString(BUNDLE_KEY_PROCESS_ORDER_URL, processOrderUrl);
        args.putString(BUNDLE_KEY_REFUND_URL, refundUrl);
        args.putString(BUNDLE_KEY_PROCESS_ORDER_KEY, processOrderKey);
        args.putString(BUNDLE_KEY_REFUND_KEY, refundKey);
        KTVOrderManageFragment fragment = new KTVOrderManageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private KTVOrderManageTabView mTabView;
    /**
     * Left means tab index 0 (process orders) and right means tab index 1 (refunds). The keys
     * select badge counts in KTVBookingNotationManager.
     */
    private String mLeftUrl;
    private String mRightUrl;
    private String mLeftKey;
    private String mRightKey;
    /**
     * Set the first time tab 1 is chosen and kept for the fragment's life. Only while it is set
     * does canGoBack inspect the web history.
     */
    private boolean mHasTabChanged;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mLeftUrl = args.getString(BUNDLE_KEY_PROCESS_ORDER_URL);
            mRightUrl = args.getString(BUNDLE_KEY_REFUND_URL);
            mLeftKey = args.getString(BUNDLE_KEY_PROCESS_ORDER_KEY);
            mRightKey = args.getString(BUNDLE_KEY_REFUND_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with no parent, so the tab view has no layout params until it is added to the
        // title container below.
        mTabView = (KTVOrderManageTabView) LayoutInflater.from(getContext())
                .inflate(b.a(R.layout.ktv_order_manage_tab_view_layout), null, false);
        mTabView.setText(getContext().getString(R.string.ktv_order_manage_left_tab_name),
                getContext().getString(R.string.ktv_order_manage_right_tab_name));
        mTabView.setOnTabSelectListener(this);
        // Tab 0 is selected first, so the left URL is the starting page.
        mTabView.selectTab(0);

        if (mTabView != null && mTabView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTabView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
        }

        //在titlebar上显示左右tab
        ViewGroup textContainer = (ViewGroup) view.findViewById(R.id.text_container);
        // Clipping is turned off so the tab view may draw outside the container's bounds. Whatever
        // the container held before is removed, so only the tabs remain.
        if (textContainer != null) {
            textContainer.setClipChildren(false);
            textContainer.setClipToPadding(false);
            textContainer.removeAllViews();
            textContainer.addView(mTabView);
        }
    }

    @Override
    public void onTabSelect(int tabIndex) {
        // Clearing history before each load stops the back stack from reaching pages of the other
        // tab; canGoBack relies on this.
        if (webView != null) {
            webView.clearHistory();
        }

        if (tabIndex == 0) {
            loadUrl(mLeftUrl);
        } else if (tabIndex == 1) {
            loadUrl(mRightUrl);
            mHasTabChanged = true;
        }
    }

    @Override
    public boolean canGoBack() {
        if (mHasTabChanged && webView != null) {
            WebBackForwardList historyList = webView.copyBackForwardList();
            // Current index 1 means exactly one entry lies behind the current page, and after a
            // tab switch that entry comes from before the switch. For example, the left page
            // followed by the right tab gives [left, right] at index 1, so back is refused instead
            // of returning to the left page.
            if (historyList != null && historyList.getCurrentIndex() == 1) {
                return false;
            }
        }

        return super.canGoBack();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sticky registration delivers the most recent KTVBookingUpdateNotation at once, so counts
        // fetched before this fragment existed appear immediately. The matching unregister happens
        // in onDestroy.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(KTVBookingUpdateNotation event) {
        // Events can arrive while the activity is finishing or before onViewCreated has built
        // mTabView, and both cases are dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mTabView == null) {
            return;
        }

        // A key the manager has never stored, including a null key, reads as 0.
        mTabView.updateNotation(0, KTVBookingNotationManager.instance().getNotationNumber(mLeftKey));
        mTabView.updateNotation(1, KTVBookingNotationManager.instance().getNotationNumber(mRightKey));
    }
}
