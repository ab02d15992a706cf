/*
 * Base fragment for hybrid pages that pairs a JS container supplied by the subclass with a title
 * bar driven by a TitleBarJsHost. onCreate builds and registers the host and sets the title-bar
 * size. onViewCreated inflates the subclass container into a ViewStub and puts the default title
 * bar at the top of the page container. It then hands the bar, the UI manager and the page layout
 * to the host. Activity results, back presses and destruction are all forwarded to that host,
 * which is unregistered in onDestroy.
 */
package com.dianping.bridge.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.dianping.bridge.jshost.TitleBarJsHost;
import com.dianping.dppos.R;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.DefaultTitleBar;
import com.meituan.android.paladin.b;

public abstract class HybridFragment extends Fragment {
    protected ViewGroup mConcreteJsContainer;
    protected LinearLayout mPageContainer;
    protected BaseTitleBar mDefaultTitleBar;
    protected ViewGroup.LayoutParams mTitleParams;
    protected TitansUIManager mDefaultTitansUIManager;
    protected BaseTitleBar mLayTitle;
    protected View mRootView;

    /**
     * Created in onCreate, so it is null before then; the view, result, back and destroy paths all
     * use it.
     */
    TitleBarJsHost hybridJsHost;

    public TitleBarJsHost getCnbJsHost() {
        return hybridJsHost;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        hybridJsHost = new TitleBarJsHost(getActivity());

        hybridJsHost.register();

        mDefaultTitansUIManager = new TitansUIManager();
        // The title bar spans the full width at the titlebar_height dimension; these params are
        // used when the bar is inserted in onViewCreated.
        mTitleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getActivity().getResources().getDimensionPixelSize(R.dimen.titlebar_height));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned root is what the fragment
        // displays.
        mRootView = inflater.inflate(b.a(R.layout.layout_fragment_hybrid), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The UI manager is configured before the title bar is created and passed to the host.
        initUIManager();
        mPageContainer = view.findViewById(R.id.hybrid_page_container);
        ViewStub jsContainerStub = view.findViewById(R.id.hybrid_js_container_stub);
        // The subclass layout replaces the stub's layout. getConcreteJsContainerId must name a
        // view inside that layout, or mConcreteJsContainer ends up null.
        jsContainerStub.setLayoutResource(getJsContainerLayoutId());
        jsContainerStub.inflate();
        mConcreteJsContainer = view.findViewById(getConcreteJsContainerId());

        // Both fields start as the same bar; mLayTitle is the one installed in the page and handed
        // to the host.
        mLayTitle = mDefaultTitleBar = createDefaultTitleBar();
        // Index 0 puts the title bar above everything the page container already holds.
        mPageContainer.addView(mLayTitle, 0, mTitleParams);

        hybridJsHost.setTitleBar(mLayTitle);
        hybridJsHost.setUIManager(mDefaultTitansUIManager);
        hybridJsHost.setWebLayout(mPageContainer);
        // The style is applied only after the title bar, UI manager and layout have all been set
        // on the host.
        hybridJsHost.applyTitleBarStyle(false);
    }

    protected abstract int getJsContainerLayoutId();

    protected abstract int getConcreteJsContainerId();

    /**
     * Overridable hook; by default the page uses a DefaultTitleBar.
     */
    protected BaseTitleBar createDefaultTitleBar() {
        return new DefaultTitleBar(getContext());
    }

    protected void initUIManager() {
        // Subclasses may override this; by default the background is white.
        mDefaultTitansUIManager.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public ViewGroup getConcreteJsContainer() {
        return mConcreteJsContainer;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hybridJsHost != null) {
            hybridJsHost.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPageContainer != null) {
            // The page views are removed before the host is told about destruction.
            mPageContainer.removeAllViews();
        }
        if (hybridJsHost != null) {
            hybridJsHost.dispatchDestroy();
            hybridJsHost.unregister();
        }
    }

    public void goBack() {
        if(hybridJsHost!=null){
            // Going back is handled as a title-bar click on the host.
            hybridJsHost.performTitleBarClick();
        }
    }
}
