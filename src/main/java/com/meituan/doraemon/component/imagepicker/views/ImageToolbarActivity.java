/*
 * Base activity that places each subclass layout inside one shared frame layout, with an optional
 * toolbar whose title, left and right slots can show text or an icon. initContentView must be
 * called first. It requests no window title, sets the frame and, only when asked, looks up the
 * toolbar views; if they were not looked up, or setToolbarView has cleared them, the toolbar
 * setters do nothing. It also records whether the screen is past onSaveInstanceState or onStop,
 * which isStateEnable exposes. It pins the font scale to 1.0 in getResources so sp sizes ignore
 * the system font size.
 */
package com.meituan.doraemon.component.imagepicker.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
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
import com.meituan.doraemon.log.MCLog;

public abstract class ImageToolbarActivity extends AppCompatActivity {
    private static final String TAG = "ImageToolbarActivity";
    private static final float DEFAULT_FONT_SCALE = 1.0f;  // 默认字体比例
    private Toolbar mToolbar;
    /**
     * 返回的样式有文字或者图片
     */
    private TextView mLeftTextView;
    /**
     * Paired with mLeftTextView: both are looked up together in initContentView and cleared
     * together in setToolbarView. setLeftViewText and setLeftViewImage rely on this when they hide
     * one and show the other.
     */
    private ImageView mLeftIconView;
    /**
     * 标题的样式文字
     */
    private TextView mTitleView;
    /**
     * 右侧的样式有文字或者图片
     */
    private TextView mRightTextView;
    /**
     * Paired with mRightTextView in the same way as the left side.
     */
    private ImageView mRightIconView;
    private View mDivider;
    /**
     * Click target for the right icon; setRightClickListener attaches to this view rather than to
     * mRightIconView.
     */
    private View mRightIconViewFg;
    /**
     * Receives the background colour from setToolbarBackgroundNew.
     */
    private View toolbarLayoutParent;

    /**
     * 判断activity当前状态是否可用
     */
    private boolean mStateEnable;

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps the toolbar title in step with the window title; this does nothing on the toolbar
        // when it was not requested.
        setToolbarTitle(title.toString());
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setToolbarTitle(titleId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initContentView(@LayoutRes int resLayoutId, boolean useToolbar) {
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(b.a(R.layout.mc_image_base_toolbar));
        // Without a toolbar every toolbar field stays null, which is how the setters below know to
        // skip.
        if (useToolbar) {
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
        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.content_container);
        LayoutInflater.from(this).inflate(resLayoutId, contentContainer, true); // 添加之后结构是先base下面再contentForm 用来做沉浸式
    }

    protected void initContentView(@LayoutRes int resId) {
        initContentView(resId, false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with the base context and no parent, then installs that view; the id overload
        // of the parent is used only if inflation returned null.
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(getBaseContext()).inflate(layoutResID, null, false);
        if (contentView != null) {
            super.setContentView(contentView);
        } else {
            super.setContentView(layoutResID);
        }
    }

    /**
     * 是否设置状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Sets or clears only the translucent status flag and leaves other window flags as
            // they were; any failure is logged and ignored.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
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

    protected void setStatusBarTintAlpha(float alpha) {
    }

    @Deprecated
    protected void setStatusBarTintResource(int resId) {
    }

    /**
     * 显示左侧的统一为返回按钮
     */
    protected void showBackButton() {
        // The back icon's click runs onBackPressed through setBackButtonImage.
        setBackButtonImage(b.a(R.drawable.mc_image_back_icon_selector));
    }

    /**
     * 设置toolbar的左侧样式和标题的样式, 继承的子类根据各自的情况对toolbar进行布局即可, 返回事件在base中有处理
     */
    protected void setToolbarView(View v) {
        // Afterwards the default-style fields are null, so the title, left and right setters no
        // longer touch the replaced views.
        if (mToolbar == null) {
            return;
        }
        mLeftTextView = null;
        mLeftIconView = null;
        mTitleView = null;
        mRightTextView = null;
        mRightIconView = null;
        mToolbar.removeAllViews();
        mToolbar.addView(v);
    }

    /**
     * 设置toolbar背景色，默认为白色
     */
    @Deprecated
    protected void setToolbarBackground(@ColorRes int color) {
        if (mToolbar == null) {
            return;
        }
        // 设置默认toolbar背景色为白色
        mToolbar.setBackgroundColor(0xffffffff);
    }

    /**
     * 设置toolbar背景色
     */
    protected void setToolbarBackgroundNew(@ColorRes int color) {
        // Colours the toolbar's parent rather than the toolbar itself, and needs both to have been
        // looked up.
        if (mToolbar == null || toolbarLayoutParent == null) {
            return;
        }
        toolbarLayoutParent.setBackgroundColor(ContextCompat.getColor(this, color));
    }


    /**
     * 设置toolbar高度
     */
    @SuppressWarnings("unused")
    protected void setToolbarHeight(int dpvalue) {
        if (mToolbar == null) {
            return;
        }
        // Converts dp to pixels, rounding to nearest: 45 dp at density 1.5 gives 67.5 + 0.5 = 68
        // px.
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) ((dpvalue) * scale + 0.5f);
        // Replaces the toolbar's layout params with full width and the computed height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding);
        mToolbar.setLayoutParams(lp);
    }


    /**
     * 设置默认样式时标题的文字
     */
    protected void setToolbarTitle(@StringRes int resId) {
        if (mTitleView != null) {
            mTitleView.setText(getString(resId));
        }
    }

    /**
     * 设置默认样式时标题的文字
     */
    protected void setToolbarTitle(String text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * 设置默认样式时标题的文字的颜色
     */
    @Deprecated
    protected void setToolbarTitleColor(@ColorRes int color) {
        if (mTitleView != null) {
            // 设置默认样式时标题的文字的颜色
            mTitleView.setTextColor(0xff333333);
        }
    }

    /**
     * 设置默认样式时标题的文字的颜色
     */
    protected void setToolbarTitleColorNew(@ColorRes int color) {
        if (mTitleView != null) {
            // 设置默认样式时标题的文字的颜色
            mTitleView.setTextColor(ContextCompat.getColor(this, color));
        }
    }

    /**
     * 设置默认样式时标题的文字大小
     */
    protected void setToolbarTitleSize(float size) {
        if (mTitleView != null) {
            // The size is in sp, which equals dp here because getResources pins the font scale to
            // 1.0.
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * 设置左边的点击事件
     */
    protected void setLeftClickListener(View.OnClickListener listener) {
        if (mLeftTextView != null) {
            mLeftTextView.setOnClickListener(listener);
        }
        if (mLeftIconView != null) {
            mLeftIconView.setOnClickListener(listener);
        }
    }

    /**
     * 设置默认样式时左边的文字
     */
    protected void setLeftViewText(@StringRes int resId) {
        if (mLeftTextView != null) {
            setLeftViewText(getString(resId));
        }
    }

    /**
     * 设置默认样式时左边的文字
     */
    protected void setLeftViewText(String text) {
        if (mLeftTextView != null) {
            mLeftTextView.setVisibility(View.VISIBLE);
            // Hides the icon to show the text, relying on the icon field being set whenever the
            // text field is.
            mLeftIconView.setVisibility(View.GONE);
            mLeftTextView.setText(text);
        }
    }

    /**
     * 设置默认样式时左边的文字颜色
     */
    protected void setLeftViewTextColor(@ColorRes int colorId) {
        if (mLeftTextView != null) {
            mLeftTextView.setTextColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * 设置默认样式时左边的文字大小
     */
    protected void setLeftViewTextSize(int sizeDP) {
        if (mLeftTextView != null) {
            mLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeDP);
        }
    }

    /**
     * 设置默认样式时左边的图片
     */
    protected void setLeftViewImage(@DrawableRes int resId) {
        if (mLeftIconView != null) {
            mLeftIconView.setVisibility(View.VISIBLE);
            // Hides the text to show the icon; the pairing rule on mLeftIconView makes the text
            // field non-null here.
            mLeftTextView.setVisibility(View.GONE);
            mLeftIconView.setImageResource(resId);
        }
    }

    /**
     * 设置返回按钮的样式
     */
    protected void setBackButtonImage(@DrawableRes int resId) {
        // Wires up back handling only when the left icon exists; the click calls onBackPressed, so
        // any subclass override of it applies.
        if (mLeftIconView != null) {
            setLeftViewImage(resId);
            mLeftIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 设置右边的点击事件（或点击右边布局和点击内中）
     */
    protected void setRightClickListener(View.OnClickListener listener) {
        if (mRightTextView != null) {
            mRightTextView.setOnClickListener(listener);
        }
        // Right-side clicks go to the text view and to the icon's foreground view.
        if (mRightIconViewFg != null) {
            mRightIconViewFg.setOnClickListener(listener);
        }
    }

    /**
     * 设置默认样式时右边的文字
     */
    protected void setRightViewText(@StringRes int resId) {
        if (mRightTextView != null) {
            setRightViewText(getString(resId));
        }
    }

    /**
     * 设置默认样式时右边的文字
     */
    protected void setRightViewText(String text) {
        if (mRightTextView != null) {
            mRightTextView.setVisibility(View.VISIBLE);
            mRightIconView.setVisibility(View.GONE);
            mRightTextView.setText(text);
        }
    }

    /**
     * 设置默认样式时右边的文字颜色
     */
    protected void setRightViewTextColor(@ColorRes int colorId) {
        if (mRightTextView != null) {
            mRightTextView.setTextColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * 设置默认样式时右边的文字大小
     */
    protected void setRightViewTextSize(int sizeDP) {
        if (mRightTextView != null) {
            mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeDP);
        }
    }

    /**
     * 设置默认样式时右边的图片
     */
    protected void setRightViewImage(@DrawableRes int resId) {
        if (mRightIconView != null) {
            mRightIconView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.GONE);
            mRightIconView.setImageResource(resId);
        }
    }

    /**
     * 设置toolbar分割线的颜色
     */
    protected void setToolbarDividerColor(@ColorRes int resId) {
        if (mToolbar == null || mDivider == null) {
            return;
        }
        mDivider.setBackgroundColor(ContextCompat.getColor(this, resId));
        // Setting a colour also makes the divider visible.
        mDivider.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏toolbar分割线
     */
    protected void setToolbarDividerGone() {
        // Unlike hideToolbarDivider, this also requires the toolbar to have been looked up.
        if (mToolbar == null || mDivider == null) {
            return;
        }
        mDivider.setVisibility(View.GONE);
    }

    protected void hideToolbarDivider() {
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {
        try {
            // Exceptions from the default back handling, such as the IllegalStateException thrown
            // once state is saved, are logged and swallowed so a back press does not crash the
            // screen.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            Log.e("", "", e);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop so callers see the state as unusable during stop.
        mStateEnable = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStateEnable = true;
    }

    @Override
    protected void onResume() {
        // Set on resume as well as on start, so a screen resumed after onSaveInstanceState is
        // marked usable again.
        mStateEnable = true;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 强制在正常可控的点把mStateEnable设为false
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * 判断activity当前状态是否可用
     */
    public boolean isStateEnable() {
        // True from start or resume until the next onSaveInstanceState or onStop; callers can
        // check it before actions that need a live, unsaved state.
        return mStateEnable;
    }

    @Override
    public Resources getResources() {
        // Changes the shared Configuration on each call and pushes it back only when the scale
        // differs: a system scale of 1.3 is reset to 1.0, so text is laid out at default size.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                if (configuration.fontScale != DEFAULT_FONT_SCALE) {
                    configuration.fontScale = DEFAULT_FONT_SCALE;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }

}
