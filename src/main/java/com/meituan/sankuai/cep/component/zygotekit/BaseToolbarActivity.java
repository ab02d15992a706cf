/*
 * Base activity that wraps each screen's layout in a shared frame with a toolbar, a status-bar
 * tint and a divider. A subclass calls initContentView once; it hides the title bar, tints the
 * status bar, builds UIParams from the builder() hook and, when its flag is true, binds and shows
 * the toolbar and applies those params. The toolbar setters do nothing when their view is null,
 * which is the case when the toolbar was never bound or setToolbarView replaced its contents.
 * UIParams carries colors, the back icon and the title size, with defaults from its Builder.
 */
package com.meituan.sankuai.cep.component.zygotekit;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView mLeftView;
    private TextView mTitleView;
    private TextView mRightView;
    private View mDivider;
    private TintManager mTintManager;
    private UIParams mUIParams;

    protected void initContentView(@LayoutRes int layoutResId) {
        initContentView(layoutResId, false);
    }

    protected void initContentView(@LayoutRes int layoutResId, boolean isTransparent) {
        // 隐藏ActionBar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zygotekit_activity_base_toolbar);

        // 状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        // The tint manager is created here, so setStatusBarTintResource and setStatusBarTintAlpha
        // may only be called after initContentView.
        mTintManager = new TintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.zygotekit_toolbar_bg);

        // builder() returns null unless a subclass overrides it; then mUIParams stays null and no
        // params are applied, here or in BaseTabActivity.
        UIParams.Builder builder = builder();
        mUIParams = (builder != null) ? builder.build() : null;

        // The toolbar views are bound only when isTransparent is true; otherwise they stay null
        // and every setter that checks them is skipped.
        if (isTransparent) {
            mToolbar = findViewById(R.id.toolbar);
            mLeftView = findViewById(R.id.toolbar_left);
            mTitleView = findViewById(R.id.toolbar_title);
            mRightView = findViewById(R.id.toolbar_right);
            mDivider = findViewById(R.id.divider);
            mToolbar.setVisibility(View.VISIBLE);
            initToolbarParams();
        }

        // 初始化每个activity的主要内容
        LinearLayout container = findViewById(R.id.content_container);
        // attachToRoot set to true adds the subclass layout directly as a child of the container.
        LayoutInflater.from(this).inflate(layoutResId, container, true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected UIParams getUIParams() {
        return mUIParams;
    }

    /**
     * Subclass hook: return a Builder, possibly with a changed text color or title size, to style
     * the toolbar and tab bar. It is read once in initContentView.
     */
    protected UIParams.Builder builder() {
        return null;
    }

    /**
     * One textColor is shared by the left, title and right views, and the params' status bar color
     * replaces the default tint set earlier.
     */
    private void initToolbarParams() {
        if (mUIParams != null) {
            setStatusBarTintResource(mUIParams.statusBarColor);
            setToolbarBackground(mUIParams.toolbarBackgroundColor);
            setLeftViewTextColor(mUIParams.textColor);
            setToolbarTitleColor(mUIParams.textColor);
            setRightViewTextColor(mUIParams.textColor);
            setToolbarTitleSize(mUIParams.titleSize);
            setToolbarDividerColor(mUIParams.dividerColor);
        }
    }

    protected void showBackButton() {
        UIParams uiParams = getUIParams();
        // Without UIParams the default back icon is used; in either case a click on the left view
        // then finishes the activity.
        setBackButtonImage(uiParams != null ? uiParams.backButtonImage : R.mipmap.zygotekit_toolbar_back);
    }

    protected void setToolbarView(View view) {
        if (mToolbar != null) {
            // Dropping these references turns the later title and side-view setters into no-ops,
            // since the views they pointed to are removed from the toolbar.
            mLeftView = null;
            mTitleView = null;
            mRightView = null;

            mToolbar.removeAllViews();
            mToolbar.addView(view);
        }
    }

    protected void setToolbarBackground(@ColorRes int colorRes) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    protected void setToolbarHeight(int height) {
        if (mToolbar != null) {
            float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounding to the nearest pixel: 45 dp at density 1.5 gives
            // 67.5 + 0.5 = 68 px.
            int heightInPixel = (int) (height * scale + 0.5f);
            // New RelativeLayout params replace any earlier rules or margins on the toolbar.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, heightInPixel);
            mToolbar.setLayoutParams(layoutParams);
        }
    }

    protected void setToolbarTitle(@StringRes int resId) {
        if (mTitleView != null) {
            mTitleView.setText(getString(resId));
        }
    }

    protected void setToolbarTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    protected void setToolbarTitleColor(@ColorRes int colorRes) {
        if (mTitleView != null) {
            mTitleView.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    protected void setToolbarTitleSize(float titleSize) {
        if (mTitleView != null) {
            // The size is in scaled pixels, so it follows the user's font scale; the Builder
            // default is 15.
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        }
    }

    protected void setLeftClickListener(View.OnClickListener listener) {
        if (mLeftView != null) {
            mLeftView.setOnClickListener(listener);
        }
    }

    protected void setLeftViewText(@StringRes int resId) {
        if (mLeftView != null) {
            mLeftView.setText(getString(resId));
        }
    }

    protected void setLeftViewTextColor(@ColorRes int colorRes) {
        if (mLeftView != null) {
            mLeftView.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    protected void setLeftViewTextSize(int textSize) {
        if (mLeftView != null) {
            mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    protected void setLeftViewImage(@DrawableRes int resId) {
        if (mLeftView != null) {
            Drawable imgDrawable = ContextCompat.getDrawable(this, resId);
            mLeftView.setCompoundDrawablesWithIntrinsicBounds(imgDrawable, null, null, null);
        }
    }

    protected void setBackButtonImage(@DrawableRes int resId) {
        if (mLeftView != null) {
            Drawable imgDrawable = ContextCompat.getDrawable(this, resId);
            mLeftView.setCompoundDrawablesWithIntrinsicBounds(imgDrawable, null, null, null);
            // Replaces any listener set earlier by setLeftClickListener.
            mLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setRightClickListener(View.OnClickListener listener) {
        if (mRightView != null) {
            mRightView.setOnClickListener(listener);
        }
    }

    protected void setRightViewText(@StringRes int resId) {
        if (mRightView != null) {
            mRightView.setText(getString(resId));
        }
    }

    protected void setRightViewTextColor(@ColorRes int colorRes) {
        if (mRightView != null) {
            mRightView.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    protected void setRightViewTextSize(int textSize) {
        if (mRightView != null) {
            mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    protected void setRightViewImage(@DrawableRes int resId) {
        if (mRightView != null) {
            Drawable imgDrawable = ContextCompat.getDrawable(this, resId);
            // The image goes to the right of the text, while setLeftViewImage puts its image on
            // the left.
            mRightView.setCompoundDrawablesWithIntrinsicBounds(null, null, imgDrawable, null);
        }
    }

    protected void setStatusBarTintResource(int colorRes) {
        mTintManager.setStatusBarTintResource(colorRes);
    }

    protected void setStatusBarTintAlpha(float alpha) {
        mTintManager.setStatusBarAlpha(alpha);
    }

    protected void setToolbarDividerColor(@ColorRes int colorRes) {
        // Checks the toolbar rather than the divider, since both are bound in the same branch of
        // initContentView. Making the divider visible undoes hideToolbarDivider.
        if (mToolbar != null) {
            mDivider.setBackgroundColor(ContextCompat.getColor(this, colorRes));
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    protected void hideToolbarDivider() {
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Styling values copied from a Builder. The fields are package-private and are read by this
     * activity and BaseTabActivity.
     */
    public static class UIParams {
        @ColorRes int statusBarColor;
        @ColorRes int toolbarBackgroundColor;
        @ColorRes int tabBackgroundColor;
        @DrawableRes int backButtonImage;
        @ColorRes int textColor;
        int titleSize;
        @ColorRes int dividerColor;

        public UIParams(Builder builder) {
            statusBarColor = builder.statusBarColor;
            toolbarBackgroundColor = builder.toolbarBackgroundColor;
            tabBackgroundColor = builder.tabBackgroundColor;
            backButtonImage = builder.backButtonImage;
            textColor = builder.textColor;
            titleSize = builder.titleSize;
            dividerColor = builder.dividerColor;
        }

        /**
         * Defaults apply to any value left unchanged. Only text color and title size have public
         * setters; the other fields can be set only from this package.
         */
        public static class Builder {
            @ColorRes int statusBarColor = R.color.status_bar_color;
            @ColorRes int toolbarBackgroundColor = R.color.color_white;
            @ColorRes int tabBackgroundColor = R.color.color_white;
            @DrawableRes int backButtonImage = R.mipmap.zygotekit_toolbar_back;
            @ColorRes int textColor = R.color.color_black;
            @ColorRes int dividerColor = R.color.toolbar_divider_color;
            int titleSize = 15;

            public UIParams build() {
                return new UIParams(this);
            }

            public Builder setTextColor(@ColorRes int textColorRes) {
                textColor = textColorRes;
                return this;
            }

            public Builder setTitleSize(int size) {
                titleSize = size;
                return this;
            }
        }
    }
}
