/*
 * Provides a base activity that wraps each screen in a shared layout with an optional custom
 * toolbar above a content container, plus helpers to style that toolbar. initContentView must run
 * before any toolbar helper, because it looks up the toolbar views and every helper checks those
 * references and does nothing while they are null. The left and right slots each hold a text view
 * and an icon view, and setting one shows it and hides the other. The activity also tracks whether
 * its state may still change, guards back handling against exceptions, and pins the font scale to
 * 1.0 through getResources.
 */
package com.meituan.doraemon.api.component.imagepicker.views;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;

public abstract class ImageToolbarActivity extends AppCompatActivity {

    private static final String TAG = "ImageToolbarActivity";
    /**
     * Font scale forced by getResources; 1.0 makes text ignore the system font-size setting.
     */
    private final static float DEFAULT_FONT_SCALE = 1.0f;
    /**
     * True after onStart or onResume, false after onSaveInstanceState or onStop; read through
     * isStateEnable.
     */
    private boolean mStateEnable;

    /**
     * toolbar 父容器
     */
    private View toolbarLayoutParent;

    /**
     * toolbar
     */
    private Toolbar mToolbar;

    /**
     * 左侧文字按钮
     */
    private TextView mLeftTextView;

    /**
     * 左侧图标按钮
     */
    private ImageView mLeftIconView;

    /**
     * title
     */
    private TextView mTitleView;

    /**
     * 右侧文字控件
     */
    private TextView mRightTextView;

    /**
     * 右侧图标控件
     */
    private ImageView mRightIconView;

    /**
     * divider
     */
    private View mDivider;

    /**
     * 前景点击区域
     */
    private View mRightIconViewFg;


    /**
     * Keeps the window title and the toolbar title view in step; the toolbar part is skipped when
     * no toolbar was set up.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setToolbarTitle(title.toString());
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setToolbarTitle(titleId);
    }

    /**
     * Adds nothing to the framework call; the layout is left to initContentView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置界面
     */
    protected void initContentView(@LayoutRes int layoutId, boolean hasToolbar) {
        // The no-title feature has to be requested before setContentView below, because the
        // framework rejects window feature requests once content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(b.a(R.layout.mc_api_image_base_toolbar));
        // When false, every toolbar field stays null, so all toolbar helpers below become no-ops
        // and the toolbar keeps the visibility given in the layout.
        if (hasToolbar) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarLayoutParent = findViewById(R.id.toolbar_layout_parent);
            mLeftTextView = (TextView) findViewById(R.id.toolbar_left);
            mLeftIconView = (ImageView) findViewById(R.id.toolbar_left_icon);
            mTitleView = (TextView) findViewById(R.id.toolbar_text_title);
            mRightTextView = (TextView) findViewById(R.id.toolbar_right);
            mRightIconView = (ImageView) findViewById(R.id.toolbar_right_icon);
            mDivider = findViewById(R.id.divider);
            mRightIconViewFg = findViewById(R.id.toolbar_right_icon_fg);
            mToolbar.setVisibility(View.VISIBLE);
        }
        // The caller's layout is inflated straight into content_container and attached, so its
        // root's layout attributes are read against that LinearLayout.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content_container);
        LayoutInflater.from(this).inflate(layoutId, linearLayout, true);
    }

    /**
     * 设置界面
     */
    protected void initContentView(@LayoutRes int layoutId) {
        // Shorthand for a screen without the toolbar.
        initContentView(layoutId, false);
    }

    /**
     * Inflates with the base context and no parent, then hands over the view; with no parent the
     * inflater ignores the root's layout_ attributes and the framework fills the content area with
     * it. The resource-id call is only a fallback for a null inflation result.
     */
    @Override
    public void setContentView(int layoutResID) {
        View fitView = LayoutInflater.from(getBaseContext()).inflate(layoutResID, null, false);
        if (fitView != null) {
            super.setContentView(fitView);
        } else {
            super.setContentView(layoutResID);
        }
    }

    /**
     * 设置statusbar tint color
     */
    @Deprecated
    protected void setStatusBarTintResource(int resid) {

    }

    protected void setStatusBarTintAlpha(float alpha) {

    }

    /**
     * 设置透明状态栏
     *
     * @param on 是否透明
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        // Any failure while changing the window flags is logged instead of thrown.
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they were.
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        } catch (Throwable e) {
            MCLog.codeLog(TAG, e);
        }
    }

    /**
     * 显示返回按钮
     */
    protected void showBackButton() {
        // The icon also gets a listener that calls onBackPressed, so a subclass that overrides
        // back handling gets the same behavior from the icon.
        setBackButtonImage(b.a(R.drawable.mc_api_image_back_icon_selector));
    }

    /**
     * 设置toolbar内容
     *
     * @param view
     */
    protected void setToolbarView(View view) {
        if (mToolbar == null) {
            return;
        }
        // Replacing the toolbar content drops the built-in slot views, so their fields are nulled
        // and the title, left and right helpers become no-ops from now on; the divider and the
        // right click overlay references are kept.
        mLeftTextView = null;
        mLeftIconView = null;
        mTitleView = null;
        mRightTextView = null;
        mRightIconView = null;
        mToolbar.removeAllViews();
        mToolbar.addView(view);
    }

    /**
     * 设置toolbar背景颜色
     *
     * @param colorId 颜色资源id
     */
    @Deprecated
    protected void setToolbarBackground(@ColorRes int colorId) {
        if (mToolbar == null) {
            return;
        }
        mToolbar.setBackgroundColor(Color.WHITE);
    }

    /**
     * 设置toolbar背景颜色
     *
     * @param colorId 颜色资源id
     */
    protected void setToolbarBackgroundNew(@ColorRes int colorId) {
        // Colors the toolbar's parent container rather than the toolbar itself, and needs both to
        // have been found by initContentView.
        if (mToolbar == null || toolbarLayoutParent == null) {
            return;
        }
        toolbarLayoutParent.setBackgroundColor(ContextCompat.getColor(this, colorId));
    }


    /**
     * 设置toolbar高度
     *
     * @param height 高度
     */
    protected void setToolbarHeight(int height) {
        if (mToolbar == null) {
            return;
        }
        // Treats height as dp: pixels = dp × density, rounded to nearest, e.g. 45 dp at density
        // 1.5 gives 67.5 + 0.5 = 68 px.
        float density = getResources().getDisplayMetrics().density;
        int fitHeight = (int) ((height * density) + 0.5f);
        // The new params replace the existing ones, so any margins or weight from XML are lost;
        // the width always fills the parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fitHeight);
        mToolbar.setLayoutParams(layoutParams);
    }

    /**
     * 设置toolbar title内容
     *
     * @param stringId
     */
    protected void setToolbarTitle(@StringRes int stringId) {
        if (mTitleView != null) {
            mTitleView.setText(getString(stringId));
        }
    }

    /**
     * 设置toolbar title内容
     *
     * @param title
     */
    protected void setToolbarTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * 设置toolbar title颜色
     *
     * @param color
     */
    @Deprecated
    protected void setToolbarTitleColor(@ColorRes int color) {
        if (mTitleView != null) {
            mTitleView.setTextColor(0xFF333333);
        }
    }

    /**
     * 设置toolbar title颜色
     *
     * @param color
     */
    protected void setToolbarTitleColorNew(@ColorRes int color) {
        if (mTitleView != null) {
            mTitleView.setTextColor(ContextCompat.getColor(this, color));
        }
    }

    /**
     * 设置toolbar title大小
     *
     * @param sc
     */
    protected void setToolbarTitleSize(float sc) {
        if (mTitleView != null) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sc);
        }
    }

    /**
     * 设置左侧点击事件
     *
     * @param listener
     */
    protected void setLeftClickListener(View.OnClickListener listener) {
        // The same listener goes to both left views, so it fires whichever of text or icon is
        // showing.
        if (mLeftTextView != null) {
            mLeftTextView.setOnClickListener(listener);
        }
        if (mLeftIconView != null) {
            mLeftIconView.setOnClickListener(listener);
        }
    }

    /**
     * 左侧控件设置文本
     *
     * @param textId
     */
    protected void setLeftViewText(@StringRes int textId) {
        if (mLeftTextView != null) {
            // Resolves the string and delegates, so the text-versus-icon switch stays in one
            // place.
            setLeftViewText(getString(textId));
        }
    }

    /**
     * 左侧控件设置文本
     *
     * @param text
     */
    protected void setLeftViewText(String text) {
        if (mLeftTextView != null) {
            // Showing text hides the icon; the left slot shows one of the two at a time.
            mLeftTextView.setVisibility(View.VISIBLE);
            mLeftIconView.setVisibility(View.GONE);
            mLeftTextView.setText(text);
        }
    }

    /**
     * 左侧控件设置文本颜色
     *
     * @param textColorId
     */
    protected void setLeftViewTextColor(@ColorRes int textColorId) {
        if (mLeftTextView != null) {
            mLeftTextView.setTextColor(ContextCompat.getColor(this, textColorId));
        }
    }

    /**
     * 左侧控件设置文本大小
     *
     * @param textSize
     */
    protected void setLeftViewTextSize(int textSize) {
        if (mLeftTextView != null) {
            mLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * 左侧控件设置图标
     *
     * @param imageId
     */
    protected void setLeftViewImage(@DrawableRes int imageId) {
        if (mLeftIconView != null) {
            // The reverse of setLeftViewText: the icon is shown and the text hidden.
            mLeftIconView.setVisibility(View.VISIBLE);
            mLeftTextView.setVisibility(View.GONE);
            mLeftIconView.setImageResource(imageId);
        }
    }

    /**
     * 左侧控件设置标准返回图标
     *
     * @param imageId
     */
    protected void setBackButtonImage(@DrawableRes int imageId) {
        if (mLeftIconView != null) {
            setLeftViewImage(imageId);
            // Replaces any listener set earlier on the icon by setLeftClickListener; the left text
            // view keeps its own.
            mLeftIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    /**
     * 设置右侧点击事件
     *
     * @param listener
     */
    protected void setRightClickListener(View.OnClickListener listener) {
        if (mRightTextView != null) {
            mRightTextView.setOnClickListener(listener);
        }
        // On the right side the icon itself gets no listener; clicks go to the foreground view
        // laid over it, while the text view is wired directly.
        if (mRightIconViewFg != null) {
            mRightIconViewFg.setOnClickListener(listener);
        }
    }

    /**
     * 右侧控件设置文本
     *
     * @param textId
     */
    protected void setRightViewText(@StringRes int textId) {
        if (mRightTextView != null) {
            setRightViewText(getString(textId));
        }
    }

    /**
     * 右侧控件设置文本
     *
     * @param text
     */
    protected void setRightViewText(String text) {
        if (mRightTextView != null) {
            mRightTextView.setVisibility(View.VISIBLE);
            // Text and icon are exclusive in the right slot too.
            mRightIconView.setVisibility(View.GONE);
            mRightTextView.setText(text);
        }
    }

    /**
     * 右侧控件设置文本颜色
     *
     * @param textColorId
     */
    protected void setRightViewTextColor(@ColorRes int textColorId) {
        if (mRightTextView != null) {
            mRightTextView.setTextColor(ContextCompat.getColor(this, textColorId));
        }
    }

    /**
     * 右侧控件设置文本大小
     *
     * @param textSize
     */
    protected void setRightViewTextSize(int textSize) {
        if (mRightTextView != null) {
            mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * 右侧控件设置图标
     *
     * @param imageId
     */
    protected void setRightViewImage(@DrawableRes int imageId) {
        if (mRightIconView != null) {
            mRightIconView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.GONE);
            mRightIconView.setImageResource(imageId);
        }
    }


    /**
     * 设置toolbar分割线颜色
     *
     * @param colorId
     */
    protected void setToolbarDividerColor(@ColorRes int colorId) {
        // Needs a toolbar from initContentView as well as a divider; coloring the divider also
        // makes it visible.
        if (mToolbar == null || mDivider == null) {
            return;
        }
        mDivider.setBackgroundColor(ContextCompat.getColor(this, colorId));
        mDivider.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏toolbar分割线
     */
    protected void setToolbarDividerGone() {
        if (mToolbar == null || mDivider == null) {
            return;
        }
        mDivider.setVisibility(View.GONE);
    }

    /**
     * 设置toolbar分割线不可见
     */
    protected void hideToolbarDivider() {
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Any exception from the framework's back handling is logged and swallowed, so the
        // activity stays open instead of crashing.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    @Override
    protected void onStop() {
        // Cleared before the framework call, so the flag is already false while the activity
        // stops.
        mStateEnable = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again once the activity is visible, after any earlier save cleared it.
        mStateEnable = true;
    }

    @Override
    protected void onResume() {
        // Set before the framework call, so code running during resume already sees true.
        mStateEnable = true;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // From here until the next onStart or onResume, isStateEnable reports false: changes made
        // now would not be in the saved bundle.
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets callers check that the activity has not saved its state before they change it.
     */
    public boolean isStateEnable() {
        return mStateEnable;
    }


    @Override
    public Resources getResources() {
        // Each lookup resets a non-default font scale to 1.0 on the returned Resources, so sp text
        // renders at its plain size, e.g. at a system scale of 1.3, 16 sp would be 20.8 dp but
        // here stays 16.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            // Updating only when the scale differs keeps updateConfiguration from running on every
            // getResources call.
            if (config != null && config.fontScale != DEFAULT_FONT_SCALE) {
                config.fontScale = DEFAULT_FONT_SCALE;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
        return resources;
    }
}
