/*
 * Acts as a JS host that keeps the current hybrid URL in a field and hands out a title bar and a
 * UI manager, creating defaults on first use when none were set. initTitleBar styles the title bar
 * from the UI manager and wires its back and close buttons. replaceTitleBar swaps the title bar
 * view at the top of the page container, restyles it, then has every SetTitleButtonJsHandler
 * reapply its buttons. setTitleBarHost and setLayWeb should be called before initTitleBar or
 * replaceTitleBar, which do nothing while the title bar or the container is null.
 */
package com.dianping.bridge.jshost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.SetTitleButtonJsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.DefaultTitleBar;
import com.meituan.android.paladin.b;

public class HybridJsHost extends CNBJsHost {

    protected BaseTitleBar mLayTitle;
    protected TitansUIManager mDefaultTitansUIManager;
    protected LinearLayout mPageContainer;

    /**
     * Bound to the mButtonLL button by initTitleBar, so that button and onBackPressed both lead to
     * goBack.
     */
    protected View.OnClickListener mOnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    /**
     * Bound to the mButtonLR button by initTitleBar to close the host.
     */
    private View.OnClickListener mOnFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * 当前加载的Hybrid链接
     */
    public String hybridUrl = "";

    static {
        b.a("0c4723a14bdc0d59bfcc7e006ecd0b27");
    }

    public HybridJsHost(Context context) {
        super(context);
    }

    @Override
    public void setUrl(String url) {
        // Only records the URL for getUrl; nothing is loaded here.
        hybridUrl = url;
    }

    @Override
    public String getUrl() {
        return hybridUrl;
    }

    @Override
    public TextView getTvUrl() {
        // Returns a fresh TextView on every call that this code never attaches, so text set on it
        // is neither kept nor shown.
        return new TextView(context);
    }

    public void setTitleBarHost(BaseTitleBar titleBar) {
        this.mLayTitle = titleBar;
    }

    @Override
    public void setUIManager(TitansUIManager titansUIManager) {
        this.mDefaultTitansUIManager = titansUIManager;
    }

    @Override
    public TitansUIManager getUIManager() {
        // Creating the default here means this getter never returns null.
        if (mDefaultTitansUIManager == null) {
            mDefaultTitansUIManager = new TitansUIManager();
        }
        return this.mDefaultTitansUIManager;
    }

    public void setLayWeb(LinearLayout layWeb) {
        this.mPageContainer = layWeb;
    }

    @Override
    public LinearLayout getLayWeb() {
        return mPageContainer;
    }

    @Override
    public void setTitle(String title) {
        // Always true, because getTitleBarHost creates a DefaultTitleBar when none exists.
        if (getTitleBarHost() != null) {
            getTitleBarHost().setWebTitle(title);
        }
    }

    @Override
    public ITitleBar getTitleBarHost() {
        // The default bar is stored in mLayTitle, so later initTitleBar and replaceTitleBar calls
        // work on this same instance.
        if (mLayTitle == null) {
            mLayTitle = new DefaultTitleBar(context);
        }
        return mLayTitle;
    }

    public void onBackPressed() {
        // The cast holds for the bar stored in mLayTitle. Clicking mButtonLL runs whatever
        // listener initTitleBar bound there.
        BaseTitleBar mTaoLaTitle = (BaseTitleBar) getTitleBarHost();
        if (mTaoLaTitle != null) {
            mTaoLaTitle.performLLClick();
        }
    }

    public void initTitleBar(Boolean showCopyLink) {
        // Returns early until a title bar was set or lazily created.
        if (mLayTitle == null || getUIManager() == null) {
            return;
        }

        mLayTitle.showProgressBar(false);

        // Only the back button gets an icon. The close and right buttons get -1 and keep the
        // listeners passed here.
        int backResId = getUIManager().getBackIconId();
        //set back button listener
        mLayTitle.mButtonLL.setFallbackUi(null, backResId, mOnBackListener, true);
        //set close button listener
        mLayTitle.mButtonLR.setFallbackUi(null, -1, mOnFinishListener, true);

        //clear rightArrow and rightClose background
        mLayTitle.mButtonRL.setFallbackUi(null, -1, null, true);
        mLayTitle.mButtonRR.setFallbackUi(null, -1, null, true);


        mLayTitle.setHeight(getUIManager().getTitleHeight());
        mLayTitle.setTitlePadding(
                getUIManager().getTitlePaddingLeft(),
                getUIManager().getTitlePaddingTop(),
                getUIManager().getTitlePaddingRight(),
                getUIManager().getTitlePaddingBottom());

        // background
        Drawable drawble = getUIManager().getBackgroundDrawable();
        // View.setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < 16) {
            mLayTitle.setBackgroundDrawable(drawble);
        } else {
            mLayTitle.setBackground(drawble);
        }
    }

    @Override
    public void replaceTitleBar(BaseTitleBar titleBar) {
        // Does nothing for the bar already in place, without a container, or while the activity is
        // missing or finishing.
        if (titleBar != mLayTitle && mPageContainer != null && getActivity() != null && !getActivity().isFinishing()) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getActivity().getResources().getDimensionPixelSize(R.dimen.titlebar_height));
            // The old bar is removed before the field changes, because removeView needs the old
            // reference. Index 0 puts the new bar above the page content, with its height taken
            // from the titlebar_height dimension.
            mPageContainer.removeView(mLayTitle);
            mLayTitle = titleBar;
            mPageContainer.addView(mLayTitle, 0, params);
            // Restyles the new bar, since it arrives without the back and close wiring.
            this.initTitleBar(false);
            //update titleButton
            for (JsHandler handler : mJsHandlerMap.values()) {
                // Reapplies buttons that JS set earlier, because initTitleBar just reset all four
                // to fallback UI.
                if (handler instanceof SetTitleButtonJsHandler) {
                    ((SetTitleButtonJsHandler) handler).setTitleButton();
                }
            }
        }
    }

}
