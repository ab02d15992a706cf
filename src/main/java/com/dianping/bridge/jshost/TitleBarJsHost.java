/*
 * Extends the base host with a title bar, a web layout and a UI manager that supplies the bar's
 * look. The bar and the manager are built lazily with defaults the first time they are requested,
 * and the setters may overwrite them at any time. replaceTitleBar swaps a new bar into the web
 * layout, restyles it from the manager and has each SetTitleButtonJsHandler put its buttons on it
 * again.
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
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.DefaultTitleBar;

public class TitleBarJsHost extends BaseJsHost {
    protected LinearLayout webLayout;
    protected TitansUIManager uiManager;
    protected BaseTitleBar titleBar;
    /**
     * Starts as an empty string, so getUrl returns "" until setUrl is called.
     */
    public String url = "";

    static {
        com.meituan.android.paladin.b.a("0c4723a14bdc0d59bfcc7e006ecd0b27");
    }

    public TitleBarJsHost(Context context) {
        super(context);
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public TextView getTvUrl() {
        // Returns a fresh, unattached TextView on every call, so nothing set on it is kept.
        return new TextView(context);
    }

    public void setTitleBar(BaseTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void setUIManager(TitansUIManager uiManager) {
        this.uiManager = uiManager;
    }

    @Override
    public TitansUIManager getUIManager() {
        // Built on first use and then reused; a later setUIManager replaces it.
        if (uiManager == null) {
            uiManager = new TitansUIManager();
        }
        return uiManager;
    }

    public void setWebLayout(LinearLayout layout) {
        this.webLayout = layout;
    }

    @Override
    public LinearLayout getLayWeb() {
        return webLayout;
    }

    @Override
    public void setTitle(String title) {
        if (getTitleBarHost() != null) {
            getTitleBarHost().setWebTitle(title);
        }
    }

    @Override
    public TitleBarHost getTitleBarHost() {
        // Building a DefaultTitleBar here means this never returns null, so setTitle always
        // reaches a bar, but this method does not add that bar to any layout.
        if (titleBar == null) {
            titleBar = new DefaultTitleBar(context);
        }
        return titleBar;
    }


    public void performTitleBarClick() {
        BaseTitleBar titleBar = (BaseTitleBar) this.getTitleBarHost();
        if (titleBar != null) {
            titleBar.performLLClick();
        }
    }

    /**
     * goBack calls finish in the base host, so both listeners end the activity unless goBack is
     * overridden.
     */
    protected View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TitleBarJsHost.this.goBack();
        }
    };
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TitleBarJsHost.this.finish();
        }
    };

    /**
     * Does nothing until a bar has been set or created, because it reads this.titleBar directly
     * instead of going through getTitleBarHost. mButtonLL gets the back icon and goBack, mButtonLR
     * gets finish, and the right buttons are reset with no listener; height, padding and
     * background then come from the UI manager.
     */
    public void applyTitleBarStyle(Boolean isShowingSearchBtn) {
        if (this.titleBar != null && this.getUIManager() != null) {
            this.titleBar.showProgressBar(false);
            int backResId = getUIManager().getBackIconId();
            this.titleBar.mButtonLL.setFallbackUi(null, backResId, this.backListener, true);
            this.titleBar.mButtonLR.setFallbackUi(null, -1, this.finishListener, true);
            this.titleBar.mButtonRL.setFallbackUi(null, -1, null, true);
            this.titleBar.mButtonRR.setFallbackUi(null, -1, null, true);

            this.titleBar.setHeight(this.getUIManager().getTitleHeight());
            this.titleBar.setTitlePadding(this.getUIManager().getTitlePaddingLeft(), this.getUIManager().getTitlePaddingTop(), this.getUIManager().getTitlePaddingRight(), this.getUIManager().getTitlePaddingBottom());
            Drawable background = this.getUIManager().getBackgroundDrawable();
            // setBackground was added in Jelly Bean, so older releases use the older setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.titleBar.setBackgroundDrawable(background);
            } else {
                this.titleBar.setBackground(background);
            }
        }
    }

    @Override
    public void replaceTitleBar(BaseTitleBar titleBar) {
        // Skipped for the bar already in place, when no web layout is set, or when the activity is
        // missing or finishing.
        if (titleBar != this.titleBar && webLayout != null && getActivity() != null && !getActivity().isFinishing()) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    this.getActivity().getResources().getDimensionPixelSize(R.dimen.titlebar_height));
            // The old bar is removed before the field changes, and the new one goes in at index 0,
            // making it the layout's first child at the titlebar_height dimension.
            this.webLayout.removeView(this.titleBar);
            this.titleBar = titleBar;

            this.webLayout.addView(this.titleBar, 0, layoutParams);
            // Styling must follow the field assignment because applyTitleBarStyle works on
            // this.titleBar.
            applyTitleBarStyle(false);
            // Lets every stored SetTitleButtonJsHandler put its buttons on the new bar.
            for (JsHandler jsHandler : jsHandlers.values()) {
                if (jsHandler instanceof SetTitleButtonJsHandler) {
                    ((SetTitleButtonJsHandler) jsHandler).setTitleButton();
                }

            }
        }
    }
}
