/*
 * Base activity that inflates a shared layout holding an optional toolbar above a content
 * container, tints the status bar, and lets subclasses fill in their own content. A subclass calls
 * initContentView once. That call builds the tint manager, asks builder() for optional style
 * values, binds and styles the toolbar views when asked to, and then inflates the subclass layout
 * into the container. Each toolbar setter checks its view field for null and returns silently, so
 * it does nothing when the toolbar was not shown or when setToolbarView replaced the standard
 * children. The status bar setters use mTintManager directly, so they need initContentView to have
 * run first.
 */
package com.meituan.epassport.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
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

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.view.ViewUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 将常用的根布局为RelativeLayout的Toolbar
 * 封装在基类中，提供常用的API
 * <p>
 * 子类将需要被填充的View交给基类进行填充即可。
 */

/**
 * 子类可重写 {@link #builder()} 提供
 * 自己UI设定值{@link UIParams}，
 * 风格会根据UI参数进行一个初始化。
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * The toolbar views are bound only when initContentView is called with showToolbar true;
     * otherwise they stay null and the matching setters return early.
     */
    private Toolbar mToolbar;
    private TextView mLeftView;
    private TextView mTitleView;
    private TextView mRightView;
    private View mDivider;
    /**
     * Created in initContentView; setStatusBarTintResource and setStatusBarTintAlpha use it
     * without a null check, so they must be called after that method.
     */
    private SystemBarTintManager mTintManager;

    /**
     * Built once in initContentView; it stays null when the subclass does not override builder(),
     * and the layout's own styling is then kept.
     */
    private UIParams mUIParams;

    /**
     * @param contentLayoutResID 其余内容（除toolbar之外）的布局layout
     * @param showToolbar        是否初始化并显示toolbar
     */
    protected void initContentView(@LayoutRes int contentLayoutResID, boolean showToolbar) {
        // Requested before setContentView, as window features must be set before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.trace(R.layout.epassport_zygotekit_activity_base_toolbar));
        // Translucent status lets content draw under the status bar, and the tint manager below
        // paints a colored view behind it. The flag exists only from KitKat, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.epassport_zygotekit_toolbar_bg);
        // Window insets on the root container go to the shared listener, which is given the tint
        // manager.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_container), new ViewUtils.WindowInsetsListener(mTintManager));
        {
            // A null builder leaves mUIParams null. initToolbarParams then does nothing, and
            // showBackButton falls back to the default back drawable.
            UIParams.Builder builder = builder();
            mUIParams = (builder != null ? builder.build() : null);
        }
        // Looking the views up only inside this branch is what leaves them null when showToolbar
        // is false.
        if (showToolbar) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mLeftView = (TextView) findViewById(R.id.toolbar_left);
            mTitleView = (TextView) findViewById(R.id.toolbar_title);
            mRightView = (TextView) findViewById(R.id.toolbar_right);
            mDivider = findViewById(R.id.divider);
            mToolbar.setVisibility(View.VISIBLE);
            // Runs after the views are bound, because each setter it calls returns early on a null
            // view.
            initToolbarParams();
        }
        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.content_container);
        // With attachToRoot true, the inflated layout is added straight into the container, so
        // nothing else needs to add it.
        LayoutInflater.from(this).inflate(contentLayoutResID, contentContainer, true);

    }

    // 不初始化 toolbar 的版本
    protected void initContentView(@LayoutRes int contentLayoutResID) {
        // Leaves every toolbar field null, so all toolbar setters become no-ops for this activity.
        initContentView(contentLayoutResID, false);
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * are. The attributes must be written back with setAttributes for the change to apply.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 获取UI参数
     *
     * @return UI参数（可能为null）
     */
    protected UIParams getUIParams() {
        return mUIParams;
    }

    /**
     * Colors the status bar, the toolbar, and all three text views (using the same textColor),
     * then sets the title size and the divider color. It returns at once when no params were
     * built.
     */
    private void initToolbarParams() {

        if (mUIParams == null) return;

        setStatusBarTintResource(mUIParams.statusBarColor);
        setToolbarBackground(mUIParams.toolbarBackground);

        setLeftViewTextColor(mUIParams.textColor);
        setToolbarTitleColor(mUIParams.textColor);
        setRightViewTextColor(mUIParams.textColor);

        setToolbarTitleSize(mUIParams.titleSize);

        setToolbarDividerColor(mUIParams.dividerColor);

    }

    /**
     * 显示返回按键
     */

    protected void showBackButton() {
        // Without params the built-in back drawable is used; otherwise backIcon from the params is
        // used.
        UIParams uiParams = getUIParams();
        setBackButtonImage(uiParams != null ? uiParams.backIcon : R.mipmap.epassport_zygotekit_toolbar_back);
    }

    /**
     * 设置拟态View
     *
     * @param view 非标准的ToolbarView
     */

    protected void setToolbarView(View view) {
        // Only the three text-view fields are cleared, and mDivider keeps its reference. After
        // this the left, title and right setters all return early, and showBackButton has no
        // effect.
        if (mToolbar == null) return;
        // 移除默认View
        mLeftView = null;
        mTitleView = null;
        mRightView = null;
        mToolbar.removeAllViews();
        mToolbar.addView(view);
    }

    /**
     * 设置Toolbar背景
     *
     * @param color 背景颜色
     */
    protected void setToolbarBackground(@ColorRes int color) {
        if (mToolbar == null) return;
        // The argument is a color resource id, resolved through ContextCompat into an actual color
        // value.
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    /**
     * 设置Toolbar高度
     *
     * @param height 高度（单位DP）
     */
    protected void setToolbarHeight(int height) {
        if (mToolbar == null) return;
        // Converts dp to px with rounding. At density 2.75, 56 dp gives 56 × 2.75 + 0.5 = 154.5,
        // which is truncated to 154 px.
        height = (int) (height * getResources().getDisplayMetrics().density + 0.5f);
        // New RelativeLayout params replace the old ones, so margins or layout rules the toolbar
        // had before are dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height
        );
        mToolbar.setLayoutParams(params);
    }

    /**
     * 设置标题文字
     *
     * @param title 标题文字
     */
    protected void setToolbarTitle(@StringRes int title) {
        if (mTitleView == null) return;
        mTitleView.setText(getString(title));
    }

    protected void setToolbarTitle(String title) {
        if (mTitleView == null) return;
        mTitleView.setText(title);
    }

    /**
     * 设置标题颜色
     *
     * @param color 标题颜色
     */

    protected void setToolbarTitleColor(@ColorRes int color) {
        if (mTitleView == null) return;
        mTitleView.setTextColor(ContextCompat.getColor(this, color));
    }

    /**
     * 设置标题字体大小
     *
     * @param fontSize 标题字体大小
     */

    protected void setToolbarTitleSize(float fontSize) {
        if (mTitleView == null) return;
        // The size is in sp, so it follows the user's font scale.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    /**
     * 设置左边View的点击事件
     *
     * @param listener 点击事件
     */

    protected void setLeftClickListener(View.OnClickListener listener) {
        if (mLeftView == null) return;
        mLeftView.setOnClickListener(listener);
    }

    /**
     * 设置左边View的文字
     *
     * @param id 文字id
     */
    protected void setLeftViewText(@StringRes int id) {
        if (mLeftView == null) return;
        mLeftView.setText(getString(id));
    }

    /**
     * 设置左边View的文字颜色
     *
     * @param color 文字颜色
     */
    protected void setLeftViewTextColor(@ColorRes int color) {
        if (mLeftView == null) return;
        mLeftView.setTextColor(ContextCompat.getColor(this, color));
    }

    /**
     * 设置左边View的文字大小
     *
     * @param fontSize 文字大小
     */
    protected void setLeftViewTextSize(int fontSize) {
        if (mLeftView == null) return;
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    /**
     * 设置左边的图片
     *
     * @param drawableId 图片资源id
     */
    protected void setLeftViewImage(@DrawableRes int drawableId) {
        if (mLeftView == null) return;
        // Places the drawable in the start slot, before the text, at its intrinsic size; the other
        // three slots are cleared.
        mLeftView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, drawableId), null, null, null);
    }

    /**
     * Places the drawable the same way as setLeftViewImage and also replaces any left click
     * listener with one that finishes this activity.
     */
    protected void setBackButtonImage(@DrawableRes int drawableId) {
        if (mLeftView == null) return;
        mLeftView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, drawableId), null, null, null);
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseToolbarActivity.this.finish();
            }
        });
    }

    /**
     * 设置右边View的点击事件
     *
     * @param listener 点击事件
     */

    protected void setRightClickListener(View.OnClickListener listener) {
        if (mRightView == null) return;
        mRightView.setOnClickListener(listener);
    }

    /**
     * 设置右边View的文字
     *
     * @param id 文字id
     */
    protected void setRightViewText(@StringRes int id) {
        if (mRightView == null) return;
        mRightView.setText(getString(id));
    }

    /**
     * 设置右边View的文字颜色
     *
     * @param color 文字颜色
     */
    protected void setRightViewTextColor(@ColorRes int color) {
        if (mRightView == null) return;
        mRightView.setTextColor(ContextCompat.getColor(this, color));
    }

    /**
     * 设置右边View的文字大小
     *
     * @param fontSize 文字大小
     */
    protected void setRightViewTextSize(int fontSize) {
        if (mRightView == null) return;
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    /**
     * 设置右边的图片
     *
     * @param drawableId 图片资源id
     */
    protected void setRightViewImage(@DrawableRes int drawableId) {
        if (mRightView == null) return;
        // The drawable goes in the end slot, after the text; the other slots are cleared.
        mRightView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, drawableId), null);
    }

    /**
     * 设置状态栏背景色
     *
     * @param color 状态栏背景色
     */

    protected void setStatusBarTintResource(int color) {
        mTintManager.setStatusBarTintResource(color);
    }

    /**
     * 设置状态栏透明度
     *
     * @param alpha 透明度
     */

    protected void setStatusBarTintAlpha(float alpha) {
        mTintManager.setStatusBarAlpha(alpha);
    }

    /**
     * 设置分割线的颜色
     *
     * @param color 分割线的颜色
     */
    protected void setToolbarDividerColor(@ColorRes int color) {
        // mDivider is bound in the same step as mToolbar, so a non-null toolbar means the divider
        // was looked up too. Setting a color also makes the divider visible, which undoes an
        // earlier hideToolbarDivider.
        if (mToolbar == null) return;
        mDivider.setBackgroundColor(ContextCompat.getColor(this, color));
        mDivider.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏分割线
     */

    protected void hideToolbarDivider() {
        if (mDivider == null) return;
        mDivider.setVisibility(View.GONE);
    }

    /**
     * Subclass hook. Returning a Builder opts into the styling applied in initToolbarParams, while
     * the default null keeps the layout as it is.
     */
    protected UIParams.Builder builder() {
        return null;
    }

    /**
     * 风格设定
     */

    public static class UIParams {

        /**
         * Every field holds a resource id except titleSize, which is a size in sp.
         */
        int statusBarColor;
        int toolbarBackground;
        int textColorAlt;
        int backIcon;
        int textColor;
        int titleSize;
        int dividerColor;

        /**
         * Copies each builder value. titleColor lands in textColorAlt, while the three toolbar
         * text views are styled with textColor.
         */
        public UIParams(Builder builder) {
            this.statusBarColor = builder.statusBarColor;
            this.toolbarBackground = builder.toolbarBackground;
            this.textColorAlt = builder.titleColor;
            this.backIcon = builder.backIcon;
            this.textColor = builder.textColor;
            this.titleSize = builder.titleSize;
            this.dividerColor = builder.dividerColor;
        }

        public static class Builder {

            /**
             * These defaults apply to any value the caller does not change. Only titleSize and
             * textColor have setters, so the other fields keep these defaults unless code in this
             * package assigns them.
             */
            int statusBarColor = R.color.epassport_status_bar_color;
            int toolbarBackground = R.color.epassport_color_white;
            int titleColor = R.color.epassport_color_white;
            int backIcon = R.mipmap.epassport_zygotekit_toolbar_back;
            int textColor = R.color.epassport_color_black;
            int dividerColor = R.color.epassport_toolbar_divider_color;

            int titleSize = 15;

            public UIParams build() {
                return new UIParams(this);
            }

            /**
             * Setters return this so calls can be chained before build().
             */
            public Builder setTitleSize(int titleSize) {
                this.titleSize = titleSize;
                return this;
            }

            public Builder setTextColor(@ColorRes int textColor) {
                this.textColor = textColor;
                return this;
            }
        }
    }
}
