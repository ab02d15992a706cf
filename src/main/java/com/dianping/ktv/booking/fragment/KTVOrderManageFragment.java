/*
 * Shows the order-management web page with a two-tab header: the left tab loads the process-order
 * URL and the right tab loads the refund URL. The URLs and the badge keys travel in the argument
 * bundle from newInstance and are read in onCreate. In onViewCreated, the header's text container
 * is emptied and the tab view is placed in it. A sticky EventBus registration delivers the latest
 * KTVBookingUpdateNotation, which sets the badge count for each of the two tabs.
 */
package com.dianping.ktv.booking.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.dianping.ktv.base.fragment.KTVNovaTitansFragment;
import com.dianping.ktv.booking.model.KTVBookingNotationManager;
import com.dianping.ktv.booking.model.KTVBookingUpdateNotation;
import com.dianping.ktv.booking.view.KTVOrderManageTabView;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;

/**
 * KTV订单管理
 */
public class KTVOrderManageFragment extends KTVNovaTitansFragment
        implements KTVOrderManageTabView.OnTabSelectListener {

    static {
        b.a("b2edb93dc4c1dede2b469829788fa86f");
    }

    private static final String BUNDLE_KEY_PROCESS_ORDER_URL = "ktv_process_order_url";
    private static final String BUNDLE_KEY_REFUND_URL = "ktv_refund_url";
    private static final String BUNDLE_KEY_PROCESS_ORDER_KEY = "ktv_process_order_key";
    private static final String BUNDLE_KEY_REFUND_KEY = "ktv_refund_key";

    private KTVOrderManageTabView mTabView;

    private String mLeftUrl;
    private String mRightUrl;

    private String mLeftKey;
    private String mRightKey;

    private boolean mHasTabChanged;

    /**
     * The values travel in the argument bundle, so a fragment that the framework recreates gets
     * the same URLs and keys back in onCreate.
     */
    public static KTVOrderManageFragment newInstance(String leftUrl, String rightUrl, String leftKey, String rightKey) {
        Bundle bundle = new Bundle(4);
        bundle.putString(BUNDLE_KEY_PROCESS_ORDER_URL, leftUrl);
        bundle.putString(BUNDLE_KEY_REFUND_URL, rightUrl);
        bundle.putString(BUNDLE_KEY_PROCESS_ORDER_KEY, leftKey);
        bundle.putString(BUNDLE_KEY_REFUND_KEY, rightKey);
        KTVOrderManageFragment fragment = new KTVOrderManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLeftUrl = bundle.getString(BUNDLE_KEY_PROCESS_ORDER_URL);
            mRightUrl = bundle.getString(BUNDLE_KEY_REFUND_URL);
            mLeftKey = bundle.getString(BUNDLE_KEY_PROCESS_ORDER_KEY);
            mRightKey = bundle.getString(BUNDLE_KEY_REFUND_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab view is inflated with no parent, so its layout params are only adjusted below
        // when it already has FrameLayout params.
        mTabView = (KTVOrderManageTabView) LayoutInflater.from(getContext()).inflate(b.a(R.layout.ktv_order_manage_tab_view_layout), null, false);
        mTabView.setText(getContext().getString(R.string.ktv_order_manage_left_tab_name),
                getContext().getString(R.string.ktv_order_manage_right_tab_name));
        mTabView.setOnTabSelectListener(this);
        mTabView.selectTab(0);
        if (mTabView != null && mTabView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTabView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
        }

        ViewGroup textContainer = (ViewGroup) view.findViewById(R.id.text_container);
        if (textContainer != null) {
            // Clipping is turned off so the tab view's content may draw beyond the container's
            // bounds.
            textContainer.setClipChildren(false);
            textContainer.setClipToPadding(false);
            // Any existing children of the container are removed, so the tab view takes their
            // place.
            textContainer.removeAllViews();
            textContainer.addView(mTabView);
        }
    }

    @Override
    public void onTabSelect(int index) {
        // History is cleared on every switch, so back navigation does not lead into the other
        // tab's earlier pages.
        if (webView != null) {
            webView.clearHistory();
        }
        if (index == 0) {
            loadUrl(mLeftUrl);
        } else if (index == 1){
            loadUrl(mRightUrl);
            // Once the right tab has been chosen, this flag stays true, turning on the back-stack
            // check in canGoBack.
            mHasTabChanged = true;
        }
    }

    @Override
    public boolean canGoBack() {
        if (mHasTabChanged && webView != null) {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            // clearHistory keeps only the current entry, so after a switch the new page sits at
            // index 1 with the previous tab's page at 0. Returning false here stops back from
            // going to that page.
            if (backForwardList != null && backForwardList.getCurrentIndex() == 1) {
                return false;
            }
        }
        return super.canGoBack();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A sticky registration delivers the most recent notation right away, so the badges are
        // filled even if the count was posted before this fragment existed.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(KTVBookingUpdateNotation notation) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Events can arrive before onViewCreated has built the tab view.
        if (mTabView == null) {
            return;
        }
        // The left key drives badge 0 and the right key drives badge 1, matching the tab order set
        // in onViewCreated.
        int notationNumber = KTVBookingNotationManager.instance().getNotationNumber(mLeftKey);
        mTabView.updateNotation(0, notationNumber);
        notationNumber = KTVBookingNotationManager.instance().getNotationNumber(mRightKey);
        mTabView.updateNotation(1, notationNumber);
    }
}
